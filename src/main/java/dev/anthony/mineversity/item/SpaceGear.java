/*
 * Applies the passive effects of three armor sets through static hooks that are called per player
 * tick, after a fall and while damage is computed. Galaxite grants night vision in The Space,
 * lunite grants slow falling after long falls, and voidiron scales down fall-type damage. Two
 * helpers check the worn items in different ways. any accepts any listed piece in any armor slot.
 * pieces counts only pieces that sit in their own slot.
 */
package dev.anthony.mineversity.item;

import dev.anthony.mineversity.world.Space;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * The passive effects of the space armor sets: night vision in The Space, a lunite parachute, and
 * voidiron fall protection.
 */
public final class SpaceGear {
    /**
     * These are the slots any() scans, in this order.
     */
    private static final EquipmentSlot[] ARMOR = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};

    private SpaceGear() {
    }

    /** Every 100 ticks in The Space: any worn galaxite piece grants night vision. */
    public static void tickPlayer(ServerPlayer player) {
        // This runs only once every 100 ticks, and the 400-tick effect outlasts that gap, so night
        // vision stays on while the player is in The Space.
        if (!Space.isSpace(player.level()) || player.tickCount % 100 != 0) {
            return;
        }
        if (any(player, SpaceItems.GALAXITE_HELMET, SpaceItems.GALAXITE_CHEST,
                SpaceItems.GALAXITE_LEGS, SpaceItems.GALAXITE_BOOTS)) {
            // The effect is ambient, shows no particles and keeps its icon.
            player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 400, 0, true, false, true));
        }
    }

    /** After a fall of more than 4 blocks: any worn lunite piece grants slow falling. */
    public static void afterFall(LivingEntity entity, double fallDistance) {
        // A fall of exactly 4 blocks grants nothing.
        if (fallDistance <= 4.0) {
            return;
        }
        if (any(entity, SpaceItems.LUNITE_HELMET, SpaceItems.LUNITE_CHEST,
                SpaceItems.LUNITE_LEGS, SpaceItems.LUNITE_BOOTS)) {
            // Slow falling lasts 60 ticks, with particles shown.
            entity.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 60, 0, false, true, true));
        }
    }

    /** Voidiron armor cuts fall, out-of-world and wall-impact damage by 20% per piece worn. */
    public static float adjustDamage(LivingEntity entity, DamageSource source, float amount) {
        // Any other damage type passes through unchanged.
        if (!source.is(DamageTypes.FALL)
                && !source.is(DamageTypes.FELL_OUT_OF_WORLD)
                && !source.is(DamageTypes.FLY_INTO_WALL)) {
            return amount;
        }
        int pieces = pieces(entity, SpaceItems.VOIDIRON_HELMET, SpaceItems.VOIDIRON_CHEST,
                SpaceItems.VOIDIRON_LEGS, SpaceItems.VOIDIRON_BOOTS);
        if (pieces <= 0) {
            return amount;
        }
        // Each piece removes 20% of the damage. Example: 3 pieces against 10 fall damage gives 10
        // × 0.4 = 4, and a full set leaves 20% of the damage.
        return amount * (1.0F - 0.2F * pieces);
    }

    /** Whether the entity wears a full voidiron suit. */
    public static boolean fullVoidiron(LivingEntity entity) {
        // Each piece must sit in its own slot.
        return wears(entity, EquipmentSlot.HEAD, SpaceItems.VOIDIRON_HELMET)
                && wears(entity, EquipmentSlot.CHEST, SpaceItems.VOIDIRON_CHEST)
                && wears(entity, EquipmentSlot.LEGS, SpaceItems.VOIDIRON_LEGS)
                && wears(entity, EquipmentSlot.FEET, SpaceItems.VOIDIRON_BOOTS);
    }

    /**
     * A piece counts only in its matching slot, so the helmet counts only in HEAD.
     */
    private static int pieces(LivingEntity entity, Item helmet, Item chest, Item legs, Item boots) {
        int count = 0;
        if (wears(entity, EquipmentSlot.HEAD, helmet)) {
            count++;
        }
        if (wears(entity, EquipmentSlot.CHEST, chest)) {
            count++;
        }
        if (wears(entity, EquipmentSlot.LEGS, legs)) {
            count++;
        }
        if (wears(entity, EquipmentSlot.FEET, boots)) {
            count++;
        }
        return count;
    }

    /**
     * Unlike pieces, any of the four items found in any armor slot is enough.
     */
    private static boolean any(LivingEntity entity, Item helmet, Item chest, Item legs, Item boots) {
        for (EquipmentSlot slot : ARMOR) {
            ItemStack worn = entity.getItemBySlot(slot);
            if (worn.is(helmet) || worn.is(chest) || worn.is(legs) || worn.is(boots)) {
                return true;
            }
        }
        return false;
    }

    private static boolean wears(LivingEntity entity, EquipmentSlot slot, Item expected) {
        // A null item never matches, so a set whose items are unset grants nothing.
        return expected != null && entity.getItemBySlot(slot).is(expected);
    }
}
