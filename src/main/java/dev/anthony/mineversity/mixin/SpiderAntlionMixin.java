/*
 * After the spider's vanilla goals are registered, adds one more goal that makes it flee any
 * antlion within ten blocks.
 */
package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.entity.Antlion;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.monster.spider.Spider;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// spiders avoid antlions
@Mixin(Spider.class)
public abstract class SpiderAntlionMixin extends PathfinderMob {
	/**
	 * Needed only because the mixin extends PathfinderMob, which is what gives it access to
	 * goalSelector.
	 */
	protected SpiderAntlionMixin(EntityType<? extends PathfinderMob> type, Level level) {
		super(type, level);
	}

	@Inject(method = "registerGoals", at = @At("TAIL"))
	private void mineversity$fearAntlion(CallbackInfo ignored) {
		// Priority 3 sets its place among the spider's goals. The spider moves at 1.05 while
		// walking away and at the faster 1.3 once the antlion is close.
		this.goalSelector.addGoal(3, new AvoidEntityGoal<>(this, Antlion.class, 10.0F, 1.05D, 1.3D));
	}
}
