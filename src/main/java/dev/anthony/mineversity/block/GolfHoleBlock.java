package dev.anthony.mineversity.block;

import dev.anthony.mineversity.entity.AdvancedCitizen;
import dev.anthony.mineversity.entity.GolfBall;
import dev.anthony.mineversity.entity.GolfPlay;
import dev.anthony.mineversity.entity.ModEntities;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntList;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.FireworkExplosion;
import net.minecraft.world.item.component.Fireworks;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The golf cup with its flagstick. Its block entity remembers the tee that a new
 * ball is placed on after a ball is sunk.
 */
public final class GolfHoleBlock extends BaseEntityBlock {
	/* The flagstick's shaft; the flag flies off it, overhanging the cup. */
	private static final VoxelShape POLE = box(7, 0, 7, 9, 16, 9);
	/**
	 * Box units are sixteenths of a block. The cup fills the bottom 4 of 16.
	 */
	private static final VoxelShape CUP = box(0, 0, 0, 16, 4, 16);
	/**
	 * The flag box runs from x 9 to 15 beside the pole, between heights 10 and 14.
	 */
	private static final VoxelShape SHAPE = Shapes.or(POLE, box(9, 10, 6, 15, 14, 8));

	public GolfHoleBlock(Properties settings) {
		super(settings);
	}

	/**
	 * Handles a ball that reached the hole: a citizen who hit it gets a small hop and
	 * a firework goes up. Unless {@link GolfPlay#holed} takes the ball, it is removed
	 * and a new ball is placed on the hole's tee, if one is set.
	 */
	public static void sink(ServerLevel level, GolfBall ball) {
		var pos = BlockPos.containing(ball.getX(), ball.getY(), ball.getZ());
		// the ball may rest just on top of the hole block, so also look just under it
		if (!level.getBlockState(pos).is(ModBlocks.GOLF_HOLE)) {
			// Example: a ball resting on top of a hole block at y 63 has minY 64.0. Then 63.95
			// lies in block 63.
			pos = BlockPos.containing(ball.getX(), ball.getBoundingBox().minY - 0.05, ball.getZ());
		}
		if (!level.getBlockState(pos).is(ModBlocks.GOLF_HOLE)
				|| !(level.getBlockEntity(pos) instanceof GolfHoleBlockEntity be)) return;
		// A negative lastHitter means nobody hit the ball.
		var holer = ball.lastHitter() < 0 ? null : level.getEntity(ball.lastHitter());
		if (holer instanceof AdvancedCitizen crew) crew.push(0, 0.55, 0);

		var show = new ItemStack(Items.FIREWORK_ROCKET);
		var colors = new IntArrayList();
		colors.add(0xFFD83B); // gold
		colors.add(0xFFFFFF); // white
		// Flight duration 1, with one small gold and white burst.
		show.set(DataComponents.FIREWORKS, new Fireworks(1, List.of(
				new FireworkExplosion(FireworkExplosion.Shape.SMALL_BALL, colors, IntList.of(), false, false))));
		level.addFreshEntity(new FireworkRocketEntity(level,
				pos.getX() + 0.5, pos.getY() + 1.2, pos.getZ() + 0.5, show));

		// The hop and the firework come first, so they happen even when GolfPlay takes the ball.
		if (GolfPlay.holed(level, ball)) return;
		// The ball is discarded before the tee check, so with no tee it is simply gone.
		ball.discard();
		var tee = be.tee();
		if (tee == null) return;

		var replay = new GolfBall(ModEntities.GOLF_BALL, level);
		// Centred on the tee's column, 1.05 above its base, just over the top of a full block.
		replay.snapTo(tee.getX() + 0.5, tee.getY() + 1.05, tee.getZ() + 0.5, 0, 0);
		level.addFreshEntity(replay);
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new GolfHoleBlockEntity(pos, state);
	}

	@Override
	protected RenderShape getRenderShape(BlockState state) {
		return RenderShape.MODEL;
	}

	// outline includes the flag; collision is only the pole and the cup
	@Override
	protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		return SHAPE;
	}

	@Override
	protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		return Shapes.or(POLE, CUP);
	}

	// mobs may path through the hole
	@Override
	protected boolean isPathfindable(BlockState state, PathComputationType type) {
		return true;
	}
}
