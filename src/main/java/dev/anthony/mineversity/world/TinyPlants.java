package dev.anthony.mineversity.world;

import dev.anthony.mineversity.block.DyeFlower;
import dev.anthony.mineversity.block.PetalBlocks;
import dev.anthony.mineversity.block.StemBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.chunk.ChunkAccess;

/**
 * The biome's plant cover, drawn from {@link TinySprites}. Flowers grow into their sprite, and stem
 * pixels in a sprite's bottom row send roots down into the soil.
 */
public final class TinyPlants {

	/** The dye colors, indexed by color id. */
	public static final String[] DYES = {"white", "orange", "magenta", "light_blue", "yellow", "lime",
		"pink", "gray", "light_gray", "cyan", "purple", "blue", "brown", "green", "red", "black"};
	/** The indices of {@link #DYES} listed as custom flowers. */
	public static final int[] CUSTOM_FLOWERS = {5, 7, 8, 9, 10, 12, 13, 15};

	private TinyPlants() {
	}

	/** Whether this block counts as a flower. */
	public static boolean isFlower(final BlockState state) {
		// Mod flowers are counted as well as the vanilla flower tag, so both can grow and be
		// replaced.
		return state.is(BlockTags.FLOWERS) || state.getBlock() instanceof DyeFlower;
	}

	/** The dye color a flower block carries, or 0 if it has none. */
	public static int colorOf(final BlockState state) {
		if (state.getBlock() instanceof final DyeFlower flower) {
			return flower.color;
		}
		if (state.is(Blocks.POPPY) || state.is(Blocks.RED_TULIP) || state.is(Blocks.ROSE_BUSH)) {
			return 14;
		}
		if (state.is(Blocks.WITHER_ROSE)) {
			return 15;
		}
		if (state.is(Blocks.DANDELION)) {
			return 4;
		}
		if (state.is(Blocks.AZURE_BLUET) || state.is(Blocks.WHITE_TULIP) || state.is(Blocks.OXEYE_DAISY)) {
			return 8;
		}
		if (state.is(Blocks.PINK_TULIP) || state.is(Blocks.PEONY)) {
			return 6;
		}
		if (state.is(Blocks.BLUE_ORCHID)) {
			return 3;
		}
		if (state.is(Blocks.CORNFLOWER)) {
			return 11;
		}
		if (state.is(Blocks.ORANGE_TULIP) || state.is(Blocks.TORCHFLOWER)) {
			return 1;
		}
		if (state.is(Blocks.ALLIUM) || state.is(Blocks.LILAC)) {
			return 2;
		}
		if (state.is(Blocks.PITCHER_PLANT)) {
			return 9;
		}
		if (state.is(Blocks.SUNFLOWER)) {
			return 4;
		}
		return 0;
	}

	/** The position of the lower half of a tall flower, or the position itself otherwise. */
	public static BlockPos lower(final Level level, final BlockPos pos, final BlockState state) {
		// Tall flowers are handled from their lower half, so a click or scan on either half grows
		// the same plant.
		if (state.hasProperty(DoublePlantBlock.HALF) && state.getValue(DoublePlantBlock.HALF) == DoubleBlockHalf.UPPER) {
			return pos.below();
		}
		return pos;
	}

	/** What a given {@link Writer} receives for each block of a planted sprite. */
	@FunctionalInterface
	private interface Writer {
		/**
		 * trunk is true only for root blocks below the base.
		 */
		void put(int x, int y, int z, BlockState state, boolean trunk);
	}

	private static final int ROOTS = 4;

	// Planting

	/** Grows a random color's sprite out of a sapling in the tiny world; false if it does not fit. */
	public static boolean growSapling(final LevelAccessor world, final BlockPos pos, final RandomSource random) {
		// Growth only runs on the server and only in the tiny world; anywhere else the sapling is
		// left to other growth.
		if (!(world instanceof final ServerLevel level)) {
			return false;
		}
		if (level.dimension() != TinyWorld.LEVEL) {
			return false;
		}
		final int color = random.nextInt(DYES.length);
		final String[] sprite = TinySprites.forColor(color);
		if (!canGrow(level, pos, sprite)) {
			return false;
		}
		grow(level, pos, color, sprite);
		return true;
	}

	/** Grows the bone-mealed flower into its sprite. */
	public static InteractionResult boneMeal(final Player player, final Level world, final InteractionHand hand,
											 final BlockPos pos, final BlockState state) {
		final BlockPos base = lower(world, pos, state);
		final BlockState current = world.getBlockState(base);
		final int color = colorOf(current);
		final String[] sprite = rowsFor(current, color);
		// The item is only consumed after the fit check passes, so a failed attempt costs nothing.
		if (!canGrow(world, base, sprite)) {
			return InteractionResult.FAIL;
		}
		// Blocks only change on the server; the client just reports success.
		if (world instanceof final ServerLevel level) {
			grow(level, base, color, sprite);
			final ItemStack stack = player.getItemInHand(hand);
			stack.consume(1, player);
			level.sendParticles(ParticleTypes.HAPPY_VILLAGER, base.getX() + 0.5, base.getY() + 1.0, base.getZ() + 0.5, 10,
				0.4, 0.5, 0.4, 0.0);
		}
		return InteractionResult.SUCCESS;
	}

	/** Every 40 ticks per player, tries to grow one flower near the player. */
	public static void growNearby(final ServerLevel level, final ServerPlayer player) {
		// Adding the player id spreads players over different ticks, and each player still gets
		// one pass every 40 ticks.
		if ((level.getOverworldClockTime() + player.getId()) % 40L != 0L) {
			return;
		}
		final RandomSource random = level.getRandom();
		final int top = Math.min(level.getMaxY() - 1, player.getBlockY() + 6);
		final int bottom = Math.max(level.getMinY(), player.getBlockY() - 6);
		for (int attempt = 0; attempt < 12; attempt++) {
			final int x = player.getBlockX() + random.nextInt(17) - 8;
			final int z = player.getBlockZ() + random.nextInt(17) - 8;
			// Only the highest flower in the column is tried.
			for (int y = top; y >= bottom; y--) {
				final BlockPos pos = new BlockPos(x, y, z);
				final BlockState state = level.getBlockState(pos);
				if (!isFlower(state)) {
					continue;
				}
				final BlockPos base = lower(level, pos, state);
				final BlockState current = level.getBlockState(base);
				final int color = colorOf(current);
				final String[] sprite = rowsFor(current, color);
				if (canGrow(level, base, sprite)) {
					grow(level, base, color, sprite);
					return;
				}
				// A flower that does not fit ends this column; lower flowers in it are not tried.
				break;
			}
		}
	}

	/** The sprite a flower grows into. */
	private static String[] rowsFor(final BlockState state, final int color) {
		if (state.is(Blocks.TORCHFLOWER)) {
			return TinySprites.TORCHFLOWER;
		} else if (state.is(Blocks.ROSE_BUSH)) {
			return TinySprites.ROSE;
		} else if (state.is(Blocks.PEONY)) {
			return TinySprites.PEONY;
		} else if (state.is(Blocks.LILAC)) {
			return TinySprites.LILAC;
		} else if (state.is(Blocks.PITCHER_PLANT)) {
			return TinySprites.PITCHER;
		}
		// Mod flowers use their color's sprite; other flowers use the flower sprite for their color.
		return state.getBlock() instanceof DyeFlower ? TinySprites.forColor(color) : TinySprites.FLOWERS[color];
	}

	/** Picks tall or short grass for a chunk from the seed. */
	private static boolean tallGrass(final long seed, final int chunkX, final int chunkZ) {
		long value = seed ^ (chunkX * 374761L) ^ (chunkZ * 668265263L);
		value = value * 25214903917L + 11;
		// A high bit of the mixed value is used, as the lowest one would alternate between chunks.
		// The same seed and chunk always give the same grass height.
		return ((value >>> 40) & 1) == 0;
	}

	// Growth

	/** Whether the sprite fits: every block it covers must be air, a flower, soil or a sapling. */
	private static boolean canGrow(final Level level, final BlockPos base, final String[] sprite) {
		if (level.dimension() != TinyWorld.LEVEL || StemBlocks.FAMILY == null) {
			return false;
		}
		final int x = base.getX();
		final int y = base.getY();
		final int z = base.getZ();
		final int top = sprite.length - 1;
		// Never into the void below, or the ceiling above.
		if (y < 1 || top < 0 || y + top >= 220) {
			return false;
		}
		for (int row = 0; row < sprite.length; row++) {
			final String cells = sprite[row];
			final int lift = top - row;
			final int width = Math.min(16, cells.length());
			for (int column = 0; column < width; column++) {
				if (cells.charAt(column) == '.') {
					continue;
				}
				final int dx = column - 8;
				// Cells are checked on both planes exactly as paint writes them, so a fitting
				// sprite never overwrites anything but air, flowers, soil or the sapling. Roots
				// are not checked because they only ever replace soil.
				if (!open(level, x + dx, y + lift, z)) {
					return false;
				}
				// The cross is two columns wide off center; both belong to the plant.
				if (dx != 0 && !open(level, x, y + lift, z + dx)) {
					return false;
				}
			}
		}
		return true;
	}

	private static boolean open(final Level level, final int x, final int y, final int z) {
		final BlockState state = level.getBlockState(new BlockPos(x, y, z));
		// The sapling counts as open because growSapling grows the sprite from its own position.
		return state.isAir() || isFlower(state) || soil(state) || state.is(StemBlocks.FAMILY.sapling);
	}

	/** Paints the sprite with roots into the soil, then clears the original plant. */
	private static void grow(final ServerLevel level, final BlockPos base, final int color, final String[] sprite) {
		final int x = base.getX();
		final int y = base.getY();
		final int z = base.getZ();
		paint(sprite, color, x, y, z, (px, py, pz, state, trunk) -> {
			if (trunk) {
				replaceSoil(level, px, py, pz, state);
			} else {
				level.setBlock(new BlockPos(px, py, pz), state, Block.UPDATE_ALL);
			}
		});
		// Remove the original plant if the sprite left it in place.
		final BlockState lowerState = level.getBlockState(base);
		if (isFlower(lowerState) || lowerState.is(StemBlocks.FAMILY.sapling)) {
			level.setBlock(base, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
		}
		final BlockPos upper = base.above();
		final BlockState top = level.getBlockState(upper);
		// A tall flower's upper half survives the base being cleared and is removed separately.
		if (isFlower(top) && top.hasProperty(DoublePlantBlock.HALF)
			&& top.getValue(DoublePlantBlock.HALF) == DoubleBlockHalf.UPPER) {
			level.setBlock(upper, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
		}
	}

	// Chunk gen

	/** Paints a grass or flower sprite at the center of a new chunk. */
	public static void decorate(final ChunkAccess chunk, final long seed) {
		if (StemBlocks.FAMILY == null) {
			return;
		}
		final int baseX = chunk.getPos().x();
		final int baseZ = chunk.getPos().z();
		// One chunk in nine gets a plant.
		if (Math.floorMod(baseX, 3) != 0 || Math.floorMod(baseZ, 3) != 0) {
			return;
		}
		final int x = chunk.getPos().getMinBlockX() + 8;
		final int z = chunk.getPos().getMinBlockZ() + 8;
		final int y = TinyWorld.surface(x, z);
		final BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
		if (TinyWorld.bushGardens(seed, x, z)) {
			final String[] sprite = tallGrass(seed, baseX, baseZ) ? TinySprites.TALL_GRASS : TinySprites.GRASS;
			paint(sprite, -1, x, y, z, (px, py, pz, state, trunk) -> placeChunk(chunk, cursor, px, py, pz, state, trunk));
			return;
		}
		// floorMod keeps the index in 0..15 for negative chunk coordinates. With baseX 3, baseZ -3
		// and seed & 15 = 5, the sum is 93 - 51 + 5 = 47, which gives color 15.
		final int color = Math.floorMod(baseX * 31 + baseZ * 17 + (int) (seed & 15), DYES.length);
		paint(TinySprites.forColor(color), color, x, y, z,
			(px, py, pz, state, trunk) -> placeChunk(chunk, cursor, px, py, pz, state, trunk));
	}

	/** Root blocks are only placed into soil. */
	private static void placeChunk(final ChunkAccess chunk, final BlockPos.MutableBlockPos cursor,
								   final int x, final int y, final int z, final BlockState state, final boolean trunk) {
		// Roots are only placed into soil, matching replaceSoil for live growth.
		if (trunk && !soil(chunk.getBlockState(new BlockPos(x, y, z)))) {
			return;
		}
		set(chunk, cursor, x, y, z, state);
	}

	// Sprite painting

	/**
	 * Draws a sprite upward from its bottom row as a cross of two planes. 'S' pixels become logs,
	 * other pixels become petals of the given color, or are skipped when the color is negative.
	 * Stem pixels in the bottom row get ROOTS log blocks below the base, marked with {@code trunk}.
	 */
	private static void paint(final String[] sprite, final int color, final int x, final int y, final int z,
							  final Writer writer) {
		// A negative color, as used for grass, gives no petal state, so only stems are drawn.
		final BlockState bloom = color >= 0 ? PetalBlocks.get(color).defaultBlockState() : null;
		final int top = sprite.length - 1;
		for (int row = 0; row <= top; row++) {
			final String cells = sprite[row];
			// Row 0 is the top of the sprite. In a 5-row sprite, row 4 sits at the base height y
			// and row 0 at y + 4.
			final int lift = top - row;
			final int width = Math.min(16, cells.length());
			for (int column = 0; column < width; column++) {
				final char pixel = cells.charAt(column);
				if (pixel == '.') {
					continue;
				}
				final boolean body = pixel == 'S';
				if (!body && bloom == null) {
					// Without a petal color only stem pixels are drawn.
					continue;
				}
				// Column 8 is the sprite's center, so dx runs from -8 to 7; column 3 gives dx =
				// -5, placing the pixel 5 blocks toward negative x and again 5 blocks toward
				// negative z.
				final int dx = column - 8;
				final BlockState stem = body ? log(dx == 0 ? Direction.Axis.Y : Direction.Axis.X) : bloom;
				writer.put(x + dx, y + lift, z, stem, false);
				if (dx != 0) {
					writer.put(x, y + lift, z + dx, body ? log(Direction.Axis.Z) : bloom, false);
				}
				// Only 'S' pixels in the bottom row get roots, ROOTS blocks deep. Root writes are
				// flagged so the receiver can limit them to soil.
				if (body && row == top) {
					final BlockState root = log(Direction.Axis.Y);
					for (int depth = 1; depth <= ROOTS; depth++) {
						writer.put(x + dx, y - depth, z, root, true);
						if (dx != 0) {
							writer.put(x, y - depth, z + dx, root, true);
						}
					}
				}
			}
		}
	}

	/** Replaces the block only if it is soil. */
	private static void replaceSoil(final ServerLevel level, final int x, final int y, final int z, final BlockState log) {
		if (soil(level.getBlockState(new BlockPos(x, y, z)))) {
			level.setBlock(new BlockPos(x, y, z), log, Block.UPDATE_ALL);
		}
	}

	private static boolean soil(final BlockState state) {
		return state.is(Blocks.DIRT) || state.is(Blocks.GRASS_BLOCK) || state.is(Blocks.COARSE_DIRT)
			|| state.is(Blocks.ROOTED_DIRT) || state.is(Blocks.MUD) || state.is(Blocks.PODZOL);
	}

	private static BlockState log(final Direction.Axis axis) {
		return StemBlocks.FAMILY.log.defaultBlockState().setValue(RotatedPillarBlock.AXIS, axis);
	}

	private static void set(final ChunkAccess chunk, final BlockPos.MutableBlockPos cursor,
							final int x, final int y, final int z, final BlockState state) {
		// The arithmetic shift floors, so negative coordinates map to the right chunk (x = -1
		// gives chunk -1). Blocks outside this chunk are dropped, which clips sprites wider than
		// the chunk center allows.
		if ((x >> 4) != chunk.getPos().x() || (z >> 4) != chunk.getPos().z()) {
			return;
		}
		if (y < chunk.getMinY() || y >= chunk.getMinY() + chunk.getHeight()) {
			return;
		}
		// Flag 0 writes straight into the chunk being generated, with no neighbor updates.
		chunk.setBlockState(cursor.set(x, y, z), state, 0);
	}
}
