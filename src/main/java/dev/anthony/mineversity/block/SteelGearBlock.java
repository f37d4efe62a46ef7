package dev.anthony.mineversity.block;

import dev.anthony.mineversity.power.PowerGrid;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** A gear that emits full strength on its output faces while its power grid is live. */
public final class SteelGearBlock extends CopperGearBlock {
    public SteelGearBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * Faces that are not outputs give 0. Output faces give 15 while the gear's grid is live, else
     * the stored POWER. The direction points from the receiver to this gear, so the face it asks
     * about is the opposite one.
     */
    @Override
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        if (!outputs(state, direction.getOpposite())) {
            return 0;
        }
        return PowerGrid.gearLive(level, pos) ? 15 : state.getValue(POWER);
    }

    /**
     * The strong signal equals the weak one, so the block behind an output face is powered as
     * well.
     */
    @Override
    protected int getDirectSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return getSignal(state, level, pos, direction);
    }

    /**
     * POWER becomes the strongest signal arriving on any non-output face, 0 when there is none.
     */
    @Override
    protected void updatePower(BlockState state, Level level, BlockPos pos) {
        var strength = 0;
        for (var facing : Direction.values()) {
            if (!outputs(state, facing)) {
                // The neighbour is asked for the signal it sends back toward this gear, hence the
                // opposite face.
                strength = Math.max(strength, incoming(level, pos.relative(facing), facing.getOpposite()));
            }
        }
        // The block is only rewritten when the value changes, so repeated updates do not keep
        // notifying neighbours.
        if (strength != state.getValue(POWER)) {
            level.setBlock(pos, state.setValue(POWER, strength), Block.UPDATE_ALL);
        }
    }

    /** Whether the given face is marked as an output face in the block state. */
    static boolean outputs(BlockState state, Direction direction) {
        // A face with no vine property gives null and is never an output.
        var property = VineBlock.getPropertyForFace(direction);
        return property != null && Boolean.TRUE.equals(state.getValue(property));
    }
}
