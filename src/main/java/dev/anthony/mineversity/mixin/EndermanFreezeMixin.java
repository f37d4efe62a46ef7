/*
 * Narrows the goal that freezes an Enderman while it is stared at. Once the vanilla check has
 * passed, a target player wearing full Voidiron is ignored beyond twelve blocks.
 */
package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.item.SpaceGear;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enderman;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Shortens the vanilla Enderman stare only for full Voidiron targets. */
@Mixin(targets = "net.minecraft.world.entity.monster.Enderman$EndermanFreezeWhenLookedAt")
public class EndermanFreezeMixin {
    @Shadow private Enderman enderman;
    @Shadow private LivingEntity target;

    @Inject(method = "canUse", at = @At("RETURN"), cancellable = true)
    private void mineversity$shorterStare(CallbackInfoReturnable<Boolean> cir) {
        // Only a true vanilla result can be narrowed. A false result, a non-player target or a
        // player without full Voidiron keeps the vanilla answer.
        if (!cir.getReturnValue() || !(target instanceof Player player)
                || !SpaceGear.fullVoidiron(player)) return;
        // The squared distance is compared with 144 (12 squared), which avoids a square root.
        if (enderman.distanceToSqr(player) > 12.0 * 12.0) cir.setReturnValue(false);
    }
}
