/*
 * Draws the coconut spirit with its own coconut model and one fixed texture, using the generic
 * living-entity render state because no extra fields are read.
 */
package dev.anthony.mineversity.client;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.entity.CoconutSpirit;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;

/** Renderer for the coconut spirit. */
public final class CoconutSpiritRenderer extends MobRenderer<CoconutSpirit, LivingEntityRenderState, CoconutModel> {
    private static final Identifier TEXTURE = Mineversity.id("textures/entity/coconut_spirit.png");

    public CoconutSpiritRenderer(EntityRendererProvider.Context context) {
        // The model is built from CoconutModel's own layer definition and baked here, not looked
        // up in the context's model set; 0.35 is the shadow radius.
        super(context, new CoconutModel(CoconutModel.createBodyLayer().bakeRoot()), 0.35F);
    }

    @Override
    public LivingEntityRenderState createRenderState() {
        return new LivingEntityRenderState();
    }

    @Override
    public Identifier getTextureLocation(LivingEntityRenderState state) {
        return TEXTURE;
    }
}
