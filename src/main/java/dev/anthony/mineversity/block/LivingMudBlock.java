/*
 * Mud block that, on a random tick, may turn one adjacent block from the TEMPLE tag into mossy
 * living mud. Each call has a one-in-chance roll. A static per-tick budget, keyed by dimension and
 * chunk column, is reset whenever the game time it last saw changes.
 */
package dev.anthony.mineversity.block;

import dev.anthony.mineversity.Mineversity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class LivingMudBlock extends Block {
	public static final TagKey<Block> TEMPLE = TagKey.create(Registries.BLOCK, Mineversity.id("ancient_temple_blocks"));
	/**
	 * Shared by every instance and dimension: it maps a mixed dimension-and-chunk key to the
	 * number of conversions made so far this tick.
	 */
	private static final Map<Long, Integer> USED = new HashMap<>();
	private static long seenTick = Long.MIN_VALUE;

	/**
	 * Must be positive, since nextInt throws otherwise; 1 means every random tick goes on to pick
	 * a neighbour.
	 */
	private final int chance;

	public LivingMudBlock(BlockBehaviour.Properties properties, int chance) {
		super(properties);
		this.chance = chance;
	}

	@Override
	protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
		if (random.nextInt(chance) != 0) return;
		Direction[] directions = Direction.values();
		// One of six directions, up and down included, chosen uniformly.
		Direction direction = directions[random.nextInt(directions.length)];
		BlockPos neighbor = pos.relative(direction);
		// The tag test runs before allow, so the budget is spent only when a conversion will
		// actually happen.
		if (!level.getBlockState(neighbor).is(TEMPLE) || !allow(level, pos)) return;
		level.setBlock(neighbor, DeeperCavesBlocks.MOSSY_LIVING_MUD.defaultBlockState(), Block.UPDATE_ALL);
	}

	// At most three conversions per dimension and chunk in a single tick.
	private static boolean allow(ServerLevel level, BlockPos pos) {
		long tick = level.getGameTime();
		if (tick != seenTick) {
			seenTick = tick;
			// Any change in game time empties the map, so counts never carry over to a later tick.
			USED.clear();
		}
		// The dimension hash is mixed with the chunk coordinates, block x and z shifted right by
		// 4; x from 0 to 15 gives chunk 0, and x of -1 gives chunk -1.
		long key = level.dimension().identifier().hashCode();
		key *= -7046029254386353131L;
		key ^= pos.getX() >> 4;
		key *= -7046029254386353131L;
		key ^= pos.getZ() >> 4;
		int used = USED.getOrDefault(key, 0);
		// The fourth request for a key in the same tick is refused; the first three each add one
		// to the count.
		if (used >= 3) return false;
		USED.put(key, used + 1);
		return true;
	}
}
