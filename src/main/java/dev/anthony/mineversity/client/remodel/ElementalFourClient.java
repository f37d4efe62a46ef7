package dev.anthony.mineversity.client.remodel;

import dev.anthony.mineversity.entity.ModEntities;
import dev.anthony.mineversity.entity.elemental.CorsairDrake;
import dev.anthony.mineversity.entity.elemental.Ferrofin;

import java.util.function.BiConsumer;
import java.util.function.Function;

import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

/** Renderer wiring for the Solmane Lion, Corsair Drake, Cinderback
 *  Stegosaur, Ferrofin, Oil Glob and Oil Slick. Each mob gets:
 *
 *  <ul>
 *    <li>A fill callback that writes per-instance state the model
 *        consumes (hook-tail mode on the Drake; rust-tier texture
 *        on the Ferrofin).</li>
 *    <li>A shadow radius sized to the silhouette.</li>
 *  </ul>
 *
 *  Oil Glob uses a vanilla {@link ThrownItemRenderer}. Oil Slick is
 *  rendered through {@link NoopRenderer}, so the entity itself draws
 *  nothing. */
public final class ElementalFourClient {

    private ElementalFourClient() {}

    /**
     * Registers a renderer for each of the six entity types. The id strings passed to one() match
     * the ids ElementalFourPose switches on.
     */
    public static void register() {
        one(ModEntities.SOLMANE_LION, ElementalFourLayers.SOLMANE_LION,
                SolmaneLionModel::new, "solmane_lion", 0.7f, null);

        // Corsair Drake — copy the hook-tail flag from the entity into
        // the render state.
        one(ModEntities.CORSAIR_DRAKE, ElementalFourLayers.CORSAIR_DRAKE,
                CorsairDrakeModel::new, "corsair_drake", 0.45f,
                (entity, state) -> {
                    // The fill is typed to every mob type, so this guard is what limits it to the
                    // Drake. Any other entity leaves hookTail untouched.
                    if (entity instanceof CorsairDrake drake) {
                        state.hookTail = drake.tailMode() == CorsairDrake.TailMode.HOOK;
                    }
                });

        one(ModEntities.CINDERBACK_STEGOSAUR, ElementalFourLayers.CINDERBACK_STEGOSAUR,
                CinderbackStegosaurModel::new, "cinderback_stegosaur", 0.9f, null);

        // Ferrofin — texture tracks the entity's rust tier; the base
        // texture (ferrofin.png) is the clean tier.
        one(ModEntities.FERROFIN, ElementalFourLayers.FERROFIN,
                FerrofinModel::new, "ferrofin", 0.5f,
                (entity, state) -> {
                    if (entity instanceof Ferrofin fish) {
                        String texture;
                        // Only stages 1 and 2 pick a tiered texture. Stage 0 and any other value
                        // fall back to the clean base texture.
                        switch (fish.rustStage()) {
                            case 1 -> texture = "textures/entity/ferrofin_weathered.png";
                            case 2 -> texture = "textures/entity/ferrofin_rusted.png";
                            default -> texture = "textures/entity/ferrofin.png";
                        }
                        state.texture = texture;
                    }
                });

        // Oil Glob — vanilla thrown-item billboard.
        EntityRendererRegistry.register(ModEntities.OIL_GLOB, ThrownItemRenderer::new);
        // Oil Slick — the entity itself renders nothing.
        EntityRendererRegistry.register(ModEntities.OIL_SLICK, NoopRenderer::new);
    }

    /**
     * The model is built inside the factory, so the layer is baked when the renderer is created.
     * That needs ElementalFourLayers.register() to have run first. The id derives both texture
     * paths, e.g. "ferrofin" gives "textures/entity/ferrofin.png" and
     * "textures/entity/ferrofin_e.png". fill may be null, as for the Lion and Stegosaur.
     */
    private static <T extends Mob> void one(
            EntityType<T> type, ModelLayerLocation layer,
            Function<ModelPart, EntityModel<RemodelState>> model,
            String id, float shadow, BiConsumer<T, RemodelState> fill) {
        EntityRendererRegistry.register(type, context -> new OverworldMobRenderer<>(
                context, model.apply(context.bakeLayer(layer)), null, id, null, shadow,
                "textures/entity/" + id + ".png",
                "textures/entity/" + id + "_e.png",
                fill));
    }
}
