/*
 * Defines a sapling that can only be placed on Fabled grass and grows in two steps: the first
 * advance only raises its growth stage, and the next hands growth to FabledTrees.grow.
 */
package dev.anthony.mineversity.block;

import dev.anthony.mineversity.world.FabledTrees;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.grower.TreeGrower;
import net.minecraft.world.level.block.state.BlockState;

/** A sapling that sits only on Fabled grass and grows into a Fabled tree. */
public final class FabledSaplingBlock extends SaplingBlock {
	public FabledSaplingBlock(Properties settings) {
		// The oak grower satisfies the parent constructor, but the overridden advanceTree below
		// never uses it.
		super(TreeGrower.OAK, settings);
	}

	@Override
	protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
		// Only Fabled grass counts as ground; Fabled dirt and vanilla soil are both refused.
		return state.is(FabledWood.GRASS);
	}

	@Override
	public void advanceTree(ServerLevel level, BlockPos pos, BlockState state, RandomSource random) {
		// A fresh sapling at stage 0 moves to stage 1 without a render update; only a call at
		// stage 1 grows the tree.
		if (state.getValue(STAGE) == 0) {
			level.setBlock(pos, state.cycle(STAGE), Block.UPDATE_INVISIBLE);
		} else {
			FabledTrees.grow(level, pos, random, false);
		}
	}
}
