/*
 * After the spider's vanilla goals are registered, adds a goal that makes it flee any gila monster
 * within eight blocks.
 */
package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.entity.GilaMonster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.monster.spider.Spider;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// spiders steer clear of gila monsters
@Mixin(Spider.class)
public abstract class SpiderGilaMixin extends PathfinderMob {
	/**
	 * Needed only because the mixin extends PathfinderMob, which is what gives it access to
	 * goalSelector.
	 */
	protected SpiderGilaMixin(EntityType<? extends PathfinderMob> type, Level level) {
		super(type, level);
	}

	@Inject(method = "registerGoals", at = @At("TAIL"))
	private void mineversity$fleeGila(CallbackInfo ignored) {
		// Uses priority 3, the same slot as the antlion avoidance goal. Speeds are 1.0 while
		// walking away and 1.25 once the gila monster is close.
		this.goalSelector.addGoal(3, new AvoidEntityGoal<>(this, GilaMonster.class, 8.0F, 1.0D, 1.25D));
	}
}
