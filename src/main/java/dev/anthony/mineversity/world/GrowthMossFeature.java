/*
 * Tries to root growth moss in water at or just above the origin on a block with a sturdy top
 * face, and gives up with false when neither spot fits. With a water cell above that spot, 30% of
 * rolls place the two-block tall form, lower then upper half. Otherwise it places the single
 * grounded form. Every placed state is forced waterlogged.
 */
package dev.anthony.mineversity.world;

import com.mojang.serialization.MapCodec;

import dev.anthony.mineversity.block.GrowthMossBlocks;
import dev.anthony.mineversity.block.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.material.Fluids;

// Places growth moss in water on a sturdy floor; 30% of the time the tall form when there is water above too.
public final class GrowthMossFeature implements Feature {
	/**
	 * No configuration is read, so every decode returns this one stateless instance.
	 */
	public static final MapCodec<GrowthMossFeature> CODEC = MapCodec.unit(new GrowthMossFeature());

	public MapCodec<? extends Feature> codec() {
		return CODEC;
	}

	@Override
	public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource rand, BlockPos pos) {
		BlockPos surface = findPlacement(level, pos);
		if (surface == null) return false;

		// Roll tall only when there is headroom above too, otherwise fall back to grounded.
		boolean tall = rand.nextFloat() < 0.3f
				&& level.getFluidState(surface.above()).is(Fluids.WATER)
				&& level.getBlockState(surface.above()).is(Blocks.WATER);

		if (tall) {
			BlockState lower = ModBlocks.TALL_GROWTH_MOSS.defaultBlockState()
					.setValue(GrowthMossBlocks.HALF, DoubleBlockHalf.LOWER)
					.setValue(GrowthMossBlocks.WATERLOGGED, true);
			BlockState upper = ModBlocks.TALL_GROWTH_MOSS.defaultBlockState()
					.setValue(GrowthMossBlocks.HALF, DoubleBlockHalf.UPPER)
					.setValue(GrowthMossBlocks.WATERLOGGED, true);
			// UPDATE_CLIENTS alone sends the change to clients without neighbour updates, so
			// writing the halves one at a time does not notify neighbours between the two writes.
			level.setBlock(surface, lower, Block.UPDATE_CLIENTS);
			level.setBlock(surface.above(), upper, Block.UPDATE_CLIENTS);
			return true;
		}

		BlockState grounded = ModBlocks.GROWTH_MOSS.defaultBlockState()
				.setValue(GrowthMossBlocks.WATERLOGGED, true);
		level.setBlock(surface, grounded, Block.UPDATE_CLIENTS);
		return true;
	}

	// Tries the origin first, then the block above it; null when neither fits.
	private static BlockPos findPlacement(WorldGenLevel level, BlockPos origin) {
		if (isWater(level, origin) && hasFloor(level, origin.below())) return origin;
		// Fallback one block up: the origin itself must then be the sturdy floor.
		if (isWater(level, origin.above()) && hasFloor(level, origin)) return origin.above();
		return null;
	}

	private static boolean isWater(WorldGenLevel level, BlockPos p) {
		// Needs a water source block: the fluid check rejects flowing water, and the block check
		// rejects waterlogged blocks of other kinds.
		return level.getFluidState(p).is(Fluids.WATER) && level.getBlockState(p).is(Blocks.WATER);
	}

	private static boolean hasFloor(WorldGenLevel level, BlockPos p) {
		return level.getBlockState(p).isFaceSturdy(level, p, Direction.UP);
	}
}
