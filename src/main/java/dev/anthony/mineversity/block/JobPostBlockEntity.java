/*
 * Block entity for a job post. Its server tick works only on game ticks divisible by 40,
 * refreshing the worker count and calling EnforcerPost.maintain. On ticks divisible by 200 it also
 * runs CitizenPosts.claim first and clearJobSign last. age is saved and loaded but changes only
 * through setAge.
 */
package dev.anthony.mineversity.block;

import dev.anthony.mineversity.entity.CitizenPosts;
import dev.anthony.mineversity.entity.EnforcerPost;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class JobPostBlockEntity extends BlockEntity {
	private int age;
	/**
	 * Starts at -1, which no non-negative count matches, so the first counting tick records its
	 * value and marks the entity dirty.
	 */
	private int shown = -1;

	public JobPostBlockEntity(BlockPos pos, BlockState state) {
		super(ModBlocks.JOB_ENTITY, pos, state);
	}

	public int age() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
		setChanged();
	}

	public static void serverTick(Level level, BlockPos pos, BlockState state, JobPostBlockEntity post) {
		if (!(level instanceof ServerLevel server)) return;
		// Multiples of 200 are also multiples of 40, so the 200-tick steps run inside this gate;
		// tick 400 runs claim, maintain, count, then clearJobSign.
		if (server.getGameTime() % 40L != 0L) return;
		if (server.getGameTime() % 200L == 0L) CitizenPosts.claim(server, pos);
		EnforcerPost.maintain(server, pos);
		int workers = CitizenPosts.count(server, pos);
		// The entity is marked dirty only when the count changes, not on every 40-tick cycle.
		if (workers != post.shown) {
			post.shown = workers;
			post.setChanged();
		}
		if (server.getGameTime() % 200L == 0L) CitizenPosts.clearJobSign(server, pos);
	}

	public int workers() {
		return Math.max(0, shown);
	}

	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		output.putInt("Age", age);
		output.putInt("Workers", Math.max(0, shown));
	}

	@Override
	protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		age = input.getIntOr("Age", 0);
		// Absent data loads as 0, not -1, so a post that reloads with zero workers is not marked
		// dirty by its first count of zero.
		shown = input.getIntOr("Workers", 0);
	}
}
