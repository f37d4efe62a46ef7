// Stand-in for Minecraft's Blocks: the vanilla blocks the mod names, registered under minecraft ids.
package net.minecraft.world.level.block;

import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.ColorRGBA;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.grower.TreeGrower;
import net.minecraft.world.level.block.sounds.AmbientLeavesBlockSoundPlayer;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.WoodType;
import net.minecraft.world.level.material.Fluids;

public final class Blocks {
    /**
     * Every wooden door in this stub is built with BlockSetType.OAK. In Minecraft each wood has
     * its own set, such as BlockSetType.ACACIA for this door, so any code that reads a door's set
     * type sees oak here for all wooden doors.
     */
    public static final Block ACACIA_DOOR = register("acacia_door", p -> new DoorBlock(BlockSetType.OAK, p), Properties.of().strength(2.0F, 3.0F));
    public static final Block ACACIA_FENCE = register("acacia_fence", FenceBlock::new, Properties.of().strength(2.0F, 3.0F));
    /**
     * Each leaves block here passes null as its particle. In Minecraft each leaves block is built
     * with a real falling-leaf particle, so particle code run against this stub gets nothing to
     * spawn.
     */
    public static final Block ACACIA_LEAVES = register("acacia_leaves", p -> new UntintedParticleLeavesBlock(0.01F, null, AmbientLeavesBlockSoundPlayer.noAmbientSound(), p), Properties.of().strength(0.2F).noOcclusion().ignitedByLava());
    public static final Block ACACIA_LOG = register("acacia_log", RotatedPillarBlock::new, Properties.of().strength(2.0F, 3.0F).ignitedByLava());
    public static final Block ACACIA_PLANKS = register("acacia_planks", Block::new, Properties.of().strength(2.0F, 3.0F).ignitedByLava());
    public static final Block ACACIA_SLAB = register("acacia_slab", SlabBlock::new, Properties.of().strength(2.0F, 3.0F));
    public static final Block AIR = register("air", Block::new, Properties.of().air().noCollision().replaceable().noLootTable());
    public static final Block ALLIUM = register("allium", BushBlock::new, Properties.of().noCollision());
    public static final Block AMETHYST_BLOCK = register("amethyst_block", AmethystBlock::new, Properties.of().strength(0.5F));
    public static final Block ANCIENT_DEBRIS = register("ancient_debris", Block::new, Properties.of().strength(30.0F, 1200.0F).requiresCorrectToolForDrops());
    public static final Block ANDESITE = register("andesite", Block::new, Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    public static final Block AZURE_BLUET = register("azure_bluet", BushBlock::new, Properties.of().noCollision());
    /**
     * Many entries here are plain Block where Minecraft uses a dedicated subclass, among them air,
     * bamboo, cactus, cauldron, fire and torch. For these, instanceof checks and block-specific
     * state properties do not behave as they do in the game.
     */
    public static final Block BAMBOO = register("bamboo", Block::new, Properties.of().strength(0.5F));
    public static final Block BAMBOO_BLOCK = register("bamboo_block", RotatedPillarBlock::new, Properties.of().strength(2.0F, 3.0F));
    public static final Block BAMBOO_FENCE = register("bamboo_fence", FenceBlock::new, Properties.of().strength(2.0F, 3.0F));
    public static final Block BAMBOO_PLANKS = register("bamboo_planks", Block::new, Properties.of().strength(2.0F, 3.0F).ignitedByLava());
    public static final Block BARREL = register("barrel", BarrelBlock::new, Properties.of().strength(2.0F, 3.0F));
    public static final Block BARRIER = register("barrier", Block::new, Properties.of().strength(-1.0F, 3600000.0F).noOcclusion());
    public static final Block BASALT = register("basalt", RotatedPillarBlock::new, Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    public static final Block BEDROCK = register("bedrock", Block::new, Properties.of().strength(-1.0F, 3600000.0F).noLootTable());
    public static final Block BEEHIVE = register("beehive", BeehiveBlock::new, Properties.of().strength(2.0F, 3.0F));
    public static final Block BEE_NEST = register("bee_nest", BeehiveBlock::new, Properties.of().strength(0.3F));
    public static final Block BELL = register("bell", BellBlock::new, Properties.of().strength(5.0F, 6.0F).requiresCorrectToolForDrops());
    public static final Block BIRCH_DOOR = register("birch_door", p -> new DoorBlock(BlockSetType.OAK, p), Properties.of().strength(2.0F, 3.0F));
    public static final Block BIRCH_FENCE = register("birch_fence", FenceBlock::new, Properties.of().strength(2.0F, 3.0F));
    public static final Block BIRCH_LEAVES = register("birch_leaves", p -> new UntintedParticleLeavesBlock(0.01F, null, AmbientLeavesBlockSoundPlayer.noAmbientSound(), p), Properties.of().strength(0.2F).noOcclusion().ignitedByLava());
    public static final Block BIRCH_LOG = register("birch_log", RotatedPillarBlock::new, Properties.of().strength(2.0F, 3.0F).ignitedByLava());
    public static final Block BIRCH_PLANKS = register("birch_planks", Block::new, Properties.of().strength(2.0F, 3.0F).ignitedByLava());
    public static final Block BIRCH_SLAB = register("birch_slab", SlabBlock::new, Properties.of().strength(2.0F, 3.0F));
    public static final Block BLACKSTONE = register("blackstone", Block::new, Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    public static final Block BLAST_FURNACE = register("blast_furnace", FurnaceBlock::new, Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    public static final Block BLUE_ICE = register("blue_ice", Block::new, Properties.of().strength(2.8F));
    public static final Block BLUE_ORCHID = register("blue_orchid", BushBlock::new, Properties.of().noCollision());
    public static final Block BOOKSHELF = register("bookshelf", Block::new, Properties.of().strength(2.0F, 3.0F).ignitedByLava());
    public static final Block BREWING_STAND = register("brewing_stand", BrewingStandBlock::new, Properties.of().strength(0.5F).lightLevel(s -> 1));
    public static final Block BRICKS = register("bricks", Block::new, Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    public static final Block BROWN_MUSHROOM = register("brown_mushroom", BushBlock::new, Properties.of().noCollision());
    public static final Block BROWN_MUSHROOM_BLOCK = register("brown_mushroom_block", HugeMushroomBlock::new, Properties.of().strength(0.5F));
    public static final Block BUBBLE_COLUMN = register("bubble_column", Block::new, Properties.of().strength(0.5F).noCollision().replaceable());
    public static final Block CACTUS = register("cactus", Block::new, Properties.of().strength(0.5F));
    public static final Block CALCITE = register("calcite", Block::new, Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    public static final Block CALIBRATED_SCULK_SENSOR = register("calibrated_sculk_sensor", Block::new, Properties.of().strength(0.5F).lightLevel(s -> 1));
    public static final Block CAMPFIRE = register("campfire", CampfireBlock::new, Properties.of().strength(2.0F, 3.0F).lightLevel(s -> s.getValue(CampfireBlock.LIT) ? 15 : 0));
    public static final Block CARVED_PUMPKIN = register("carved_pumpkin", CarvedPumpkinBlock::new, Properties.of().strength(1.0F));
    public static final Block CAULDRON = register("cauldron", Block::new, Properties.of().strength(5.0F, 6.0F).requiresCorrectToolForDrops());
    public static final Block CAVE_AIR = register("cave_air", Block::new, Properties.of().air().noCollision().replaceable().noLootTable());
    public static final Block CHERRY_DOOR = register("cherry_door", p -> new DoorBlock(BlockSetType.OAK, p), Properties.of().strength(2.0F, 3.0F));
    public static final Block CHERRY_FENCE = register("cherry_fence", FenceBlock::new, Properties.of().strength(2.0F, 3.0F));
    public static final Block CHERRY_LEAVES = register("cherry_leaves", p -> new UntintedParticleLeavesBlock(0.01F, null, AmbientLeavesBlockSoundPlayer.noAmbientSound(), p), Properties.of().strength(0.2F).noOcclusion().ignitedByLava());
    public static final Block CHERRY_LOG = register("cherry_log", RotatedPillarBlock::new, Properties.of().strength(2.0F, 3.0F).ignitedByLava());
    public static final Block CHERRY_PLANKS = register("cherry_planks", Block::new, Properties.of().strength(2.0F, 3.0F).ignitedByLava());
    public static final Block CHERRY_SLAB = register("cherry_slab", SlabBlock::new, Properties.of().strength(2.0F, 3.0F));
    public static final Block CHEST = register("chest", ChestBlock::new, Properties.of().strength(2.0F, 3.0F));
    public static final Block CLAY = register("clay", Block::new, Properties.of().strength(0.5F));
    public static final Block COAL_ORE = register("coal_ore", Block::new, Properties.of().strength(3.0F, 3.0F).requiresCorrectToolForDrops());
    public static final Block COARSE_DIRT = register("coarse_dirt", Block::new, Properties.of().strength(0.5F));
    public static final Block COBBLED_DEEPSLATE = register("cobbled_deepslate", Block::new, Properties.of().strength(3.5F, 6.0F).requiresCorrectToolForDrops());
    public static final Block COBBLESTONE = register("cobblestone", Block::new, Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    public static final Block COBWEB = register("cobweb", Block::new, Properties.of().strength(0.5F).noCollision());
    public static final Block COCOA = register("cocoa", CocoaBlock::new, Properties.of().strength(0.5F));
    public static final Block COPPER_ORE = register("copper_ore", Block::new, Properties.of().strength(3.0F, 3.0F).requiresCorrectToolForDrops());
    public static final Block CORNFLOWER = register("cornflower", BushBlock::new, Properties.of().noCollision());
    public static final Block CRAFTING_TABLE = register("crafting_table", CraftingTableBlock::new, Properties.of().strength(2.0F, 3.0F));
    public static final Block CREAKING_HEART = register("creaking_heart", Block::new, Properties.of().strength(0.5F));
    public static final Block CRYING_OBSIDIAN = register("crying_obsidian", Block::new, Properties.of().strength(50.0F, 1200.0F).requiresCorrectToolForDrops().lightLevel(s -> 10));
    public static final Block CUT_RED_SANDSTONE = register("cut_red_sandstone", Block::new, Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    public static final Block CUT_SANDSTONE = register("cut_sandstone", Block::new, Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    public static final Block DANDELION = register("dandelion", BushBlock::new, Properties.of().noCollision());
    public static final Block DARK_OAK_DOOR = register("dark_oak_door", p -> new DoorBlock(BlockSetType.OAK, p), Properties.of().strength(2.0F, 3.0F));
    public static final Block DARK_OAK_FENCE = register("dark_oak_fence", FenceBlock::new, Properties.of().strength(2.0F, 3.0F));
    public static final Block DARK_OAK_LEAVES = register("dark_oak_leaves", p -> new UntintedParticleLeavesBlock(0.01F, null, AmbientLeavesBlockSoundPlayer.noAmbientSound(), p), Properties.of().strength(0.2F).noOcclusion().ignitedByLava());
    public static final Block DARK_OAK_LOG = register("dark_oak_log", RotatedPillarBlock::new, Properties.of().strength(2.0F, 3.0F).ignitedByLava());
    public static final Block DARK_OAK_PLANKS = register("dark_oak_planks", Block::new, Properties.of().strength(2.0F, 3.0F).ignitedByLava());
    public static final Block DARK_OAK_SLAB = register("dark_oak_slab", SlabBlock::new, Properties.of().strength(2.0F, 3.0F));
    public static final Block DEAD_BUSH = register("dead_bush", BushBlock::new, Properties.of().noCollision().replaceable());
    public static final Block DECORATED_POT = register("decorated_pot", Block::new, Properties.of().strength(0.5F));
    public static final Block DEEPSLATE = register("deepslate", RotatedPillarBlock::new, Properties.of().strength(3.5F, 6.0F).requiresCorrectToolForDrops());
    public static final Block DEEPSLATE_BRICKS = register("deepslate_bricks", Block::new, Properties.of().strength(3.5F, 6.0F).requiresCorrectToolForDrops());
    public static final Block DEEPSLATE_COAL_ORE = register("deepslate_coal_ore", Block::new, Properties.of().strength(4.5F, 3.0F).requiresCorrectToolForDrops());
    public static final Block DEEPSLATE_COPPER_ORE = register("deepslate_copper_ore", Block::new, Properties.of().strength(4.5F, 3.0F).requiresCorrectToolForDrops());
    public static final Block DEEPSLATE_DIAMOND_ORE = register("deepslate_diamond_ore", Block::new, Properties.of().strength(4.5F, 3.0F).requiresCorrectToolForDrops());
    public static final Block DEEPSLATE_EMERALD_ORE = register("deepslate_emerald_ore", Block::new, Properties.of().strength(4.5F, 3.0F).requiresCorrectToolForDrops());
    public static final Block DEEPSLATE_GOLD_ORE = register("deepslate_gold_ore", Block::new, Properties.of().strength(4.5F, 3.0F).requiresCorrectToolForDrops());
    public static final Block DEEPSLATE_IRON_ORE = register("deepslate_iron_ore", Block::new, Properties.of().strength(4.5F, 3.0F).requiresCorrectToolForDrops());
    public static final Block DEEPSLATE_LAPIS_ORE = register("deepslate_lapis_ore", Block::new, Properties.of().strength(4.5F, 3.0F).requiresCorrectToolForDrops());
    public static final Block DEEPSLATE_REDSTONE_ORE = register("deepslate_redstone_ore", Block::new, Properties.of().strength(4.5F, 3.0F).requiresCorrectToolForDrops());
    public static final Block DEEPSLATE_TILES = register("deepslate_tiles", Block::new, Properties.of().strength(3.5F, 6.0F).requiresCorrectToolForDrops());
    public static final Block DIAMOND_ORE = register("diamond_ore", Block::new, Properties.of().strength(3.0F, 3.0F).requiresCorrectToolForDrops());
    public static final Block DIORITE = register("diorite", Block::new, Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    public static final Block DIRT = register("dirt", Block::new, Properties.of().strength(0.5F));
    public static final Block DIRT_PATH = register("dirt_path", Block::new, Properties.of().strength(0.5F));
    public static final Block DISPENSER = register("dispenser", DispenserBlock::new, Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    public static final Block DRIPSTONE_BLOCK = register("dripstone_block", Block::new, Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    public static final Block EMERALD_BLOCK = register("emerald_block", Block::new, Properties.of().strength(5.0F, 6.0F).requiresCorrectToolForDrops());
    public static final Block EMERALD_ORE = register("emerald_ore", Block::new, Properties.of().strength(3.0F, 3.0F).requiresCorrectToolForDrops());
    public static final Block ENCHANTING_TABLE = register("enchanting_table", EnchantingTableBlock::new, Properties.of().strength(5.0F, 1200.0F).requiresCorrectToolForDrops());
    public static final Block END_PORTAL_FRAME = register("end_portal_frame", Block::new, Properties.of().strength(-1.0F, 3600000.0F));
    /**
     * In Minecraft the end rod breaks instantly and needs no tool. Here it gets stone-like
     * strength and requiresCorrectToolForDrops.
     */
    public static final Block END_ROD = register("end_rod", Block::new, Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops().lightLevel(s -> 14));
    public static final Block FARMLAND = register("farmland", Block::new, Properties.of().strength(0.5F));
    public static final Block FERN = register("fern", TallGrassBlock::new, Properties.of().noCollision().replaceable());
    public static final Block FIRE = register("fire", Block::new, Properties.of().noCollision().replaceable().lightLevel(s -> 15));
    public static final Block FIREFLY_BUSH = register("firefly_bush", FireflyBushBlock::new, Properties.of().noCollision());
    public static final Block FLETCHING_TABLE = register("fletching_table", Block::new, Properties.of().strength(2.0F, 3.0F));
    public static final Block FLOWER_POT = register("flower_pot", Block::new, Properties.of().strength(0.5F));
    public static final Block FROSTED_ICE = register("frosted_ice", Block::new, Properties.of().strength(0.5F));
    public static final Block FURNACE = register("furnace", FurnaceBlock::new, Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    public static final Block GILDED_BLACKSTONE = register("gilded_blackstone", Block::new, Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    public static final Block GLASS = register("glass", TransparentBlock::new, Properties.of().strength(0.3F).noOcclusion());
    public static final Block GLASS_PANE = register("glass_pane", IronBarsBlock::new, Properties.of().strength(0.3F).noOcclusion());
    /**
     * In Minecraft glowstone has strength 0.3 and drops without the correct tool. Here it has
     * stone-like strength and requires a tool.
     */
    public static final Block GLOWSTONE = register("glowstone", Block::new, Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops().lightLevel(s -> 15));
    public static final Block GLOW_LICHEN = register("glow_lichen", MultifaceBlock::new, Properties.of().noCollision().replaceable().lightLevel(s -> 7));
    public static final Block GOLD_BLOCK = register("gold_block", Block::new, Properties.of().strength(5.0F, 6.0F).requiresCorrectToolForDrops());
    public static final Block GOLD_ORE = register("gold_ore", Block::new, Properties.of().strength(3.0F, 3.0F).requiresCorrectToolForDrops());
    public static final Block GRANITE = register("granite", Block::new, Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    public static final Block GRASS_BLOCK = register("grass_block", Block::new, Properties.of().strength(0.5F));
    public static final Block GRAVEL = register("gravel", p -> new ColoredFallingBlock(new ColorRGBA(0xFF807C7B), p), Properties.of().strength(0.5F));
    public static final Block HAY_BLOCK = register("hay_block", RotatedPillarBlock::new, Properties.of().strength(0.5F));
    public static final Block HONEYCOMB_BLOCK = register("honeycomb_block", Block::new, Properties.of().strength(0.5F));
    public static final Block HONEY_BLOCK = register("honey_block", Block::new, Properties.of().strength(0.5F));
    public static final Block ICE = register("ice", Block::new, Properties.of().strength(0.5F).noOcclusion());
    public static final Block IRON_BARS = register("iron_bars", IronBarsBlock::new, Properties.of().strength(5.0F, 6.0F).requiresCorrectToolForDrops());
    public static final Block IRON_BLOCK = register("iron_block", Block::new, Properties.of().strength(5.0F, 6.0F).requiresCorrectToolForDrops());
    public static final Block IRON_CHAIN = register("iron_chain", RotatedPillarBlock::new, Properties.of().strength(5.0F, 6.0F).requiresCorrectToolForDrops());
    public static final Block IRON_DOOR = register("iron_door", p -> new DoorBlock(BlockSetType.IRON, p), Properties.of().strength(5.0F, 6.0F).requiresCorrectToolForDrops());
    public static final Block IRON_ORE = register("iron_ore", Block::new, Properties.of().strength(3.0F, 3.0F).requiresCorrectToolForDrops());
    public static final Block IRON_TRAPDOOR = register("iron_trapdoor", p -> new TrapDoorBlock(BlockSetType.IRON, p), Properties.of().strength(5.0F, 6.0F).requiresCorrectToolForDrops());
    public static final Block JIGSAW = register("jigsaw", Block::new, Properties.of().strength(-1.0F, 3600000.0F));
    public static final Block JUNGLE_DOOR = register("jungle_door", p -> new DoorBlock(BlockSetType.OAK, p), Properties.of().strength(2.0F, 3.0F));
    public static final Block JUNGLE_FENCE = register("jungle_fence", FenceBlock::new, Properties.of().strength(2.0F, 3.0F));
    public static final Block JUNGLE_LEAVES = register("jungle_leaves", p -> new UntintedParticleLeavesBlock(0.01F, null, AmbientLeavesBlockSoundPlayer.noAmbientSound(), p), Properties.of().strength(0.2F).noOcclusion().ignitedByLava());
    public static final Block JUNGLE_LOG = register("jungle_log", RotatedPillarBlock::new, Properties.of().strength(2.0F, 3.0F).ignitedByLava());
    public static final Block JUNGLE_PLANKS = register("jungle_planks", Block::new, Properties.of().strength(2.0F, 3.0F).ignitedByLava());
    /**
     * The jungle sapling uses TreeGrower.OAK here. In Minecraft it uses TreeGrower.JUNGLE, so
     * growth logic run against this stub plants oak trees.
     */
    public static final Block JUNGLE_SAPLING = register("jungle_sapling", p -> new SaplingBlock(TreeGrower.OAK, p), Properties.of().noCollision());
    public static final Block JUNGLE_SLAB = register("jungle_slab", SlabBlock::new, Properties.of().strength(2.0F, 3.0F));
    public static final Block KELP = register("kelp", Block::new, Properties.of().noCollision());
    public static final Block KELP_PLANT = register("kelp_plant", Block::new, Properties.of().noCollision());
    public static final Block LADDER = register("ladder", LadderBlock::new, Properties.of().strength(0.5F));
    public static final Block LANTERN = register("lantern", Block::new, Properties.of().strength(5.0F, 6.0F).requiresCorrectToolForDrops().lightLevel(s -> 15));
    public static final Block LAPIS_ORE = register("lapis_ore", Block::new, Properties.of().strength(3.0F, 3.0F).requiresCorrectToolForDrops());
    public static final Block LARGE_FERN = register("large_fern", DoublePlantBlock::new, Properties.of().noCollision().replaceable());
    public static final Block LAVA = register("lava", p -> new LiquidBlock(Fluids.LAVA, p), Properties.of().strength(100.0F).noCollision().replaceable().liquid().noLootTable().lightLevel(s -> 15));
    public static final Block LAVA_CAULDRON = register("lava_cauldron", Block::new, Properties.of().strength(5.0F, 6.0F).requiresCorrectToolForDrops().lightLevel(s -> 15));
    public static final Block LEAF_LITTER = register("leaf_litter", Block::new, Properties.of().noCollision().replaceable());
    public static final Block LECTERN = register("lectern", Block::new, Properties.of().strength(2.0F, 3.0F));
    public static final Block LILAC = register("lilac", DoublePlantBlock::new, Properties.of().noCollision());
    public static final Block LILY_PAD = register("lily_pad", Block::new, Properties.of().strength(0.5F));
    public static final Block LOOM = register("loom", Block::new, Properties.of().strength(2.0F, 3.0F));
    public static final Block MAGMA_BLOCK = register("magma_block", Block::new, Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops().lightLevel(s -> 3));
    public static final Block MANGROVE_DOOR = register("mangrove_door", p -> new DoorBlock(BlockSetType.OAK, p), Properties.of().strength(2.0F, 3.0F));
    public static final Block MANGROVE_FENCE = register("mangrove_fence", FenceBlock::new, Properties.of().strength(2.0F, 3.0F));
    public static final Block MANGROVE_LEAVES = register("mangrove_leaves", p -> new UntintedParticleLeavesBlock(0.01F, null, AmbientLeavesBlockSoundPlayer.noAmbientSound(), p), Properties.of().strength(0.2F).noOcclusion().ignitedByLava());
    public static final Block MANGROVE_LOG = register("mangrove_log", RotatedPillarBlock::new, Properties.of().strength(2.0F, 3.0F).ignitedByLava());
    public static final Block MANGROVE_PLANKS = register("mangrove_planks", Block::new, Properties.of().strength(2.0F, 3.0F).ignitedByLava());
    public static final Block MANGROVE_SLAB = register("mangrove_slab", SlabBlock::new, Properties.of().strength(2.0F, 3.0F));
    public static final Block MOSSY_COBBLESTONE = register("mossy_cobblestone", Block::new, Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    public static final Block MOSSY_STONE_BRICKS = register("mossy_stone_bricks", Block::new, Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    public static final Block MOSS_BLOCK = register("moss_block", Block::new, Properties.of().strength(0.5F));
    public static final Block MOSS_CARPET = register("moss_carpet", Block::new, Properties.of().strength(0.5F));
    public static final Block MUD = register("mud", Block::new, Properties.of().strength(0.5F));
    public static final Block MUDDY_MANGROVE_ROOTS = register("muddy_mangrove_roots", RotatedPillarBlock::new, Properties.of().strength(0.5F));
    public static final Block MUD_BRICKS = register("mud_bricks", Block::new, Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    public static final Block MUSHROOM_STEM = register("mushroom_stem", HugeMushroomBlock::new, Properties.of().strength(0.5F));
    public static final Block MYCELIUM = register("mycelium", Block::new, Properties.of().strength(0.5F));
    public static final Block NETHERRACK = register("netherrack", Block::new, Properties.of().strength(0.4F).requiresCorrectToolForDrops());
    public static final Block NOTE_BLOCK = register("note_block", NoteBlock::new, Properties.of().strength(0.8F));
    public static final Block OAK_DOOR = register("oak_door", p -> new DoorBlock(BlockSetType.OAK, p), Properties.of().strength(2.0F, 3.0F));
    public static final Block OAK_FENCE = register("oak_fence", FenceBlock::new, Properties.of().strength(2.0F, 3.0F));
    public static final Block OAK_LEAVES = register("oak_leaves", p -> new UntintedParticleLeavesBlock(0.01F, null, AmbientLeavesBlockSoundPlayer.noAmbientSound(), p), Properties.of().strength(0.2F).noOcclusion().ignitedByLava());
    public static final Block OAK_LOG = register("oak_log", RotatedPillarBlock::new, Properties.of().strength(2.0F, 3.0F).ignitedByLava());
    public static final Block OAK_PLANKS = register("oak_planks", Block::new, Properties.of().strength(2.0F, 3.0F).ignitedByLava());
    public static final Block OAK_SAPLING = register("oak_sapling", p -> new SaplingBlock(TreeGrower.OAK, p), Properties.of().noCollision());
    public static final Block OAK_SIGN = register("oak_sign", p -> new StandingSignBlock(WoodType.OAK, p), Properties.of().strength(2.0F, 3.0F));
    public static final Block OAK_SLAB = register("oak_slab", SlabBlock::new, Properties.of().strength(2.0F, 3.0F));
    public static final Block OBSERVER = register("observer", Block::new, Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    public static final Block OBSIDIAN = register("obsidian", Block::new, Properties.of().strength(50.0F, 1200.0F).requiresCorrectToolForDrops());
    public static final Block OCHRE_FROGLIGHT = register("ochre_froglight", RotatedPillarBlock::new, Properties.of().strength(0.5F).lightLevel(s -> 15));
    public static final Block ORANGE_TULIP = register("orange_tulip", BushBlock::new, Properties.of().noCollision());
    public static final Block OXEYE_DAISY = register("oxeye_daisy", BushBlock::new, Properties.of().noCollision());
    public static final Block PACKED_ICE = register("packed_ice", Block::new, Properties.of().strength(0.5F));
    public static final Block PACKED_MUD = register("packed_mud", Block::new, Properties.of().strength(0.5F));
    public static final Block PEARLESCENT_FROGLIGHT = register("pearlescent_froglight", RotatedPillarBlock::new, Properties.of().strength(0.5F).lightLevel(s -> 15));
    public static final Block PEONY = register("peony", DoublePlantBlock::new, Properties.of().noCollision());
    public static final Block PINK_TULIP = register("pink_tulip", BushBlock::new, Properties.of().noCollision());
    public static final Block PITCHER_PLANT = register("pitcher_plant", DoublePlantBlock::new, Properties.of().noCollision());
    public static final Block PODZOL = register("podzol", Block::new, Properties.of().strength(0.5F));
    public static final Block POLISHED_BASALT = register("polished_basalt", RotatedPillarBlock::new, Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    public static final Block POLISHED_BLACKSTONE = register("polished_blackstone", Block::new, Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    public static final Block POLISHED_BLACKSTONE_BRICKS = register("polished_blackstone_bricks", Block::new, Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    public static final Block POLISHED_BLACKSTONE_SLAB = register("polished_blackstone_slab", SlabBlock::new, Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    public static final Block POPPY = register("poppy", BushBlock::new, Properties.of().noCollision());
    public static final Block POTATOES = register("potatoes", CropBlock::new, Properties.of().noCollision());
    public static final Block POWDER_SNOW = register("powder_snow", Block::new, Properties.of().strength(0.2F));
    public static final Block PRISMARINE = register("prismarine", Block::new, Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    public static final Block QUARTZ_PILLAR = register("quartz_pillar", RotatedPillarBlock::new, Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    public static final Block RAIL = register("rail", Block::new, Properties.of().noCollision());
    public static final Block REDSTONE_BLOCK = register("redstone_block", PoweredBlock::new, Properties.of().strength(5.0F, 6.0F).requiresCorrectToolForDrops());
    public static final Block REDSTONE_LAMP = register("redstone_lamp", RedstoneLampBlock::new, Properties.of().strength(0.3F).lightLevel(s -> s.getValue(RedstoneLampBlock.LIT) ? 15 : 0));
    public static final Block REDSTONE_ORE = register("redstone_ore", Block::new, Properties.of().strength(3.0F, 3.0F).requiresCorrectToolForDrops());
    public static final Block RED_MUSHROOM = register("red_mushroom", BushBlock::new, Properties.of().noCollision());
    public static final Block RED_MUSHROOM_BLOCK = register("red_mushroom_block", HugeMushroomBlock::new, Properties.of().strength(0.5F));
    public static final Block RED_SAND = register("red_sand", p -> new SandBlock(new ColorRGBA(0xFFA95821), p), Properties.of().strength(0.5F));
    public static final Block RED_SANDSTONE = register("red_sandstone", Block::new, Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    public static final Block RED_TULIP = register("red_tulip", BushBlock::new, Properties.of().noCollision());
    public static final Block REINFORCED_DEEPSLATE = register("reinforced_deepslate", Block::new, Properties.of().strength(-1.0F, 3600000.0F));
    public static final Block ROOTED_DIRT = register("rooted_dirt", Block::new, Properties.of().strength(0.5F));
    public static final Block ROSE_BUSH = register("rose_bush", DoublePlantBlock::new, Properties.of().noCollision());
    public static final Block SAND = register("sand", p -> new SandBlock(new ColorRGBA(0xFFDBD3A0), p), Properties.of().strength(0.5F));
    public static final Block SANDSTONE = register("sandstone", Block::new, Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    public static final Block SANDSTONE_SLAB = register("sandstone_slab", SlabBlock::new, Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    public static final Block SCULK = register("sculk", Block::new, Properties.of().strength(0.5F));
    public static final Block SCULK_SENSOR = register("sculk_sensor", Block::new, Properties.of().strength(0.5F).lightLevel(s -> 1));
    public static final Block SCULK_SHRIEKER = register("sculk_shrieker", Block::new, Properties.of().strength(0.5F));
    public static final Block SCULK_VEIN = register("sculk_vein", MultifaceBlock::new, Properties.of().noCollision().replaceable());
    public static final Block SEA_LANTERN = register("sea_lantern", Block::new, Properties.of().strength(0.3F).lightLevel(s -> 15));
    public static final Block SHORT_GRASS = register("short_grass", TallGrassBlock::new, Properties.of().noCollision().replaceable());
    public static final Block SHROOMLIGHT = register("shroomlight", Block::new, Properties.of().strength(0.5F).lightLevel(s -> 15));
    public static final Block SMOKER = register("smoker", FurnaceBlock::new, Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    public static final Block SMOOTH_BASALT = register("smooth_basalt", Block::new, Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    public static final Block SMOOTH_SANDSTONE = register("smooth_sandstone", Block::new, Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    public static final Block SMOOTH_SANDSTONE_SLAB = register("smooth_sandstone_slab", SlabBlock::new, Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    public static final Block SMOOTH_STONE = register("smooth_stone", Block::new, Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    public static final Block SNOW = register("snow", SnowLayerBlock::new, Properties.of().strength(0.1F).replaceable());
    public static final Block SNOW_BLOCK = register("snow_block", Block::new, Properties.of().strength(0.2F));
    public static final Block SOUL_CAMPFIRE = register("soul_campfire", CampfireBlock::new, Properties.of().strength(2.0F, 3.0F).lightLevel(s -> s.getValue(CampfireBlock.LIT) ? 10 : 0));
    public static final Block SOUL_FIRE = register("soul_fire", Block::new, Properties.of().noCollision().replaceable().lightLevel(s -> 10));
    public static final Block SOUL_LANTERN = register("soul_lantern", Block::new, Properties.of().strength(5.0F, 6.0F).requiresCorrectToolForDrops().lightLevel(s -> 10));
    public static final Block SOUL_TORCH = register("soul_torch", Block::new, Properties.of().noCollision().lightLevel(s -> 10));
    public static final Block SOUL_WALL_TORCH = register("soul_wall_torch", WallTorchBlock::new, Properties.of().noCollision().lightLevel(s -> 10));
    public static final Block SPAWNER = register("spawner", Block::new, Properties.of().strength(5.0F, 6.0F).requiresCorrectToolForDrops());
    public static final Block SPRUCE_DOOR = register("spruce_door", p -> new DoorBlock(BlockSetType.OAK, p), Properties.of().strength(2.0F, 3.0F));
    public static final Block SPRUCE_FENCE = register("spruce_fence", FenceBlock::new, Properties.of().strength(2.0F, 3.0F));
    public static final Block SPRUCE_LEAVES = register("spruce_leaves", p -> new UntintedParticleLeavesBlock(0.01F, null, AmbientLeavesBlockSoundPlayer.noAmbientSound(), p), Properties.of().strength(0.2F).noOcclusion().ignitedByLava());
    public static final Block SPRUCE_LOG = register("spruce_log", RotatedPillarBlock::new, Properties.of().strength(2.0F, 3.0F).ignitedByLava());
    public static final Block SPRUCE_PLANKS = register("spruce_planks", Block::new, Properties.of().strength(2.0F, 3.0F).ignitedByLava());
    public static final Block SPRUCE_SLAB = register("spruce_slab", SlabBlock::new, Properties.of().strength(2.0F, 3.0F));
    public static final Block SPRUCE_WOOD = register("spruce_wood", RotatedPillarBlock::new, Properties.of().strength(2.0F, 3.0F));
    public static final Block STONE = register("stone", Block::new, Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    public static final Block STONE_BRICKS = register("stone_bricks", Block::new, Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    public static final Block SUGAR_CANE = register("sugar_cane", Block::new, Properties.of().noCollision());
    public static final Block SUNFLOWER = register("sunflower", DoublePlantBlock::new, Properties.of().noCollision());
    public static final Block SWEET_BERRY_BUSH = register("sweet_berry_bush", SweetBerryBushBlock::new, Properties.of().noCollision());
    public static final Block TALL_GRASS = register("tall_grass", DoublePlantBlock::new, Properties.of().noCollision().replaceable());
    public static final Block TORCH = register("torch", Block::new, Properties.of().noCollision().lightLevel(s -> 14));
    public static final Block TORCHFLOWER = register("torchflower", BushBlock::new, Properties.of().noCollision());
    public static final Block TRAPPED_CHEST = register("trapped_chest", ChestBlock::new, Properties.of().strength(2.0F, 3.0F));
    public static final Block TRIAL_SPAWNER = register("trial_spawner", TrialSpawnerBlock::new, Properties.of().strength(5.0F, 6.0F).requiresCorrectToolForDrops());
    public static final Block TRIPWIRE = register("tripwire", Block::new, Properties.of().noCollision());
    public static final Block TUFF = register("tuff", Block::new, Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    public static final Block VAULT = register("vault", Block::new, Properties.of().strength(5.0F, 6.0F).requiresCorrectToolForDrops());
    public static final Block VERDANT_FROGLIGHT = register("verdant_froglight", RotatedPillarBlock::new, Properties.of().strength(0.5F).lightLevel(s -> 15));
    public static final Block VINE = register("vine", VineBlock::new, Properties.of().noCollision().replaceable());
    public static final Block WALL_TORCH = register("wall_torch", WallTorchBlock::new, Properties.of().noCollision().lightLevel(s -> 14));
    public static final Block WATER = register("water", p -> new LiquidBlock(Fluids.WATER, p), Properties.of().strength(100.0F).noCollision().replaceable().liquid().noLootTable());
    public static final Block WATER_CAULDRON = register("water_cauldron", LayeredCauldronBlock::new, Properties.of().strength(5.0F, 6.0F).requiresCorrectToolForDrops());
    public static final Block WHEAT = register("wheat", CropBlock::new, Properties.of().noCollision());
    public static final Block WHITE_TULIP = register("white_tulip", BushBlock::new, Properties.of().noCollision());
    public static final Block WITHER_ROSE = register("wither_rose", BushBlock::new, Properties.of().noCollision());
    public static final Block ACACIA_STAIRS = register("acacia_stairs", p -> new StairBlock(ACACIA_PLANKS.defaultBlockState(), p), Properties.of().strength(2.0F, 3.0F));
    public static final Block BIRCH_STAIRS = register("birch_stairs", p -> new StairBlock(BIRCH_PLANKS.defaultBlockState(), p), Properties.of().strength(2.0F, 3.0F));
    public static final Block CHERRY_STAIRS = register("cherry_stairs", p -> new StairBlock(CHERRY_PLANKS.defaultBlockState(), p), Properties.of().strength(2.0F, 3.0F));
    public static final Block COBBLESTONE_STAIRS = register("cobblestone_stairs", p -> new StairBlock(COBBLESTONE.defaultBlockState(), p), Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    public static final Block DARK_OAK_STAIRS = register("dark_oak_stairs", p -> new StairBlock(DARK_OAK_PLANKS.defaultBlockState(), p), Properties.of().strength(2.0F, 3.0F));
    public static final Block JUNGLE_STAIRS = register("jungle_stairs", p -> new StairBlock(JUNGLE_PLANKS.defaultBlockState(), p), Properties.of().strength(2.0F, 3.0F));
    public static final Block MANGROVE_STAIRS = register("mangrove_stairs", p -> new StairBlock(MANGROVE_PLANKS.defaultBlockState(), p), Properties.of().strength(2.0F, 3.0F));
    public static final Block OAK_STAIRS = register("oak_stairs", p -> new StairBlock(OAK_PLANKS.defaultBlockState(), p), Properties.of().strength(2.0F, 3.0F));
    public static final Block SANDSTONE_STAIRS = register("sandstone_stairs", p -> new StairBlock(SANDSTONE.defaultBlockState(), p), Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    public static final Block SPRUCE_STAIRS = register("spruce_stairs", p -> new StairBlock(SPRUCE_PLANKS.defaultBlockState(), p), Properties.of().strength(2.0F, 3.0F));
    public static final Dyed WOOL = new Dyed(
            register("white_wool", Block::new, Properties.of().strength(0.8F).ignitedByLava()),
            register("orange_wool", Block::new, Properties.of().strength(0.8F).ignitedByLava()),
            register("magenta_wool", Block::new, Properties.of().strength(0.8F).ignitedByLava()),
            register("light_blue_wool", Block::new, Properties.of().strength(0.8F).ignitedByLava()),
            register("yellow_wool", Block::new, Properties.of().strength(0.8F).ignitedByLava()),
            register("lime_wool", Block::new, Properties.of().strength(0.8F).ignitedByLava()),
            register("pink_wool", Block::new, Properties.of().strength(0.8F).ignitedByLava()),
            register("gray_wool", Block::new, Properties.of().strength(0.8F).ignitedByLava()),
            register("light_gray_wool", Block::new, Properties.of().strength(0.8F).ignitedByLava()),
            register("cyan_wool", Block::new, Properties.of().strength(0.8F).ignitedByLava()),
            register("purple_wool", Block::new, Properties.of().strength(0.8F).ignitedByLava()),
            register("blue_wool", Block::new, Properties.of().strength(0.8F).ignitedByLava()),
            register("brown_wool", Block::new, Properties.of().strength(0.8F).ignitedByLava()),
            register("green_wool", Block::new, Properties.of().strength(0.8F).ignitedByLava()),
            register("red_wool", Block::new, Properties.of().strength(0.8F).ignitedByLava()),
            register("black_wool", Block::new, Properties.of().strength(0.8F).ignitedByLava()));
    public static final Dyed CARPET = new Dyed(
            register("white_carpet", CarpetBlock::new, Properties.of().strength(0.1F).ignitedByLava()),
            register("orange_carpet", CarpetBlock::new, Properties.of().strength(0.1F).ignitedByLava()),
            register("magenta_carpet", CarpetBlock::new, Properties.of().strength(0.1F).ignitedByLava()),
            register("light_blue_carpet", CarpetBlock::new, Properties.of().strength(0.1F).ignitedByLava()),
            register("yellow_carpet", CarpetBlock::new, Properties.of().strength(0.1F).ignitedByLava()),
            register("lime_carpet", CarpetBlock::new, Properties.of().strength(0.1F).ignitedByLava()),
            register("pink_carpet", CarpetBlock::new, Properties.of().strength(0.1F).ignitedByLava()),
            register("gray_carpet", CarpetBlock::new, Properties.of().strength(0.1F).ignitedByLava()),
            register("light_gray_carpet", CarpetBlock::new, Properties.of().strength(0.1F).ignitedByLava()),
            register("cyan_carpet", CarpetBlock::new, Properties.of().strength(0.1F).ignitedByLava()),
            register("purple_carpet", CarpetBlock::new, Properties.of().strength(0.1F).ignitedByLava()),
            register("blue_carpet", CarpetBlock::new, Properties.of().strength(0.1F).ignitedByLava()),
            register("brown_carpet", CarpetBlock::new, Properties.of().strength(0.1F).ignitedByLava()),
            register("green_carpet", CarpetBlock::new, Properties.of().strength(0.1F).ignitedByLava()),
            register("red_carpet", CarpetBlock::new, Properties.of().strength(0.1F).ignitedByLava()),
            register("black_carpet", CarpetBlock::new, Properties.of().strength(0.1F).ignitedByLava()));
    public static final Dyed CONCRETE = new Dyed(
            register("white_concrete", Block::new, Properties.of().strength(1.8F).requiresCorrectToolForDrops()),
            register("orange_concrete", Block::new, Properties.of().strength(1.8F).requiresCorrectToolForDrops()),
            register("magenta_concrete", Block::new, Properties.of().strength(1.8F).requiresCorrectToolForDrops()),
            register("light_blue_concrete", Block::new, Properties.of().strength(1.8F).requiresCorrectToolForDrops()),
            register("yellow_concrete", Block::new, Properties.of().strength(1.8F).requiresCorrectToolForDrops()),
            register("lime_concrete", Block::new, Properties.of().strength(1.8F).requiresCorrectToolForDrops()),
            register("pink_concrete", Block::new, Properties.of().strength(1.8F).requiresCorrectToolForDrops()),
            register("gray_concrete", Block::new, Properties.of().strength(1.8F).requiresCorrectToolForDrops()),
            register("light_gray_concrete", Block::new, Properties.of().strength(1.8F).requiresCorrectToolForDrops()),
            register("cyan_concrete", Block::new, Properties.of().strength(1.8F).requiresCorrectToolForDrops()),
            register("purple_concrete", Block::new, Properties.of().strength(1.8F).requiresCorrectToolForDrops()),
            register("blue_concrete", Block::new, Properties.of().strength(1.8F).requiresCorrectToolForDrops()),
            register("brown_concrete", Block::new, Properties.of().strength(1.8F).requiresCorrectToolForDrops()),
            register("green_concrete", Block::new, Properties.of().strength(1.8F).requiresCorrectToolForDrops()),
            register("red_concrete", Block::new, Properties.of().strength(1.8F).requiresCorrectToolForDrops()),
            register("black_concrete", Block::new, Properties.of().strength(1.8F).requiresCorrectToolForDrops()));
    public static final Dyed DYED_TERRACOTTA = new Dyed(
            register("white_terracotta", Block::new, Properties.of().strength(1.25F, 4.2F).requiresCorrectToolForDrops()),
            register("orange_terracotta", Block::new, Properties.of().strength(1.25F, 4.2F).requiresCorrectToolForDrops()),
            register("magenta_terracotta", Block::new, Properties.of().strength(1.25F, 4.2F).requiresCorrectToolForDrops()),
            register("light_blue_terracotta", Block::new, Properties.of().strength(1.25F, 4.2F).requiresCorrectToolForDrops()),
            register("yellow_terracotta", Block::new, Properties.of().strength(1.25F, 4.2F).requiresCorrectToolForDrops()),
            register("lime_terracotta", Block::new, Properties.of().strength(1.25F, 4.2F).requiresCorrectToolForDrops()),
            register("pink_terracotta", Block::new, Properties.of().strength(1.25F, 4.2F).requiresCorrectToolForDrops()),
            register("gray_terracotta", Block::new, Properties.of().strength(1.25F, 4.2F).requiresCorrectToolForDrops()),
            register("light_gray_terracotta", Block::new, Properties.of().strength(1.25F, 4.2F).requiresCorrectToolForDrops()),
            register("cyan_terracotta", Block::new, Properties.of().strength(1.25F, 4.2F).requiresCorrectToolForDrops()),
            register("purple_terracotta", Block::new, Properties.of().strength(1.25F, 4.2F).requiresCorrectToolForDrops()),
            register("blue_terracotta", Block::new, Properties.of().strength(1.25F, 4.2F).requiresCorrectToolForDrops()),
            register("brown_terracotta", Block::new, Properties.of().strength(1.25F, 4.2F).requiresCorrectToolForDrops()),
            register("green_terracotta", Block::new, Properties.of().strength(1.25F, 4.2F).requiresCorrectToolForDrops()),
            register("red_terracotta", Block::new, Properties.of().strength(1.25F, 4.2F).requiresCorrectToolForDrops()),
            register("black_terracotta", Block::new, Properties.of().strength(1.25F, 4.2F).requiresCorrectToolForDrops()));
    public static final Dyed BED = new Dyed(
            register("white_bed", p -> new BedBlock(DyeColor.WHITE, p), Properties.of().strength(0.2F).noOcclusion().ignitedByLava()),
            register("orange_bed", p -> new BedBlock(DyeColor.ORANGE, p), Properties.of().strength(0.2F).noOcclusion().ignitedByLava()),
            register("magenta_bed", p -> new BedBlock(DyeColor.MAGENTA, p), Properties.of().strength(0.2F).noOcclusion().ignitedByLava()),
            register("light_blue_bed", p -> new BedBlock(DyeColor.LIGHT_BLUE, p), Properties.of().strength(0.2F).noOcclusion().ignitedByLava()),
            register("yellow_bed", p -> new BedBlock(DyeColor.YELLOW, p), Properties.of().strength(0.2F).noOcclusion().ignitedByLava()),
            register("lime_bed", p -> new BedBlock(DyeColor.LIME, p), Properties.of().strength(0.2F).noOcclusion().ignitedByLava()),
            register("pink_bed", p -> new BedBlock(DyeColor.PINK, p), Properties.of().strength(0.2F).noOcclusion().ignitedByLava()),
            register("gray_bed", p -> new BedBlock(DyeColor.GRAY, p), Properties.of().strength(0.2F).noOcclusion().ignitedByLava()),
            register("light_gray_bed", p -> new BedBlock(DyeColor.LIGHT_GRAY, p), Properties.of().strength(0.2F).noOcclusion().ignitedByLava()),
            register("cyan_bed", p -> new BedBlock(DyeColor.CYAN, p), Properties.of().strength(0.2F).noOcclusion().ignitedByLava()),
            register("purple_bed", p -> new BedBlock(DyeColor.PURPLE, p), Properties.of().strength(0.2F).noOcclusion().ignitedByLava()),
            register("blue_bed", p -> new BedBlock(DyeColor.BLUE, p), Properties.of().strength(0.2F).noOcclusion().ignitedByLava()),
            register("brown_bed", p -> new BedBlock(DyeColor.BROWN, p), Properties.of().strength(0.2F).noOcclusion().ignitedByLava()),
            register("green_bed", p -> new BedBlock(DyeColor.GREEN, p), Properties.of().strength(0.2F).noOcclusion().ignitedByLava()),
            register("red_bed", p -> new BedBlock(DyeColor.RED, p), Properties.of().strength(0.2F).noOcclusion().ignitedByLava()),
            register("black_bed", p -> new BedBlock(DyeColor.BLACK, p), Properties.of().strength(0.2F).noOcclusion().ignitedByLava()));
    public static final Block STRIPPED_OAK_LOG = register("stripped_oak_log", RotatedPillarBlock::new, Properties.of().strength(2.0F, 3.0F).ignitedByLava());
    public static final Block STRIPPED_SPRUCE_LOG = register("stripped_spruce_log", RotatedPillarBlock::new, Properties.of().strength(2.0F, 3.0F).ignitedByLava());
    public static final Block STRIPPED_BIRCH_LOG = register("stripped_birch_log", RotatedPillarBlock::new, Properties.of().strength(2.0F, 3.0F).ignitedByLava());
    public static final Block STRIPPED_JUNGLE_LOG = register("stripped_jungle_log", RotatedPillarBlock::new, Properties.of().strength(2.0F, 3.0F).ignitedByLava());
    public static final Block STRIPPED_ACACIA_LOG = register("stripped_acacia_log", RotatedPillarBlock::new, Properties.of().strength(2.0F, 3.0F).ignitedByLava());
    public static final Block STRIPPED_DARK_OAK_LOG = register("stripped_dark_oak_log", RotatedPillarBlock::new, Properties.of().strength(2.0F, 3.0F).ignitedByLava());
    public static final Block STRIPPED_MANGROVE_LOG = register("stripped_mangrove_log", RotatedPillarBlock::new, Properties.of().strength(2.0F, 3.0F).ignitedByLava());
    public static final Block STRIPPED_CHERRY_LOG = register("stripped_cherry_log", RotatedPillarBlock::new, Properties.of().strength(2.0F, 3.0F).ignitedByLava());
    public static final Copper COPPER_BLOCK = new Copper(register("copper_block", Block::new, Properties.of().strength(3.0F, 6.0F).requiresCorrectToolForDrops()),
            register("exposed_copper", Block::new, Properties.of().strength(3.0F, 6.0F).requiresCorrectToolForDrops()),
            register("weathered_copper", Block::new, Properties.of().strength(3.0F, 6.0F).requiresCorrectToolForDrops()),
            register("oxidized_copper", Block::new, Properties.of().strength(3.0F, 6.0F).requiresCorrectToolForDrops()),
            new Copper(register("waxed_copper_block", Block::new, Properties.of().strength(3.0F, 6.0F).requiresCorrectToolForDrops()),
                    register("waxed_exposed_copper", Block::new, Properties.of().strength(3.0F, 6.0F).requiresCorrectToolForDrops()),
                    register("waxed_weathered_copper", Block::new, Properties.of().strength(3.0F, 6.0F).requiresCorrectToolForDrops()),
                    register("waxed_oxidized_copper", Block::new, Properties.of().strength(3.0F, 6.0F).requiresCorrectToolForDrops()), null));

    /** One block per dye colour, in dye order. */
    public record Dyed(Block white, Block orange, Block magenta, Block lightBlue, Block yellow, Block lime, Block pink, Block gray,
                       Block lightGray, Block cyan, Block purple, Block blue, Block brown, Block green, Block red, Block black) {
    }

    /** The copper blocks of each weather state, and their waxed forms. */
    public record Copper(Block unaffected, Block exposed, Block weathered, Block oxidized, Copper waxedSet) {
        public Copper waxed() {
            return waxedSet == null ? this : waxedSet;
        }
    }

    private Blocks() {}

    /** Gives the properties the block's id, makes the block and registers it under minecraft:name. */
    private static Block register(String name, Function<Properties, Block> factory, Properties properties) {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.BLOCK, key, factory.apply(properties.setId(key)));
    }

    public static boolean never(BlockState state, BlockGetter level, BlockPos pos) {
        return false;
    }

    public static Boolean never(BlockState state, BlockGetter level, BlockPos pos, EntityType<?> type) {
        return false;
    }

    public static Boolean always(BlockState state, BlockGetter level, BlockPos pos, EntityType<?> type) {
        return true;
    }

    /**
     * Only the id path is compared here, so an entity type from any namespace whose path is
     * "ocelot" or "parrot" passes. In Minecraft this check compares against EntityType.OCELOT and
     * EntityType.PARROT themselves.
     */
    public static Boolean ocelotOrParrot(BlockState state, BlockGetter level, BlockPos pos, EntityType<?> type) {
        String path = BuiltInRegistries.ENTITY_TYPE.getKey(type).getPath();
        return path.equals("ocelot") || path.equals("parrot");
    }
}
