/*
 * A block that faces one horizontal direction. FACING is declared in the state definition and
 * defaults to north, and on placement it is set to point back toward the player who placed the
 * block.
 */
package dev.anthony.mineversity.block;

import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

/** A sawmill bench, the mill's workstation. */
public final class SawmillBlock extends HorizontalDirectionalBlock {
    public SawmillBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // FACING can be set here only because the superclass constructor builds the state
        // definition through the createBlockStateDefinition override below.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // getHorizontalDirection is the way the player is looking, and its opposite makes the
        // front face that player; a player looking east places a bench facing west.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }
}
