/*
 * Checks every call to Mob.setTarget before vanilla runs; cancelling leaves the mob's current
 * target as it was rather than clearing it.
 */
package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.effect.ModEffects;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Monsters never take an entity with the Imposter effect as their target. */
@Mixin(Mob.class)
public abstract class ImposterTargetMixin {
    @Inject(method = "setTarget", at = @At("HEAD"), cancellable = true)
    private void mineversity$imposter(LivingEntity target, CallbackInfo ci) {
        // A null target, which clears targeting, always goes through, and mobs whose type is in
        // any category other than MONSTER still target Imposter entities.
        if (target != null && target.hasEffect(ModEffects.IMPOSTER)
                && ((Mob) (Object) this).getType().getCategory() == MobCategory.MONSTER) {
            ci.cancel();
        }
    }
}
