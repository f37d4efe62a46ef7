package dev.anthony.mineversity.block;

import dev.anthony.mineversity.world.PalmTrees;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.grower.TreeGrower;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** A palm sapling: takes to sand as well as soil and grows through {@link PalmTrees}. */
public final class PalmSaplingBlock extends SaplingBlock {
    public PalmSaplingBlock(BlockBehaviour.Properties properties) {
        // The oak grower only satisfies the parent; advanceTree grows the palm itself.
        super(TreeGrower.OAK, properties);
    }

    @Override
    protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
        return state.is(BlockTags.SAND) || state.is(BlockTags.DIRT) || state.is(ModBlocks.TROPICAL_GRASS);
    }

    @Override
    public void advanceTree(ServerLevel level, BlockPos pos, BlockState state, RandomSource random) {
        if (state.getValue(STAGE) == 0) {
            level.setBlock(pos, state.cycle(STAGE), Block.UPDATE_CLIENTS);
        } else {
            PalmTrees.grow(level, pos, random);
        }
    }
}
