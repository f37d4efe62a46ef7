/*
 * Runs after BowItem.releaseUsing returns, on the server only. A shot that returned true, fired by
 * a ServerPlayer whose race is "elf" and who lacks instabuild, has a coin-flip chance to give back
 * one arrow. The arrow goes into the inventory, or is dropped if that fails.
 */
package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.lore.RaceClientAccess;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Prediction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Elves save arrows: a released bow shot from a non-creative elf, on a bow
 * without infinity, has a 50% chance of refunding one arrow.
 */
@Mixin(BowItem.class)
public abstract class BowRaceMixin {

    @Inject(method = "releaseUsing", at = @At("RETURN"))
    private void mineversity$elfAmmo(ItemStack stack, Level level, LivingEntity user, int charge, CallbackInfoReturnable<Boolean> cir) {
        // Client side is skipped so only the server grants the refund. A false return value gives
        // no refund.
        if (level.isClientSide() || !Boolean.TRUE.equals(cir.getReturnValue())) {
            return;
        }
        if (user instanceof ServerPlayer player && RaceClientAccess.is(player, "elf") && !player.getAbilities().instabuild) {
            // Infinity is spotted by searching the text form of the stack's components for
            // "infinity", not by reading the enchantment.
            String enchants = String.valueOf(stack.getComponents());
            if (enchants.contains("infinity")) return; //already costs nothing

            if (player.getRandom().nextBoolean()) {
                ItemStack refund = new ItemStack(Items.ARROW);
                // If the inventory can't take the arrow, it is dropped at the player instead of
                // being lost.
                if (!player.getInventory().add(refund)) {
                    player.drop(refund, false, Prediction.SERVER_ONLY);
                }
            }
        }
    }
}
