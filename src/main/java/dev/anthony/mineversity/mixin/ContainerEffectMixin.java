/*
 * Cancels inventory clicks for a player under the Greed effect while any menu other than their own
 * inventory is open, by hooking the start of AbstractContainerMenu.clicked. Throw and shift-move
 * actions are refused outright. A click on a slot not backed by the player's own inventory is
 * refused only while the cursor holds an item, so taking from a container with an empty cursor
 * still goes through.
 */
package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.effect.ModEffects;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * While a Greed player has a container open, blocks throwing, shift-moving and
 * clicking a container slot with an item on the cursor.
 */
@Mixin(AbstractContainerMenu.class)
public abstract class ContainerEffectMixin {

    @Shadow public abstract Slot getSlot(int slot);
    @Shadow public abstract ItemStack getCarried();

    @Inject(method = "clicked", at = @At("HEAD"), cancellable = true)
    private void mineversity$greedClick(int slotId, int button, ContainerInput input, Player player, CallbackInfo ci) {
        // Cheap checks first.
        if (!player.hasEffect(ModEffects.GREED)) return;
        if (player.containerMenu == player.inventoryMenu) return; // 2x2 inventory grid is fine
        if (input == ContainerInput.THROW || input == ContainerInput.QUICK_MOVE) {
            ci.cancel(); return;
        }
        // Negative ids name no slot, so they pass here before getSlot is called with them.
        if (slotId < 0) return;
        Slot slot = this.getSlot(slotId);
        boolean isContainerSlot = slot.container != player.getInventory();
        if (isContainerSlot && !this.getCarried().isEmpty()) {
            ci.cancel();
        }
    }
}
