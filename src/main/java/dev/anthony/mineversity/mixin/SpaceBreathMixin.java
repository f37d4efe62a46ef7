/*
 * Stops air from regenerating for any living entity in a space level; in every other level air
 * recovers normally.
 */
package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.world.Space;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** In space, air supply does not recover. */
@Mixin(LivingEntity.class)
public abstract class SpaceBreathMixin {

    @Inject(method = "increaseAirSupply", at = @At("HEAD"), cancellable = true)
    private void mineversity$holdSpaceAir(int air, CallbackInfoReturnable<Integer> cir) {
        LivingEntity self = (LivingEntity) (Object) this;
        // Returning the incoming air value unchanged makes the increase add nothing; only the
        // increase is blocked here.
        if (Space.isSpace(self.level())) cir.setReturnValue(air);
    }
}
