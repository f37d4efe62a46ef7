package dev.anthony.mineversity.block;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.redstone.Orientation;

/**
 * Looks solid, but falls as soon as a living entity steps on it or the block
 * below stops holding it up.
 * <p>
 * Falls are capped per chunk per tick so a large floor does not collapse all at once.
 */
public class FragilePitfallBlock extends Block {
	/** Most falls allowed per chunk in a single tick. */
	private static final int CAP = 4;

	/**
	 * Starts at Long.MIN_VALUE so the first allow() call always clears BUDGET. Both fields are
	 * static and shared by every level.
	 */
	private static long tick = Long.MIN_VALUE;
	private static final Map<Long, Integer> BUDGET = new HashMap<>();

	public FragilePitfallBlock(Properties settings) {
		super(settings);
	}

	@Override
	protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState old, boolean moved) {
		// Support is checked two ticks later rather than at once. neighborChanged schedules the
		// same check.
		level.scheduleTick(pos, this, 2);
	}

	@Override
	protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighbor,
			Orientation orientation, boolean movedByPiston) {
		level.scheduleTick(pos, this, 2);
	}

	@Override
	protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
		if (!supported(level, pos)) {
			// If the chunk's budget is spent, the block stays up until a neighbour change or a
			// step tries again.
			fall(level, pos, state);
		}
	}

	@Override
	public void stepOn(Level level, BlockPos pos, BlockState state, Entity entity) {
		// Only living entities on the server trigger it. Item entities resting on it do not.
		if (level instanceof ServerLevel server && entity instanceof LivingEntity) {
			fall(server, pos, state);
		}
	}

	private static boolean supported(Level level, BlockPos pos) {
		var below = pos.below();
		return level.getBlockState(below).isFaceSturdy(level, below, Direction.UP);
	}

	private static void fall(ServerLevel level, BlockPos pos, BlockState state) {
		// Re-reads the block, so a stale tick or a second step after it has fallen does nothing.
		// The budget is only charged while the block is still there.
		if (!level.getBlockState(pos).is(state.getBlock()) || !allow(level, pos)) return;
		FallingBlockEntity.fall(level, pos, state);
	}

	/**
	 * Counts the falls given to this chunk in the current tick; the budget resets every tick.
	 */
	private static boolean allow(ServerLevel level, BlockPos pos) {
		long now = level.getGameTime();
		if (now != tick) { BUDGET.clear(); tick = now; }
		// fold the dimension in alongside the chunk, or two worlds share a budget
		long key = (level.dimension().identifier().hashCode() & 0xffff_ffffL)
				^ ((long) (pos.getX() >> 4) << 32) ^ (pos.getZ() >> 4);
		// Example: x=35, z=18 is chunk (2, 1), so key = dimension hash ^ (2 << 32) ^ 1. A fifth
		// fall there in the same tick is refused.
		int used = BUDGET.getOrDefault(key, 0);
		if (used >= CAP) return false;
		BUDGET.put(key, used + 1);
		return true;
	}
}
