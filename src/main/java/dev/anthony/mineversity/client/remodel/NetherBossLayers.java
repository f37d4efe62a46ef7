/*
 * Holds one model-layer location per Nether boss and registers each one with the mesh builder from
 * its model class. The locations are created when the class initializes. Register only hands the
 * registry a builder reference, so the meshes are built later, when the registry calls those
 * builders. The ids match the ones used for renderers and textures in NetherBossClient, so
 * renaming an id means changing it in both places.
 */
package dev.anthony.mineversity.client.remodel;

import dev.anthony.mineversity.Mineversity;

import net.fabricmc.fabric.api.client.rendering.v1.ModelLayerRegistry;
import net.minecraft.client.model.geom.ModelLayerLocation;

/**
 * Model-layer locations for the Nether bosses, and their registration with the model-layer registry.
 */
public final class NetherBossLayers {
    /**
     * Each constant pairs its id with the "main" layer name through layer(). The same id string is
     * reused as the texture base name on the renderer side.
     */
    public static final ModelLayerLocation MASKMAW_LEVIATHAN = layer("maskmaw_leviathan");
    public static final ModelLayerLocation SCARFHOOD_GREMLIN = layer("scarfhood_gremlin");
    public static final ModelLayerLocation SOULPIKE_LANCER = layer("soulpike_lancer");
    public static final ModelLayerLocation STORMMANE_REVENANT = layer("stormmane_revenant");
    public static final ModelLayerLocation GALECLOAK_DUELIST = layer("galecloak_duelist");
    public static final ModelLayerLocation TASSELCROWN_WRAITH = layer("tasselcrown_wraith");
    public static final ModelLayerLocation MANTID_SOVEREIGN = layer("mantid_sovereign");
    public static final ModelLayerLocation SPINECOIL_WYRM = layer("spinecoil_wyrm");
    public static final ModelLayerLocation ANTLERED_ABBOT = layer("antlered_abbot");
    public static final ModelLayerLocation PLUMED_BANSHEE = layer("plumed_banshee");
    public static final ModelLayerLocation INKVEIL_DRIFTER = layer("inkveil_drifter");
    public static final ModelLayerLocation HUNDREDGRIN_MASS = layer("hundredgrin_mass");
    public static final ModelLayerLocation HORNED_MASKREAVER = layer("horned_maskreaver");
    public static final ModelLayerLocation PRISMWING_FAE = layer("prismwing_fae");

    private NetherBossLayers() {}

    /**
     * Each of the fourteen constants above is registered here exactly once. A boss added to
     * NetherBossClient needs a matching line here, because its renderer factory bakes this
     * location.
     */
    public static void register() {
        ModelLayerRegistry.registerModelLayer(MASKMAW_LEVIATHAN, MaskmawLeviathanModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(SCARFHOOD_GREMLIN, ScarfhoodGremlinModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(SOULPIKE_LANCER, SoulpikeLancerModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(STORMMANE_REVENANT, StormmaneRevenantModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(GALECLOAK_DUELIST, GalecloakDuelistModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(TASSELCROWN_WRAITH, TasselcrownWraithModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(MANTID_SOVEREIGN, MantidSovereignModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(SPINECOIL_WYRM, SpinecoilWyrmModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(ANTLERED_ABBOT, AntleredAbbotModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(PLUMED_BANSHEE, PlumedBansheeModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(INKVEIL_DRIFTER, InkveilDrifterModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(HUNDREDGRIN_MASS, HundredgrinMassModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(HORNED_MASKREAVER, HornedMaskreaverModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(PRISMWING_FAE, PrismwingFaeModel::createBodyLayer);
    }

    /**
     * Every location uses the layer name "main", so only the id built by Mineversity.id tells the
     * boss layers apart.
     */
    private static ModelLayerLocation layer(String id) {
        return new ModelLayerLocation(Mineversity.id(id), "main");
    }
}
