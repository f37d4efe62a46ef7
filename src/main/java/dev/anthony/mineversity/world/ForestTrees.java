/*
 * Offers two static entry points that each pass the level, position and random source to
 * VanillaTreeGrow.place with a fixed configuration name and return its boolean result unchanged.
 */
package dev.anthony.mineversity.world;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelAccessor;

// Grows the two custom trees through VanillaTreeGrow using their named configurations.
public final class ForestTrees {
	private ForestTrees() {
	}

	public static boolean enchanted(LevelAccessor level, BlockPos pos, RandomSource rand) {
		return VanillaTreeGrow.place(level, pos, rand, "enchanted_grown");
	}

	public static boolean toxic(LevelAccessor level, BlockPos pos, RandomSource rand) {
		return VanillaTreeGrow.place(level, pos, rand, "toxic_grown");
	}
}
