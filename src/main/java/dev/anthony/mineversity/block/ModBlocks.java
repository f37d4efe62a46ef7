/*
 * Creates and registers the mod's blocks and block entity types in the game's built-in registries,
 * all from the single entry point init. Each result goes into a public static field that other
 * code reads, so these fields are null until init has run. Most blocks go through register(),
 * which builds an id from the name, sets it on the properties, lets a factory build the block and
 * then adds it to the block registry. Small helpers return fresh property sets shared by related
 * blocks (wood, sign, machine, job post, wire). Each block entity type is registered only after
 * every block in its valid-block set exists. Along the way init hands off to many other classes'
 * register or init methods and sets fire behaviour for the palm family and a few other blocks.
 */
package dev.anthony.mineversity.block;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.ashkettle.AshkettleBlocks;
import dev.anthony.mineversity.cantara.CantaraBlocks;
import dev.anthony.mineversity.chitterdeep.ChitterdeepBlocks;
import dev.anthony.mineversity.frontier.FrontierBlocks;
import dev.anthony.mineversity.lastlight.LastLightBlocks;
import dev.anthony.mineversity.loam.LoamBlocks;
import dev.anthony.mineversity.nimbrel.NimbrelBlocks;
import dev.anthony.mineversity.pelagia.PelagiaBlocks;
import dev.anthony.mineversity.station.StationBlocks;
import dev.anthony.mineversity.tickfall.TickfallBlocks;
import dev.anthony.mineversity.world.ClimateWorld;

import java.util.Set;
import java.util.function.Function;

import net.fabricmc.fabric.api.registry.FlammableBlockRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.references.BlockItemId;
import net.minecraft.util.ColorRGBA;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CeilingHangingSignBlock;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SandBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StandingSignBlock;
import net.minecraft.world.level.block.WallSignBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

/** Mineversity's custom blocks. */
public final class ModBlocks {

	public static Block SHRINKSHROOM;

	public static Block COPPER_GEAR;

	public static Block STEEL_GEAR;

	/**
	 * The four wire colours differ only in the index passed to WireBlock (0 to 3, in the order
	 * red, blue, yellow, green) and in their map colour; all four are built by wire().
	 */
	public static Block WIRE_RED;
	public static Block WIRE_BLUE;
	public static Block WIRE_YELLOW;
	public static Block WIRE_GREEN;

	public static Block COPPER_GENERATOR;
	public static Block STEEL_GENERATOR;
	public static Block SOLAR_PANEL;
	public static Block TELEVISION;
	/**
	 * One block entity type shared by the two generators, the solar panel and the television; each
	 * block tells itself apart through its PowerMachineBlock.Kind.
	 */
	public static BlockEntityType<PowerBlockEntity> POWER_ENTITY;

	public static Block ALTAR;

	public static Block WASTE;

	public static Block ELEVATOR;

	public static Block PIPE;

	public static Block GRINDER;
	public static BlockEntityType<MobGrinderBlockEntity> GRINDER_ENTITY;

	public static Block STOVE;
	public static BlockEntityType<StoveBlockEntity> STOVE_ENTITY;

	public static Block TURF;

	public static Block WET_SAND;
	public static Block WET_DIRT;
	public static Block SALT_ORE;
	public static Block WET_SAND_SALT;
	public static Block WET_DIRT_SALT;

	public static Block AMBER;

	public static Block RESIN;

	public static Block DINO_EGG;
	public static BlockEntityType<DinoEggBlockEntity> DINO_EGG_ENTITY;

	public static Block BROOD_EGG;
	public static BlockEntityType<BroodEggBlockEntity> BROOD_EGG_ENTITY;

	public static Block GOLF_TEE;
	public static Block GOLF_HOLE;
	public static BlockEntityType<GolfHoleBlockEntity> GOLF_HOLE_ENTITY;

	public static Block COOKING_TABLE;
	public static Block CASH_REGISTER;
	/**
	 * Its valid-block set holds only COOKING_TABLE, so CASH_REGISTER is not covered by this type.
	 */
	public static BlockEntityType<CookingTableBlockEntity> COOKING_TABLE_ENTITY;

	public static Block CONVEYOR_RAIL;

	/**
	 * Assigned later in init than ALTAR itself, after the conveyor rail, and bound to ALTAR alone.
	 */
	public static BlockEntityType<AltarBlockEntity> ALTAR_ENTITY;

	public static Block OFFERING_PEDESTAL;
	public static BlockEntityType<OfferingPedestalBlockEntity> OFFERING_PEDESTAL_ENTITY;

	public static Block ONIONS;

	public static Block BLUEBERRY_BUSH;

	public static Block TOMATO_CROP;

	public static Block CORN_CROP;

	public static Block SAWMILL;

	public static Block GROWTH_MOSS;
	public static Block TALL_GROWTH_MOSS;

	public static Block PALM_SAPLING;
	public static Block PALM_LOG;
	public static Block STRIPPED_PALM_LOG;
	public static Block PALM_LEAVES;
	public static Block PALM_PLANKS;
	public static Block PALM_STAIRS;
	public static Block PALM_SLAB;
	public static Block PALM_FENCE;
	public static Block PALM_FENCE_GATE;
	public static Block PALM_DOOR;
	public static Block PALM_TRAPDOOR;
	public static Block PALM_PRESSURE_PLATE;
	public static Block PALM_BUTTON;
	public static Block PALM_SIGN;
	public static Block PALM_WALL_SIGN;
	public static Block PALM_HANGING_SIGN;
	public static Block PALM_WALL_HANGING_SIGN;

	public static Block ALIEN_DEBRIS;

	public static Block FILL;

	public static Block ROYAL_JELLY;

	/**
	 * The seven job posts differ only in the index, 0 to 6 in declaration order, passed to
	 * JobPostBlock; they share jobPost() properties and the JOB_ENTITY type.
	 */
	public static Block JOB_STORE;
	public static Block JOB_LAB;
	public static Block JOB_STATION;
	public static Block JOB_MILL;
	public static Block JOB_MINE;
	public static Block JOB_FARM;
	public static Block JOB_SETTLEMENT;

	public static Block TROPICAL_GRASS;

	public static Block PINEAPPLE_CROP;

	public static Block BAMBOO_TORCH;

	public static Block STRAW_BED;

	public static Block SKYSTONE_GRASS;

	public static Block MOSSY_STONE;

	public static Block SEWER_BRICKS;

	public static Block SEWER_BOSS_ALTAR;
	public static Block OILSTEEL_BOSS_ALTAR;
	public static Block SKY_BOSS_ALTAR;

	public static Block MOSSSTONE_BOSS_ALTAR;

	public static Block ICESTONE_BOSS_ALTAR;

	public static Block MAGMASTONE_BOSS_ALTAR;

	/**
	 * Shared by all six boss altars, including the five built as DungeonBossAltarBlock, so it must
	 * be registered after the last of them.
	 */
	public static BlockEntityType<SewerAltarBlockEntity> SEWER_ALTAR_ENTITY;

	public static BlockEntityType<JobPostBlockEntity> JOB_ENTITY;

	/**
	 * Holds only static state and methods, so it is never instantiated.
	 */
	private ModBlocks() {
	}

	/** Registers every block. */
	public static void init() {
		// Touch PalmWood so its static wood set is initialised before the palm blocks use it.
		PalmWood.WOOD.name();

		// A destroy time of -1 makes the block unbreakable by players, the very large blast
		// resistance keeps explosions from removing it, and IMMOVEABLE stops pistons from pushing
		// or pulling it.
		FILL =
				register(
						"fill",
						Block::new,
						BlockBehaviour.Properties.of()
								.mapColor(MapColor.COLOR_BLACK)
								.strength(-1.0f, 3_600_000.0f)
								.sound(SoundType.STONE)
								.pushReaction(PushReaction.IMMOVEABLE));

		// POPPED means a piston breaks the block into its drops instead of moving it; with
		// noCollision and instabreak it behaves like a small plant.
		SHRINKSHROOM =
				register(
						"shrinkshroom",
						ShrinkshroomBlock::new,
						BlockBehaviour.Properties.of()
								.mapColor(MapColor.COLOR_RED)
								.noCollision()
								.instabreak()
								.sound(SoundType.GRASS)
								.pushReaction(PushReaction.POPPED));

		// requiresCorrectToolForDrops means breaking it with the wrong tool yields no drops, even
		// though strength 1.5 still lets it be broken.
		COPPER_GEAR =
				register(
						"copper_gear",
						CopperGearBlock::new,
						BlockBehaviour.Properties.of()
								.mapColor(MapColor.COLOR_ORANGE)
								.noCollision()
								.strength(1.5f)
								.sound(SoundType.COPPER)
								.requiresCorrectToolForDrops()
								.pushReaction(PushReaction.POPPED));

		STEEL_GEAR =
				register(
						"steel_gear",
						SteelGearBlock::new,
						BlockBehaviour.Properties.of()
								.mapColor(MapColor.METAL)
								.noCollision()
								.strength(1.5f)
								.sound(SoundType.METAL)
								.requiresCorrectToolForDrops()
								.pushReaction(PushReaction.POPPED));

		// Each call registers its block at once through wire(), so these four ids exist in this
		// order right after FILL and the gears.
		WIRE_RED = wire("wire_red", 0, MapColor.COLOR_RED);
		WIRE_BLUE = wire("wire_blue", 1, MapColor.COLOR_BLUE);
		WIRE_YELLOW = wire("wire_yellow", 2, MapColor.COLOR_YELLOW);
		WIRE_GREEN = wire("wire_green", 3, MapColor.COLOR_GREEN);

		// The two generators share machine() properties and differ in Kind and map colour; the
		// solar panel and television below build their own properties, as they are weaker and
		// non-occluding.
		COPPER_GENERATOR =
				register(
						"copper_generator",
						properties -> new PowerMachineBlock(PowerMachineBlock.Kind.COPPER, properties),
						machine(MapColor.COLOR_ORANGE));

		STEEL_GENERATOR =
				register(
						"steel_generator",
						properties -> new PowerMachineBlock(PowerMachineBlock.Kind.STEEL, properties),
						machine(MapColor.METAL));

		SOLAR_PANEL =
				register(
						"solar_panel",
						properties -> new PowerMachineBlock(PowerMachineBlock.Kind.SOLAR, properties),
						BlockBehaviour.Properties.of()
								.mapColor(MapColor.COLOR_LIGHT_BLUE)
								.strength(0.2f)
								.sound(SoundType.COPPER)
								.noOcclusion()
								.requiresCorrectToolForDrops());

		TELEVISION =
				register(
						"television",
						properties -> new PowerMachineBlock(PowerMachineBlock.Kind.TV, properties),
						BlockBehaviour.Properties.of()
								.mapColor(MapColor.COLOR_BLACK)
								.strength(2.0f)
								.sound(SoundType.METAL)
								.noOcclusion()
								.requiresCorrectToolForDrops());

		// Set.of throws NullPointerException on a null element and IllegalArgumentException on
		// duplicates, so this must come after all four blocks above are assigned and each must be
		// a distinct instance.
		POWER_ENTITY =
				Registry.register(
						BuiltInRegistries.BLOCK_ENTITY_TYPE,
						Mineversity.id("power"),
						new BlockEntityType<>(
								PowerBlockEntity::new,
								Set.of(COPPER_GENERATOR, STEEL_GENERATOR, SOLAR_PANEL, TELEVISION)));

		// IMMOVEABLE keeps pistons from shifting the altar, so its ALTAR_ENTITY block entity
		// cannot be separated from its position by pushing.
		ALTAR =
				register(
						"altar",
						AltarBlock::new,
						BlockBehaviour.Properties.of()
								.mapColor(MapColor.DEEPSLATE)
								.strength(3.5f, 6.0f)
								.sound(SoundType.DEEPSLATE)
								.requiresCorrectToolForDrops()
								.pushReaction(PushReaction.IMMOVEABLE));

		WASTE =
				register(
						"waste",
						WasteBlock::new,
						BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BROWN).strength(1.5f)
								.sound(SoundType.MUD));

		ELEVATOR =
				register(
						"elevator",
						ElevatorBlock::new,
						BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_CYAN).strength(1.25f)
								.sound(SoundType.METAL));

		PIPE =
				register(
						"pipe",
						PipeBlock::new,
						BlockBehaviour.Properties.of()
								.mapColor(MapColor.COLOR_GRAY)
								.strength(3.0f, 6.0f)
								.sound(SoundType.METAL)
								.noOcclusion()
								.requiresCorrectToolForDrops());

		GRINDER =
				register(
						"mob_grinder",
						MobGrinderBlock::new,
						BlockBehaviour.Properties.of()
								.mapColor(MapColor.COLOR_GRAY)
								.strength(3.5f, 6.0f)
								.sound(SoundType.METAL)
								.requiresCorrectToolForDrops());

		// Registered directly after GRINDER so that Set.of receives a non-null block; the same
		// pattern repeats for each single-block entity type below.
		GRINDER_ENTITY =
				Registry.register(
						BuiltInRegistries.BLOCK_ENTITY_TYPE,
						Mineversity.id("mob_grinder"),
						new BlockEntityType<>(MobGrinderBlockEntity::new, Set.of(GRINDER)));

		STOVE =
				register(
						"stove",
						StoveBlock::new,
						BlockBehaviour.Properties.of()
								.mapColor(MapColor.METAL)
								.strength(3.5f, 6.0f)
								.sound(SoundType.METAL)
								.noOcclusion()
								.requiresCorrectToolForDrops());

		STOVE_ENTITY =
				Registry.register(
						BuiltInRegistries.BLOCK_ENTITY_TYPE,
						Mineversity.id("stove"),
						new BlockEntityType<>(StoveBlockEntity::new, Set.of(STOVE)));

		TURF =
				register(
						"turf",
						TurfBlock::new,
						BlockBehaviour.Properties.of()
								.mapColor(MapColor.COLOR_LIGHT_GREEN)
								.strength(0.65f)
								.sound(SoundType.GRASS));

		// Amber is see-through in every respect: no occlusion, no view blocking, no suffocation,
		// no mob spawning on it and no redstone conduction; randomTicks is required for the block
		// to receive random tick calls at all.
		AMBER =
				register(
						"amber",
						AmberBlock::new,
						BlockBehaviour.Properties.of()
								.mapColor(MapColor.COLOR_YELLOW)
								.strength(0.3f)
								.sound(SoundType.GLASS)
								.noOcclusion()
								.isValidSpawn(Blocks::never)
								.isSuffocating(Blocks::never)
								.isViewBlocking((state, level, pos, box) -> false)
								.isRedstoneConductor(Blocks::never)
								.randomTicks());

		RESIN =
				register(
						"resin",
						Block::new,
						BlockBehaviour.Properties.of()
								.mapColor(MapColor.COLOR_ORANGE)
								.strength(0.8f)
								.sound(SoundType.SLIME_BLOCK));

		DINO_EGG =
				register(
						"dino_egg",
						DinoEggBlock::new,
						BlockBehaviour.Properties.of()
								.mapColor(MapColor.COLOR_GREEN)
								.strength(0.4f)
								.sound(SoundType.GRASS)
								.noOcclusion()
								.pushReaction(PushReaction.IMMOVEABLE));

		DINO_EGG_ENTITY =
				Registry.register(
						BuiltInRegistries.BLOCK_ENTITY_TYPE,
						Mineversity.id("dino_egg"),
						new BlockEntityType<>(DinoEggBlockEntity::new, Set.of(DINO_EGG)));

		BROOD_EGG =
				register(
						"brood_egg",
						BroodEggBlock::new,
						BlockBehaviour.Properties.of()
								.mapColor(MapColor.COLOR_ORANGE)
								.strength(0.4f)
								.sound(SoundType.GRASS)
								.noOcclusion()
								.pushReaction(PushReaction.IMMOVEABLE));

		BROOD_EGG_ENTITY =
				Registry.register(
						BuiltInRegistries.BLOCK_ENTITY_TYPE,
						Mineversity.id("brood_egg"),
						new BlockEntityType<>(BroodEggBlockEntity::new, Set.of(BROOD_EGG)));

		// SandBlock makes wet sand a falling block; the ColorRGBA argument sets the colour of its
		// falling-dust particles, and WET_DIRT below differs only in that colour and in its map
		// colour.
		WET_SAND =
				register(
						"wet_sand",
						properties -> new SandBlock(new ColorRGBA(0xFFD6C48A), properties),
						BlockBehaviour.Properties.of()
								.mapColor(MapColor.SAND)
								.instrument(NoteBlockInstrument.SNARE)
								.strength(0.5f)
								.sound(SoundType.SAND));

		WET_DIRT =
				register(
						"wet_dirt",
						properties -> new SandBlock(new ColorRGBA(0xFF3A2412), properties),
						BlockBehaviour.Properties.of()
								.mapColor(MapColor.DIRT)
								.instrument(NoteBlockInstrument.SNARE)
								.strength(0.5f)
								.sound(SoundType.SAND));

		// The three salt ores are plain Block instances with identical properties apart from map
		// colour; any special drop behaviour for them is not set here.
		SALT_ORE =
				register(
						"salt_ore",
						Block::new,
						BlockBehaviour.Properties.of()
								.mapColor(MapColor.SAND)
								.instrument(NoteBlockInstrument.SNARE)
								.strength(0.5f)
								.sound(SoundType.SAND)
								.requiresCorrectToolForDrops());

		WET_SAND_SALT =
				register(
						"wet_sand_salt_ore",
						Block::new,
						BlockBehaviour.Properties.of()
								.mapColor(MapColor.SAND)
								.instrument(NoteBlockInstrument.SNARE)
								.strength(0.5f)
								.sound(SoundType.SAND)
								.requiresCorrectToolForDrops());

		WET_DIRT_SALT =
				register(
						"wet_dirt_salt_ore",
						Block::new,
						BlockBehaviour.Properties.of()
								.mapColor(MapColor.DIRT)
								.instrument(NoteBlockInstrument.SNARE)
								.strength(0.5f)
								.sound(SoundType.SAND)
								.requiresCorrectToolForDrops());

		GOLF_TEE =
				register(
						"golf_tee",
						GolfTeeBlock::new,
						BlockBehaviour.Properties.of()
								.mapColor(MapColor.QUARTZ)
								.strength(0.4f)
								.sound(SoundType.STONE)
								.noOcclusion());

		// GOLF_TEE has no block entity, while GOLF_HOLE gets GOLF_HOLE_ENTITY just below.
		GOLF_HOLE =
				register(
						"golf_hole",
						GolfHoleBlock::new,
						BlockBehaviour.Properties.of()
								.mapColor(MapColor.COLOR_RED)
								.strength(0.4f)
								.sound(SoundType.WOOD)
								.noOcclusion());

		GOLF_HOLE_ENTITY =
				Registry.register(
						BuiltInRegistries.BLOCK_ENTITY_TYPE,
						Mineversity.id("golf_hole"),
						new BlockEntityType<>(GolfHoleBlockEntity::new, Set.of(GOLF_HOLE)));

		COOKING_TABLE =
				register(
						"cooking_table",
						CookingTableBlock::new,
						BlockBehaviour.Properties.of()
								.mapColor(MapColor.METAL)
								.strength(2.5f, 6.0f)
								.sound(SoundType.METAL)
								.noOcclusion()
								.requiresCorrectToolForDrops());

		CASH_REGISTER =
				register(
						"cash_register",
						CashRegisterBlock::new,
						BlockBehaviour.Properties.of()
								.mapColor(MapColor.METAL)
								.strength(2.5f, 6.0f)
								.sound(SoundType.METAL)
								.noOcclusion()
								.requiresCorrectToolForDrops());

		COOKING_TABLE_ENTITY =
				Registry.register(
						BuiltInRegistries.BLOCK_ENTITY_TYPE,
						Mineversity.id("cooking_table"),
						new BlockEntityType<>(CookingTableBlockEntity::new, Set.of(COOKING_TABLE)));

		CONVEYOR_RAIL =
				register(
						"conveyor_rail",
						ConveyorRailBlock::new,
						BlockBehaviour.Properties.of()
								.mapColor(MapColor.COLOR_GRAY)
								.strength(3.0f, 6.0f)
								.sound(SoundType.METAL)
								.requiresCorrectToolForDrops());

		ALTAR_ENTITY =
				Registry.register(
						BuiltInRegistries.BLOCK_ENTITY_TYPE,
						Mineversity.id("altar"),
						new BlockEntityType<>(AltarBlockEntity::new, Set.of(ALTAR)));

		// ignitedByLava lets lava set this block alight; it is also given fire values in the
		// flammable registry further down.
		OFFERING_PEDESTAL =
				register(
						"offering_pedestal",
						OfferingPedestalBlock::new,
						BlockBehaviour.Properties.of()
								.mapColor(MapColor.GOLD)
								.instrument(NoteBlockInstrument.BASS)
								.strength(2.5f)
								.sound(SoundType.WOOD)
								.ignitedByLava()
								.noOcclusion());

		OFFERING_PEDESTAL_ENTITY =
				Registry.register(
						BuiltInRegistries.BLOCK_ENTITY_TYPE,
						Mineversity.id("offering_pedestal"),
						new BlockEntityType<>(OfferingPedestalBlockEntity::new, Set.of(OFFERING_PEDESTAL)));

		// The crops below all enable randomTicks, without which their blocks would receive no
		// random ticks, and use POPPED so pistons break them rather than move them.
		ONIONS =
				register(
						"onions",
						OnionCropBlock::new,
						BlockBehaviour.Properties.of()
								.mapColor(MapColor.TERRACOTTA_WHITE)
								.noCollision()
								.randomTicks()
								.instabreak()
								.sound(SoundType.CROP)
								.pushReaction(PushReaction.POPPED));

		BLUEBERRY_BUSH =
				register(
						"blueberry_bush",
						BlueberryBushBlock::new,
						BlockBehaviour.Properties.of()
								.mapColor(MapColor.PLANT)
								.randomTicks()
								.noCollision()
								.instabreak()
								.sound(SoundType.SWEET_BERRY_BUSH)
								.pushReaction(PushReaction.POPPED));

		TOMATO_CROP =
				register(
						"tomato_crop",
						TomatoCropBlock::new,
						BlockBehaviour.Properties.of()
								.mapColor(MapColor.COLOR_RED)
								.noCollision()
								.randomTicks()
								.instabreak()
								.sound(SoundType.CROP)
								.pushReaction(PushReaction.POPPED));

		CORN_CROP =
				register(
						"corn_crop",
						CornCropBlock::new,
						BlockBehaviour.Properties.of()
								.mapColor(MapColor.COLOR_YELLOW)
								.noCollision()
								.randomTicks()
								.instabreak()
								.sound(SoundType.CROP)
								.pushReaction(PushReaction.POPPED));

		SAWMILL =
				register(
						"sawmill",
						SawmillBlock::new,
						BlockBehaviour.Properties.of()
								.mapColor(MapColor.WOOD)
								.strength(2.5f)
								.sound(SoundType.WOOD)
								.ignitedByLava()
								.noOcclusion());

		// The short and tall moss share identical properties; replaceable lets a placed block take
		// their space the way it does with grass.
		GROWTH_MOSS =
				register(
						"growth_moss",
						GrowthMossBlocks.Short::new,
						BlockBehaviour.Properties.of()
								.mapColor(MapColor.COLOR_ORANGE)
								.noCollision()
								.noOcclusion()
								.instabreak()
								.replaceable()
								.sound(SoundType.WET_GRASS)
								.pushReaction(PushReaction.POPPED));

		TALL_GROWTH_MOSS =
				register(
						"tall_growth_moss",
						GrowthMossBlocks.Tall::new,
						BlockBehaviour.Properties.of()
								.mapColor(MapColor.COLOR_ORANGE)
								.noCollision()
								.noOcclusion()
								.instabreak()
								.replaceable()
								.sound(SoundType.WET_GRASS)
								.pushReaction(PushReaction.POPPED));

		PALM_SAPLING =
				register(
						"palm_sapling",
						PalmSaplingBlock::new,
						BlockBehaviour.Properties.of()
								.mapColor(MapColor.PLANT)
								.noCollision()
								.randomTicks()
								.instabreak()
								.sound(SoundType.GRASS)
								.pushReaction(PushReaction.POPPED));

		// Logs and stripped logs are RotatedPillarBlock, so they keep an axis taken from
		// placement; the planks, stairs, slab, fence and gate use a slightly higher blast
		// resistance of 3.0.
		PALM_LOG = register("palm_log", RotatedPillarBlock::new, wood(MapColor.SAND).strength(2.0f));
		STRIPPED_PALM_LOG = register("stripped_palm_log", RotatedPillarBlock::new, wood(MapColor.SAND).strength(2.0f));
		PALM_PLANKS = register("palm_planks", Block::new, wood(MapColor.QUARTZ).strength(2.0f, 3.0f));
		// Leaves build their own properties rather than using wood(): ocelotOrParrot limits
		// spawning on them to those mobs, and random ticks are enabled for PalmWood.Leaves.
		PALM_LEAVES =
				register(
						"palm_leaves",
						PalmWood.Leaves::new,
						BlockBehaviour.Properties.of()
								.mapColor(MapColor.PLANT)
								.strength(0.2f)
								.randomTicks()
								.sound(SoundType.GRASS)
								.noOcclusion()
								.isValidSpawn(Blocks::ocelotOrParrot)
								.isSuffocating(Blocks::never)
								.isViewBlocking((state, level, pos, box) -> false)
								.ignitedByLava()
								.pushReaction(PushReaction.POPPED)
								.isRedstoneConductor(Blocks::never));
		// noOcclusion is added for stairs because their shape does not fill the whole block, so
		// neighbouring faces must stay rendered.
		PALM_STAIRS =
				register("palm_stairs", PalmWood.Stairs::new, wood(MapColor.QUARTZ).strength(2.0f, 3.0f).noOcclusion());
		PALM_SLAB = register("palm_slab", SlabBlock::new, wood(MapColor.QUARTZ).strength(2.0f, 3.0f));
		// forceSolidOn makes the fence, and the gate below, count as solid regardless of its
		// shape.
		PALM_FENCE = register("palm_fence", FenceBlock::new, wood(MapColor.QUARTZ).strength(2.0f, 3.0f).forceSolidOn());
		PALM_FENCE_GATE =
				register(
						"palm_fence_gate",
						properties -> new FenceGateBlock(PalmWood.WOOD, properties),
						wood(MapColor.QUARTZ).strength(2.0f, 3.0f).forceSolidOn());
		// POPPED makes a piston break the door into an item rather than move it.
		PALM_DOOR =
				register("palm_door", PalmWood.Door::new, wood(MapColor.QUARTZ).strength(3.0f).noOcclusion().pushReaction(PushReaction.POPPED));
		PALM_TRAPDOOR =
				register(
						"palm_trapdoor",
						PalmWood.Trapdoor::new,
						wood(MapColor.QUARTZ).strength(3.0f).noOcclusion().isValidSpawn(Blocks::never));
		// The pressure plate and button have no collision box, so players and mobs pass through
		// them while still triggering the plate.
		PALM_PRESSURE_PLATE =
				register("palm_pressure_plate", PalmWood.Plate::new, wood(MapColor.QUARTZ).noCollision().strength(0.5f).pushReaction(PushReaction.POPPED));
		PALM_BUTTON =
				register("palm_button", PalmWood.Button::new, wood(MapColor.QUARTZ).noCollision().strength(0.5f).pushReaction(PushReaction.POPPED));
		// All four sign variants share sign() and the PalmWood.WOOD type, so their appearance and
		// sounds come from the same wood set.
		PALM_SIGN =
				register("palm_sign", properties -> new StandingSignBlock(PalmWood.WOOD, properties), sign());
		PALM_WALL_SIGN =
				register("palm_wall_sign", properties -> new WallSignBlock(PalmWood.WOOD, properties), sign());
		PALM_HANGING_SIGN =
				register(
						"palm_hanging_sign",
						properties -> new CeilingHangingSignBlock(PalmWood.WOOD, properties),
						sign());
		PALM_WALL_HANGING_SIGN =
				register(
						"palm_wall_hanging_sign",
						properties -> new AnyWallHangingSignBlock(PalmWood.WOOD, properties),
						sign());

		// Strength 30 with resistance 1200 makes this block slow to mine and able to withstand
		// most explosions, and it drops only with the correct tool.
		ALIEN_DEBRIS =
				register(
						"alien_debris",
						Block::new,
						BlockBehaviour.Properties.of()
								.mapColor(MapColor.COLOR_GREEN)
								.strength(30.0f, 1200.0f)
								.sound(SoundType.ANCIENT_DEBRIS)
								.requiresCorrectToolForDrops());
		// From here on, init interleaves delegated registrations with its own; reordering them
		// changes the order in which blocks enter the registry.
		AncientRock.register();
		AsteroidBlocks.register();
		LuminousCrystal.register();
		GleamLiquidBlock.register();
		ROYAL_JELLY =
				register(
						"royal_jelly",
						Block::new,
						BlockBehaviour.Properties.of()
								.mapColor(MapColor.GOLD)
								.strength(0.8f)
								.sound(SoundType.HONEY_BLOCK));
		HoneyLiquidBlock.register();
		DenseBedrock.register();
		CaveOres.register();
		FabledWood.register();
		EntHeartBlock.register();
		NatureClump.register();
		SteelBlocks.init();
		// Each add takes a block, its burn chance and its spread chance; the palm values match
		// vanilla's logs (5, 5), wooden planks and parts (5, 20) and leaves (30, 60).
		final FlammableBlockRegistry registry = FlammableBlockRegistry.getDefaultInstance();
		// Read after EntHeartBlock.register() has run above, and every palm block and
		// OFFERING_PEDESTAL named below was assigned earlier in this method.
		registry.add(EntHeartBlock.BLOCK, 5, 5);
		registry.add(PALM_LOG, 5, 5);
		registry.add(PALM_PLANKS, 5, 20);
		registry.add(PALM_STAIRS, 5, 20);
		registry.add(PALM_SLAB, 5, 20);
		registry.add(PALM_FENCE, 5, 20);
		registry.add(PALM_FENCE_GATE, 5, 20);
		registry.add(PALM_LEAVES, 30, 60);
		registry.add(OFFERING_PEDESTAL, 5, 20);
		SpaceBlocks.register();
		DeeperCavesBlocks.register();
		LakeBlocks.register();
		FacilityAndTempleBlocks.register();
		VolcanoAndSkyBlocks.register();
		IceMagmaMossBlocks.register();
		PineBlocks.register();
		StemBlocks.register();
		PetalBlocks.register();
		DyeFlowers.register();
		AncientJungleBlocks.register();
		PrismaticPalmBlocks.register();
		WillowBlocks.register();
		EnchantedBlocks.register();
		ToxicBlocks.register();
		MagusBossBlock.register();
		ShardBossBlock.register();
		// Purgatory biome blocks + the Pure Enchanted Table.
		PurgatoryBlocks.register();
		PureEnchantTableBlock.register();
		FabledBerryVine.register();
		// The mod's own climate world adds its blocks here, before the per-dimension families
		// below.
		ClimateWorld.registerBlocks();
		VanillaTrees.register();

		// Per-dimension world-block families.
		StationBlocks.init();
		PlanetBlocks.init();
		LoamBlocks.init();
		CantaraBlocks.init();
		AshkettleBlocks.init();
		NimbrelBlocks.init();
		ChitterdeepBlocks.init();
		PelagiaBlocks.init();
		TickfallBlocks.init();
		LastLightBlocks.init();

		// JobPostBlock receives the post's index directly; jobPost() is called once per block, so
		// each post gets its own property instance for register() to set the id on.
		JOB_STORE = register("job_store", properties -> new JobPostBlock(0, properties), jobPost());
		JOB_LAB = register("job_lab", properties -> new JobPostBlock(1, properties), jobPost());
		JOB_STATION = register("job_station", properties -> new JobPostBlock(2, properties), jobPost());
		JOB_MILL = register("job_mill", properties -> new JobPostBlock(3, properties), jobPost());
		JOB_MINE = register("job_mine", properties -> new JobPostBlock(4, properties), jobPost());
		JOB_FARM = register("job_farm", properties -> new JobPostBlock(5, properties), jobPost());
		JOB_SETTLEMENT = register("job_settlement", properties -> new JobPostBlock(6, properties), jobPost());

		TROPICAL_GRASS =
				register(
						"tropical_grass",
						TropicalGrassBlock::new,
						BlockBehaviour.Properties.of()
								.mapColor(MapColor.COLOR_GREEN)
								.strength(0.6f)
								.sound(SoundType.GRASS)
								.randomTicks()
								.pushReaction(PushReaction.POPPED));

		PINEAPPLE_CROP =
				register(
						"pineapple_crop",
						PineappleCropBlock::new,
						BlockBehaviour.Properties.of()
								.mapColor(MapColor.PLANT)
								.noCollision()
								.randomTicks()
								.instabreak()
								.sound(SoundType.CROP)
								.pushReaction(PushReaction.POPPED));

		// The light level is computed per state: the upper half of the torch emits 14 and the
		// lower half 0, so a placed torch lights from its top block only.
		BAMBOO_TORCH =
				register(
						"bamboo_torch",
						BambooTorchBlock::new,
						BlockBehaviour.Properties.of()
								.mapColor(MapColor.PLANT)
								.noCollision()
								.instabreak()
								.lightLevel(
										state ->
												state.getValue(BambooTorchBlock.HALF) == DoubleBlockHalf.UPPER ? 14 : 0)
								.sound(SoundType.BAMBOO)
								.pushReaction(PushReaction.POPPED));

		// Low strength and POPPED make the bed easy to break and turn it into drops when a piston
		// pushes it.
		STRAW_BED =
				register(
						"straw_bed",
						StrawBedBlock::new,
						BlockBehaviour.Properties.of()
								.mapColor(MapColor.COLOR_YELLOW)
								.sound(SoundType.GRASS)
								.strength(0.2f)
								.noOcclusion()
								.pushReaction(PushReaction.POPPED));

		// randomTicks is enabled here as well, which SkystoneGrassBlock needs in order to receive
		// random ticks.
		SKYSTONE_GRASS =
				register(
						"skystone_grass",
						SkystoneGrassBlock::new,
						BlockBehaviour.Properties.of()
								.mapColor(MapColor.COLOR_LIGHT_GREEN)
								.strength(0.6f)
								.sound(SoundType.GRASS)
								.randomTicks()
								.pushReaction(PushReaction.POPPED));

		MOSSY_STONE =
				register(
						"mossy_stone",
						Block::new,
						BlockBehaviour.Properties.of()
								.mapColor(MapColor.STONE)
								.instrument(NoteBlockInstrument.BASEDRUM)
								.strength(1.5f, 6.0f)
								.sound(SoundType.STONE)
								.requiresCorrectToolForDrops());

		// Registered only after all seven job posts exist, since Set.of would throw on a null
		// field.
		JOB_ENTITY =
				Registry.register(
						BuiltInRegistries.BLOCK_ENTITY_TYPE,
						Mineversity.id("job_post"),
						new BlockEntityType<>(
								JobPostBlockEntity::new,
								Set.of(
										JOB_STORE,
										JOB_LAB,
										JOB_STATION,
										JOB_MILL,
										JOB_MINE,
										JOB_FARM,
										JOB_SETTLEMENT)));

		SEWER_BRICKS =
				register(
						"sewer_bricks",
						Block::new,
						BlockBehaviour.Properties.of()
								.mapColor(MapColor.STONE)
								.instrument(NoteBlockInstrument.BASEDRUM)
								.strength(1.5f, 6.0f)
								.sound(SoundType.STONE)
								.requiresCorrectToolForDrops());

		// The sewer altar takes properties from SewerBossAltarBlock, while the other five are
		// DungeonBossAltarBlock instances that pass a name string and differ in map colour.
		SEWER_BOSS_ALTAR =
				register(
						"sewer_boss_altar",
						SewerBossAltarBlock::new,
						SewerBossAltarBlock.blockProperties());

		// Properties come from OilsteelBossAltarBlock, but the block itself is a
		// DungeonBossAltarBlock with the name "oilsteel".
		OILSTEEL_BOSS_ALTAR =
				register(
						"oilsteel_boss_altar",
						properties -> new DungeonBossAltarBlock("oilsteel", properties),
						OilsteelBossAltarBlock.blockProperties());

		SKY_BOSS_ALTAR =
				register(
						"sky_boss_altar",
						properties -> new DungeonBossAltarBlock("sky", properties),
						DungeonBossAltarBlock.blockProperties(MapColor.COLOR_LIGHT_BLUE));

		MOSSSTONE_BOSS_ALTAR =
				register(
						"mossstone_boss_altar",
						properties -> new DungeonBossAltarBlock("mossstone", properties),
						DungeonBossAltarBlock.blockProperties(MapColor.COLOR_GREEN));

		ICESTONE_BOSS_ALTAR =
				register(
						"icestone_boss_altar",
						properties -> new DungeonBossAltarBlock("icestone", properties),
						DungeonBossAltarBlock.blockProperties(MapColor.ICE));

		MAGMASTONE_BOSS_ALTAR =
				register(
						"magmastone_boss_altar",
						properties -> new DungeonBossAltarBlock("magmastone", properties),
						DungeonBossAltarBlock.blockProperties(MapColor.COLOR_RED));

		SkyGrassAndBloodBlocks.register();

		// Lists all six altars, so each of them, whether a SewerBossAltarBlock or a
		// DungeonBossAltarBlock, uses the sewer altar block entity.
		SEWER_ALTAR_ENTITY =
				Registry.register(
						BuiltInRegistries.BLOCK_ENTITY_TYPE,
						Mineversity.id("sewer_boss_altar"),
						new BlockEntityType<>(
								SewerAltarBlockEntity::new,
								Set.of(
										SEWER_BOSS_ALTAR,
										OILSTEEL_BOSS_ALTAR,
										SKY_BOSS_ALTAR,
										MOSSSTONE_BOSS_ALTAR,
										ICESTONE_BOSS_ALTAR,
										MAGMASTONE_BOSS_ALTAR)));

		// The last step of init, run after every block and block entity type in this class has
		// been registered.
		FrontierBlocks.init();
	}

	/**
	 * Job posts are immovable and catch fire from lava; a new Properties object is built on each
	 * call, so register() setting the id on one does not affect the others.
	 */
	private static BlockBehaviour.Properties jobPost() {
		return BlockBehaviour.Properties.of()
				.mapColor(MapColor.WOOD)
				.strength(2.0f)
				.sound(SoundType.WOOD)
				.ignitedByLava()
				.pushReaction(PushReaction.IMMOVEABLE);
	}

	// Shared properties for the palm sign family.
	private static BlockBehaviour.Properties sign() {
		// Signs have no collision box yet are forced solid, and pistons break them into drops.
		return BlockBehaviour.Properties.of()
				.mapColor(MapColor.SAND)
				.forceSolidOn()
				.instrument(NoteBlockInstrument.BASS)
				.noCollision()
				.strength(1.0f)
				.ignitedByLava()
				.sound(SoundType.WOOD)
				.pushReaction(PushReaction.POPPED);
	}

	// Base wood properties; callers add strength and occlusion as needed.
	private static BlockBehaviour.Properties wood(MapColor mapColor) {
		// Sets only colour, bass instrument, wood sound and lava ignition; a fresh instance is
		// returned each call, so the strength, occlusion and collision each caller chains on stay
		// with that one block.
		return BlockBehaviour.Properties.of()
				.mapColor(mapColor)
				.instrument(NoteBlockInstrument.BASS)
				.sound(SoundType.WOOD)
				.ignitedByLava();
	}

	/**
	 * The colour index is captured by the factory lambda and passed to WireBlock; zero strength
	 * makes wires break at once, and they have neither collision nor occlusion.
	 */
	private static Block wire(String name, int colour, MapColor mapColor) {
		return register(
				name,
				properties -> new WireBlock(colour, properties),
				BlockBehaviour.Properties.of()
						.mapColor(mapColor)
						.strength(0f)
						.sound(SoundType.STONE)
						.noOcclusion()
						.noCollision()
						.pushReaction(PushReaction.POPPED));
	}

	/**
	 * Shared by the copper and steel generators: strength 3.5, blast resistance 6, metal sound and
	 * drops only with the correct tool.
	 */
	private static BlockBehaviour.Properties machine(MapColor mapColor) {
		return BlockBehaviour.Properties.of()
				.mapColor(mapColor)
				.strength(3.5f, 6.0f)
				.sound(SoundType.METAL)
				.requiresCorrectToolForDrops();
	}

	// Registers a block under the mod namespace, setting its registry id on the properties first.
	static Block register(
		String name, Function<BlockBehaviour.Properties, Block> factory, BlockBehaviour.Properties settings) {
		// Every block is namespaced through Mineversity.id, so a name passed here is a path within
		// the mod's namespace only.
		var itemId = Mineversity.id(name);
		// The same id is given for both block and item; only the block id is used here.
		var blockId = BlockItemId.create(itemId, itemId);
		// setId must run before factory.apply, because the block reads its properties, id
		// included, when it is constructed.
		var block = factory.apply(settings.setId(blockId.block()));
		// Registry.register returns the same block instance it registers, so the caller's field
		// holds the registered object.
		return Registry.register(BuiltInRegistries.BLOCK, blockId.block(), block);
	}
}
