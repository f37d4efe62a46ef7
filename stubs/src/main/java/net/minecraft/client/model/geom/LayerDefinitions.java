// Stand-in for Minecraft's LayerDefinitions: the vanilla layers in plainest geometry (bipeds get their named parts), and those registered through Fabric.
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.ModelLayerRegistry;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;

public final class LayerDefinitions {
    private LayerDefinitions() {}

    public static Map<ModelLayerLocation, LayerDefinition> createRoots() {
        Map<ModelLayerLocation, LayerDefinition> roots = new HashMap<>();
        LayerDefinition biped = LayerDefinition.create(HumanoidModel.createMesh(), 64, 64);
        LayerDefinition empty = LayerDefinition.create(new MeshDefinition(), 64, 64);
        for (ModelLayerLocation layer : new ModelLayerLocation[] {ModelLayers.PLAYER, ModelLayers.ZOMBIE,
                ModelLayers.PILLAGER, ModelLayers.PLAYER_ARMOR.head(), ModelLayers.PLAYER_ARMOR.chest(),
                ModelLayers.PLAYER_ARMOR.legs(), ModelLayers.PLAYER_ARMOR.feet()}) {
            // All biped layers share one plain definition here, whereas the real armor layers use
            // inflated meshes and the real player layer adds jacket, sleeves and pants.
            roots.put(layer, biped);
        }
        for (ModelLayerLocation layer : new ModelLayerLocation[] {ModelLayers.AXOLOTL, ModelLayers.BAT,
                ModelLayers.BEE, ModelLayers.BOAT_WATER_PATCH, ModelLayers.CREAKING, ModelLayers.CREAKING_EYES,
                ModelLayers.CREEPER, ModelLayers.HOGLIN, ModelLayers.HORSE, ModelLayers.HORSE_ARMOR,
                ModelLayers.HORSE_BABY, ModelLayers.HORSE_SADDLE, ModelLayers.JUNGLE_BOAT,
                ModelLayers.JUNGLE_CHEST_BOAT, ModelLayers.PHANTOM, ModelLayers.RABBIT, ModelLayers.SLIME,
                ModelLayers.SLIME_OUTER, ModelLayers.SPIDER, ModelLayers.WARDEN, ModelLayers.WARDEN_BIOLUMINESCENT,
                ModelLayers.WARDEN_HEART, ModelLayers.WARDEN_PULSATING_SPOTS, ModelLayers.WARDEN_TENDRILS}) {
            // Unlike the real layers, each of these bakes to a root with no children, so getChild
            // on it throws.
            roots.put(layer, empty);
        }
        ModelLayerRegistry.layers().forEach((layer, provider) -> roots.put(layer, provider.createModelData()));
        return roots;
    }
}
