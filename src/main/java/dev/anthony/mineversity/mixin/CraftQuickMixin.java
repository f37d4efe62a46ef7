package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.lore.FaithCombat;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Shift-click crafting from the result slot rolls the double once, before the
 * batch is pulled, and marks the quick craft so the per-take roll is skipped
 * until it returns.
 */
@Mixin(CraftingMenu.class)
public abstract class CraftQuickMixin {

    @Inject(method = "quickMoveStack", at = @At("HEAD"))
    private void mineversity$scienceQuick(Player player, int index, CallbackInfoReturnable<ItemStack> cir) {
        // Index 0 is the result slot. Only server players roll.
        if (index != 0 || !(player instanceof ServerPlayer sp)) return;
        // The flag is set before vanilla pulls the batch, so each onTake during the batch skips
        // its own roll.
        FaithCombat.beginQuickCraft();
        // Read at HEAD, so this is the result before any of it is moved.
        ItemStack stack = ((CraftingMenu) (Object) this).getSlot(0).getItem();
        FaithCombat.rollDouble(sp, stack);
    }

    @Inject(method = "quickMoveStack", at = @At("RETURN"))
    private void mineversity$scienceQuickEnd(Player player, int index, CallbackInfoReturnable<ItemStack> cir) {
        // Runs on every return, including for indexes where no quick craft was begun.
        FaithCombat.endQuickCraft();
    }
}
