/*
 * Defines water plants that share one waterlogging helper. Waterlog keeps water flowing after a
 * shape update and reports a water source as the fluid of a waterlogged block. CrossPlant is a
 * thin, walk-through plant on a sturdy floor. A submerged one refuses to be placed or to stay
 * outside water, and when it can no longer survive it turns into water or air. Twinkle kelp is
 * built of a growing top, TwinkleKelp, over stalk pieces, TwinkleKelpPlant. The shared stalk test
 * lets a piece stand on a stalk piece or on a sturdy floor.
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
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Water plants of the lakes and the prism sea: cross plants, twinkle kelp and their shared waterlogging. */
public final class WaterPlants {
    /**
     * Units are sixteenths of a block: a 12-by-12 footprint centred by its 2-pixel inset, 12 high.
     */
    private static final VoxelShape CROSS = Block.box(2.0, 0.0, 2.0, 14.0, 12.0, 14.0);

    private WaterPlants() {
    }

    /** Waterlogging shared by the plants here and the growth mosses. */
    public static final class Waterlog {
        private Waterlog() {
        }

        /** Keeps the water around a waterlogged block flowing after a neighbour change. */
        public static BlockState schedule(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos) {
            // Schedules a water tick so the contained water re-checks its flow after the neighbour
            // change.
            if (state.getValue(BlockStateProperties.WATERLOGGED)) {
                ticks.scheduleTick(pos, Fluids.WATER, Fluids.WATER.getTickDelay(level));
            }
            return state;
        }

        public static FluidState fluid(BlockState state) {
            // getSource(false) is a still, non-falling water source.
            return state.getValue(BlockStateProperties.WATERLOGGED) ? Fluids.WATER.getSource(false) : Fluids.EMPTY.defaultFluidState();
        }
    }

    /** A single cross-shaped plant on a sturdy floor; a submerged one only lives in water. */
    public static class CrossPlant extends Block implements SimpleWaterloggedBlock {
        public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

        /**
         * When true, canSurvive rejects any state with WATERLOGGED false.
         */
        private final boolean submerged;

        public CrossPlant(BlockBehaviour.Properties properties, boolean submerged) {
            super(properties);
            this.submerged = submerged;
            // Defaults to waterlogged; getStateForPlacement replaces this with the fluid actually
            // at the spot.
            registerDefaultState(stateDefinition.any().setValue(WATERLOGGED, true));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(WATERLOGGED);
        }

        @Override
        protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            return CROSS;
        }

        @Override
        protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            return Shapes.empty();
        }

        @Override
        public BlockState getStateForPlacement(BlockPlaceContext context) {
            // Only water counts. Placing in air gives WATERLOGGED false, so a submerged plant then
            // fails canSurvive.
            boolean wet = context.getLevel().getFluidState(context.getClickedPos()).is(Fluids.WATER);
            BlockState state = defaultBlockState().setValue(WATERLOGGED, wet);
            // A null state makes the game refuse the placement.
            return state.canSurvive(context.getLevel(), context.getClickedPos()) ? state : null;
        }

        @Override
        protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
            if (submerged && !state.getValue(WATERLOGGED)) return false;
            return level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP);
        }

        @Override
        protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
                                         Direction direction, BlockPos neighbor, BlockState neighborState, RandomSource random) {
            if (!state.canSurvive(level, pos)) {
                // A waterlogged plant that can no longer stand leaves a water block, and a dry one
                // leaves air.
                return state.getValue(WATERLOGGED) ? Blocks.WATER.defaultBlockState() : Blocks.AIR.defaultBlockState();
            }
            return Waterlog.schedule(state, level, ticks, pos);
        }

        @Override
        protected FluidState getFluidState(BlockState state) {
            return Waterlog.fluid(state);
        }
    }

    /** The top of a twinkle kelp stalk; it grows upward while there is water above. */
    public static final class TwinkleKelp extends CrossPlant {
        public TwinkleKelp(BlockBehaviour.Properties properties) {
            super(properties, true);
        }

        @Override
        protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
            // Ignores the submerged flag and always needs water, standing on a stalk piece or a
            // sturdy face.
            return state.getValue(WATERLOGGED) && stalk(level, pos);
        }

        @Override
        protected void randomTick(BlockState state, net.minecraft.server.level.ServerLevel level, BlockPos pos, RandomSource random) {
            BlockPos above = pos.above();
            // One chance in eight per random tick. It also needs a water block right above and the
            // stalk block registered.
            if (random.nextInt(8) != 0 || !level.getBlockState(above).is(Blocks.WATER)
                    || DeeperCavesBlocks.TWINKLE_KELP_PLANT == null) return;
            // The old top becomes a stalk piece first, so the new top placed above already stands
            // on a TwinkleKelpPlant and passes stalk(); the new top's default state is
            // waterlogged.
            level.setBlock(pos, DeeperCavesBlocks.TWINKLE_KELP_PLANT.defaultBlockState(), Block.UPDATE_ALL);
            level.setBlock(above, defaultBlockState(), Block.UPDATE_ALL);
        }
    }

    /** A stalk piece of twinkle kelp, below the top. */
    public static final class TwinkleKelpPlant extends CrossPlant {
        public TwinkleKelpPlant(BlockBehaviour.Properties properties) {
            super(properties, true);
        }

        @Override
        protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            // Outline becomes a full cube, while collision stays empty from CrossPlant.
            return Shapes.block();
        }

        @Override
        protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
            return state.getValue(WATERLOGGED) && stalk(level, pos);
        }
    }

    /** A kelp piece stands on a sturdy floor or on another kelp stalk. */
    private static boolean stalk(LevelReader level, BlockPos pos) {
        BlockState below = level.getBlockState(pos.below());
        // Only stalk pieces count as support, so a top is never accepted as a base for the piece
        // above it unless its face is sturdy.
        return below.getBlock() instanceof TwinkleKelpPlant || below.isFaceSturdy(level, pos.below(), Direction.UP);
    }
}
