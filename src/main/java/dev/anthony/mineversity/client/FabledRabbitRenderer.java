/*
 * Draws rabbits with the vanilla rabbit renderer but a fixed crimson model tint.
 */
package dev.anthony.mineversity.client;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.RabbitRenderer;
import net.minecraft.client.renderer.entity.state.RabbitRenderState;
import net.minecraft.util.ARGB;

/** Renders rabbits tinted crimson. */
public final class FabledRabbitRenderer extends RabbitRenderer {
    public FabledRabbitRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    /**
     * An opaque tint of red 0.95, green 0.28 and blue 0.22, applied whatever the rabbit's state.
     */
    @Override protected int getModelTint(RabbitRenderState state) {
        return ARGB.colorFromFloat(1.0f, 0.95f, 0.28f, 0.22f);
    }
}
