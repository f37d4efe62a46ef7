/*
 * Chooses the trunk's first block during world generation and checks it before handing the growth
 * to PineTrees.grow, whose result it returns.
 */
package dev.anthony.mineversity.world;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.Feature;

/** Places a pine on dry soil. */
public final class PineTreeFeature implements Feature {
    public static final MapCodec<PineTreeFeature> CODEC = MapCodec.unit(new PineTreeFeature());

    public MapCodec<? extends Feature> codec() { return CODEC; }

    /** Ground a tree may stand on: any dirt-like block (grass, dirt, podzol, moss and the like). */
    public static boolean ground(BlockState state) {
        return state.is(BlockTags.DIRT);
    }

    @Override
    public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        // When the origin is itself dirt-tagged soil, the trunk starts one block up; otherwise the
        // origin is the trunk's first block.
        BlockPos pos = ground(level.getBlockState(origin)) ? origin.above() : origin;
        BlockState at = level.getBlockState(pos);
        if (!at.isAir() && !at.canBeReplaced()) return false;
        // Dirt must lie directly below and the spot must hold no fluid, so underwater or
        // waterlogged spots are refused.
        if (!ground(level.getBlockState(pos.below())) || !level.getFluidState(pos).isEmpty()) return false;
        return PineTrees.grow(level, pos, random);
    }
}
