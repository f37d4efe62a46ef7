package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.effect.ModEffects;
import dev.anthony.mineversity.effect.TinyAnim;
import dev.anthony.mineversity.effect.TinyLevels;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Tiny's brisk animation: while the effect is active the walk animation speed is
 * scaled by {@link TinyLevels#animRate}, and a per-tick hook drives the client-side
 * Tiny animation state.
 */
@Mixin(LivingEntity.class)
public abstract class TinyAnimMixin {

    /**
     * Scales the incoming walk-animation argument at HEAD, so the rest of the method sees the
     * scaled value; without Tiny it passes through unchanged.
     */
    @ModifyVariable(method = "updateWalkAnimation", at = @At("HEAD"), argsOnly = true)
    private float mineversity$tinyWalk(final float vanilla) {
        MobEffectInstance effect = ((LivingEntity) (Object) this).getEffect(ModEffects.TINY);
        return effect == null ? vanilla : vanilla * TinyLevels.animRate(effect.getAmplifier());
    }

    /**
     * Called for every living entity on every base tick, whether or not Tiny is active.
     */
    @Inject(method = "baseTick", at = @At("TAIL"))
    private void mineversity$tinyAge(final CallbackInfo ci) {
        TinyAnim.clientTick((LivingEntity) (Object) this);
    }
}
