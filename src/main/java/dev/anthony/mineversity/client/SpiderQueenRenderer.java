/*
 * Draws the Spider Queen with SpiderQueenModel. extractRenderState copies the phase, leap flag and
 * interpolated swing progress from the entity into the render state each frame. The base texture
 * and the Glow layer's eye texture both switch to their second set when phase is 2 or more. Glow
 * resubmits the same posed model with an eyes render type at full brightness.
 */
package dev.anthony.mineversity.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.entity.boss.SpiderQueen;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;

public class SpiderQueenRenderer
        extends MobRenderer<SpiderQueen, SpiderQueenRenderState, SpiderQueenModel> {
    private static final Identifier WIDOW =
            Mineversity.id("textures/entity/spider_queen.png");
    private static final Identifier FURY =
            Mineversity.id("textures/entity/spider_queen_p2.png");
    private static final Identifier WIDOW_EYES =
            Mineversity.id("textures/entity/spider_queen_e.png");
    private static final Identifier FURY_EYES =
            Mineversity.id("textures/entity/spider_queen_p2_e.png");

    public SpiderQueenRenderer(EntityRendererProvider.Context context) {
        // The model is baked straight from createBodyLayer instead of through the context; 1.4 is
        // the shadow radius.
        super(context, new SpiderQueenModel(SpiderQueenModel.createBodyLayer().bakeRoot()), 1.4F);
        // fullbright eye layer over the model
        addLayer(new Glow(this));
    }

    @Override
    public SpiderQueenRenderState createRenderState() {
        return new SpiderQueenRenderState();
    }

    @Override
    public void extractRenderState(SpiderQueen entity, SpiderQueenRenderState state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        state.phase = entity.phase();
        state.leaping = entity.isLeaping();
        // Passing partialTicks lets the fang snap interpolate smoothly between game ticks.
        state.attackTime = entity.getSwingAnimation(partialTicks);
    }

    @Override
    public Identifier getTextureLocation(SpiderQueenRenderState state) {
        // This threshold matches Glow's eye-texture choice and the model's faster phase-2 sway, so
        // the skin, eyes and motion change together.
        return state.phase >= 2 ? FURY : WIDOW;
    }

    protected float getFlipDegrees() {
        // LivingEntityRenderer scales its death roll by this angle.
        return 180F; // rolls fully onto its back on death
    }

    private static final class Glow extends RenderLayer<SpiderQueenRenderState, SpiderQueenModel> {
        private Glow(SpiderQueenRenderer renderer) {
            super(renderer);
        }

        @Override
        public void submit(PoseStack pose, SubmitNodeCollector collector, int lightCoords,
                SpiderQueenRenderState state, float yRot, float xRot) {
            // Without this check the eyes would still draw on an invisible queen, because the
            // layer submits its own copy of the model.
            if (state.isInvisible) {
                return;
            }
            // The eye pass reuses the parent model already posed by setupAnim and keeps the same
            // overlay and outline colour, so hurt flashes and outlines cover the eyes as well.
            collector.order(1).submitModel(getParentModel(), state, pose,
                    RenderTypes.eyes(state.phase >= 2 ? FURY_EYES : WIDOW_EYES),
                    15728880, // full brightness
                    LivingEntityRenderer.getOverlayCoords(state, 0f),
                    -1, null, state.outlineColor);
        }
    }
}
