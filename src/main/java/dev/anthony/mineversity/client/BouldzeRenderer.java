/*
 * Draws the Bouldze with the vanilla Breeze model, scaled up 1.4 times, with its own body texture
 * plus two extra layers for wind and glowing eyes. extractRenderState copies the entity's six
 * animation states into the Breeze render state so the model plays the same poses as a Breeze.
 * submit wraps the parent's draw in the extra scale, and the layers, which run inside that draw,
 * inherit it.
 */
package dev.anthony.mineversity.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.entity.Bouldze;

import net.minecraft.client.model.monster.breeze.BreezeModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.BreezeRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;

/**
 * Bouldze — the vanilla Breeze model scaled up 1.4× with its own body,
 * wind and glowing eye textures.
 */
public final class BouldzeRenderer extends MobRenderer<Bouldze, BreezeRenderState, BreezeModel> {
    private static final Identifier BODY = Mineversity.id("textures/entity/bouldze/bouldze.png");

    public BouldzeRenderer(EntityRendererProvider.Context ctx) {
        // The model is baked straight from the Breeze body layer definition rather than from the
        // context's layer set; 0.85 is the shadow radius.
        super(ctx, new BreezeModel(BreezeModel.createBodyLayer().bakeRoot()), 0.85F);
        addLayer(new WindLayer(this));
        addLayer(new EyeLayer(this));
    }

    @Override
    public BreezeRenderState createRenderState() {
        return new BreezeRenderState();
    }

    @Override
    public void extractRenderState(Bouldze entity, BreezeRenderState state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        // Each copyFrom takes the entity's animation state for this frame, so the model's poses
        // follow the entity's idle, shoot, slide, inhale and jump animations.
        state.idle.copyFrom(entity.idle);
        state.shoot.copyFrom(entity.shoot);
        state.slide.copyFrom(entity.slide);
        state.slideBack.copyFrom(entity.slideBack);
        state.inhale.copyFrom(entity.inhale);
        state.longJump.copyFrom(entity.longJump);
    }

    @Override
    public Identifier getTextureLocation(BreezeRenderState state) {
        // The body texture is constant, whatever the state.
        return BODY;
    }

    @Override
    public void submit(BreezeRenderState state, PoseStack poseStack, SubmitNodeCollector nodeCollector,
                       CameraRenderState camera) {
        // The push and pop keep the 1.4 scale from leaking into whatever is drawn after this
        // entity.
        poseStack.pushPose();
        poseStack.scale(1.4F, 1.4F, 1.4F);
        super.submit(state, poseStack, nodeCollector, camera);
        poseStack.popPose();
    }

    /**
     * Draws a translucent wind shell from its own BreezeModel built from the Breeze wind layer.
     */
    private static final class WindLayer extends RenderLayer<BreezeRenderState, BreezeModel> {
        private static final Identifier WIND = Mineversity.id("textures/entity/bouldze/bouldze_wind.png");
        private final BreezeModel model;

        private WindLayer(BouldzeRenderer parent) {
            super(parent);
            // This layer owns a separate model, so it must be animated itself each frame rather
            // than relying on the parent's model.
            this.model = new BreezeModel(BreezeModel.createWindLayer().bakeRoot());
        }

        @Override
        public void submit(PoseStack poseStack, SubmitNodeCollector nodeCollector, int lightCoords,
                           BreezeRenderState state, float yRot, float xRot) {
            // setupAnim must run before submitModel so the wind follows the same poses as the
            // body.
            this.model.setupAnim(state);
            // order(1) puts the translucent wind in a later submission group than the body; the
            // overlay is taken with no white flash, and -1 draws with no tint.
            nodeCollector.order(1).submitModel(model, state, poseStack,
                    RenderTypes.entityTranslucent(WIND), lightCoords,
                    LivingEntityRenderer.getOverlayCoords(state, 0.0F), -1,
                    null, state.outlineColor);
        }
    }

    /**
     * Draws the eyes from a separate BreezeModel baked from the Breeze eyes layer, using the eyes
     * render type so they glow.
     */
    private static final class EyeLayer extends RenderLayer<BreezeRenderState, BreezeModel> {
        private static final Identifier EYES = Mineversity.id("textures/entity/bouldze/bouldze_eyes.png");
        private final BreezeModel model;

        private EyeLayer(BouldzeRenderer parent) {
            super(parent);
            this.model = new BreezeModel(BreezeModel.createEyesLayer().bakeRoot());
        }

        @Override
        public void submit(PoseStack poseStack, SubmitNodeCollector nodeCollector, int lightCoords,
                           BreezeRenderState state, float yRot, float xRot) {
            this.model.setupAnim(state);
            // A fixed light value is passed instead of lightCoords, so the eyes look the same in
            // the dark as in daylight.
            nodeCollector.submitModel(model, state, poseStack,
                    RenderTypes.eyes(EYES), 0xF000F0,
                    LivingEntityRenderer.getOverlayCoords(state, 0.0F), -1,
                    null, state.outlineColor);
        }
    }
}
