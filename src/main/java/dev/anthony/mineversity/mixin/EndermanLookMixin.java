/*
 * Limits both starting and keeping aggro in the Enderman look-for-player goal against
 * full-Voidiron players. A pending target farther than three quarters of the follow range is
 * discarded before the goal starts. An existing player target that moves beyond that range ends
 * the goal.
 */
package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.item.SpaceGear;

import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enderman;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Shortens full-Voidiron player detection to 75% of the Enderman's follow range. */
@Mixin(targets = "net.minecraft.world.entity.monster.Enderman$EndermanLookForPlayerGoal")
public class EndermanLookMixin {
    @Shadow private Enderman enderman;
    @Shadow private Player pendingTarget;

    @Inject(method = "canUse", at = @At("RETURN"), cancellable = true)
    private void mineversity$shorterAggro(CallbackInfoReturnable<Boolean> cir) {
        if (!cir.getReturnValue() || !tooFar(pendingTarget)) return;
        // The pending target is cleared along with the result, so the rejected player is not left
        // stored on the goal.
        pendingTarget = null;
        cir.setReturnValue(false);
    }

    @Inject(method = "canContinueToUse", at = @At("RETURN"), cancellable = true)
    private void mineversity$dropAggro(CallbackInfoReturnable<Boolean> cir) {
        // Only a goal that vanilla would continue is ended; a false vanilla result stays false.
        if (cir.getReturnValue() && enderman.getTarget() instanceof Player player && tooFar(player))
            cir.setReturnValue(false);
    }

    private boolean tooFar(Player player) {
        if (player == null || !SpaceGear.fullVoidiron(player)) return false;
        // For example, a follow range of 64 gives a limit of 48 blocks, compared as a squared
        // distance of 2304.
        double range = enderman.getAttributeValue(Attributes.FOLLOW_RANGE) * 0.75;
        return enderman.distanceToSqr(player) > range * range;
    }
}
