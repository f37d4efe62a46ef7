// Stand-in for Minecraft's WardenModel: the vanilla model over its baked root; drawing does nothing.
package net.minecraft.client.model.monster.warden;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.WardenRenderState;

public class WardenModel extends EntityModel<WardenRenderState> {
    public WardenModel(ModelPart root) {
        super(root);
    }
}
