/*
 * One injection, shared by horses and donkeys, runs at the head of their mate check and vetoes the
 * pairing before any vanilla rule is tested.
 */
package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.entity.SparkleHorse;

import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.equine.Donkey;
import net.minecraft.world.entity.animal.equine.Horse;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

// horses and donkeys never accept a sparkle horse as a mate
@Mixin({ Horse.class, Donkey.class })
public abstract class SparkleMateMixin {
	@Inject(method = "canMate", at = @At("HEAD"), cancellable = true)
	private void mineversity$notSparkle(Animal partner, CallbackInfoReturnable<Boolean> cancellable) {
		// Any other partner falls through to the vanilla check unchanged, so ordinary horse and
		// donkey breeding keeps working.
		if (partner instanceof SparkleHorse) cancellable.setReturnValue(false);
	}
}
