// Stand-in for Minecraft's PhantomModel: the vanilla model over its baked root; drawing does nothing.
package net.minecraft.client.model.monster.phantom;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.PhantomRenderState;

public class PhantomModel extends EntityModel<PhantomRenderState> {
    public PhantomModel(ModelPart root) {
        super(root);
    }
}
