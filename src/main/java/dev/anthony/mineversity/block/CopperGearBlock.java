/*
 * A redstone-carrying block holds a power level plus one boolean per face that marks the outputs.
 * When it is placed, or when a neighbour changes, the server recomputes POWER from the signals
 * arriving on the non-output faces. getSignal then emits that level only through output faces.
 * SteelGearBlock.outputs decides which faces are outputs, both for reading and for emitting.
 */
package dev.anthony.mineversity.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.redstone.Orientation;

/**
 * A gear that carries power-grid current and passes redstone through: the strongest signal on
 * its input faces comes out, one weaker, on the faces marked as outputs in its state.
 */
public class CopperGearBlock extends Block {
    public static final IntegerProperty POWER = BlockStateProperties.POWER;

    public CopperGearBlock(BlockBehaviour.Properties properties) {
        super(properties);
        BlockState state = stateDefinition.any().setValue(POWER, 0);
        for (Direction face : Direction.values()) {
            // The null check skips faces without a VineBlock property (vines have none for DOWN).
            // Every remaining face starts as a non-output.
            if (VineBlock.getPropertyForFace(face) != null) state = state.setValue(VineBlock.getPropertyForFace(face), false);
        }
        registerDefaultState(state);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(POWER);
        for (Direction face : Direction.values()) {
            if (VineBlock.getPropertyForFace(face) != null) builder.add(VineBlock.getPropertyForFace(face));
        }
    }

    /** The output is the face the placer looks toward. */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Only the horizontal face the placer looks toward is set, so a freshly placed gear has
        // exactly one output.
        return defaultBlockState().setValue(VineBlock.getPropertyForFace(context.getHorizontalDirection()), true);
    }

    @Override
    protected boolean isSignalSource(BlockState state) {
        // Returning true makes neighbours query getSignal on this block.
        return true;
    }

    @Override
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        // The query direction is flipped before SteelGearBlock.outputs is asked about that face.
        // Non-output faces report 0.
        return SteelGearBlock.outputs(state, direction.getOpposite()) ? state.getValue(POWER) : 0;
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        // Power is computed only on the server, and the resulting state change reaches clients
        // through setBlock.
        if (!level.isClientSide()) updatePower(state, level, pos);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighbor,
                                   Orientation orientation, boolean movedByPiston) {
        if (!level.isClientSide()) updatePower(state, level, pos);
    }

    /** POWER becomes the strongest input less one, so chained gears fade like redstone dust. */
    protected void updatePower(BlockState state, Level level, BlockPos pos) {
        // Starting at 0 means a gear with no input goes dark, since a 0 input minus one is -1.
        // Example: inputs of 15 and 9 give POWER max(0, 14, 8) = 14.
        int strength = 0;
        for (Direction facing : Direction.values()) {
            // Output faces are never read, so a signal arriving on an output face has no effect on
            // POWER.
            if (!SteelGearBlock.outputs(state, facing)) {
                strength = Math.max(strength, incoming(level, pos.relative(facing), facing.getOpposite()) - 1);
            }
        }
        // The state is written only when the value changes. UPDATE_ALL then notifies neighbours,
        // so gears further along the chain recompute in turn.
        if (strength != state.getValue(POWER)) {
            level.setBlock(pos, state.setValue(POWER, strength), Block.UPDATE_ALL);
        }
    }

    /** The signal the block at pos sends out of its given face. */
    protected static int incoming(Level level, BlockPos pos, Direction face) {
        // The two flips cancel: updatePower's call becomes level.getSignal(neighbour, facing),
        // which reads what the neighbour on that side sends toward this gear.
        return level.getSignal(pos, face.getOpposite());
    }
}
