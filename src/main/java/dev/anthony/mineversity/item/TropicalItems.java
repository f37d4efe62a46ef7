package dev.anthony.mineversity.item;

import dev.anthony.mineversity.block.ModBlocks;
import dev.anthony.mineversity.entity.ElementSpirit;
import dev.anthony.mineversity.entity.ModEntities;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ToolMaterial;

/**
 * Registry for the tropical kit -- the block items, the bamboo spear, the Ocean
 * Staff, the Flintlock and its bullet, the pirate flag, and the spawn eggs for
 * the related mobs. Entries whose block or entity is missing are skipped.
 */
public final class TropicalItems {
    public static Item BAMBOO_SPEAR;
    public static Item OCEAN_STAFF;
    public static Item FLINTLOCK;
    public static Item BULLET;
    public static Item PIRATE_FLAG;

    private TropicalItems() {}

    /**
     * The null checks read the ModBlocks and ModEntities fields at call time. If this runs before
     * those are filled, the matching items are skipped without any error.
     */
    public static void register() {
        // Blocks that ship as items too.
        if (ModBlocks.TROPICAL_GRASS != null) ModItems.register("tropical_grass", p -> new BlockItem(ModBlocks.TROPICAL_GRASS, p), new Item.Properties());
        if (ModBlocks.BAMBOO_TORCH != null) ModItems.register("bamboo_torch", p -> new BlockItem(ModBlocks.BAMBOO_TORCH, p), new Item.Properties());
        if (ModBlocks.STRAW_BED != null) ModItems.register("straw_bed", p -> new BlockItem(ModBlocks.STRAW_BED, p), new Item.Properties());
        if (ModBlocks.SKYSTONE_GRASS != null) ModItems.register("skystone_grass", p -> new BlockItem(ModBlocks.SKYSTONE_GRASS, p), new Item.Properties());
        if (ModBlocks.MOSSY_STONE != null) ModItems.register("mossy_stone", p -> new BlockItem(ModBlocks.MOSSY_STONE, p), new Item.Properties());

        // The sword properties add 3.0 attack damage and -2.4 attack speed. On the base speed of
        // 4, that gives 1.6 swings per second.
        BAMBOO_SPEAR = ModItems.register("bamboo_spear", Item::new,
                new Item.Properties().sword(ToolMaterial.WOOD, 3.0F, -2.4F));
        // Prismarine shards repair it on the anvil.
        OCEAN_STAFF = ModItems.register("ocean_staff", OceanStaffItem::new,
                new Item.Properties().durability(250).repairable(Items.PRISMARINE_SHARD));
        // Iron repairs it.
        FLINTLOCK = ModItems.register("flintlock", FlintlockItem::new,
                new Item.Properties().durability(384).repairable(Items.IRON_INGOT).stacksTo(1));
        // These five fields are assigned unconditionally, so they are never null after register()
        // runs. The block items above and the eggs below may be absent.
        BULLET = ModItems.register("bullet", Item::new, new Item.Properties());
        PIRATE_FLAG = ModItems.register("pirate_flag", Item::new, new Item.Properties().stacksTo(1));
        // Spawn eggs for the related mobs.
        if (ModEntities.PIRATE != null) ModItems.spawnEgg("pirate_spawn_egg", ModEntities.PIRATE);
        if (ModEntities.COCONUT_SPIRIT != null) {
            ModItems.spawnEgg("coconut_spirit_spawn_egg", ModEntities.COCONUT_SPIRIT);
        }
        if (ModEntities.ELEMENT_SPIRIT != null) {
            ModItems.spawnEgg("element_spirit_spawn_egg", ModEntities.ELEMENT_SPIRIT);
        }
        // One egg per element spirit, in the spirit kinds' own order.
        String[] elements = {"fire", "water", "lightning", "life", "nature",
                "earth", "light", "dark", "wind"};
        // The index is passed straight to ModEntities.spirit, so this array must follow the same
        // order as the kind indices. Reordering or inserting a name gives eggs the wrong labels.
        for (int kind = 0; kind < elements.length; kind++) {
            EntityType<ElementSpirit> type = ModEntities.spirit(kind);
            if (type != null) {
                ModItems.spawnEgg(elements[kind] + "_spirit_spawn_egg", type);
            }
        }
        if (ModEntities.JUNGLE_ZOMBIE != null) ModItems.spawnEgg("jungle_zombie_spawn_egg", ModEntities.JUNGLE_ZOMBIE);
        if (ModEntities.ICE_ZOMBIE != null) ModItems.spawnEgg("ice_zombie_spawn_egg", ModEntities.ICE_ZOMBIE);
    }
}
