package dev.anthony.mineversity.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** A two-block tiki torch of bamboo; only its upper half burns (see its light level in ModBlocks). */
public final class BambooTorchBlock extends DoublePlantBlock {
    public BambooTorchBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /** Stands on any solid top, not only on soil. */
    @Override
    protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
        return state.isFaceSturdy(level, pos, Direction.UP);
    }
}
