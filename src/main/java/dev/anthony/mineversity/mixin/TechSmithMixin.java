/*
 * Clears the smithing result once vanilla has built it, if TechCatalog.blocked refuses it for the
 * menu's player. This hook has no owner accessor, so the player is taken from the first slot
 * backed by a player Inventory.
 */
package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.menu.TechCatalog;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.inventory.SmithingMenu;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(SmithingMenu.class)
public abstract class TechSmithMixin {

    @Inject(method = "createResult", at = @At("TAIL"))
    private void mineversity$gateSmith(CallbackInfo ci) {
        SmithingMenu self = (SmithingMenu) (Object) this;
        Player owner = null;
        // If no slot is backed by an Inventory, owner stays null and the instanceof test below
        // skips the check entirely.
        for (Slot slot : self.slots) {
            if (slot.container instanceof Inventory inv) {
                owner = inv.player;
                break;
            }
        }
        if (owner instanceof ServerPlayer player) {
            // Index 3 is SmithingMenu's result slot, so it is both read and cleared here.
            if (TechCatalog.blocked(player, self.getSlot(3).getItem())) {
                self.getSlot(3).set(ItemStack.EMPTY);
            }
        }
    }
}
