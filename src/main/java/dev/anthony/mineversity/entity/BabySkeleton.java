/*
 * Defines a skeleton variant that has vanilla skeleton attributes plus a goal to retreat from
 * nearby players. MobTune is applied at spawn and on each AI step, with the tuned flag carried
 * from call to call.
 */
package dev.anthony.mineversity.entity;

import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.monster.skeleton.AbstractSkeleton;
import net.minecraft.world.entity.monster.skeleton.Skeleton;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * A small skeleton that backs away from players who come close.
 */
public class BabySkeleton extends Skeleton {
	private boolean tuned;

	public BabySkeleton(EntityType<? extends BabySkeleton> type, Level level) {
		super(type, level);
	}

	public static AttributeSupplier.Builder createAttributes() {
		return AbstractSkeleton.createAttributes();
	}

	@Override
	protected void registerGoals() {
		super.registerGoals();
		// Keep away from players within 7 blocks.
		this.goalSelector.addGoal(1, new AvoidEntityGoal<>(
			this, Player.class, 7.0F, 1.15, 1.35));
	}

	@Override
	public void aiStep() {
		super.aiStep();
		// It uses the same arguments as finalizeSpawn, so both paths apply one tuning.
		this.tuned = MobTune.apply(this, this.tuned, 12.0, 0.32, -1.0);
	}

	@Override
	public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, EntitySpawnReason reason, SpawnGroupData groupData) {
		SpawnGroupData data = super.finalizeSpawn(level, difficulty, reason, groupData);
		this.tuned = MobTune.apply(this, this.tuned, 12.0, 0.32, -1.0);
		return data;
	}
}
