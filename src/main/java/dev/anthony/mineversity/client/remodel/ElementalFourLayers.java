/*
 * Declares model-layer locations for four mobs and binds each one to its model's body-layer
 * factory through Fabric's ModelLayerRegistry. ElementalFourClient bakes these same locations when
 * it builds renderers, so register() has to run before that baking happens.
 */
package dev.anthony.mineversity.client.remodel;

import dev.anthony.mineversity.Mineversity;

import net.fabricmc.fabric.api.client.rendering.v1.ModelLayerRegistry;
import net.minecraft.client.model.geom.ModelLayerLocation;

/** Model layers for the mobs wired up in {@link ElementalFourClient}. */
public final class ElementalFourLayers {

    public static final ModelLayerLocation SOLMANE_LION =
            layer("solmane_lion");
    public static final ModelLayerLocation CORSAIR_DRAKE =
            layer("corsair_drake");
    public static final ModelLayerLocation CINDERBACK_STEGOSAUR =
            layer("cinderback_stegosaur");
    /** Shared rig across all Ferrofin rust-tiers — the tier flips the
     *  texture, not the geometry. */
    public static final ModelLayerLocation FERROFIN =
            layer("ferrofin");

    private ElementalFourLayers() {}

    /**
     * Each location is paired with its own model's createBodyLayer; this is the only place the
     * four locations receive a mesh definition.
     */
    public static void register() {
        ModelLayerRegistry.registerModelLayer(SOLMANE_LION, SolmaneLionModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(CORSAIR_DRAKE, CorsairDrakeModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(CINDERBACK_STEGOSAUR, CinderbackStegosaurModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(FERROFIN, FerrofinModel::createBodyLayer);
    }

    /**
     * Every location uses the layer name "main", so only the id differs, and the ids match the
     * texture prefixes used in ElementalFourClient.
     */
    private static ModelLayerLocation layer(String id) {
        return new ModelLayerLocation(Mineversity.id(id), "main");
    }
}
