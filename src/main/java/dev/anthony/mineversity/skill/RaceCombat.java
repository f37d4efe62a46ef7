package dev.anthony.mineversity.skill;

import dev.anthony.mineversity.effect.EffectCombat;
import dev.anthony.mineversity.lore.RaceClientAccess;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/**
 * Combat hooks for the races: Elf vs arrows, Angel vs undead and in darkness, Demon in the dark
 * and in the Nether, Orc vs iron weapons, and the direct melee-hit hook.
 *
 * <p>All race reads go through {@link RaceClientAccess#is}.
 */
public final class RaceCombat {

    private RaceCombat() {
    }

    /** Outgoing (attacker side) damage changes, additive and multiplicative. */
    public static float outgoing(LivingEntity attacker, LivingEntity victim,
                                 DamageSource source, float amount) {
        // Only player attackers with positive damage are modified.
        if (!(attacker instanceof ServerPlayer player) || amount <= 0.0f) {
            return amount;
        }
        if (RaceClientAccess.is(player, "elf")
                && source.getDirectEntity() instanceof AbstractArrow) {
            // Applies only when the arrow itself is the direct entity.
            amount *= 1.25f;
        }
        if (RaceClientAccess.is(player, "angel") && EffectCombat.isUndead(victim)) {
            amount *= 2.0f;
        }
        if (RaceClientAccess.is(player, "demon")) {
            // The flat bonus is added before the Nether multiplier. For example, 4 in the dark
            // Nether gives (4+3)*1.5 = 10.5.
            if (light(player) <= 3) {
                amount += 3.0f; // flat bonus in darkness
            }
            if (player.level().dimension() == Level.NETHER) {
                amount *= 1.5f;
            }
        }
        return amount;
    }

    /** Incoming (victim side): Orcs take double from iron weapons, Angels double in darkness. */
    public static float incoming(LivingEntity victim, DamageSource source, float amount) {
        if (!(victim instanceof ServerPlayer player) || amount <= 0.0f) {
            return amount;
        }
        // Both doublings are independent and would compound.
        if (RaceClientAccess.is(player, "orc") && ironWeapon(source)) {
            amount *= 2.0f;
        }
        if (RaceClientAccess.is(player, "angel")
                && light(player) <= 3) {
            amount *= 2.0f;
        }
        return amount;
    }

    /** A direct player hit landed: passes it to {@link RaceSkills#onMeleeHit}. */
    public static void onHit(LivingEntity victim, DamageSource source) {
        // The attacker must also be the direct entity, so projectile hits never reach onMeleeHit.
        if (!(source.getEntity() instanceof ServerPlayer attacker)
                || source.getDirectEntity() != attacker
                || !(victim instanceof LivingEntity)) {
            return;
        }
        RaceSkills.onMeleeHit(attacker, victim);
    }

    /** Raw light level at the player's position. */
    public static int light(ServerPlayer player) {
        return player.level().getMaxLocalRawBrightness(player.blockPosition());
    }

    private static boolean ironWeapon(DamageSource source) {
        ItemStack weapon = source.getWeaponItem();
        if (isIron(weapon)) {
            return true;
        }
        // Falls back to the attacker's main hand only when the source carries no weapon item.
        return (weapon == null || weapon.isEmpty())
                && source.getEntity() instanceof LivingEntity living && isIron(living.getMainHandItem());
    }

    private static boolean isIron(ItemStack stack) {
        // Only these five iron tools count. A null stack is treated as not iron.
        return stack != null && (stack.is(Items.IRON_SWORD) || stack.is(Items.IRON_AXE)
                || stack.is(Items.IRON_PICKAXE) || stack.is(Items.IRON_SHOVEL)
                || stack.is(Items.IRON_HOE));
    }
}
