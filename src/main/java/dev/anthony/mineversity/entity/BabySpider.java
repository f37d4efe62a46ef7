/*
 * Defines a spider variant that keeps vanilla spider attributes and AI and only applies MobTune,
 * both when spawning finishes and after each AI step.
 */
package dev.anthony.mineversity.entity;

import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.monster.spider.Spider;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * A small spider; otherwise it behaves like the vanilla spider.
 */
public class BabySpider extends Spider {
	private boolean tuned;

	public BabySpider(EntityType<? extends BabySpider> type, Level level) {
		super(type, level);
	}

	public static AttributeSupplier.Builder createAttributes() {
		return Spider.createAttributes();
	}

	@Override
	public void aiStep() {
		super.aiStep();
		// The last argument is 1.0, where the other baby mobs pass -1.0; the result is stored in
		// tuned and fed back on the next call.
		this.tuned = MobTune.apply(this, this.tuned, 8.0, 0.6, 1.0);
	}

	@Override
	public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, EntitySpawnReason reason, SpawnGroupData groupData) {
		SpawnGroupData data = super.finalizeSpawn(level, difficulty, reason, groupData);
		// This runs after super.finalizeSpawn, so the parent's spawn setup comes first.
		this.tuned = MobTune.apply(this, this.tuned, 8.0, 0.6, 1.0);
		return data;
	}
}
