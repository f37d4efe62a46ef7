// Stand-in for Minecraft's BatModel: the vanilla model over its baked root; drawing does nothing.
package net.minecraft.client.model.ambient;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.BatRenderState;

public class BatModel extends EntityModel<BatRenderState> {
    public BatModel(ModelPart root) {
        super(root);
    }
}
