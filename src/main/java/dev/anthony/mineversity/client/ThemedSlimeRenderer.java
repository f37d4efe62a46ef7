/*
 * Renders a slime with a texture named at construction, looked up under this mod's textures/entity
 * folder. The body and the outer shell share that texture, so they always match.
 */
package dev.anthony.mineversity.client;

import dev.anthony.mineversity.Mineversity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.SlimeRenderer;
import net.minecraft.client.renderer.entity.layers.SlimeOuterLayer;
import net.minecraft.client.renderer.entity.state.SlimeRenderState;
import net.minecraft.resources.Identifier;

public final class ThemedSlimeRenderer extends SlimeRenderer {
    private final Identifier texture;

    public ThemedSlimeRenderer(EntityRendererProvider.Context context, String textureName) {
        super(context);
        this.texture = Mineversity.id("textures/entity/" + textureName + ".png");
        // The stock outer layer is removed before the themed one is added, so only one shell is
        // drawn.
        this.layers.removeIf(layer -> layer instanceof SlimeOuterLayer);
        this.addLayer(new ThemedSlimeOuterLayer(this, context.getModelSet(), texture));
    }

    @Override
    public Identifier getTextureLocation(SlimeRenderState state) {
        return texture;
    }
}
