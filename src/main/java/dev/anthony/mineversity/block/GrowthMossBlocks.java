/*
 * Two underwater moss plants: Short fills one block and Tall fills two. Each exists only while
 * waterlogged, and the bottom block needs a sturdy top face beneath it. Each turns into plain
 * water once those conditions fail. Both hand shape updates and fluid state to the
 * WaterPlants.Waterlog helpers and share the bubble emitter at the end. Players can place Short
 * only into existing water. Tall refuses all placement, so its two halves must be set by other
 * code.
 */
package dev.anthony.mineversity.block;

import dev.anthony.mineversity.particle.ContentParticles;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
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
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.CollisionContext;

public final class GrowthMossBlocks {
	private GrowthMossBlocks() {}

	public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;
	public static final EnumProperty<DoubleBlockHalf> HALF = BlockStateProperties.DOUBLE_BLOCK_HALF;
	/**
	 * Outline box 12 pixels wide, centred on x and z from 2 to 14, and 12 pixels high; Short uses
	 * it, and so does Tall's lower half.
	 */
	private static final net.minecraft.world.phys.shapes.VoxelShape SHAPE = Block.box(2.0, 0.0, 2.0, 14.0, 12.0, 14.0);

	public static final class Short extends Block implements SimpleWaterloggedBlock {
		public Short(BlockBehaviour.Properties properties) {
			super(properties);
			// The default state is waterlogged because canSurvive rejects every state without
			// water.
			registerDefaultState(stateDefinition.any().setValue(WATERLOGGED, true));
		}

		@Override protected net.minecraft.world.phys.shapes.VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
			return SHAPE;
		}

		/**
		 * An empty collision shape lets entities pass through, while getShape still gives an
		 * outline for targeting.
		 */
		@Override protected net.minecraft.world.phys.shapes.VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
			return net.minecraft.world.phys.shapes.Shapes.empty();
		}

		@Override public BlockState getStateForPlacement(BlockPlaceContext context) {
			BlockState state = defaultBlockState().setValue(WATERLOGGED, true);
			// Returning null cancels placement; the clicked spot must already hold water and pass
			// canSurvive, which also needs a sturdy face below.
			return context.getLevel().getFluidState(context.getClickedPos()).is(Fluids.WATER) && state.canSurvive(context.getLevel(), context.getClickedPos()) ? state : null;
		}

		@Override protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
			return state.getValue(WATERLOGGED) && level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP);
		}

		@Override protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos, Direction direction, BlockPos neighbor, BlockState neighborState, net.minecraft.util.RandomSource random) {
			// Every neighbour change re-checks survival; a failed check leaves a water source
			// rather than air, so the pool keeps its water.
			if (!state.canSurvive(level, pos)) return Blocks.WATER.defaultBlockState();
			return WaterPlants.Waterlog.schedule(state, level, ticks, pos);
		}

		@Override protected FluidState getFluidState(BlockState state) {
			return WaterPlants.Waterlog.fluid(state);
		}

		@Override public void animateTick(BlockState state, net.minecraft.world.level.Level level, BlockPos pos, net.minecraft.util.RandomSource random) {
			// A bubble appears on roughly one client animate tick in twelve.
			if (random.nextInt(12) == 0) bubble(level, pos, random);
		}

		@Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
			builder.add(WATERLOGGED);
		}
	}

	/**
	 * Two-block variant whose halves depend on each other; it has no placement path of its own.
	 */
	public static final class Tall extends Block implements SimpleWaterloggedBlock {
		public Tall(BlockBehaviour.Properties properties) {
			super(properties);
			registerDefaultState(stateDefinition.any().setValue(HALF, DoubleBlockHalf.LOWER).setValue(WATERLOGGED, true));
		}

		@Override protected net.minecraft.world.phys.shapes.VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
			// The upper half gets a full 16-pixel-high box so the outline spans both blocks, while
			// the lower half reuses SHAPE.
			return state.getValue(HALF) == DoubleBlockHalf.UPPER ? Block.box(2.0, 0.0, 2.0, 14.0, 16.0, 14.0) : SHAPE;
		}

		@Override protected net.minecraft.world.phys.shapes.VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
			return net.minecraft.world.phys.shapes.Shapes.empty();
		}

		@Override public BlockState getStateForPlacement(BlockPlaceContext context) {
			// Always null, so no player or dispenser placement produces this block through the
			// normal item path.
			return null;
		}

		@Override protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
			if (!state.getValue(WATERLOGGED)) return false;
			// Each half checks for its partner, so removing one makes the other fail on its next
			// shape update and become water. Only the lower half needs sturdy ground.
			if (state.getValue(HALF) == DoubleBlockHalf.UPPER) {
				BlockState below = level.getBlockState(pos.below());
				return below.is(this) && below.getValue(HALF) == DoubleBlockHalf.LOWER;
			}
			BlockState above = level.getBlockState(pos.above());
			return above.is(this) && above.getValue(HALF) == DoubleBlockHalf.UPPER && level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP);
		}

		@Override protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos, Direction direction, BlockPos neighbor, BlockState neighborState, net.minecraft.util.RandomSource random) {
			if (!state.canSurvive(level, pos)) return Blocks.WATER.defaultBlockState();
			return WaterPlants.Waterlog.schedule(state, level, ticks, pos);
		}

		@Override protected FluidState getFluidState(BlockState state) {
			return WaterPlants.Waterlog.fluid(state);
		}

		@Override public void animateTick(BlockState state, net.minecraft.world.level.Level level, BlockPos pos, net.minecraft.util.RandomSource random) {
			// Only the lower half bubbles, at one chance in five, so the particles start at the
			// plant's base.
			if (state.getValue(HALF) == DoubleBlockHalf.LOWER && random.nextInt(5) == 0) bubble(level, pos, random);
		}

		@Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
			builder.add(HALF, WATERLOGGED);
		}
	}

	/**
	 * Shared by both plants. It spawns one particle near the centre of the block.
	 */
	private static void bubble(net.minecraft.world.level.Level level, BlockPos pos, net.minecraft.util.RandomSource random) {
		// Guard so a null particle type is never passed to addParticle.
		if (ContentParticles.GROWTH_BUBBLE == null) return;
		// x and z each land between 0.35 and 0.65 inside the block, 0.4 up from its base, with an
		// upward speed of 0.04; for example, a nextDouble of 0.5 gives an offset of 0.50.
		level.addParticle(ContentParticles.GROWTH_BUBBLE, pos.getX() + 0.35 + random.nextDouble() * 0.30, pos.getY() + 0.40, pos.getZ() + 0.35 + random.nextDouble() * 0.30, 0, 0.04, 0);
	}
}
