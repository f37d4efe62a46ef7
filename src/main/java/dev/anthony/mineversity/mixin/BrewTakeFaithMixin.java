/*
 * At the start of Slot.onTake, before vanilla handles the take, this checks what was taken. If the
 * slot belongs to a brewing stand, is slot 0, 1 or 2, and holds a potion, splash potion or
 * lingering potion, FaithPoints.onBrewTake is called for the player. Any other slot or item does
 * nothing.
 */
package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.lore.FaithPoints;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BrewingStandBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Brewing: when a potion is taken out of a brewing stand the brewer gets
 * faith for it
 */
@Mixin(Slot.class)
public abstract class BrewTakeFaithMixin {

    @Inject(method = "onTake", at = @At("HEAD"))
    private void mineversity$brewTake(Player player, ItemStack taken, CallbackInfo ci) {
        Slot slot = (Slot) (Object) this;
        if (!(slot.container instanceof BrewingStandBlockEntity)) return;
        // Empty stacks are skipped, so a click that takes nothing awards no faith.
        if (slot.index > 2 || taken.isEmpty()) return; //the three bottle slots only
        if (!(taken.is(Items.POTION) || taken.is(Items.SPLASH_POTION) || taken.is(Items.LINGERING_POTION))) return;
        // Only a ServerPlayer is credited, so faith is granted on the server side only.
        if (player instanceof ServerPlayer server) {
            FaithPoints.onBrewTake(server);
        }
    }
}
