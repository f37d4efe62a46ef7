/*
 * Renders the Ent from vanilla Creaking parts. The body model draws the fixed body texture with a
 * 0.6 shadow radius. An emissive layer redraws a separately baked eyes model with the eye texture,
 * using the eyes render type.
 */
package dev.anthony.mineversity.client;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.entity.Ent;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.monster.creaking.CreakingModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.LivingEntityEmissiveLayer;
import net.minecraft.client.renderer.entity.state.CreakingRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;

/**
 * The Ent is rendered with the Creaking model and emissive eyes layer, but with its own
 * body and eye textures.
 */
public final class EntRenderer extends MobRenderer<Ent, CreakingRenderState, CreakingModel> {
    private static final Identifier BODY = Mineversity.id("textures/entity/ent/ent.png");
    private static final Identifier EYES = Mineversity.id("textures/entity/ent/ent_eyes.png");

    public EntRenderer(EntityRendererProvider.Context context) {
        super(context, new CreakingModel(context.bakeLayer(ModelLayers.CREAKING)), 0.6f);
        // Eyes always glow at full strength.
        addLayer(new LivingEntityEmissiveLayer<>(this, state -> EYES,
                (state, tick) -> 1.0f, new CreakingModel(context.bakeLayer(ModelLayers.CREAKING_EYES)),
                RenderTypes::eyes, true));
    }

    @Override public CreakingRenderState createRenderState() { return new CreakingRenderState(); }

    /**
     * The two flags are set after the base extraction, so every frame's state reports eyesGlowing
     * and canMove as true, whatever the Ent's own data. Both the model and the emissive layer read
     * this state.
     */
    @Override public void extractRenderState(Ent entity, CreakingRenderState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.eyesGlowing = true;
        state.canMove = true;
    }

    @Override public Identifier getTextureLocation(CreakingRenderState state) { return BODY; }
}
