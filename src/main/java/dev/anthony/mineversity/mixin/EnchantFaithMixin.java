/*
 * Awards faith for enchanting by reading the result of EnchantmentMenu.clickMenuButton after it
 * returns. Only a true result from a server-side player leads to FaithPoints.onEnchant.
 */
package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.lore.FaithPoints;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.EnchantmentMenu;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Faith for enchanting at the Enchanting Table. */
@Mixin(EnchantmentMenu.class)
public abstract class EnchantFaithMixin {

    @Inject(method = "clickMenuButton", at = @At("RETURN"))
    private void mineversity$enchantFaith(Player player, int id, CallbackInfoReturnable<Boolean> cir) {
        if (!Boolean.TRUE.equals(cir.getReturnValue())) return; // enchant refused/failed
        // The instanceof check keeps client-side menus from calling FaithPoints, which takes a
        // ServerPlayer.
        if (player instanceof ServerPlayer sp) {
            FaithPoints.onEnchant(sp);
        }
    }
}
