// Stand-in for Minecraft's BeeModel: the vanilla model over its baked root; drawing does nothing.
package net.minecraft.client.model.animal.bee;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.BeeRenderState;

public class BeeModel extends EntityModel<BeeRenderState> {
    public BeeModel(ModelPart root) {
        super(root);
    }
}
