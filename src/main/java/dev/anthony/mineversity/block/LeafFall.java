/*
 * Spawns a tinted falling-leaf particle below a leaf block, choosing its ARGB colour from the
 * block's registry path. Paths not listed map to 0 and spawn nothing.
 */
package dev.anthony.mineversity.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.ParticleUtils;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public final class LeafFall {
	private LeafFall() {}

	public static void spawn(Level level, BlockPos pos, RandomSource random, Block block) {
		// Only the path is used, so the namespace is ignored and a block with a matching path in
		// any namespace gets the same colour.
		int color = color(BuiltInRegistries.BLOCK.getKey(block).getPath(), random);
		// 0 works as the no-colour marker because every listed colour has a full FF alpha byte.
		if (color == 0) return;
		ParticleUtils.spawnParticleBelow(level, pos, random, ColorParticleOption.create(ParticleTypes.TINTED_LEAVES, color));
	}

	private static int color(String path, RandomSource random) {
		return switch (path) {
			case "palm_leaves" -> 0xFF87B07E;
			// Each call picks one of the eight PRISM colours at random, so successive particles
			// from one block can differ.
			case "prismatic_palm_leaves" -> PRISM[random.nextInt(PRISM.length)];
			case "willow_leaves" -> 0xFF1C9419;
			case "dead_leaves" -> 0xFF8A7A62;
			case "pine_leaves" -> 0xFF497E6E;
			case "enchanted_leaves" -> 0xFF6E99B2;
			// Both word orders of the variant names give the same colour.
			case "enchanted_leaves_pink", "pink_enchanted_leaves" -> 0xFFAF7087;
			case "enchanted_leaves_deep", "deep_enchanted_leaves" -> 0xFF31425B;
			case "fabled_leaves" -> 0xFFA69236;
			case "toxic_leaves" -> 0xFF966AAB;
			case "toxic_leaves_grey", "grey_toxic_leaves" -> 0xFF9B9A9D;
			case "toxic_leaves_dark", "dark_toxic_leaves" -> 0xFF2B1930;
			default -> 0;
		};
	}

	private static final int[] PRISM = {0xFF9D4747, 0xFF9D8747, 0xFF729D47, 0xFF479D5C, 0xFF479D9D, 0xFF475C9D, 0xFF72479D, 0xFF9D4787};
}
