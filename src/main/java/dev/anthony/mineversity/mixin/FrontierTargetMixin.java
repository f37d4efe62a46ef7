package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.frontier.FrontierAttitude;
import dev.anthony.mineversity.frontier.FrontierState;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Targeting rules for posted Frontier mobs: a mob takes no target before its
 * {@code attackNotBefore} time, and targets a player only when its attitude
 * says it is hostile to that player.
 */
@Mixin(Mob.class)
public abstract class FrontierTargetMixin {
    @Inject(method = "setTarget", at = @At("HEAD"), cancellable = true)
    private void mineversity$frontierTarget(LivingEntity target, CallbackInfo ci) {
        // Clearing a target is always let through, so a mob can drop its target at any time.
        if (target == null) {
            return;
        }
        Mob mob = (Mob) (Object) this;
        if (!FrontierState.isPosted(mob)) {
            return;
        }

        // If no FrontierMob is found, the time check is skipped and only the attitude rule
        // applies.
        FrontierState.FrontierMob posted = FrontierState.mob(mob);
        // Both sides are game time in ticks; until attackNotBefore is reached, every target is
        // refused.
        if (posted != null && mob.level().getGameTime() < posted.attackNotBefore()) {
            ci.cancel();
            return;
        }

        // Non-player targets pass once the time has come.
        if (target instanceof Player player && !FrontierAttitude.isHostileTo(mob, player)) {
            ci.cancel();
        }
    }
}
