/*
 * Creates and registers the blocks of the Fabled wood set, keeping each one in a public static
 * field that stays null until register() runs. The shared BlockSetType and WoodType are registered
 * when the class loads, and the fence gate, door, trapdoor, plate, button and signs are built on
 * them. register() builds each block from a factory and a Properties chain, mostly taken from the
 * plant(), wood() and sign() helpers, and then records burn and spread chances for the flammable
 * blocks. The nested subclasses handle soil rules, wood-set wiring and leaf particles.
 */
package dev.anthony.mineversity.block;

import net.fabricmc.fabric.api.registry.FlammableBlockRegistry;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.CeilingHangingSignBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.PressurePlateBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.StandingSignBlock;
import net.minecraft.world.level.block.TallGrassBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.UntintedParticleLeavesBlock;
import net.minecraft.world.level.block.WallSignBlock;
import net.minecraft.world.level.block.sounds.AmbientLeavesBlockSoundPlayer;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.block.state.properties.WoodType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

/**
 * The Fabled wood set: its soil, plants, logs, planks and wooden furniture.
 * <p>
 * Its blocks ({@link Trapdoor}, {@link Door} and the rest) are declared inside
 * this class rather than beside it.
 */
public final class FabledWood {
	/**
	 * Registered when the class loads, before register(), so the wood type and the set-based
	 * blocks can use it.
	 */
	public static final BlockSetType SET = BlockSetType.register(new BlockSetType("fabled"));
	public static final WoodType WOOD = WoodType.register(new WoodType("fabled", SET));

	/**
	 * Each of these holds null until register() has run, so nothing may read them earlier.
	 */
	public static Block DIRT;
	public static Block GRASS;
	public static Block SHORT_GRASS;
	public static Block TALL_GRASS;
	public static Block LOG;
	public static Block STRIPPED_LOG;
	public static Block PLANKS;
	public static Block LEAVES;
	public static Block STAIRS;
	public static Block SLAB;
	public static Block FENCE;
	public static Block FENCE_GATE;
	public static Block DOOR;
	public static Block TRAPDOOR;
	public static Block PRESSURE_PLATE;
	public static Block BUTTON;
	public static Block SIGN;
	public static Block WALL_SIGN;
	public static Block HANGING_SIGN;
	public static Block WALL_HANGING_SIGN;
	public static Block SAPLING;

	private FabledWood() {
	}

	public static void register() {
		DIRT = ModBlocks.register("fabled_dirt", Block::new,
				BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_ORANGE).strength(0.5F).sound(SoundType.GRAVEL));
		GRASS = ModBlocks.register("fabled_grass_block", Block::new,
				BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_RED).strength(0.6F).sound(SoundType.GRASS));
		// randomTicks is what makes the sapling's random ticks run, and through them its growth.
		SAPLING = ModBlocks.register("fabled_sapling", FabledSaplingBlock::new,
				BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_RED).noCollision().randomTicks().instabreak()
						.sound(SoundType.GRASS).pushReaction(PushReaction.POPPED));
		// Both grass plants share plant(), which makes them non-solid, instantly broken and popped
		// off by pistons.
		SHORT_GRASS = ModBlocks.register("fabled_short_grass", ShortGrass::new, plant());
		TALL_GRASS = ModBlocks.register("fabled_tall_grass", TallGrass::new, plant());

		LOG = ModBlocks.register("fabled_log", RotatedPillarBlock::new,
				wood(MapColor.COLOR_RED).strength(2.0F));
		STRIPPED_LOG = ModBlocks.register("stripped_fabled_log", RotatedPillarBlock::new,
				wood(MapColor.COLOR_RED).strength(2.0F));
		PLANKS = ModBlocks.register("fabled_planks", Block::new,
				wood(MapColor.COLOR_PINK).strength(2.0F, 3.0F));
		// The leaves never block sight, suffocation or mob spawning, and they don't conduct
		// redstone, so a canopy acts like vanilla foliage.
		LEAVES = ModBlocks.register("fabled_leaves", Leaves::new,
				BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_YELLOW).strength(0.2F).randomTicks()
						.sound(SoundType.GRASS).noOcclusion().isValidSpawn(Blocks::never)
						.isSuffocating(Blocks::never).isViewBlocking((state, level, pos, box) -> false)
						.ignitedByLava().pushReaction(PushReaction.POPPED)
						.isRedstoneConductor(Blocks::never));

		// Stairs reads PLANKS.defaultBlockState() in its constructor, so the planks must be
		// registered above this line.
		STAIRS = ModBlocks.register("fabled_stairs", Stairs::new,
				wood(MapColor.COLOR_PINK).strength(2.0F, 3.0F).noOcclusion());
		SLAB = ModBlocks.register("fabled_slab", SlabBlock::new,
				wood(MapColor.COLOR_PINK).strength(2.0F, 3.0F));
		FENCE = ModBlocks.register("fabled_fence", FenceBlock::new,
				wood(MapColor.COLOR_PINK).strength(2.0F, 3.0F).forceSolidOn());
		// Fence gates and signs take the WoodType, while doors, trapdoors, plates and buttons take
		// the BlockSetType.
		FENCE_GATE = ModBlocks.register("fabled_fence_gate",
				properties -> new FenceGateBlock(WOOD, properties),
				wood(MapColor.COLOR_PINK).strength(2.0F, 3.0F).forceSolidOn());
		DOOR = ModBlocks.register("fabled_door", Door::new,
				wood(MapColor.COLOR_PINK).strength(3.0F).noOcclusion().pushReaction(PushReaction.POPPED));
		TRAPDOOR = ModBlocks.register("fabled_trapdoor", Trapdoor::new,
				wood(MapColor.COLOR_PINK).strength(3.0F).noOcclusion().isValidSpawn(Blocks::never));
		PRESSURE_PLATE = ModBlocks.register("fabled_pressure_plate", Plate::new,
				wood(MapColor.COLOR_PINK).noCollision().strength(0.5F).pushReaction(PushReaction.POPPED));
		BUTTON = ModBlocks.register("fabled_button", Button::new,
				wood(MapColor.COLOR_PINK).noCollision().strength(0.5F).pushReaction(PushReaction.POPPED));

		SIGN = ModBlocks.register("fabled_sign",
				properties -> new StandingSignBlock(WOOD, properties), sign());
		WALL_SIGN = ModBlocks.register("fabled_wall_sign",
				properties -> new WallSignBlock(WOOD, properties), sign());
		HANGING_SIGN = ModBlocks.register("fabled_hanging_sign",
				properties -> new CeilingHangingSignBlock(WOOD, properties), sign());
		// The wall hanging sign is built from AnyWallHangingSignBlock instead of the vanilla wall
		// hanging sign.
		WALL_HANGING_SIGN = ModBlocks.register("fabled_wall_hanging_sign",
				properties -> new AnyWallHangingSignBlock(WOOD, properties), sign());

		// Each pair gives the burn chance and then the spread chance: leaves at 30 and 60 catch
		// and spread fire far more readily than planks at 5 and 20.
		FlammableBlockRegistry flammable = FlammableBlockRegistry.getDefaultInstance();
		flammable.add(LOG, 5, 5);
		flammable.add(PLANKS, 5, 20);
		flammable.add(STAIRS, 5, 20);
		flammable.add(SLAB, 5, 20);
		flammable.add(FENCE, 5, 20);
		flammable.add(FENCE_GATE, 5, 20);
		flammable.add(LEAVES, 30, 60);
	}

	/**
	 * Shared by both grass plants; the XZ offset shifts each plant sideways by an amount that
	 * depends on its position, so a patch doesn't look like a grid.
	 */
	private static BlockBehaviour.Properties plant() {
		return BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_RED).noCollision().instabreak()
				.sound(SoundType.GRASS).offsetType(BlockBehaviour.OffsetType.XZ).pushReaction(PushReaction.POPPED);
	}

	/**
	 * Base for the log, plank and furniture blocks: a bass note-block sound, wood sounds, and lava
	 * can set them alight; each caller adds its own strength.
	 */
	private static BlockBehaviour.Properties wood(MapColor color) {
		return BlockBehaviour.Properties.of().mapColor(color).instrument(NoteBlockInstrument.BASS)
				.sound(SoundType.WOOD).ignitedByLava();
	}

	/**
	 * All four sign variants share these properties: they have no collision, break at strength 1
	 * and pop off when pushed.
	 */
	private static BlockBehaviour.Properties sign() {
		return BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_PINK).forceSolidOn()
				.instrument(NoteBlockInstrument.BASS).noCollision().strength(1.0F).ignitedByLava()
				.sound(SoundType.WOOD).pushReaction(PushReaction.POPPED);
	}

	/**
	 * Accepts Fabled dirt, Fabled grass, vanilla dirt and the vanilla grass block.
	 */
	private static boolean fabledSoil(BlockState state) {
		return state.is(DIRT) || state.is(GRASS)
				|| state.is(Blocks.DIRT) || state.is(Blocks.GRASS_BLOCK);
	}

	/** Short grass that also grows on Fabled soil. */
	public static final class ShortGrass extends TallGrassBlock {
		public ShortGrass(Properties settings) {
			super(settings);
		}

		@Override
		protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
			// Any other ground falls back to the parent's rules, so the plant still grows wherever
			// the vanilla plant does.
			return fabledSoil(state) || super.mayPlaceOn(state, level, pos);
		}
	}

	/** Tall grass that also grows on Fabled soil. */
	public static final class TallGrass extends DoublePlantBlock {
		public TallGrass(Properties settings) {
			super(settings);
		}

		@Override
		protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
			return fabledSoil(state) || super.mayPlaceOn(state, level, pos);
		}
	}

	public static final class Stairs extends StairBlock {
		public Stairs(Properties settings) {
			// Copies the planks' default state as the model state, so it reads PLANKS as soon as
			// it is constructed.
			super(PLANKS.defaultBlockState(), settings);
		}
	}

	public static final class Door extends DoorBlock {
		public Door(Properties settings) {
			super(SET, settings);
		}
	}

	public static final class Trapdoor extends TrapDoorBlock {
		public Trapdoor(Properties settings) {
			super(SET, settings);
		}
	}

	public static final class Plate extends PressurePlateBlock {
		public Plate(Properties settings) {
			super(SET, settings);
		}
	}

	public static final class Button extends ButtonBlock {
		public Button(Properties settings) {
			// The button stays pressed for 30 ticks, or 1.5 seconds at 20 ticks per second.
			super(SET, 30, settings);
		}
	}

	public static final class Leaves extends UntintedParticleLeavesBlock {
		public Leaves(Properties settings) {
			// A 0.01 chance per display tick of dropping a leaf, with pale oak leaf particles and
			// no ambient sound.
			super(0.01F, ParticleTypes.PALE_OAK_LEAVES, AmbientLeavesBlockSoundPlayer.noAmbientSound(), settings);
		}

		@Override
		protected void spawnFallingLeavesParticle(Level level, BlockPos pos, RandomSource random) {
			// Falling-leaf spawning goes to LeafFall, which gets this block as an argument.
			LeafFall.spawn(level, pos, random, this);
		}
	}
}
