/*
 * Binds each Nether boss entity type to a renderer that bakes that boss's model layer and uses two
 * texture paths derived from one id string. It also registers the renderer for the thrown boss
 * sword. Layers are baked inside each renderer factory, so NetherBossLayers.register must have
 * supplied their definitions before the game builds renderers.
 */
package dev.anthony.mineversity.client.remodel;

import dev.anthony.mineversity.entity.ModEntities;

import java.util.function.Function;

import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

/**
 * Client renderer registration for the Nether bosses: each boss gets an {@link OverworldMobRenderer}
 * built from its model layer (see {@link NetherBossLayers}) and its {@code textures/entity/<id>.png}
 * texture with a {@code <id>_e.png} companion.
 */
public final class NetherBossClient {
    private NetherBossClient() {}

    /**
     * Each id here matches the layer id in NetherBossLayers. The trailing number is the shadow
     * argument, which ranges from 0.45 up to 2.0 for the leviathan.
     */
    public static void register() {
        one(ModEntities.MASKMAW_LEVIATHAN, NetherBossLayers.MASKMAW_LEVIATHAN, MaskmawLeviathanModel::new, "maskmaw_leviathan", 2.0f);
        one(ModEntities.SCARFHOOD_GREMLIN, NetherBossLayers.SCARFHOOD_GREMLIN, ScarfhoodGremlinModel::new, "scarfhood_gremlin", 0.5f);
        one(ModEntities.SOULPIKE_LANCER, NetherBossLayers.SOULPIKE_LANCER, SoulpikeLancerModel::new, "soulpike_lancer", 0.45f);
        one(ModEntities.STORMMANE_REVENANT, NetherBossLayers.STORMMANE_REVENANT, StormmaneRevenantModel::new, "stormmane_revenant", 0.6f);
        one(ModEntities.GALECLOAK_DUELIST, NetherBossLayers.GALECLOAK_DUELIST, GalecloakDuelistModel::new, "galecloak_duelist", 0.45f);
        one(ModEntities.TASSELCROWN_WRAITH, NetherBossLayers.TASSELCROWN_WRAITH, TasselcrownWraithModel::new, "tasselcrown_wraith", 0.6f);
        one(ModEntities.MANTID_SOVEREIGN, NetherBossLayers.MANTID_SOVEREIGN, MantidSovereignModel::new, "mantid_sovereign", 0.5f);
        one(ModEntities.SPINECOIL_WYRM, NetherBossLayers.SPINECOIL_WYRM, SpinecoilWyrmModel::new, "spinecoil_wyrm", 1.2f);
        one(ModEntities.ANTLERED_ABBOT, NetherBossLayers.ANTLERED_ABBOT, AntleredAbbotModel::new, "antlered_abbot", 0.55f);
        one(ModEntities.PLUMED_BANSHEE, NetherBossLayers.PLUMED_BANSHEE, PlumedBansheeModel::new, "plumed_banshee", 0.5f);
        one(ModEntities.INKVEIL_DRIFTER, NetherBossLayers.INKVEIL_DRIFTER, InkveilDrifterModel::new, "inkveil_drifter", 0.5f);
        one(ModEntities.HUNDREDGRIN_MASS, NetherBossLayers.HUNDREDGRIN_MASS, HundredgrinMassModel::new, "hundredgrin_mass", 1.1f);
        one(ModEntities.HORNED_MASKREAVER, NetherBossLayers.HORNED_MASKREAVER, HornedMaskreaverModel::new, "horned_maskreaver", 0.5f);
        one(ModEntities.PRISMWING_FAE, NetherBossLayers.PRISMWING_FAE, PrismwingFaeModel::new, "prismwing_fae", 0.45f);

        // The thrown sword has its own renderer class instead of going through the shared mob
        // renderer.
        EntityRendererRegistry.register(ModEntities.THROWN_BOSS_SWORD, ThrownBossSwordRenderer::new);
    }

    /**
     * The Mob bound on T limits this helper to mob entity types. The model function must turn the
     * baked root part into an EntityModel over RemodelState.
     */
    private static <T extends Mob> void one(
            EntityType<T> type,
            ModelLayerLocation layer,
            Function<ModelPart, EntityModel<RemodelState>> model,
            String id,
            float shadow) {
        // The factory runs once per renderer context and bakes the layer each time. For the id
        // "spinecoil_wyrm" it yields textures/entity/spinecoil_wyrm.png and
        // textures/entity/spinecoil_wyrm_e.png.
        EntityRendererRegistry.register(
                type,
                context -> new OverworldMobRenderer<>(
                        context,
                        model.apply(context.bakeLayer(layer)),
                        null,
                        id,
                        null,
                        shadow,
                        "textures/entity/" + id + ".png",
                        "textures/entity/" + id + "_e.png",
                        null));
    }
}
