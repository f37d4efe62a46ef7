/*
 * Removes a crafting result that a server player is not allowed to make. After vanilla refills the
 * result slot on each grid change, the stack is checked against TechCatalog.blocked and cleared if
 * it is refused. Owners that are not a ServerPlayer are skipped, so only server-side menus are
 * gated.
 */
package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.menu.TechCatalog;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(CraftingMenu.class)
public abstract class TechCraftMixin {

    @Shadow
    protected abstract Player owner();

    @Inject(method = "slotsChanged", at = @At("TAIL"))
    private void mineversity$gateCraft(Container container, CallbackInfo ci) {
        if (owner() instanceof ServerPlayer player) {
            // The cast through Object lets the mixin call CraftingMenu's own methods on itself.
            CraftingMenu self = (CraftingMenu) (Object) this;
            if (TechCatalog.blocked(player, self.getResultSlot().getItem())) {
                self.getResultSlot().set(ItemStack.EMPTY);
            }
        }
    }
}
