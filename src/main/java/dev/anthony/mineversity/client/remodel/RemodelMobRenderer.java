package dev.anthony.mineversity.client.remodel;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.entity.ElementSpirit;

import java.util.function.BiConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Mob;

/** Renderer for remodeled mobs, with optional per-kind models for element spirits. */
public final class RemodelMobRenderer<T extends Mob> extends MobRenderer<T, RemodelState, EntityModel<RemodelState>> {

    /**
     * May be null, and then the constructor model is always used. When it is not null it must be
     * non-empty, because floorMod by zero throws.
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
            // floorMod keeps any kind value in range. With 4 kinds, kind 5 maps to 1 and kind -1
            // maps to 3.
            model = kinds[Math.floorMod(spirit.kind(), kinds.length)];
        }
        // Runs after the base extraction, so the filler can overwrite any base field it sets.
        fill.accept(entity, state);
    }

    @Override
    public Identifier getTextureLocation(RemodelState state) {
        return Mineversity.id(state.texture);
    }
}
