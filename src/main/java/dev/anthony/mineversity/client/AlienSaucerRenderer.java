/*
 * Draws the saucer mob in three passes over one model texture: the body through the normal mob
 * path, then glass and lights as two extra layers, each with its own baked model pass.
 * extractRenderState copies the entity's mode into the render state, and all three tints branch on
 * it. Mode 2, or the hurt red overlay, switches every pass to red.
 */
package dev.anthony.mineversity.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.entity.AlienSaucer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;

/**
 * Saucer renderer: a body pass, a translucent glass pass and a full-bright lights pass,
 * all from {@code ufo.png}. Mode 2 or a red hurt overlay turns hull and lamps red.
 */
public final class AlienSaucerRenderer extends MobRenderer<AlienSaucer, UfoRenderState, UfoModel> {
    static final Identifier TEXTURE = Mineversity.id("textures/entity/ufo/ufo.png");

    public AlienSaucerRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, UfoModel.bake(UfoModel.Pass.BODY), 0.65f);
        addLayer(new ShellLayer(this, UfoModel.bake(UfoModel.Pass.GLASS), false));
        addLayer(new ShellLayer(this, UfoModel.bake(UfoModel.Pass.LIGHTS), true));
    }

    @Override
    public UfoRenderState createRenderState() {
        return new UfoRenderState();
    }

    @Override
    public void extractRenderState(AlienSaucer entity, UfoRenderState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.mode = entity.mode();
        // Every saucer is drawn at 1.5 times model size, whatever the entity's own scale.
        state.scale = 1.5f;
    }

    @Override
    public Identifier getTextureLocation(UfoRenderState state) {
        return TEXTURE;
    }

    /** Body tint: a slowly breathing cool white, or a flat red in mode 2 / when hurt. */
    @Override
    protected int getModelTint(UfoRenderState state) {
        if (state.mode == 2 || state.hasRedOverlay) return ARGB.colorFromFloat(1f, 1f, 0.58f, 0.54f);
        // The sine has a period of about 42 ticks (2π / 0.15). At glow 0.5, red is 0.81, green
        // 0.93 and blue 0.96. As glow swings from 0 to 1, the tint drifts from slightly warmer to
        // slightly greener.
        float glow = 0.5f + 0.5f * Mth.sin(state.ageInTicks * 0.15f);
        return ARGB.colorFromFloat(1f,
                0.78f + 0.06f * (1f - glow),
                0.88f + 0.10f * glow,
                0.96f);
    }

    /** Submits one extra pass: translucent glass, or emissive lamps when {@code lights} is set. */
    private static final class ShellLayer extends RenderLayer<UfoRenderState, UfoModel> {
        private final UfoModel model;
        private final boolean lights;

        private ShellLayer(AlienSaucerRenderer renderer, UfoModel model, boolean lights) {
            super(renderer);
            this.model = model;
            this.lights = lights;
        }

        @Override
        public void submit(PoseStack pose, SubmitNodeCollector collector, int lightCoords,
                           UfoRenderState state, float yRot, float xRot) {
            // The layer is skipped for invisible saucers unless they are glowing, so an outlined
            // invisible saucer still shows its shell.
            if (state.isInvisible && !state.appearsGlowing()) return;
            // Each layer owns a separate model instance, so the animation must be applied to it
            // here as well as to the body model.
            model.setupAnim(state);
            RenderType type = lights
                    ? RenderTypes.eyes(TEXTURE)
                    : RenderTypes.entityTranslucent(TEXTURE);
            // The lights pass passes a fixed light value in place of the world's lightCoords, so
            // its brightness ignores the surroundings. The glass pass uses the scene light.
            int color = lights ? lightColor(state) : glassColor(state);
            collector.order(1).submitModel(model, state, pose, type,
                    lights ? 15728880 : lightCoords,
                    LivingEntityRenderer.getOverlayCoords(state, 0f),
                    color, null, state.outlineColor);
        }

        private static int glassColor(UfoRenderState state) {
            if (state.mode == 2 || state.hasRedOverlay) return ARGB.colorFromFloat(1f, 1f, 0.70f, 0.68f);
            return ARGB.colorFromFloat(1f, 0.78f, 0.96f, 1.0f); // translucent white glass
        }

        private static int lightColor(UfoRenderState state) {
            if (state.mode == 2 || state.hasRedOverlay) {
                // A fast flash with a period of about 7 ticks. Green and blue scale with it, from
                // 0.1 times their peak up to the full peak, while red stays at 1.
                float flash = 0.55f + 0.45f * Mth.sin(state.ageInTicks * 0.85f);
                return ARGB.colorFromFloat(1f, 1f, 0.16f * flash, 0.10f * flash);
            }
            float twinkle = 0.5f + 0.5f * Mth.sin(state.ageInTicks * 0.22f);
            // With a period of about 29 ticks, the lamps move from blue (twinkle 0: green 0.42,
            // blue 1) to cyan-green (twinkle 1: green 1, blue 0.25).
            return ARGB.colorFromFloat(1f, 0.15f, Mth.lerp(twinkle, 0.42f, 1f), Mth.lerp(twinkle, 1f, 0.25f));
        }
    }
}
