/*
 * Render layer that draws the parent model a second time, covered by a translucent vine texture
 * whose alpha pulses. It does this only when the render state implements RootedAccess and reports
 * itself rooted. The model is re-posed from the same state first, so the vine wrap follows the
 * body's current animation.
 */
package dev.anthony.mineversity.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.anthony.mineversity.Mineversity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

/** Rooted overlay: a pulsing translucent vine wrap drawn over the entity's own model. */
public final class RootedVineLayer<S extends LivingEntityRenderState, M extends EntityModel<? super S>>
        extends RenderLayer<S, M> {

    private static final Identifier VINE =
            Mineversity.id("textures/entity/overlay/rooted_vine_strip.png");

    public RootedVineLayer(final LivingEntityRenderer<?, S, M> renderer) {
        super((RenderLayerParent<S, M>) renderer);
    }

    @Override
    public void submit(final PoseStack poseStack, final SubmitNodeCollector collector,
                       final int lightCoords, final S state, final float yRot, final float xRot) {
        // The layer draws nothing if the entity is invisible, if its state type does not implement
        // RootedAccess, or if it is not rooted.
        if (state.isInvisible || !(state instanceof RootedAccess access) || !access.mineversity$rooted()) {
            return;
        }
        final M model = getParentModel();
        // The parent model is shared, so it is posed again from this state before it is
        // resubmitted.
        model.setupAnim(state);
        // Alpha swings between 0.56 and 0.88, and one full pulse takes about 31 ticks (2π divided
        // by 0.2).
        final float alpha = 0.72F + 0.16F * Mth.sin(state.ageInTicks * 0.2F);
        // Alpha goes into the top byte over white RGB. For example, 0.72 gives 183, which produces
        // the tint 0xB7FFFFFF.
        final int tint = ((int) (alpha * 255.0F) << 24) | 0xFFFFFF;
        collector
                .order(1)
                .submitModel(
                        model,
                        state,
                        poseStack,
                        RenderTypes.entityTranslucent(VINE),
                        lightCoords,
                        LivingEntityRenderer.getOverlayCoords(state, 0.0F),
                        tint,
                        null,
                        state.outlineColor);
    }
}
