package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.entity.Sleeter;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.material.Fluids;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

// natural overworld spawn rules: no creepers in cold biomes, breezes only high up,
// blazes only deep down near lava, and illusioners under the usual monster rules.
@Mixin(SpawnPlacements.class)
public abstract class SpawnRulesMixin {
	@Inject(method = "checkSpawnRules", at = @At("HEAD"), cancellable = true)
	private static void mineversity$overworldSpawns(EntityType<?> type, ServerLevelAccessor level, EntitySpawnReason reason, BlockPos pos, RandomSource random, CallbackInfoReturnable<Boolean> cancellable) {
		// Only natural overworld spawns are touched. Spawners, eggs and other dimensions keep the
		// vanilla rules.
		if (reason != EntitySpawnReason.NATURAL || level.getLevel().dimension() != Level.OVERWORLD) return;

		if (type == EntityTypes.CREEPER) {
			// Outside cold biomes no value is set, so vanilla creeper rules still decide.
			if (level.getBiome(pos).is(Sleeter.COLD)) cancellable.setReturnValue(false);
		} else if (type == EntityTypes.BREEZE) {
			// breezes only above y 200, under the usual monster rules
			cancellable.setReturnValue(pos.getY() > 200 && monster(type, level, reason, pos, random));
		} else if (type == EntityTypes.BLAZE) {
			// blazes only below y 32, outside peaceful, near lava
			cancellable.setReturnValue(pos.getY() < 32 && level.getLevel().getDifficulty() != Difficulty.PEACEFUL && SpawnPlacements.isSpawnPositionOk(type, level, pos) && nearLava(level, pos));
		} else if (type == EntityTypes.ILLUSIONER) {
			// illusioners follow the usual monster rules
			cancellable.setReturnValue(monster(type, level, reason, pos, random));
		}
	}

	// the vanilla monster spawn rules
	private static boolean monster(EntityType<?> type, ServerLevelAccessor level, EntitySpawnReason reason, BlockPos pos, RandomSource random) {
		return Monster.checkMonsterSpawnRules((EntityType<? extends Monster>) type, level, reason, pos, random);
	}

	// lava within eight blocks of the position
	private static boolean nearLava(ServerLevelAccessor level, BlockPos origin) {
		// Scans a 17 by 17 by 17 cube, 4913 positions, around the origin.
		for (BlockPos checked : BlockPos.betweenClosed(origin.offset(-8, -8, -8), origin.offset(8, 8, 8))) {
			int dx = checked.getX() - origin.getX();
			int dy = checked.getY() - origin.getY();
			int dz = checked.getZ() - origin.getZ();

			// 64 is 8 squared, so cube corners outside a radius-8 sphere are skipped.
			if (dx * dx + dy * dy + dz * dz > 64) continue;

			if (level.getFluidState(checked).is(Fluids.LAVA)) return true;
		}

		return false;
	}
}
