/*
 * Hooks the head of the local player's swim-sprint stop check. Setting a return value cancels the
 * vanilla body, so in space that check never runs.
 */
package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.world.Space;

import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

// keeps space sprint going, in space there is no water to stop you
@Mixin(LocalPlayer.class)
public abstract class SpaceSprintMixin {
	@Inject(method = "shouldStopSwimSprinting", at = @At("HEAD"), cancellable = true)
	private void mineversity$keepSpaceSprint(CallbackInfoReturnable<Boolean> cancellable) {
		LocalPlayer player = (LocalPlayer) (Object) this;

		// Outside space nothing is set, and the vanilla check decides as usual.
		if (Space.isSpace(player.level())) cancellable.setReturnValue(false);
	}
}
