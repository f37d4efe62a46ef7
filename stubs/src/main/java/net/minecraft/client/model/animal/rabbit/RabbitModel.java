// Stand-in for Minecraft's RabbitModel: the vanilla model over its baked root; drawing does nothing.
package net.minecraft.client.model.animal.rabbit;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.RabbitRenderState;

public class RabbitModel extends EntityModel<RabbitRenderState> {
    public RabbitModel(ModelPart root) {
        super(root);
    }
}
