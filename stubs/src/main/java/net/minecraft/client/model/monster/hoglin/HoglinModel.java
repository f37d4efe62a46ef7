// Stand-in for Minecraft's HoglinModel: the vanilla model over its baked root; drawing does nothing.
package net.minecraft.client.model.monster.hoglin;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.HoglinRenderState;

public class HoglinModel extends EntityModel<HoglinRenderState> {
    public HoglinModel(ModelPart root) {
        super(root);
    }
}
