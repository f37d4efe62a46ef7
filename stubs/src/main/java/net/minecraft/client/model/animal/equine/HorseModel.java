// Stand-in for Minecraft's HorseModel: the vanilla model over its baked root; drawing does nothing.
package net.minecraft.client.model.animal.equine;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.HorseRenderState;

public class HorseModel extends EntityModel<HorseRenderState> {
    public HorseModel(ModelPart root) {
        super(root);
    }
}
