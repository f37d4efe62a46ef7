/*
 * Draws remodeled mobs with either one base model or one model per spirit kind, plus an eyes
 * layer. extractRenderState copies the parent data, sets state.kind for element spirits and then
 * runs the caller's fill callback. submit uses state.kind to choose the model, and
 * getTextureLocation resolves state.texture.
 */
package dev.anthony.mineversity.client.remodel;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.entity.ElementSpirit;

import java.util.function.BiConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Mob;

/** Renderer for remodeled mobs, with optional per-kind models for element spirits. */
public final class RemodelMobRenderer<T extends Mob> extends MobRenderer<T, RemodelState, EntityModel<RemodelState>> {

    /**
     * Null when the mob has a single model. When set, it must be non-empty, because floorMod with
     * a zero length throws.
     */
    private final EntityModel<RemodelState>[] kinds;
    private final BiConsumer<T, RemodelState> fill;

    public RemodelMobRenderer(
            EntityRendererProvider.Context context,
            EntityModel<RemodelState> model,
            EntityModel<RemodelState>[] kinds,
            float shadow,
            BiConsumer<T, RemodelState> fill) {
        super(context, model, shadow);
        this.kinds = kinds;
        this.fill = fill;
        addLayer(new RemodelEyesLayer<>(this, state -> state.eyes));
    }

    @Override
    public RemodelState createRenderState() {
        return new RemodelState();
    }

    @Override
    public void extractRenderState(T entity, RemodelState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        if (kinds != null && entity instanceof ElementSpirit spirit) {
            // floorMod keeps any kind inside the array: with four models, kind 5 gives 1 and kind
            // -1 gives 3.
            state.kind = Math.floorMod(spirit.kind(), kinds.length);
        }
        // The callback runs last, so any values it writes win over the ones set above.
        fill.accept(entity, state);
    }

    @Override
    public void submit(RemodelState state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        // One renderer draws every spirit of a frame, so the kind's model is chosen again on each
        // submit before the parent draws it.
        if (kinds != null) {
            model = kinds[state.kind];
        }
        super.submit(state, pose, collector, camera);
    }

    @Override
    public Identifier getTextureLocation(RemodelState state) {
        return Mineversity.id(state.texture);
    }
}
