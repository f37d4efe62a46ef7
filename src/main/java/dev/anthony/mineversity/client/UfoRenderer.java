/*
 * Renders the UFO in passes over the same animated mesh. The renderer's own model draws the cutout
 * body, and two ShellLayers draw the translucent dome and the full-bright lights.
 * extractRenderState copies the entity's mode into UfoRenderState. The body tint and both layer
 * colours read that mode and the hurt flag, and turn red in mode 2 or when the UFO is hurt.
 */
package dev.anthony.mineversity.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.entity.Ufo;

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

public final class UfoRenderer extends MobRenderer<Ufo, UfoRenderState, UfoModel> {

    static final Identifier TEXTURE = Mineversity.id("textures/entity/ufo/ufo.png");

    public UfoRenderer(EntityRendererProvider.Context context) {
        // The 0.65 passed to MobRenderer is the shadow radius.
        super(context, UfoModel.bake(UfoModel.Pass.BODY), 0.65f);
        // The see-through dome and the full-bright lights use their own render types,
        // so each runs as its own layer.
        addLayer(new ShellLayer(this, UfoModel.bake(UfoModel.Pass.GLASS), false));
        // A lights flag of true selects the eyes render type, full brightness and the light
        // colours for this layer.
        addLayer(new ShellLayer(this, UfoModel.bake(UfoModel.Pass.LIGHTS), true));
    }

    @Override
    public UfoRenderState createRenderState() {
        return new UfoRenderState();
    }

    @Override
    public void extractRenderState(Ufo entity, UfoRenderState state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        // The model and the colour methods see only the render state, so the mode has to be copied
        // here.
        state.mode = entity.mode();
    }

    @Override
    public Identifier getTextureLocation(UfoRenderState state) {
        return TEXTURE;
    }

    @Override
    protected int getModelTint(UfoRenderState state) {
        // Mode 2 or a hurt flash tints the craft red.
        if (state.mode == 2 || state.hasRedOverlay) {
            // The red tint is full red, 0.58 green and 0.54 blue.
            return ARGB.colorFromFloat(1.0f, 1.0f, 0.58f, 0.54f);
        }
        // Otherwise a slow pulse between two pale blue tones.
        float pulse = 0.5f + 0.5f * Mth.sin(state.ageInTicks * 0.15f);
        // The pulse runs from 0 to 1. At pulse 0 the tint is about (0.84, 0.88, 0.96), and at
        // pulse 1 it is (0.78, 0.98, 0.96).
        return ARGB.colorFromFloat(1.0f,
                0.78f + 0.06f * (1.0f - pulse),
                0.88f + 0.10f * pulse,
                0.96f);
    }

    /** Draws either the glass dome or the lights pass over the body. */
    private static final class ShellLayer extends RenderLayer<UfoRenderState, UfoModel> {
        private final UfoModel model;
        private final boolean lights;

        private ShellLayer(UfoRenderer renderer, UfoModel model, boolean lights) {
            super(renderer);
            this.model = model;
            this.lights = lights;
        }

        @Override
        public void submit(PoseStack poseStack, SubmitNodeCollector collector, int light,
                UfoRenderState state, float yRot, float xRot) {
            // A layer draws nothing while the UFO is invisible, unless it also appears glowing.
            if (state.isInvisible && !state.appearsGlowing()) {
                return;
            }
            // The layer's model is a separate instance from the renderer's, so it must be animated
            // here to follow the body's bob and tilt.
            model.setupAnim(state);
            RenderType renderType = lights
                    ? RenderTypes.eyes(TEXTURE)
                    : RenderTypes.entityTranslucent(TEXTURE);
            int color = lights ? lightColor(state) : glassColor(state);
            // 15728880 is full-bright packed light, so the lights pass ignores the world light
            // level.
            collector.order(1).submitModel(model, state, poseStack, renderType,
                    lights ? 15728880 : light,
                    LivingEntityRenderer.getOverlayCoords(state, 0.0f),
                    color, null, state.outlineColor);
        }

        private static int glassColor(UfoRenderState state) {
            // The dome takes a pale red in mode 2 or when hurt, and a pale cyan otherwise.
            if (state.mode == 2 || state.hasRedOverlay) {
                return ARGB.colorFromFloat(1.0f, 1.0f, 0.70f, 0.68f);
            }
            return ARGB.colorFromFloat(1.0f, 0.78f, 0.96f, 1.0f);
        }

        private static int lightColor(UfoRenderState state) {
            if (state.mode == 2 || state.hasRedOverlay) {
                // The flash runs from 0.10 to 1.0, so the red lights keep full red while green
                // peaks at 0.16 and blue at 0.10.
                float flash = 0.55f + 0.45f * Mth.sin(state.ageInTicks * 0.85f);
                return ARGB.colorFromFloat(1.0f, 1.0f, 0.16f * flash, 0.10f * flash);
            }
            // At flicker 0 the lights are blue, (0.15, 0.42, 1.0). At flicker 1 they are green,
            // (0.15, 1.0, 0.25).
            float flicker = 0.5f + 0.5f * Mth.sin(state.ageInTicks * 0.22f);
            return ARGB.colorFromFloat(1.0f, 0.15f,
                    Mth.lerp(flicker, 0.42f, 1.0f),
                    Mth.lerp(flicker, 1.0f, 0.25f));
        }
    }
}
