/*
 * Runs at the head of each enchantment's item check and answers false for any item that
 * ModContent.isSteel accepts, so no enchantment applies to steel. Other items keep the vanilla
 * answer.
 */
package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.item.ModContent;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

// all enchants
@Mixin(Enchantment.class)
public class SteelEnchantMixin {
	// steel wants no enchants
	@Inject(method = "canEnchant", at = @At("HEAD"), cancellable = true)
	private void mineversity$steel(ItemStack stack, CallbackInfoReturnable<Boolean> cir) {
		if (ModContent.isSteel(stack.getItem())) cir.setReturnValue(false);
	}
}
