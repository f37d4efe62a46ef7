// Stand-in for Minecraft's SimpleBlockFeature: places one block state.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;

public class SimpleBlockFeature implements Feature {
    /**
     * Minecraft's configuration reads a block state provider from to_place; here one fixed state
     * is read from state.
     */
    public static final MapCodec<SimpleBlockFeature> CODEC = BlockState.CODEC.fieldOf("state").xmap(SimpleBlockFeature::new, f -> f.state);
    private final BlockState state;

    public SimpleBlockFeature(BlockState state) {
        this.state = state;
    }

    @Override
    public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos pos) {
        if (!state.canSurvive(level, pos)) return false;
        return level.setBlock(pos, state, Block.UPDATE_CLIENTS);
    }

    @Override
    public MapCodec<? extends Feature> codec() {
        return CODEC;
    }
}
