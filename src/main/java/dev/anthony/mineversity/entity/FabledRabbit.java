/*
 * Defines a rabbit that spawns only in the deeper caves dimension, outside the cave regions of the
 * fabled layout and on fabled grass. It jumps 1.65 times as high as a normal rabbit, glides slowly
 * when it falls, and never takes fall damage.
 */
package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.block.FabledWood;
import dev.anthony.mineversity.world.DeeperCaves;
import dev.anthony.mineversity.world.FabledLayout;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.rabbit.Rabbit;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;

public final class FabledRabbit extends Rabbit {
	public FabledRabbit(EntityType<? extends FabledRabbit> type, Level level) {
		super(type, level);
	}

	public static boolean checkSpawn(EntityType<FabledRabbit> type, ServerLevelAccessor level,
			EntitySpawnReason reason, BlockPos pos, RandomSource random) {
		// Any other dimension refuses the spawn, whatever the reason.
		if (level.getLevel().dimension() != DeeperCaves.LEVEL) {
			return false;
		}
		FabledLayout.Kind kind = FabledLayout.kind(pos.getX(), pos.getZ());
		return kind != FabledLayout.Kind.CAVES && level.getBlockState(pos.below()).is(FabledWood.GRASS)
				&& Animal.checkAnimalSpawnRules(type, level, reason, pos, random);
	}

	@Override
	public FabledRabbit getBreedOffspring(ServerLevel level, AgeableMob partner) {
		// Offspring are always this type, not a vanilla rabbit.
		return ModEntities.FABLED_RABBIT.create(level, EntitySpawnReason.BREEDING);
	}

	@Override
	protected float getJumpPower() {
		return super.getJumpPower() * 1.65F;
	}

	/**
	 * Both overloads are scaled so that every jump path gets the same boost.
	 */
	@Override
	protected float getJumpPower(float scale) {
		return super.getJumpPower(scale) * 1.65F;
	}

	@Override
	public void aiStep() {
		super.aiStep();
		Vec3 movement = getDeltaMovement();
		// Slow the fall to a glide and never build up fall distance.
		if (!onGround() && movement.y < 0.0) {
			// Each airborne tick multiplies the fall speed by 0.6 and caps it at 0.11: −0.5
			// becomes −0.3, which is then limited to −0.11, while −0.05 becomes −0.03.
			setDeltaMovement(movement.x, Math.max(movement.y * 0.6, -0.11), movement.z);
			resetFallDistance();
		}
	}

	@Override
	public boolean causeFallDamage(double fallDistance, float damageMultiplier, DamageSource source) {
		return false;
	}
}
