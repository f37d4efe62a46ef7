/*
 * Hooks the item stack enchantability check at its head and returns false for steel items and holy
 * swords, which cancels the vanilla body. Every other stack gets the vanilla result.
 */
package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.item.HolySwordItem;
import dev.anthony.mineversity.item.ModContent;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

// steel isEnchantable
@Mixin(ItemStack.class)
public class SteelStackMixin {
	// no enchant menu for any steel item
	// nor the holy sword
	@Inject(method = "isEnchantable", at = @At("HEAD"), cancellable = true)
	private void mineversity$steel(CallbackInfoReturnable<Boolean> cir) {
		ItemStack stack = (ItemStack) (Object) this;
		// The holy sword is matched by class with instanceof, so subclasses of HolySwordItem are
		// refused too.
		if (ModContent.isSteel(stack.getItem()) || stack.getItem() instanceof HolySwordItem) cir.setReturnValue(false);
	}
}
