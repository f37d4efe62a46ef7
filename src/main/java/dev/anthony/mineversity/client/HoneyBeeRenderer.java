/*
 * Draws a bee with the BeeRenderer model, using a texture and a uniform model scale given to the
 * constructor. This lets one class serve bees that differ only in skin and size.
 */
package dev.anthony.mineversity.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.BeeRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.BeeRenderState;
import net.minecraft.resources.Identifier;

public class HoneyBeeRenderer extends BeeRenderer {
    private final Identifier texture;
    /**
     * Factor applied equally on all three axes, e.g. 0.5 halves the model in each direction.
     */
    private final float originalModelScale;

    public HoneyBeeRenderer(final EntityRendererProvider.Context context, final Identifier texture, final float originalModelScale) {
        super(context);
        this.texture = texture;
        this.originalModelScale = originalModelScale;
    }

    @Override
    public Identifier getTextureLocation(final BeeRenderState beeRenderState) {
        return texture;
    }

    @Override
    protected void scale(final BeeRenderState reference, final PoseStack poseStack) {
        // The base scale is not called, so this factor fully replaces BeeRenderer's own scaling,
        // including any change it makes for baby bees.
        poseStack.scale(originalModelScale, originalModelScale, originalModelScale);
    }
}
