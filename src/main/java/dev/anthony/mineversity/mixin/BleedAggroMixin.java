/*
 * Widens a TargetingConditions range for the length of one test call when a hostile attacker looks
 * at a bleeding target. The head hook saves the range, scales it and sets a flag. The return hook
 * restores the saved range only when that flag is set. Both values live on the conditions
 * instance, so widening and restoring pair up within one call.
 */
package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.effect.ModEffects;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.monster.Enemy;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Widens a hostile mob's targeting range while the target bleeds, ten percent
 * per effect level, and restores it after the test.
 */
@Mixin(TargetingConditions.class)
public abstract class BleedAggroMixin {
    @Shadow private double range;
    @Unique private boolean mineversity$widened;
    @Unique private double mineversity$savedRange;

    @Inject(method = "test", at = @At("HEAD"))
    private void mineversity$bleedRange(ServerLevel level, LivingEntity attacker,
                                        LivingEntity target, CallbackInfoReturnable<Boolean> cir) {
        // The flag is cleared on every call so that a later return never restores a range saved by
        // an earlier call.
        this.mineversity$widened = false;
        // Non-positive ranges, non-hostile attackers and missing targets are left unchanged.
        if (this.range <= 0.0D || !(attacker instanceof Enemy) || target == null) {
            return;
        }
        MobEffectInstance bleed = target.getEffect(ModEffects.BLEED);
        if (bleed == null) {
            return;
        }
        this.mineversity$savedRange = this.range;
        // Amplifier 0 scales the range by 1.1 and amplifier 2 by 1.3; for example, 16 becomes
        // 20.8.
        this.range *= 1.0D + 0.10D * (bleed.getAmplifier() + 1);
        this.mineversity$widened = true;
    }

    @Inject(method = "test", at = @At("RETURN"))
    private void mineversity$restoreRange(ServerLevel level, LivingEntity attacker,
                                          LivingEntity target, CallbackInfoReturnable<Boolean> cir) {
        // Only a range this call widened is put back.
        if (!this.mineversity$widened) {
            return;
        }
        this.range = this.mineversity$savedRange;
        this.mineversity$widened = false;
    }
}
