/*
 * A wall hanging sign stays in place as long as either block beside it along its attachment axis
 * is not air, without needing a sturdy face.
 */
package dev.anthony.mineversity.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.WallHangingSignBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.WoodType;

/** A wall hanging sign that holds on to any block beside it, not only to full faces. */
public final class AnyWallHangingSignBlock extends WallHangingSignBlock {
    public AnyWallHangingSignBlock(WoodType type, BlockBehaviour.Properties properties) {
        super(type, properties);
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // The supports sit to the sign's left and right, so FACING is rotated clockwise and both
        // that side and its opposite are checked.
        Direction side = state.getValue(FACING).getClockWise();
        return !level.getBlockState(pos.relative(side)).isAir() || !level.getBlockState(pos.relative(side.getOpposite())).isAir();
    }
}
