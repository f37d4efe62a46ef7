package dev.anthony.mineversity.world;

import dev.anthony.mineversity.block.BlueberryBushBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.AzaleaBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.FireflyBushBlock;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunkSection;

// Finds bushes in a chunk that have nothing to stand on and moves them down onto the nearest ground
// below, or removes them when no ground is found within reach.
public final class FloatingBushes {
	// How far below a bush to look for ground before it is removed instead.
	private static final int REACH = 12;

	private FloatingBushes() {
	}

	// Scans every section that may hold a bush and reseats or clears each unsupported one.
	public static void anchor(final ChunkAccess chunk) {
		final LevelChunkSection[] sections = chunk.getSections();
		final int minX = chunk.getPos().getMinBlockX();
		final int minZ = chunk.getPos().getMinBlockZ();
		final int minY = chunk.getMinY();
		final int maxY = minY + chunk.getHeight();
		final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
		for (int section = 0; section < sections.length; section++) {
			// Checks the section's palette, so sections that cannot hold any bush are skipped
			// without reading their blocks.
			if (!sections[section].maybeHas(FloatingBushes::isBush)) continue;
			// Each section is 16 blocks tall. For example, with minY -64, section 2 starts at
			// baseY -32.
			final int baseY = minY + (section << 4);
			// Clamped so the loop never reads above the chunk's top.
			final int topY = Math.min(maxY, baseY + 16);
			for (int x = minX; x < minX + 16; x++) for (int z = minZ; z < minZ + 16; z++) for (int y = baseY; y < topY; y++) {
				BlockState state = chunk.getBlockState(pos.set(x, y, z));
				// The helpers below move the shared cursor, so every read and write first resets
				// it with pos.set.
				if (!isBush(state) || supported(chunk, pos, x, y, z, state)) continue;
				// A loose upper half of a tall plant is simply removed; the lower half decides where the pair goes.
				if (upperHalf(state)) {
					chunk.setBlockState(pos.set(x, y, z), Blocks.AIR.defaultBlockState(), 512);
					continue;
				}
				int anchor = seatBelow(chunk, pos, x, y, z, minY);
				boolean tall = tall(state);
				// The bush is dropped rather than moved when no ground was found, the landing
				// block is occupied, or a tall plant has no open, in-height block for its upper
				// half.
				if (anchor < minY || !open(chunk, pos, x, anchor, z) || (tall && !(anchor + 1 < maxY && (anchor + 1 == y || open(chunk, pos, x, anchor + 1, z))))) {
					clear(chunk, pos, state, x, y, z, maxY);
					continue;
				}
				// Clearing before writing removes the old upper half before the new pair is
				// placed.
				clear(chunk, pos, state, x, y, z, maxY);
				chunk.setBlockState(pos.set(x, anchor, z), state, 512);
				if (tall) chunk.setBlockState(pos.set(x, anchor + 1, z), state.setValue(DoublePlantBlock.HALF, DoubleBlockHalf.UPPER), 512);
			}
		}
	}

	// Bush-like blocks, matched by class plus the vanilla tall flowers and the dead bush.
	private static boolean isBush(final BlockState state) {
		Block block = state.getBlock();
		if (block instanceof BushBlock || block instanceof SweetBerryBushBlock || block instanceof AzaleaBlock || block instanceof FireflyBushBlock || block instanceof BlueberryBushBlock) return true;
		return state.is(Blocks.DEAD_BUSH) || state.is(Blocks.ROSE_BUSH) || state.is(Blocks.PEONY) || state.is(Blocks.LILAC);
	}

	private static boolean tall(final BlockState state) {
		return state.is(Blocks.ROSE_BUSH) || state.is(Blocks.PEONY) || state.is(Blocks.LILAC);
	}

	private static boolean upperHalf(final BlockState state) {
		return tall(state) && state.getValue(DoublePlantBlock.HALF) == DoubleBlockHalf.UPPER;
	}

	// A bush is supported by ground directly beneath it; an upper half is supported by its own lower half.
	// Leaves the cursor on the block below.
	private static boolean supported(final ChunkAccess chunk, final BlockPos.MutableBlockPos pos, final int x, final int y, final int z, final BlockState state) {
		// A bush at the bottom of the world has nothing beneath it and counts as unsupported.
		if (y - 1 < chunk.getMinY()) return false;
		BlockState below = chunk.getBlockState(pos.set(x, y - 1, z));
		if (upperHalf(state)) return below.is(state.getBlock());
		return anchors(chunk, pos, x, y - 1, z);
	}

	// The Y just above the first ground found within REACH below the bush, or minY - 1 when there is none.
	private static int seatBelow(final ChunkAccess chunk, final BlockPos.MutableBlockPos pos, final int x, final int y, final int z, final int minY) {
		// For example, with y 70 and REACH 12, ground is tried from 69 down to 58, and never below
		// minY.
		int stop = Math.max(minY, y - REACH);
		for (int ground = y - 1; ground >= stop; ground--) {
			if (anchors(chunk, pos, x, ground, z)) return ground + 1;
		}
		// Any value below minY works as "none", because the caller tests anchor < minY.
		return minY - 1;
	}

	// Ground a bush can stand on: a sturdy top face or one of the soil-like blocks, never air or another bush.
	private static boolean anchors(final ChunkAccess chunk, final BlockPos.MutableBlockPos pos, final int x, final int y, final int z) {
		BlockState below = chunk.getBlockState(pos.set(x, y, z));
		// Another bush never counts as ground, so a stack of loose bushes is not held up by its
		// own members.
		if (below.isAir() || isBush(below)) return false;
		return below.isFaceSturdy(chunk, pos, Direction.UP)
				|| below.is(BlockTags.DIRT) || below.is(Blocks.FARMLAND) || below.is(Blocks.DIRT_PATH) || below.is(Blocks.MOSS_BLOCK) || below.is(Blocks.MUD) || below.is(Blocks.CLAY) || below.is(BlockTags.SAND) || below.is(BlockTags.TERRACOTTA);
	}

	// Whether a bush may be placed here: air, or a dry, non-solid, replaceable block that is not a bush.
	private static boolean open(final ChunkAccess chunk, final BlockPos.MutableBlockPos pos, final int x, final int y, final int z) {
		BlockState state = chunk.getBlockState(pos.set(x, y, z));
		if (state.isAir()) return true;
		return state.canBeReplaced() && state.getFluidState().isEmpty() && !state.isSolidRender() && !isBush(state);
	}

	// Removes the bush, and for a tall plant also its matching upper half above it.
	private static void clear(final ChunkAccess chunk, final BlockPos.MutableBlockPos pos, final BlockState state, final int x, final int y, final int z, final int maxY) {
		chunk.setBlockState(pos.set(x, y, z), Blocks.AIR.defaultBlockState(), 512);
		// At the top of the chunk there is no block above to hold an upper half.
		if (!tall(state) || !(y + 1 < maxY)) return;
		BlockState above = chunk.getBlockState(pos.set(x, y + 1, z));
		// The cursor is still at y + 1 from the read above.
		if (above.is(state.getBlock()) && upperHalf(above)) chunk.setBlockState(pos, Blocks.AIR.defaultBlockState(), 512);
	}
}
