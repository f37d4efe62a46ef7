/*
 * A pointed dripstone block recomputes its thickness from its neighbours along its tip direction,
 * once when placed and again whenever an adjacent block changes. Placement picks the tip direction
 * from the clicked face. thickness() then looks at the block ahead of the tip and the one behind
 * it to choose TIP, FRUSTUM, MIDDLE or BASE, and getShape maps that choice to one of three outline
 * boxes. Waterlogging is kept in the state and turned into a fluid by a shared helper.
 */
package dev.anthony.mineversity.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.SpeleothemThickness;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A pointed dripstone of ancient rock, hanging down or standing up, thinner toward its tip. */
public final class AncientDripstoneBlock extends Block implements SimpleWaterloggedBlock {
    public static final EnumProperty<Direction> TIP_DIRECTION = BlockStateProperties.VERTICAL_DIRECTION;
    public static final EnumProperty<SpeleothemThickness> THICKNESS = BlockStateProperties.DRIPSTONE_THICKNESS;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

    /**
     * All three boxes are full height and centred, and only their width differs: 6, 10 and 12
     * pixels.
     */
    private static final VoxelShape TIP = Block.box(5.0, 0.0, 5.0, 11.0, 16.0, 11.0);
    private static final VoxelShape MIDDLE = Block.box(3.0, 0.0, 3.0, 13.0, 16.0, 13.0);
    private static final VoxelShape BASE = Block.box(2.0, 0.0, 2.0, 14.0, 16.0, 14.0);

    public AncientDripstoneBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(TIP_DIRECTION, Direction.UP)
                .setValue(THICKNESS, SpeleothemThickness.TIP).setValue(WATERLOGGED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(TIP_DIRECTION, THICKNESS, WATERLOGGED);
    }

    /** Placed under a ceiling it hangs down; otherwise it points up. */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Clicking the underside of a block means aiming at a ceiling, so the dripstone hangs.
        // Clicks on any other face, walls included, give an upward one.
        Direction tip = context.getClickedFace() == Direction.DOWN ? Direction.DOWN : Direction.UP;
        return defaultBlockState().setValue(TIP_DIRECTION, tip)
                .setValue(THICKNESS, thickness(context.getLevel(), context.getClickedPos(), tip))
                .setValue(WATERLOGGED, context.getLevel().getFluidState(context.getClickedPos()).is(Fluids.WATER));
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess scheduledTickAccess,
            BlockPos pos, Direction direction, BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        BlockState updated = super.updateShape(state, level, scheduledTickAccess, pos, direction, neighborPos,
                neighborState, random);
        // If the parent handling replaced this block, the new state has no THICKNESS to recompute,
        // so it is returned as is.
        if (!updated.is(this)) {
            return updated;
        }
        return updated.setValue(THICKNESS, thickness(level, pos, updated.getValue(TIP_DIRECTION)));
    }

    private SpeleothemThickness thickness(BlockGetter level, BlockPos pos, Direction tip) {
        BlockState ahead = level.getBlockState(pos.relative(tip));
        // If the block ahead isn't this block, or points the other way, this block ends the column
        // and becomes TIP. For example, a hanging dripstone with air below it is a TIP.
        if (!ahead.is(this) || ahead.getValue(TIP_DIRECTION) != tip) {
            return SpeleothemThickness.TIP;
        }
        SpeleothemThickness next = ahead.getValue(THICKNESS);
        // The block right behind the tip becomes FRUSTUM. A TIP_MERGE ahead is treated like TIP,
        // although this method itself never returns TIP_MERGE.
        if (next == SpeleothemThickness.TIP || next == SpeleothemThickness.TIP_MERGE) {
            return SpeleothemThickness.FRUSTUM;
        }
        BlockState behind = level.getBlockState(pos.relative(tip.getOpposite()));
        // Further back, a block with a same-direction dripstone behind it is MIDDLE and the root
        // is BASE. Example: four blocks hanging from a ceiling read BASE, MIDDLE, FRUSTUM and TIP
        // from top to bottom.
        return behind.is(this) && behind.getValue(TIP_DIRECTION) == tip
                ? SpeleothemThickness.MIDDLE : SpeleothemThickness.BASE;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // FRUSTUM and TIP_MERGE fall to the default branch and share the MIDDLE box.
        return switch (state.getValue(THICKNESS)) {
            case TIP -> TIP;
            case BASE -> BASE;
            default -> MIDDLE;
        };
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        return WaterPlants.Waterlog.fluid(state);
    }
}
