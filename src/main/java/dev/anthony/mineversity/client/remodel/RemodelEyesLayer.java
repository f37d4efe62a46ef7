/*
 * Adds a render layer that draws the parent model a second time with an eyes render type at full
 * brightness. A function supplied by the caller maps each render state to a texture path, and
 * submit asks it for that path on every frame.
 */
package dev.anthony.mineversity.client.remodel;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.anthony.mineversity.Mineversity;

import java.util.function.Function;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;

/** Full-bright eyes overlay drawn over the parent model. */
public final class RemodelEyesLayer<S extends LivingEntityRenderState, M extends EntityModel<? super S>>
        extends RenderLayer<S, M> {
    private final Function<S, String> eyes;

    public RemodelEyesLayer(LivingEntityRenderer<?, S, M> renderer, Function<S, String> eyes) {
        super(renderer);
        this.eyes = eyes;
    }

    @Override
    public void submit(PoseStack pose, SubmitNodeCollector collector, int light, S state, float yRot, float xRot) {
        // A null or empty path, or an invisible entity, skips the overlay, so the function can
        // return null to mean no eyes. Otherwise the model is drawn in opaque white with the
        // state's outline colour.
        String path = this.eyes.apply(state);
        if (path == null || path.isEmpty() || state.isInvisible) return;
        // 15728880 is full-bright packed light
        collector.order(1).submitModel(this.getParentModel(), state, pose,
                RenderTypes.eyes(Mineversity.id(path)), 15728880,
                LivingEntityRenderer.getOverlayCoords(state, 0.0F), 0xFFFFFFFF, null, state.outlineColor);
    }
}
