package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.lore.FaithCombat;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.ResultSlot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Science (crafting side): rolls the chance to double a crafting result each
 * time a result is taken from a crafting table.
 */
@Mixin(ResultSlot.class)
public abstract class CraftResultMixin {

    @Inject(method = "onTake", at = @At("HEAD"))
    private void mineversity$scienceTake(Player player, ItemStack carried, CallbackInfo ci) {
        // A quick craft already rolled once for its whole batch; rolling per
        // take here would roll again.
        if (FaithCombat.craftingQuick()) return;
        // Takes on the client also reach here; only the server rolls.
        if (!(player instanceof ServerPlayer sp)) return;
        // ResultSlot also backs the 2x2 grid in the player's inventory; only crafting tables
        // count.
        if (!(player.containerMenu instanceof CraftingMenu)) return;
        // At HEAD, carried is the stack being taken.
        FaithCombat.rollDouble(sp, carried);
    }
}
