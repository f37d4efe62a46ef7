/*
 * Renders the slug mob with SlugModel, the slug texture and a 0.3 shadow. The model is baked here
 * directly from its layer definition. A plain LivingEntityRenderState is used, since nothing
 * slug-specific is extracted per frame.
 */
package dev.anthony.mineversity.client;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.entity.Slug;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;

/** Renders the slug with its own model and texture. */
public final class SlugRenderer
        extends MobRenderer<Slug, LivingEntityRenderState, SlugModel> {

    private static final Identifier TEXTURE = Mineversity.id("textures/entity/slug.png");

    public SlugRenderer(final EntityRendererProvider.Context context) {
        // The model root comes from SlugModel.createBodyLayer() rather than from the context's
        // model set.
        super(context, new SlugModel(SlugModel.createBodyLayer().bakeRoot()), 0.3f);
    }

    @Override
    public LivingEntityRenderState createRenderState() {
        return new LivingEntityRenderState();
    }

    @Override
    public Identifier getTextureLocation(final LivingEntityRenderState state) {
        // Every slug state uses this one texture.
        return TEXTURE;
    }
}
