package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.entity.Companion;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Riding companions: Companion ticks the rider every player tick, and a rider
 * on a water mount that is in water doesn't dismount (the sneak key dives
 * instead)
 */
@Mixin(Player.class)
public abstract class CompanionRiderMixin {

    @Inject(method = "tick", at = @At("TAIL"))
    private void mineversity$waterBreath(CallbackInfo ci) {
        // At TAIL, after the vanilla player tick, every tick whether riding or not.
        Companion.tickRider((Player) (Object) this);
    }

    @Inject(method = "wantsToStopRiding", at = @At("HEAD"), cancellable = true)
    private void mineversity$diveInstead(CallbackInfoReturnable<Boolean> cir) {
        Entity ridden = ((Player) (Object) this).getVehicle();
        // The rider stays mounted only while the water mount is in water. On land or other mounts,
        // vanilla decides.
        if (ridden != null && Companion.isWaterMount(ridden) && ridden.isInWater()) cir.setReturnValue(false);
    }
}
