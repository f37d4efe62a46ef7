// Stand-in for Minecraft's BreezeModel: the vanilla model over its baked root; drawing does nothing.
package net.minecraft.client.model.monster.breeze;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.renderer.entity.state.BreezeRenderState;

public class BreezeModel extends EntityModel<BreezeRenderState> {
    public BreezeModel(ModelPart root) {
        super(root);
    }

    /**
     * Each layer here is an empty mesh, whereas the real breeze layers build body, wind and eye
     * geometry.
     */
    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(new MeshDefinition(), 64, 64);
    }

    public static LayerDefinition createWindLayer() {
        return LayerDefinition.create(new MeshDefinition(), 64, 64);
    }

    public static LayerDefinition createEyesLayer() {
        return LayerDefinition.create(new MeshDefinition(), 64, 64);
    }
}
