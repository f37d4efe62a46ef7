/*
 * Draws a saddlebag model over horses that other code flags through mark. The flag lives in a
 * static set keyed by render state, and submit checks that set on every draw. A state therefore
 * has to be marked before its layer is submitted to show bags.
 */
package dev.anthony.mineversity.client.remodel;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.anthony.mineversity.Mineversity;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.HorseRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;

/**
 * Saddle bags drawn over a horse whose render state has been flagged with {@link #mark}.
 */
public final class SaddlebagLayer<S extends LivingEntityRenderState, M extends EntityModel<? super S>>
        extends RenderLayer<S, M> {
    private static final Identifier TEXTURE = Mineversity.id("textures/entity/bandit_saddlebags.png");
    /**
     * Backed by a WeakHashMap, so a flagged state that is no longer referenced elsewhere drops out
     * without an explicit unmark.
     */
    private static final Set<HorseRenderState> ON = Collections.newSetFromMap(new WeakHashMap<>());

    private final BanditSaddlebagsModel bags;

    public SaddlebagLayer(LivingEntityRenderer<?, S, M> renderer, BanditSaddlebagsModel bags) {
        // The raw cast lets the renderer stand in as this layer's parent despite its generic
        // parameters.
        super((RenderLayerParent) renderer);
        this.bags = bags;
    }

    /** Flags or unflags a horse state; read back by {@link #submit}. Held weakly. */
    public static void mark(HorseRenderState state, boolean banditHorse) {
        if (banditHorse) ON.add(state); else ON.remove(state);
    }

    @Override
    public void submit(PoseStack pose, SubmitNodeCollector collector, int light, S state, float yaw, float pitch) {
        // Non-horse states, unflagged horses and invisible entities all draw nothing.
        if (!(state instanceof HorseRenderState horse) || !ON.contains(horse) || state.isInvisible) return;
        // The bags use their own texture, the state's light and overlay, a colour of -1 (opaque
        // white) and the entity's outline colour.
        collector.order(1).submitModel(bags, state, pose, RenderTypes.entityCutout(TEXTURE),
                light, LivingEntityRenderer.getOverlayCoords(state, 0f), -1, null, state.outlineColor);
    }
}
