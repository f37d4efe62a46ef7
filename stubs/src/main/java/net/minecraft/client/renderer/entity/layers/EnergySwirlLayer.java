// Stand-in for Minecraft's EnergySwirlLayer: a scrolling charge overlay shown while powered; drawing does nothing.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.resources.Identifier;

public abstract class EnergySwirlLayer<S extends EntityRenderState, M extends EntityModel<S>> extends RenderLayer<S, M> {
    public EnergySwirlLayer(RenderLayerParent<S, M> renderer) {
        super(renderer);
    }

    protected abstract boolean isPowered(S state);

    protected abstract float xOffset(float ageInTicks);

    protected abstract Identifier getTextureLocation();

    protected abstract M model();

    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, S state, float yRot,
            float xRot) {
        // Only poses the model when powered; vanilla also draws it, scrolled by xOffset, with
        // getTextureLocation's texture.
        if (isPowered(state)) model().setupAnim(state);
    }
}
