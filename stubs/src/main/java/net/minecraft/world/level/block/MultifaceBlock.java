// Stand-in for Minecraft's MultifaceBlock: a block lying on any of the six faces of its space (lichen, veins).
package net.minecraft.world.level.block;

import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class MultifaceBlock extends Block implements SimpleWaterloggedBlock {
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;
    private static final Map<Direction, BooleanProperty> PROPERTY_BY_DIRECTION = Map.of(
            Direction.UP, BlockStateProperties.UP, Direction.DOWN, BlockStateProperties.DOWN,
            Direction.NORTH, BlockStateProperties.NORTH, Direction.EAST, BlockStateProperties.EAST,
            Direction.SOUTH, BlockStateProperties.SOUTH, Direction.WEST, BlockStateProperties.WEST);

    public MultifaceBlock(Properties properties) {
        super(properties);
        BlockState state = defaultBlockState().trySetValue(WATERLOGGED, false);
        for (BooleanProperty face : PROPERTY_BY_DIRECTION.values()) state = state.trySetValue(face, false);
        registerDefaultState(state);
    }

    public static BooleanProperty getFaceProperty(Direction dir) {
        return PROPERTY_BY_DIRECTION.get(dir);
    }

    public static boolean hasFace(BlockState state, Direction dir) {
        BooleanProperty face = getFaceProperty(dir);
        return state.hasProperty(face) && state.getValue(face);
    }

    /** A face can rest on the neighbour in that direction when it is solid. */
    public static boolean canAttachTo(BlockGetter level, BlockPos pos, Direction dir) {
        // Minecraft checks for a full face on the neighbour's side toward this block, not isSolid.
        return level.getBlockState(pos.relative(dir)).isSolid();
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        for (Direction dir : Direction.values()) builder.add(getFaceProperty(dir));
        builder.add(WATERLOGGED);
    }
}
