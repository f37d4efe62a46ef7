/*
 * Registers every dungeon item. It adds a block item for the sewer bricks and one for each of six
 * boss altars. Then, for each dungeon id in IDS, it adds a summon fragment that stacks to 64, plus
 * a boss summon and a loot bag that each stack to 16.
 */
package dev.anthony.mineversity.dungeon;

import dev.anthony.mineversity.block.ModBlocks;
import dev.anthony.mineversity.item.ModItems;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;

/** Registers dungeon block items, summon fragments, boss summons, and loot bags. */
public final class DungeonItems {
    /**
     * Each id forms three registry names and is passed into the summon and loot bag items. For
     * example, "sky" gives sky_summon_fragment, sky_boss_summon and sky_loot_bag, and that bag
     * opens the loot_bag/sky table.
     */
    private static final String[] IDS = {"sewer", "sky", "icestone", "magmastone", "mossstone", "oilsteel"};

    private DungeonItems() {}

    public static void register() {
        ModItems.register("sewer_bricks", props -> new BlockItem(ModBlocks.SEWER_BRICKS, props), new Item.Properties());
        ModItems.register("sewer_boss_altar", props -> new BlockItem(ModBlocks.SEWER_BOSS_ALTAR, props), new Item.Properties());
        ModItems.register("oilsteel_boss_altar", props -> new BlockItem(ModBlocks.OILSTEEL_BOSS_ALTAR, props), new Item.Properties());
        ModItems.register("sky_boss_altar", props -> new BlockItem(ModBlocks.SKY_BOSS_ALTAR, props), new Item.Properties());
        ModItems.register("mossstone_boss_altar", props -> new BlockItem(ModBlocks.MOSSSTONE_BOSS_ALTAR, props), new Item.Properties());
        ModItems.register("icestone_boss_altar", props -> new BlockItem(ModBlocks.ICESTONE_BOSS_ALTAR, props), new Item.Properties());
        ModItems.register("magmastone_boss_altar", props -> new BlockItem(ModBlocks.MAGMASTONE_BOSS_ALTAR, props), new Item.Properties());
        for (String id : IDS) {
            ModItems.register(id + "_summon_fragment", Item::new, new Item.Properties().stacksTo(64));
            ModItems.register(id + "_boss_summon", props -> new BossSummonItem(id, props),
                new Item.Properties().stacksTo(16));
            ModItems.register(id + "_loot_bag", props -> new LootBagItem(id, props),
                new Item.Properties().stacksTo(16));
        }
    }
}
