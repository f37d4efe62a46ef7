/*
 * Renders the Sleeter with the creeper renderer's own model, posing and behaviour from the
 * superclass. Only the texture is replaced.
 */
package dev.anthony.mineversity.client;

import dev.anthony.mineversity.Mineversity;

import net.minecraft.client.renderer.entity.CreeperRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.CreeperRenderState;
import net.minecraft.resources.Identifier;

/**
 * Sleeter: the creeper's own model and pose are kept whole; only the texture swaps.
 */
public final class SleeterRenderer extends CreeperRenderer {

    /**
     * Every render state gets this one texture, whatever its pose or state.
     */
    private static final Identifier TEXTURE = Mineversity.id("textures/entity/sleeter.png");

    public SleeterRenderer(final EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public Identifier getTextureLocation(final CreeperRenderState state) {
        return TEXTURE;
    }
}
