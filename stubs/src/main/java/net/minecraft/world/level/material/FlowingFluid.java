// Stand-in for Minecraft's FlowingFluid: a fluid that flows: sources and flowing states with a level; it falls, but does not flow sideways.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public abstract class FlowingFluid extends Fluid {
    public static final BooleanProperty FALLING = BlockStateProperties.FALLING;
    public static final IntegerProperty LEVEL = BlockStateProperties.LEVEL_FLOWING;

    @Override
    protected void createFluidStateDefinition(StateDefinition.Builder<Fluid, FluidState> builder) {
        builder.add(FALLING);
    }

    public abstract Fluid getFlowing();

    public abstract Fluid getSource();

    public FluidState getFlowing(int amount, boolean falling) {
        return getFlowing().defaultFluidState().setValue(LEVEL, amount).setValue(FALLING, falling);
    }

    public FluidState getSource(boolean falling) {
        return getSource().defaultFluidState().setValue(FALLING, falling);
    }

    protected abstract boolean canConvertToSource(ServerLevel level);

    protected abstract void beforeDestroyingBlock(LevelAccessor level, BlockPos pos, BlockState state);

    protected abstract int getSlopeFindDistance(LevelReader level);

    protected abstract int getDropOff(LevelReader level);

    /** A fluid tick: the fluid falls into what below can take it (flowing sideways is not simulated). */
    public void tick(ServerLevel level, BlockPos pos, BlockState blockState, FluidState fluidState) {
        BlockPos below = pos.below();
        BlockState belowState = level.getBlockState(below);
        // The fluid at pos is never updated, so flowing fluid neither dries up nor becomes a
        // source as it does in Minecraft.
        if (canSpreadTo(level, below, belowState, Direction.DOWN)) spreadTo(level, below, belowState, Direction.DOWN, getFlowing(8, true));
    }

    /** Air takes the fluid; another fluid takes it when it says it can be replaced from that side. */
    private boolean canSpreadTo(ServerLevel level, BlockPos pos, BlockState state, Direction direction) {
        FluidState there = state.getFluidState();
        // Of blocks with no fluid only air takes the fluid, while Minecraft's fluids also break
        // replaceable blocks such as grass and fill waterloggable ones.
        if (there.isEmpty()) return state.isAir();
        return !isSame(there.getType()) && there.getType().canBeReplacedWith(there, level, pos, this, direction);
    }

    protected void spreadTo(LevelAccessor level, BlockPos pos, BlockState state, Direction direction, FluidState fluidState) {
        if (!(state.getBlock() instanceof LiquidBlock)) beforeDestroyingBlock(level, pos, state);
        level.setBlock(pos, fluidState.createLegacyBlock(), Block.UPDATE_ALL);
    }

    protected static int getLegacyLevel(FluidState state) {
        return state.isSource() ? 0 : 8 - Math.min(state.getAmount(), 8) + (state.getValue(FALLING) ? 8 : 0);
    }

    @Override
    public float getOwnHeight(FluidState state) {
        return state.getAmount() / 9.0F;
    }

    @Override
    public float getHeight(FluidState state, BlockGetter level, BlockPos pos) {
        // The block above is ignored, while Minecraft gives 1.0 when the same fluid is above.
        return state.getOwnHeight();
    }
}
