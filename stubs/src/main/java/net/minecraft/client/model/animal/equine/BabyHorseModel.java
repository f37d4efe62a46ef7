// Stand-in for Minecraft's BabyHorseModel: the vanilla model over its baked root; drawing does nothing.
package net.minecraft.client.model.animal.equine;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.HorseRenderState;

public class BabyHorseModel extends EntityModel<HorseRenderState> {
    public BabyHorseModel(ModelPart root) {
        super(root);
    }
}
