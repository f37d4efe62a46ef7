// Stand-in for Minecraft's ItemTags: the vanilla Item tag keys the mod names.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

/**
 * Item tag keys, each built by create as an item-registry key with the default namespace; this
 * stub declares only a few of them, while Minecraft's ItemTags declares many more.
 */
public final class ItemTags {
    public static final TagKey<Item> AXES = create("axes");
    public static final TagKey<Item> COALS = create("coals");
    public static final TagKey<Item> COAL_ORES = create("coal_ores");
    public static final TagKey<Item> COPPER_ORES = create("copper_ores");
    public static final TagKey<Item> FISHES = create("fishes");
    public static final TagKey<Item> FOX_FOOD = create("fox_food");
    public static final TagKey<Item> GOLD_ORES = create("gold_ores");
    public static final TagKey<Item> HOES = create("hoes");
    public static final TagKey<Item> IRON_ORES = create("iron_ores");
    public static final TagKey<Item> LOGS = create("logs");
    public static final TagKey<Item> MEAT = create("meat");
    public static final TagKey<Item> PICKAXES = create("pickaxes");
    public static final TagKey<Item> PLANKS = create("planks");
    public static final TagKey<Item> SAPLINGS = create("saplings");
    public static final TagKey<Item> SHOVELS = create("shovels");
    public static final TagKey<Item> SWORDS = create("swords");
    public static final TagKey<Item> VILLAGER_PLANTABLE_SEEDS = create("villager_plantable_seeds");
    public static final TagKey<Item> WOLF_FOOD = create("wolf_food");

    private ItemTags() {
    }

    private static TagKey<Item> create(String name) {
        return TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
    }
}
