/*
 * At the start of Raider.canJoinRaid, a raider that Companion.isTamed reports as tamed answers
 * false. Untamed raiders fall through to vanilla's check.
 */
package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.entity.Companion;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.raid.Raider;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * A tamed companion can't be recruited into a raid party
 */
@Mixin(Raider.class)
public abstract class CompanionRaidMixin {
    @Inject(method = "canJoinRaid", at = @At("HEAD"), cancellable = true)
    private void mineversity$tamedRaider(CallbackInfoReturnable<Boolean> cir) {
        // The cast to Mob is valid because every Raider is a Mob.
        if (Companion.isTamed((Mob) (Object) this)) cir.setReturnValue(false);
    }
}
