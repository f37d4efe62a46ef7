/*
 * A world-generation feature with no settings (a unit codec). It places a willow tree only where
 * the spot is replaceable, stands on ground and holds no fluid, then leaves the shape to
 * WillowTrees.grow.
 */
package dev.anthony.mineversity.world;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.Feature;

/**
 * Places a willow tree on suitable dry ground.
 */
public final class WillowTreeFeature implements Feature {
    public static final MapCodec<WillowTreeFeature> CODEC = MapCodec.unit(new WillowTreeFeature());

    public MapCodec<? extends Feature> codec() {
        return CODEC;
    }

    @Override
    public boolean place(final WorldGenLevel level, final ChunkGenerator generator, final RandomSource random, BlockPos origin) {
        // An origin that is itself ground moves up one block, so a surface position can be passed
        // directly.
        if (PineTreeFeature.ground(level.getBlockState(origin))) origin = origin.above();
        final BlockState at = level.getBlockState(origin);
        if (!at.isAir() && !at.canBeReplaced()) return false;
        // Checked after any shift: the block under the trunk position must count as ground.
        if (!PineTreeFeature.ground(level.getBlockState(origin.below()))) return false;
        // Any fluid at the trunk position, including waterlogging, refuses the tree.
        if (!level.getFluidState(origin).isEmpty()) return false; // not in water
        return WillowTrees.grow(level, origin, random);
    }
}
