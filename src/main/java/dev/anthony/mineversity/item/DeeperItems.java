/*
 * Creates the items for the mod's blocks and for its standalone materials, foods, buckets and
 * spawn eggs, all driven from the single entry point register(). That method registers a first
 * batch of blocks and items and calls oreSandWoodItems() partway through. It then finishes with
 * facilityAndTempleItems(), volcanoAndSkyItems() and iceMagmaMossItems(), in that order. The
 * helpers block(), loose() and food() read the shared ModItems.BY_ID map and skip any id it
 * already contains, so where two guarded calls name the same id, the earlier one in this order is
 * the one that registers. Along the way register() stores some returned items in static fields,
 * THUNDER_BOAR_HORN and the four SteelBucketItem fields, for other code to read.
 */
package dev.anthony.mineversity.item;

import dev.anthony.mineversity.block.AncientJungleBlocks;
import dev.anthony.mineversity.block.AncientRock;
import dev.anthony.mineversity.block.CaveOres;
import dev.anthony.mineversity.block.DenseBedrock;
import dev.anthony.mineversity.block.DyeFlowers;
import dev.anthony.mineversity.block.EnchantedBlocks;
import dev.anthony.mineversity.block.EntHeartBlock;
import dev.anthony.mineversity.block.GleamLiquidBlock;
import dev.anthony.mineversity.block.LuminousCrystal;
import dev.anthony.mineversity.block.MagusBossBlock;
import dev.anthony.mineversity.block.NatureClump;
import dev.anthony.mineversity.block.PetalBlocks;
import dev.anthony.mineversity.block.DeeperCavesBlocks;
import dev.anthony.mineversity.block.FacilityAndTempleBlocks;
import dev.anthony.mineversity.block.VolcanoAndSkyBlocks;
import dev.anthony.mineversity.block.IceMagmaMossBlocks;
import dev.anthony.mineversity.block.PineBlocks;
import dev.anthony.mineversity.block.PrismaticPalmBlocks;
import dev.anthony.mineversity.block.PureEnchantTableBlock;
import dev.anthony.mineversity.block.PurgatoryBlocks;
import dev.anthony.mineversity.block.RedRock;
import dev.anthony.mineversity.block.ShardBossBlock;
import dev.anthony.mineversity.block.SteelBlocks;
import dev.anthony.mineversity.block.StemBlocks;
import dev.anthony.mineversity.block.ToxicBlocks;
import dev.anthony.mineversity.block.VanillaTrees;
import dev.anthony.mineversity.block.WillowBlocks;
import dev.anthony.mineversity.block.WoodFamily;
import dev.anthony.mineversity.entity.ModEntities;
import dev.anthony.mineversity.entity.ElementalMobs;
import dev.anthony.mineversity.fluid.ModFluids;
import dev.anthony.mineversity.world.ClimateWorld;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.block.Block;

/** Item registry: block items plus standalone items. */
public final class DeeperItems {

    /** The Thunder Boar's horn. */
    public static Item THUNDER_BOAR_HORN;

    /**
     * The private constructor means no instance is ever made; every member is static and reached
     * through register().
     */
    private DeeperItems() {}

    /**
     * Registration order decides which item owns an id. block(), loose(), food() and the guarded
     * calls skip any id already in ModItems.BY_ID, so the first registration of an id wins and
     * later calls with that id add nothing. The ModEntities, ElementalMobs and ModFluids fields
     * passed below are read when this runs, so they must already be assigned.
     */
    public static void register() {
        // These blocks are passed before oreSandWoodItems() runs, so if that method later passes a
        // block with the same registry path, block() finds the id taken and adds nothing there.
        block(AncientRock.ANCIENT_ROCK);
        block(AncientRock.COBBLED);
        block(AncientRock.BRICKS);
        block(AncientRock.POLISHED);
        block(AncientRock.COBBLED_STAIRS);
        block(AncientRock.COBBLED_SLAB);
        block(AncientRock.COBBLED_WALL);
        block(AncientRock.BRICK_STAIRS);
        block(AncientRock.BRICK_SLAB);
        block(AncientRock.BRICK_WALL);
        block(AncientRock.POLISHED_STAIRS);
        block(AncientRock.POLISHED_SLAB);
        block(AncientRock.POLISHED_WALL);
        block(LuminousCrystal.BLOCK);
        block(LuminousCrystal.BUDDING);
        block(LuminousCrystal.CLUSTER);
        block(LuminousCrystal.LARGE_BUD);
        block(LuminousCrystal.MEDIUM_BUD);
        block(LuminousCrystal.SMALL_BUD);
        block(LuminousCrystal.GLASS);
        // The liquid block takes the same path as the solid ones; block() looks only at null and
        // at the id, not at what kind of block it is given.
        block(GleamLiquidBlock.BLOCK);
        block(DenseBedrock.BLOCK);
        block(CaveOres.ANCIENT_DIAMOND);
        block(CaveOres.ANCIENT_RUBY);
        block(EntHeartBlock.BLOCK);
        block(NatureClump.BLOCK);

        // This and the other direct ModItems.register calls in this method do not check BY_ID
        // themselves, so their ids must not have been registered earlier in the order.
        ModItems.register("luminous_shard", Item::new, new Item.Properties());

        // Block and material items.
        oreSandWoodItems();

        // Spawn eggs.
        ModItems.register(
                "glurk_spawn_egg",
                SpawnEggItem::new,
                new Item.Properties().spawnEgg(ModEntities.GLURK));
        ModItems.register(
                "echo_bat_spawn_egg",
                SpawnEggItem::new,
                new Item.Properties().spawnEgg(ModEntities.ECHO_BAT));
        ModItems.register(
                "ent_spawn_egg",
                SpawnEggItem::new,
                new Item.Properties().spawnEgg(ModEntities.ENT));
        ModItems.register(
                "slug_spawn_egg",
                SpawnEggItem::new,
                new Item.Properties().spawnEgg(ModEntities.SLUG));
        ModItems.register(
                "fabled_rabbit_spawn_egg",
                SpawnEggItem::new,
                new Item.Properties().spawnEgg(ModEntities.FABLED_RABBIT));
        // The returned Item is kept in THUNDER_BOAR_HORN so other code can refer to the horn; its
        // stacks cap at 16 instead of the default 64, and it is marked UNCOMMON rarity.
        THUNDER_BOAR_HORN = ModItems.register(
                "thunder_boar_horn", Item::new,
                new Item.Properties().stacksTo(16).rarity(net.minecraft.world.item.Rarity.UNCOMMON));
        // The horn and this egg are separate items; only the egg carries the THUNDER_BOAR entity
        // type.
        ModItems.register(
                "thunder_boar_spawn_egg",
                SpawnEggItem::new,
                new Item.Properties().spawnEgg(ModEntities.THUNDER_BOAR));
        // DepthCharmItem::new receives these properties, and stacksTo(1) keeps each charm alone in
        // its slot.
        ModItems.register(
                "depth_charm", DepthCharmItem::new, new Item.Properties().stacksTo(1));

        // Steel buckets: empty, water, lava, gleam.
        SteelBucketItem.EMPTY = ModItems.register(
                "steel_bucket", p -> new SteelBucketItem(net.minecraft.world.level.material.Fluids.EMPTY, p),
                new Item.Properties().stacksTo(1));
        // Each bucket variant is its own item built around the fluid it holds, with Fluids.EMPTY
        // marking the empty one; the results go into SteelBucketItem's static fields so code can
        // reach each variant directly.
        SteelBucketItem.WATER = ModItems.register(
                "steel_water_bucket", p -> new SteelBucketItem(net.minecraft.world.level.material.Fluids.WATER, p),
                new Item.Properties().stacksTo(1));
        SteelBucketItem.LAVA = ModItems.register(
                "steel_lava_bucket", p -> new SteelBucketItem(net.minecraft.world.level.material.Fluids.LAVA, p),
                new Item.Properties().stacksTo(1));
        // ModFluids.GLEAM is read when this factory lambda runs, not when the line is reached, so
        // it must be assigned by the time the item is constructed.
        SteelBucketItem.GLEAM = ModItems.register(
                "steel_gleam_bucket", p -> new SteelBucketItem(ModFluids.GLEAM, p),
                new Item.Properties().stacksTo(1));

        // RubyGear and FabledItems add their own items at this point, after the buckets and before
        // the steel blocks, and that position decides which id wins against the guarded calls
        // below.
        RubyGear.register();
        FabledItems.register();
        // Each entry of SteelBlocks.all() goes through block(), so a null entry or an already
        // taken path is skipped.
        for (Block steelBlock : SteelBlocks.all()) {
            block(steelBlock);
        }

        // Climate-zone items, when those zones exist.
        if (ClimateWorld.DEAD_WOOD != null) {
            // A null DEAD_WOOD means that zone was not built, and its items are left out rather
            // than calling registerItems() on null.
            ClimateWorld.DEAD_WOOD.registerItems();
        }
        if (ClimateWorld.WINTER != null) {
            // WINTER is checked on its own, so either zone can exist without the other.
            ClimateWorld.WINTER.registerItems();
        }
        // Red rock blocks.
        for (Block rock : RedRock.all()) {
            // The same loop pattern as the steel blocks: every rock from RedRock.all() passes
            // through the null and taken-id checks in block().
            block(rock);
        }
        block(SteelBlocks.SPACE_PLATFORM);
        // Purgatory blocks.
        block(PurgatoryBlocks.SAND);
        block(PurgatoryBlocks.SANDSTONE);
        block(PurgatoryBlocks.SANDSTONE_STAIRS);
        block(PurgatoryBlocks.SANDSTONE_SLAB);
        block(PurgatoryBlocks.SANDSTONE_WALL);
        block(PurgatoryBlocks.CUT_SANDSTONE);
        block(PurgatoryBlocks.CUT_SANDSTONE_SLAB);
        block(PurgatoryBlocks.CHISELED_SANDSTONE);
        block(PurgatoryBlocks.SMOOTH_SANDSTONE);
        block(PurgatoryBlocks.SMOOTH_SANDSTONE_STAIRS);
        block(PurgatoryBlocks.SMOOTH_SANDSTONE_SLAB);
        block(PurgatoryBlocks.STONE);
        block(PurgatoryBlocks.DEMON_FIRE);
        block(PurgatoryBlocks.PURE_MAGIC_TABLE);
        // If this is the same block object as PurgatoryBlocks.PURE_MAGIC_TABLE, both calls compute
        // the same path, and block() skips whichever finds it already in BY_ID.
        block(PureEnchantTableBlock.TABLE);
        // steel_nugget is registered after every steel block and has no BY_ID guard of its own.
        ModItems.register("steel_nugget", Item::new, new Item.Properties());

        // These three run last and in this order; they use the guarded helpers, so a block that
        // got an item earlier in register() is passed over.
        facilityAndTempleItems();
        volcanoAndSkyItems();
        iceMagmaMossItems();
    }

    // ----------------------------------------------------- ice, magma and moss

    /** Ice, magma and moss building sets, nexuses, shards and spawn eggs. */
    private static void iceMagmaMossItems() {
        // Ice, magma and moss building sets.
        block(IceMagmaMossBlocks.PACKED_ICE_BRICKS);
        block(IceMagmaMossBlocks.PACKED_ICE_BRICK_STAIRS);
        block(IceMagmaMossBlocks.PACKED_ICE_BRICK_SLAB);
        block(IceMagmaMossBlocks.PACKED_ICE_BRICK_WALL);
        block(IceMagmaMossBlocks.POLISHED_PACKED_ICE);
        block(IceMagmaMossBlocks.POLISHED_PACKED_ICE_STAIRS);
        block(IceMagmaMossBlocks.POLISHED_PACKED_ICE_SLAB);
        block(IceMagmaMossBlocks.CHISELED_PACKED_ICE);
        block(IceMagmaMossBlocks.ICESTONE_BRICKS);
        block(IceMagmaMossBlocks.ICESTONE_BRICK_STAIRS);
        block(IceMagmaMossBlocks.ICESTONE_BRICK_SLAB);
        block(IceMagmaMossBlocks.ICESTONE_BRICK_WALL);
        block(IceMagmaMossBlocks.ICY_GLASS);
        block(IceMagmaMossBlocks.MAGMA_BRICKS);
        block(IceMagmaMossBlocks.MAGMA_BRICK_STAIRS);
        block(IceMagmaMossBlocks.MAGMA_BRICK_SLAB);
        block(IceMagmaMossBlocks.MAGMA_BRICK_WALL);
        block(IceMagmaMossBlocks.POLISHED_MAGMA);
        block(IceMagmaMossBlocks.POLISHED_MAGMA_STAIRS);
        block(IceMagmaMossBlocks.POLISHED_MAGMA_SLAB);
        block(IceMagmaMossBlocks.CHISELED_MAGMA);
        block(IceMagmaMossBlocks.FIRE_GLASS);
        block(IceMagmaMossBlocks.MOSS_BRICKS);
        block(IceMagmaMossBlocks.MOSS_BRICK_STAIRS);
        block(IceMagmaMossBlocks.MOSS_BRICK_SLAB);
        block(IceMagmaMossBlocks.MOSS_BRICK_WALL);
        block(IceMagmaMossBlocks.POLISHED_MOSS);
        block(IceMagmaMossBlocks.POLISHED_MOSS_STAIRS);
        block(IceMagmaMossBlocks.POLISHED_MOSS_SLAB);
        block(IceMagmaMossBlocks.CHISELED_MOSS);
        block(IceMagmaMossBlocks.NATURE_GLASS);
        // Nexuses and crystal clusters.
        block(IceMagmaMossBlocks.PURE_ICE_NEXUS);
        // Each nexus is followed by its small, medium and large clusters; these are distinct
        // blocks, and each gets its own BlockItem.
        block(IceMagmaMossBlocks.PURE_ICE_CLUSTER_SMALL);
        block(IceMagmaMossBlocks.PURE_ICE_CLUSTER_MEDIUM);
        block(IceMagmaMossBlocks.PURE_ICE_CLUSTER_LARGE);
        block(IceMagmaMossBlocks.PURE_FIRE_NEXUS);
        block(IceMagmaMossBlocks.PURE_FIRE_CLUSTER_SMALL);
        block(IceMagmaMossBlocks.PURE_FIRE_CLUSTER_MEDIUM);
        block(IceMagmaMossBlocks.PURE_FIRE_CLUSTER_LARGE);
        block(IceMagmaMossBlocks.PURE_GRASS_NEXUS);
        block(IceMagmaMossBlocks.PURE_GRASS_CLUSTER_SMALL);
        block(IceMagmaMossBlocks.PURE_GRASS_CLUSTER_MEDIUM);
        block(IceMagmaMossBlocks.PURE_GRASS_CLUSTER_LARGE);
        // Loose materials.
        loose("pure_ice_shard");
        loose("pure_fire_shard");
        loose("pure_grass_shard");
        // The shards and nuggets are plain materials with default properties; loose() leaves an id
        // alone if an earlier step in the order already registered it.
        loose("diamond_nugget");
        loose("debris_nugget");
        // Spawn eggs.
        ModItems.spawnEgg("frost_walker_spawn_egg", ElementalMobs.FROST_WALKER);
        // These eggs go through ModItems.spawnEgg instead of an inline SpawnEggItem registration,
        // and each ElementalMobs field is read at the moment of its call.
        ModItems.spawnEgg("ice_spirit_spawn_egg", ElementalMobs.ICE_SPIRIT);
        ModItems.spawnEgg("charred_spawn_egg", ElementalMobs.CHARRED);
        ModItems.spawnEgg("leavze_spawn_egg", ElementalMobs.LEAVZE);
    }

    /** A plain material item, once. */
    private static void loose(String id) {
        // The guard comes first, so calling loose() twice with the same id registers the item only
        // on the first call.
        if (!ModItems.BY_ID.containsKey(id)) {
            // Default Item.Properties gives an ordinary stackable item with no extra behaviour.
            ModItems.register(id, Item::new, new Item.Properties());
        }
    }

    /** A food item, once. */
    private static void food(String id, int nutrition, float saturation) {
        // Returning early for a taken id means an item already registered under this id keeps its
        // own properties, and the nutrition and saturation passed here are ignored.
        if (ModItems.BY_ID.containsKey(id)) {
            return;
        }
        // FoodProperties.Builder derives the saturation restored as nutrition times the modifier
        // times two; for cooked_crab that is 5 times 0.6 times 2 = 6 saturation alongside 5 hunger
        // points.
        ModItems.register(id, Item::new, new Item.Properties().food(new net.minecraft.world.food.FoodProperties.Builder()
                .nutrition(nutrition)
                .saturationModifier(saturation)
                .build()));
    }

    // ------------------------------------ facility and temple, volcano and sky

    /** Facility and temple blocks, and the facility blueprint. */
    private static void facilityAndTempleItems() {
        // This runs after the main list in register() and after oreSandWoodItems(), so a block
        // that already got an item there is skipped here.
        block(FacilityAndTempleBlocks.FACILITY_HATCH);
        block(FacilityAndTempleBlocks.FACILITY_LADDER);
        block(FacilityAndTempleBlocks.FACILITY_CATWALK);
        block(FacilityAndTempleBlocks.WARNING_STRIPE);
        block(FacilityAndTempleBlocks.CONTROL_PANEL);
        block(FacilityAndTempleBlocks.CONTROL_PANEL_ALT);
        block(FacilityAndTempleBlocks.PIPE_STRAIGHT);
        block(FacilityAndTempleBlocks.PIPE_ELBOW);
        block(FacilityAndTempleBlocks.PIPE_JUNCTION);
        block(FacilityAndTempleBlocks.NEON_TRIM_CYAN);
        block(FacilityAndTempleBlocks.NEON_TRIM_PINK);
        block(FacilityAndTempleBlocks.NEON_TRIM_LIME);
        block(FacilityAndTempleBlocks.CLEARTECH_REINFORCED_PANE);
        block(FacilityAndTempleBlocks.HANGAR_MARKER_PAD);
        block(FacilityAndTempleBlocks.REACTOR_CORE);
        block(FacilityAndTempleBlocks.FACILITY_LOCKER);
        block(FacilityAndTempleBlocks.ANCIENT_TEMPLE_PEDESTAL);
        block(FacilityAndTempleBlocks.MOSSY_BRICKS_VINES);
        block(FacilityAndTempleBlocks.MOSS_CARPET_ANCIENT);
        block(FacilityAndTempleBlocks.TEMPLE_MUD_VEIN);
        // This is an inline form of the loose() guard, needed because the blueprint has
        // non-default properties: one per slot and UNCOMMON rarity.
        if (!ModItems.BY_ID.containsKey("facility_blueprint")) {
            ModItems.register(
                    "facility_blueprint",
                    Item::new,
                    new Item.Properties().stacksTo(1).rarity(net.minecraft.world.item.Rarity.UNCOMMON));
        }
    }

    /** Subgeothermic rock, cloud and skystone sets, spawners and food. */
    private static void volcanoAndSkyItems() {
        // Subgeothermic rock set.
        block(VolcanoAndSkyBlocks.SUBGEOTHERMIC_ROCK);
        block(VolcanoAndSkyBlocks.COBBLED_SUBGEOTHERMIC_ROCK);
        block(VolcanoAndSkyBlocks.POLISHED_SUBGEOTHERMIC_ROCK);
        block(VolcanoAndSkyBlocks.SUBGEOTHERMIC_ROCK_BRICKS);
        block(VolcanoAndSkyBlocks.SUBGEOTHERMIC_ROCK_STAIRS);
        block(VolcanoAndSkyBlocks.SUBGEOTHERMIC_ROCK_SLAB);
        block(VolcanoAndSkyBlocks.SUBGEOTHERMIC_ROCK_WALL);
        block(VolcanoAndSkyBlocks.STEAM_VENT);
        block(VolcanoAndSkyBlocks.SCORCH);
        block(VolcanoAndSkyBlocks.FRAGILE_PITFALL_ROCK);
        // Cloud and skystone sets.
        block(VolcanoAndSkyBlocks.CLOUD_BLOCK);
        block(VolcanoAndSkyBlocks.CLOUD_BRICKS);
        block(VolcanoAndSkyBlocks.CLOUD_PILLAR);
        block(VolcanoAndSkyBlocks.CLOUD_STAIRS);
        block(VolcanoAndSkyBlocks.CLOUD_SLAB);
        block(VolcanoAndSkyBlocks.CLOUD_WALL);
        block(VolcanoAndSkyBlocks.CLOUD_LATTICE);
        block(VolcanoAndSkyBlocks.SKYSTONE_BLOCK);
        // SKYSTONE_BLOCK and SKYSTONE are separate fields, but they get separate items only if
        // their registry paths differ, since block() keys on the path.
        block(VolcanoAndSkyBlocks.SKYSTONE);
        block(VolcanoAndSkyBlocks.SKYSTONE_COBBLE);
        block(VolcanoAndSkyBlocks.POLISHED_SKYSTONE);
        block(VolcanoAndSkyBlocks.SKYSTONE_BRICKS);
        block(VolcanoAndSkyBlocks.SKYSTONE_BRICKS_STAIRS);
        block(VolcanoAndSkyBlocks.SKYSTONE_BRICKS_SLAB);
        block(VolcanoAndSkyBlocks.SKYSTONE_PILLAR);
        block(VolcanoAndSkyBlocks.SKYSTONE_STAIRS);
        block(VolcanoAndSkyBlocks.SKYSTONE_SLAB);
        block(VolcanoAndSkyBlocks.SKYSTONE_WALL);
        block(VolcanoAndSkyBlocks.SKYSTONE_LATTICE);
        // Cloud spawners.
        block(VolcanoAndSkyBlocks.CLOUD_SPAWNER);
        block(VolcanoAndSkyBlocks.CLOUD_TRIAL_SPAWNER);
        // Crab and skygoat food.
        food("raw_crab", 2, 0.1f);
        // By the same formula, raw_crab restores 2 times 0.1 times 2 = 0.4 saturation, while
        // cooked_skygoat restores 6 times 0.8 times 2 = 9.6.
        food("cooked_crab", 5, 0.6f);
        food("raw_skygoat", 2, 0.3f);
        food("cooked_skygoat", 6, 0.8f);
    }

    // --------------------------------------------------- ores, sands and woods

    /** Ores, rock and sand sets, sea life, woods, flowers, boss blocks and materials. */
    private static void oreSandWoodItems() {
        // Ores.
        block(DeeperCavesBlocks.BLOODSTONE_ORE);
        // Only the ore blocks get items here; the materials raw_bloodstone and abyss_shard are
        // registered at the end of this method.
        block(DeeperCavesBlocks.LUMINOUS_ORE);
        block(DeeperCavesBlocks.ABYSS_SHARD_ORE);

        // Living mud.
        block(DeeperCavesBlocks.LIVING_MUD_ORE);
        block(DeeperCavesBlocks.LIVING_MUD);
        block(DeeperCavesBlocks.MOSSY_LIVING_MUD);

        // Ancient rock cavern blocks.
        block(DeeperCavesBlocks.BOULDER_ANCIENT);
        block(DeeperCavesBlocks.GIANT_SPIKE);
        block(DeeperCavesBlocks.ANCIENT_ROCK_DRIPSTONE);
        block(DeeperCavesBlocks.DEEPER_CAVE_SOIL);
        block(DeeperCavesBlocks.MOSSY_COBBLED_ANCIENT_ROCK);
        block(DeeperCavesBlocks.MOSSY_ANCIENT_ROCK);
        block(DeeperCavesBlocks.MOSSY_ANCIENT_ROCK_BRICKS);
        block(DeeperCavesBlocks.DEEPER_CAVE_STONE);

        // White prism sand set.
        block(DeeperCavesBlocks.WHITE_PRISM_SAND);
        block(DeeperCavesBlocks.WHITE_PRISM_SANDSTONE);
        block(DeeperCavesBlocks.CUT_WHITE_PRISM_SANDSTONE);
        block(DeeperCavesBlocks.SMOOTH_WHITE_PRISM_SANDSTONE);
        block(DeeperCavesBlocks.WHITE_PRISM_SANDSTONE_STAIRS);
        block(DeeperCavesBlocks.WHITE_PRISM_SANDSTONE_SLAB);
        block(DeeperCavesBlocks.WHITE_PRISM_SANDSTONE_WALL);

        // Prismatic sand set.
        block(DeeperCavesBlocks.PRISMATIC_SAND);
        block(DeeperCavesBlocks.PRISMATIC_SANDSTONE);
        block(DeeperCavesBlocks.CUT_PRISMATIC_SANDSTONE);
        block(DeeperCavesBlocks.SMOOTH_PRISMATIC_SANDSTONE);
        block(DeeperCavesBlocks.CHISELED_PRISMATIC_SANDSTONE);
        block(DeeperCavesBlocks.PRISMATIC_SANDSTONE_STAIRS);
        block(DeeperCavesBlocks.PRISMATIC_SANDSTONE_SLAB);
        block(DeeperCavesBlocks.PRISMATIC_SANDSTONE_WALL);

        // Sea life.
        block(DeeperCavesBlocks.TWINKLE_KELP);
        // TWINKLE_KELP_PLANT is its own block, separate from TWINKLE_KELP, and gets its own item
        // if its path is free.
        block(DeeperCavesBlocks.TWINKLE_KELP_PLANT);
        block(DeeperCavesBlocks.PRISM_SEAGRASS);
        block(DeeperCavesBlocks.GLOW_ANEMONE);
        block(DeeperCavesBlocks.PEARL_CLAM);
        block(DeeperCavesBlocks.PRISM_CORAL_PINK);
        block(DeeperCavesBlocks.PRISM_CORAL_LILAC);
        block(DeeperCavesBlocks.PRISM_CORAL_CYAN);

        // Lake plants.
        block(dev.anthony.mineversity.block.LakeBlocks.CATTAIL);
        block(dev.anthony.mineversity.block.LakeBlocks.DUCKWEED);
        block(dev.anthony.mineversity.block.LakeBlocks.ALGAE);

        // Pine wood.
        wood(PineBlocks.FAMILY);

        // Stem wood.
        wood(StemBlocks.FAMILY);

        // Petals.
        for (Block petal : PetalBlocks.PETALS) {
            // Every entry of PetalBlocks.PETALS goes through block(), so a null slot is skipped
            // instead of failing on the registry lookup.
            block(petal);
        }

        // Dye flowers.
        for (Block dye : DyeFlowers.BY_COLOR) {
            // DyeFlowers.BY_COLOR is walked in its own index order, with block()'s null and id
            // checks applied to each entry as for the petals.
            block(dye);
        }

        // Ancient jungle wood.
        wood(AncientJungleBlocks.FAMILY);

        // Prismatic palm wood.
        wood(PrismaticPalmBlocks.FAMILY);

        // Willow wood and its hanging block.
        wood(WillowBlocks.FAMILY);
        // HANGING, and the extra leaves of the enchanted and toxic families below, are not
        // WoodFamily fields, so wood() does not cover them and they are added one by one.
        block(WillowBlocks.HANGING);

        // Enchanted wood and its extra leaves.
        wood(EnchantedBlocks.FAMILY);
        block(EnchantedBlocks.LEAVES_PINK);
        block(EnchantedBlocks.LEAVES_DEEP);

        // Toxic wood and its extra leaves.
        wood(ToxicBlocks.FAMILY);
        block(ToxicBlocks.LEAVES_GREY);
        block(ToxicBlocks.LEAVES_DARK);

        // Vanilla tree items.
        VanillaTrees.registerItems();

        // Magus boss block.
        block(MagusBossBlock.BLOCK);

        // Shard boss blocks.
        block(ShardBossBlock.ICE);
        block(ShardBossBlock.MAGMA);
        block(ShardBossBlock.MOSS);
        block(ShardBossBlock.SKY);
        block(ShardBossBlock.PRISM);
        block(ShardBossBlock.VOID);
        block(ShardBossBlock.DESERT);
        block(ShardBossBlock.CIRCUS);
        block(ShardBossBlock.CROWN);
        block(ShardBossBlock.HIVE);

        // Loose materials.
        loose("cloud_wisp");
        loose("prism_shard");
        loose("void_shard");
        loose("cactus_heart");
        loose("showman_ticket");
        loose("crown_seal");

        // The beaver egg goes through ModItems.spawnEgg, reading ModEntities.BEAVER at this point.
        ModItems.spawnEgg("beaver_spawn_egg", ModEntities.BEAVER);

        // Raw bloodstone and abyss shard, once.
        if (!ModItems.BY_ID.containsKey("raw_bloodstone")) {
            // Written inline instead of through loose() but with the same effect: the id is
            // registered with default properties only when BY_ID does not contain it yet.
            ModItems.register("raw_bloodstone", Item::new, new Item.Properties());
        }
        if (!ModItems.BY_ID.containsKey("abyss_shard")) {
            ModItems.register("abyss_shard", Item::new, new Item.Properties());
        }
    }

    /** Block items and signs for every member of a wood family. */
    private static void wood(WoodFamily w) {
        // Each of the fifteen block members goes through block(), so a null family field is
        // skipped and a member whose path is already taken keeps its earlier item.
        block(w.log);
        block(w.wood);
        block(w.strippedLog);
        block(w.strippedWood);
        block(w.planks);
        block(w.stairs);
        block(w.slab);
        block(w.fence);
        block(w.fenceGate);
        block(w.door);
        block(w.trapdoor);
        block(w.plate);
        block(w.button);
        block(w.leaves);
        block(w.sapling);
        // Standing and hanging signs.
        ModItems.register(
                w.id + "_sign",
                p -> new net.minecraft.world.item.SignItem(
                        w.sign, w.wallSign, p),
                new Item.Properties().stacksTo(16));
        // Both sign items bypass block(), so its null and taken-id skips do not apply; each family
        // should be passed here only once. The ids come from w.id, so an id of pine would give
        // pine_sign and pine_hanging_sign. The standing sign above, a SignItem, takes the
        // standing form when placed on top of a block and the wall form on a side.
        ModItems.register(
                w.id + "_hanging_sign",
                p -> new net.minecraft.world.item.HangingSignItem(w.hangingSign, w.wallHangingSign, p),
                new Item.Properties().stacksTo(16));
    }

    /** A BlockItem for a block, once; null blocks are skipped. */
    private static void block(Block block) {
        // The null check lets callers pass optional block fields without testing them first; a
        // null block produces no item and no error.
        if (block == null) {
            return;
        }
        // Only the path of the registry key is used and the namespace is dropped, so a key of
        // example:bricks yields the item id bricks, and blocks from two namespaces with the same
        // path would map to one id.
        String path = BuiltInRegistries.BLOCK.getKey(block).getPath();
        // The same taken-id guard as in loose() and food(), checked before any item object is
        // built.
        if (ModItems.BY_ID.containsKey(path)) {
            return;
        }
        // The lambda captures this block, so the BlockItem stands for exactly the block that was
        // passed in, with default properties.
        ModItems.register(path, p -> new BlockItem(block, p), new Item.Properties());
    }
}
