/*
 * Places a palm after moving the origin to the block above the ground when the origin is ground
 * itself. It requires ground directly below and no fluid at that spot, and then returns whatever
 * PalmTrees.grow reports.
 */
package dev.anthony.mineversity.world;

import com.mojang.serialization.MapCodec;

import dev.anthony.mineversity.block.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.Feature;

/** Places a small palm on dry sand or grass, as on the beaches. */
public final class PalmTreeFeature implements Feature {
    public static final MapCodec<PalmTreeFeature> CODEC = MapCodec.unit(new PalmTreeFeature());

    public MapCodec<? extends Feature> codec() { return CODEC; }

    @Override
    public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos start) {
        // The origin may be the ground itself or the block above it.
        BlockPos pos = ground(level.getBlockState(start)) ? start.above() : start;
        // Rejects the spot if the block below is not ground or the spot holds any fluid, such as
        // water on a shore.
        if (!ground(level.getBlockState(pos.below())) || !level.getFluidState(pos).isEmpty()) return false;
        return PalmTrees.grow(level, pos, random);
    }

    private static boolean ground(BlockState state) {
        // Counts as ground anything in the sand tag, vanilla grass blocks, and the mod's tropical
        // grass.
        return state.is(BlockTags.SAND) || state.is(Blocks.GRASS_BLOCK) || state.is(ModBlocks.TROPICAL_GRASS);
    }
}
