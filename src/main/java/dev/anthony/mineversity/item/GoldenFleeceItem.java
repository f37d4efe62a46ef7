/*
 * Grants regeneration to a server player holding a golden fleece in either hand, and charges the
 * fleece durability for it. tick acts only once every 20 player ticks. It drains each hand that
 * holds a fleece and applies the effect if at least one hand did.
 */
package dev.anthony.mineversity.item;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class GoldenFleeceItem extends Item {
    public GoldenFleeceItem(Properties properties) {
        super(properties);
    }

    public static void tick(ServerPlayer player) {
        // With a tick count of 40 this runs, and with 41 it returns, so work happens once per
        // 20-tick second.
        if (player.tickCount % 20 != 0) return;

        boolean wearing = drain(player, InteractionHand.MAIN_HAND, EquipmentSlot.MAINHAND);
        // The |= operator, not ||, makes sure the off hand is drained even when the main hand
        // already held a fleece.
        wearing |= drain(player, InteractionHand.OFF_HAND, EquipmentSlot.OFFHAND);
        if (wearing) {
            // The 40-tick duration outlasts the 20-tick gate, so the effect does not lapse between
            // checks; amplifier 3 is Regeneration IV.
            player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 40, 3, false, true, true));
        }
    }

    // Costs a tenth of the fleece's durability each second it is held.
    private static boolean drain(ServerPlayer player, InteractionHand hand, EquipmentSlot slot) {
        ItemStack stack = player.getItemInHand(hand);
        if (!(stack.getItem() instanceof GoldenFleeceItem)) return false;

        // The tenth is rounded and never below 1: a max damage of 250 costs 25, while a max damage
        // of 4 gives round(0.4) = 0 and so costs 1.
        int amount = Math.max(1, Math.round(stack.getMaxDamage() * 0.10F));
        stack.hurtAndBreak(amount, player, slot);
        return true;
    }
}
