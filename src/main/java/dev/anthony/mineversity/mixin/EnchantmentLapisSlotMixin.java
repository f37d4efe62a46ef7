/*
 * Widens the enchanting menu's lapis slot, the nested slot class EnchantmentMenu$3, so that it
 * also accepts Mana Dust. The hook at the start of mayPlace returns true for that item and
 * otherwise lets the slot's own check run.
 */
package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.item.ModItems;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Lets Mana Dust go into the enchanting table's lapis slot. */
@Mixin(targets = "net.minecraft.world.inventory.EnchantmentMenu$3")
public class EnchantmentLapisSlotMixin {

    @Inject(method = "mayPlace", at = @At("HEAD"), cancellable = true)
    private void mineversity$manaDust(ItemStack stack, CallbackInfoReturnable<Boolean> cir) {
        if (stack.is(ModItems.MANA_DUST)) cir.setReturnValue(true);
    }
}
