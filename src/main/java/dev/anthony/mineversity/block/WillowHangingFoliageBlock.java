/*
 * Decides where willow fronds may stay by replacing the survival check of the hanging moss block
 * it extends: a frond holds on only beneath another frond, beneath any block in the leaves tag, or
 * beneath a block whose underside is sturdy.
 */
package dev.anthony.mineversity.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.HangingMossBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** Willow fronds: hanging foliage that hangs from willow leaves or from more foliage, ending in a tip. */
public final class WillowHangingFoliageBlock extends HangingMossBlock {
    public WillowHangingFoliageBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockState above = level.getBlockState(pos.above());
        // The sturdy-face test is what lets a frond hang from supports that are neither fronds nor
        // leaves.
        return above.is(this) || above.is(BlockTags.LEAVES) || above.isFaceSturdy(level, pos.above(), Direction.DOWN);
    }
}
