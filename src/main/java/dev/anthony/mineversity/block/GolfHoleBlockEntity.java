/*
 * Block entity that stores an optional tee position for a golf hole. setTee keeps an immutable
 * position and marks the entity dirty. Saving writes a HasTee flag followed by three coordinates,
 * so a missing tee reloads as null.
 */
package dev.anthony.mineversity.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class GolfHoleBlockEntity extends BlockEntity {
	private BlockPos tee;

	public GolfHoleBlockEntity(BlockPos pos, BlockState state) {
		super(ModBlocks.GOLF_HOLE_ENTITY, pos, state);
	}

	public BlockPos tee() {
		return tee;
	}

	public void setTee(BlockPos tee) {
		// Storing the immutable form means a mutable position the caller later moves cannot shift
		// the stored tee.
		this.tee = tee == null ? null : tee.immutable();
		setChanged();
	}

	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		output.putBoolean("HasTee", tee != null);
		if (tee != null) {
			output.putInt("TeeX", tee.getX());
			output.putInt("TeeY", tee.getY());
			output.putInt("TeeZ", tee.getZ());
		}
	}

	@Override
	protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		// A missing or false flag clears any earlier tee, so the coordinate keys are read only
		// when the flag is set.
		if (!input.getBooleanOr("HasTee", false)) {
			tee = null;
			return;
		}
		tee = new BlockPos(input.getIntOr("TeeX", 0), input.getIntOr("TeeY", 0), input.getIntOr("TeeZ", 0));
	}
}
