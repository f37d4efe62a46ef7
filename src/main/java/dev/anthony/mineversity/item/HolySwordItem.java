/*
 * On every inventory tick, marks the sword "Hot" through ItemMarks. While the sword is in the main
 * or off hand, it also applies the heat effect to the holder for 40 ticks at amplifier 0.
 */
package dev.anthony.mineversity.item;

import dev.anthony.mineversity.effect.HeatEffects;
import dev.anthony.mineversity.effect.MarkedEffect;
import dev.anthony.mineversity.faith.ItemMarks;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class HolySwordItem extends Item {
    public HolySwordItem(Properties properties) {
        super(properties);
    }

    @Override
    public void inventoryTick(ItemStack stack, ServerLevel level, Entity entity, EquipmentSlot slot) {
        // Runs for every slot, before the hand check, so a sword that is only carried is marked
        // too.
        ItemMarks.bless(stack, "Hot");
        if (slot != EquipmentSlot.MAINHAND && slot != EquipmentSlot.OFFHAND) return;
        // Skipped when the heat effect is null or the holder is not a living entity.
        if (entity instanceof LivingEntity living && HeatEffects.HEAT != null) {
            MarkedEffect.add(living, HeatEffects.HEAT, 40, 0);
        }
    }
}
