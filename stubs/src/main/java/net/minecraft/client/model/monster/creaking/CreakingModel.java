// Stand-in for Minecraft's CreakingModel: the vanilla model over its baked root; drawing does nothing.
package net.minecraft.client.model.monster.creaking;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.CreakingRenderState;

public class CreakingModel extends EntityModel<CreakingRenderState> {
    public CreakingModel(ModelPart root) {
        super(root);
    }
}
