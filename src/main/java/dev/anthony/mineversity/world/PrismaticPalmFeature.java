/*
 * Checks a world-generation start spot and hands growth to PrismaticPalms.grow, rejecting spots
 * below y 50, without prismatic sand directly beneath, or holding any fluid.
 */
package dev.anthony.mineversity.world;

import com.mojang.serialization.MapCodec;

import dev.anthony.mineversity.block.DeeperCavesBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.Feature;

/** Places a prismatic palm on prismatic sand at or above y 50, outside water. */
public final class PrismaticPalmFeature implements Feature {
    public static final MapCodec<PrismaticPalmFeature> CODEC = MapCodec.unit(new PrismaticPalmFeature());

    public MapCodec<? extends Feature> codec() { return CODEC; }

    @Override
    public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos start) {
        // A start on the sand block itself is moved up one, so a start on the sand and one on the
        // air above it both lead to the same planting spot.
        BlockPos pos = level.getBlockState(start).is(DeeperCavesBlocks.PRISMATIC_SAND) ? start.above() : start;
        if (pos.getY() < 50 || !level.getBlockState(pos.below()).is(DeeperCavesBlocks.PRISMATIC_SAND)) return false;
        if (!level.getFluidState(pos).isEmpty()) return false;
        return PrismaticPalms.grow(level, pos, random);
    }
}
