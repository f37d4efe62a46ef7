/*
 * Registers an item for each planet block, then the plain planet materials and finally the brood
 * jelly food, skipping any id already present in ModItems.BY_ID. Block items are registered
 * straight into the item registry and added to BY_ID and the creative list by hand, while the
 * other items go through ModItems.register.
 */
package dev.anthony.mineversity.item;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.block.PlanetBlocks;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.level.block.Block;

/** The planet items: block items for every planet block, plain material items (the spore
 *  filter is head-equippable), and the brood jelly food. */
public final class PlanetItems {
    private PlanetItems() {}

    private static final String[] ITEMS = {
            "raw_gillsilver", "gillsilver_ingot", "spore_bladder", "choirglass_shard",
            "raw_slagbrass", "slagbrass_ingot", "raw_skycopper", "skycopper_ingot",
            "bile_opal", "carapace_plate", "planet_chart", "spore_filter",
            "raw_fathomite", "fathomite_ingot",
            "raw_sunset_brass", "sunset_brass_ingot", "starlight_shard",
            "raw_sunhusk", "sunhusk_ingot"
    };

    public static void init() {
        // Each block item reuses its block's full identifier as the item id, but BY_ID is keyed by
        // path alone.
        for (Block block : PlanetBlocks.BY_ID.values()) {
            Identifier key = BuiltInRegistries.BLOCK.getKey(block);
            // Skips blocks with no registry key and paths already taken in BY_ID.
            if (key == null || ModItems.BY_ID.containsKey(key.getPath())) continue;
            ResourceKey<Item> itemKey = ResourceKey.create(Registries.ITEM, key);
            Item item = new BlockItem(block, new Item.Properties().setId(itemKey));
            Registry.register(BuiltInRegistries.ITEM, itemKey, item);
            ModItems.BY_ID.put(key.getPath(), item);
            ModItems.CREATIVE.add(item);
        }
        for (String id : ITEMS) {
            if (ModItems.BY_ID.containsKey(id)) continue;
            Item.Properties props = new Item.Properties();
            // Only the spore filter gets a head Equippable component, so it can be worn in the
            // helmet slot.
            if ("spore_filter".equals(id))
                props = props.component(DataComponents.EQUIPPABLE,
                        Equippable.builder(EquipmentSlot.HEAD).setEquipSound(SoundEvents.ARMOR_EQUIP_LEATHER).build());
            ModItems.register(id, Item::new, props);
        }
        if (!ModItems.BY_ID.containsKey("brood_jelly")) {
            // Restores 5 hunger with a 0.6 saturation modifier and takes 1.6 seconds to eat with
            // the normal eating animation.
            FoodProperties food = new FoodProperties.Builder().nutrition(5).saturationModifier(0.6f).build();
            Consumable eat = Consumable.builder()
                    .consumeSeconds(1.6f)
                    .animation(ItemUseAnimation.EAT)
                    .build();
            ModItems.register("brood_jelly", Item::new, new Item.Properties().food(food, eat));
        }
        Mineversity.LOGGER.debug("Planet items registered");
    }
}
