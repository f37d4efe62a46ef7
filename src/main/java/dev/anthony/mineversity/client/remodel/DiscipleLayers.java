/*
 * Holds one model layer location per disciple and tells Fabric's ModelLayerRegistry how to build
 * the mesh for each. The constants are created when the class initialises, and register pairs each
 * one with the createBodyLayer of its model. The twelve entries match the twelve renderers in
 * DiscipleClient.register, which bakes these same locations.
 */
package dev.anthony.mineversity.client.remodel;

import dev.anthony.mineversity.Mineversity;

import net.fabricmc.fabric.api.client.rendering.v1.ModelLayerRegistry;
import net.minecraft.client.model.geom.ModelLayerLocation;

/** Model layer locations of the disciple entities. */
public final class DiscipleLayers {

    /**
     * These id strings repeat the literals DiscipleClient uses for texture paths but are not
     * shared with them, so renaming one here leaves the texture names unchanged.
     */
    public static final ModelLayerLocation AUREL = layer("disciple_aurel");
    public static final ModelLayerLocation SERAPHINE = layer("disciple_seraphine");
    public static final ModelLayerLocation CASSIUS = layer("disciple_cassius");
    public static final ModelLayerLocation OZMUND = layer("disciple_ozmund");
    public static final ModelLayerLocation MIREL = layer("disciple_mirel");
    public static final ModelLayerLocation HALDOR = layer("disciple_haldor");
    public static final ModelLayerLocation YSOLDE = layer("disciple_ysolde");
    public static final ModelLayerLocation VESPER = layer("disciple_vesper");
    public static final ModelLayerLocation TOBIAS = layer("disciple_tobias");
    public static final ModelLayerLocation GIDEON = layer("disciple_gideon");
    public static final ModelLayerLocation RIN = layer("disciple_rin");
    public static final ModelLayerLocation ELARA = layer("disciple_elara");

    private DiscipleLayers() {
    }

    public static void register() {
        // The method references defer mesh building: the registry calls each createBodyLayer when
        // it loads layer definitions, not at this point.
        ModelLayerRegistry.registerModelLayer(AUREL, DiscipleAurelModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(SERAPHINE, DiscipleSeraphineModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(CASSIUS, DiscipleCassiusModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(OZMUND, DiscipleOzmundModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(MIREL, DiscipleMirelModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(HALDOR, DiscipleHaldorModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(YSOLDE, DiscipleYsoldeModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(VESPER, DiscipleVesperModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(TOBIAS, DiscipleTobiasModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(GIDEON, DiscipleGideonModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(RIN, DiscipleRinModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(ELARA, DiscipleElaraModel::createBodyLayer);
    }

    private static ModelLayerLocation layer(String id) {
        // Every location shares the layer name main and differs only in the identifier that
        // Mineversity.id builds from id.
        return new ModelLayerLocation(Mineversity.id(id), "main");
    }
}
