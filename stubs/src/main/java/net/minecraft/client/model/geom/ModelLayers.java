// Stand-in for Minecraft's ModelLayers: the vanilla model layer locations the mod and the stand-in name.
package net.minecraft.client.model.geom;

import net.minecraft.client.renderer.entity.ArmorModelSet;
import net.minecraft.resources.Identifier;

/**
 * Only a subset of the real class's layer locations is declared here.
 */
public final class ModelLayers {
    public static final ModelLayerLocation AXOLOTL = main("axolotl");
    public static final ModelLayerLocation BAT = main("bat");
    public static final ModelLayerLocation BEE = main("bee");
    public static final ModelLayerLocation BOAT_WATER_PATCH = main("boat_water_patch");
    public static final ModelLayerLocation CREAKING = main("creaking");
    public static final ModelLayerLocation CREAKING_EYES = layer("creaking", "eyes");
    public static final ModelLayerLocation CREEPER = main("creeper");
    public static final ModelLayerLocation HOGLIN = main("hoglin");
    public static final ModelLayerLocation HORSE = main("horse");
    public static final ModelLayerLocation HORSE_ARMOR = layer("horse", "armor");
    public static final ModelLayerLocation HORSE_BABY = main("horse_baby");
    public static final ModelLayerLocation HORSE_SADDLE = layer("horse", "saddle");
    public static final ModelLayerLocation JUNGLE_BOAT = main("boat/jungle");
    public static final ModelLayerLocation JUNGLE_CHEST_BOAT = main("chest_boat/jungle");
    public static final ModelLayerLocation PHANTOM = main("phantom");
    public static final ModelLayerLocation PILLAGER = main("pillager");
    public static final ModelLayerLocation PLAYER = main("player");
    public static final ArmorModelSet<ModelLayerLocation> PLAYER_ARMOR = new ArmorModelSet<>(
            layer("player", "helmet"), layer("player", "chestplate"),
            layer("player", "leggings"), layer("player", "boots"));
    public static final ModelLayerLocation RABBIT = main("rabbit");
    public static final ModelLayerLocation SLIME = main("slime");
    public static final ModelLayerLocation SLIME_OUTER = layer("slime", "outer");
    public static final ModelLayerLocation SPIDER = main("spider");
    public static final ModelLayerLocation WARDEN = main("warden");
    public static final ModelLayerLocation WARDEN_BIOLUMINESCENT = layer("warden", "bioluminescent");
    public static final ModelLayerLocation WARDEN_HEART = layer("warden", "heart");
    public static final ModelLayerLocation WARDEN_PULSATING_SPOTS = layer("warden", "pulsating_spots");
    public static final ModelLayerLocation WARDEN_TENDRILS = layer("warden", "tendrils");
    public static final ModelLayerLocation ZOMBIE = main("zombie");

    private ModelLayers() {}

    private static ModelLayerLocation main(String model) {
        return layer(model, "main");
    }

    /**
     * Unlike the real class, a new location is not added to a set of known layers, so a duplicate
     * registration does not throw and there is no list of all locations.
     */
    private static ModelLayerLocation layer(String model, String layer) {
        return new ModelLayerLocation(Identifier.withDefaultNamespace(model), layer);
    }
}
