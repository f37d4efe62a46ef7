/*
 * Declares model-layer locations for six Elementals and registers each with its model's body-layer
 * factory through Fabric's ModelLayerRegistry, in the same pattern as ElementalFourLayers. The id
 * strings are the same ones ElementalPose.pose switches on.
 */
package dev.anthony.mineversity.client.remodel;

import dev.anthony.mineversity.Mineversity;

import net.fabricmc.fabric.api.client.rendering.v1.ModelLayerRegistry;
import net.minecraft.client.model.geom.ModelLayerLocation;

/** Model layers for the six Elementals animated by {@link ElementalPose}. */
public final class ElementalLayers {

    public static final ModelLayerLocation RIMESHARD =
            layer("rimeshard");
    public static final ModelLayerLocation LAMPLURK =
            layer("lamplurk");
    public static final ModelLayerLocation STITCHSACK =
            layer("stitchsack");
    public static final ModelLayerLocation VOLTLOP =
            layer("voltlop");
    public static final ModelLayerLocation GUSTHULL =
            layer("gusthull");
    public static final ModelLayerLocation KILNBACK =
            layer("kilnback");

    private ElementalLayers() {}

    /**
     * This must run before any renderer bakes these locations; each constant is paired here with
     * its own model class.
     */
    public static void register() {
        ModelLayerRegistry.registerModelLayer(RIMESHARD, RimeshardModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(LAMPLURK, LamplurkModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(STITCHSACK, StitchsackModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(VOLTLOP, VoltlopModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(GUSTHULL, GusthullModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(KILNBACK, KilnbackModel::createBodyLayer);
    }

    /**
     * The layer name is fixed to "main", so two of these layers can differ only by id.
     */
    private static ModelLayerLocation layer(String id) {
        return new ModelLayerLocation(Mineversity.id(id), "main");
    }
}
