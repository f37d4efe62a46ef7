/*
 * Hits a cow with enchanted iron swords and reads back the element effects: heavy, freezing and
 * drowning durations, plus the caps ElementHit puts on stacked drowning and freezing.
 */
package dev.anthony.mineversity.enchant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.effect.ModEffects;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;

import org.junit.jupiter.api.Test;

class ElementHitTest {
    /**
     * Each call builds a new iron sword holding only the named mod enchantment at the given level,
     * hands it to a new player of the given name, spawns a fresh cow at one fixed spot and lands a
     * single attack; the cow is returned for checks.
     */
    private static LivingEntity hitWith(String enchantment, int level, String player) {
        ServerLevel world = TestServer.server().overworld();
        // orElseThrow fails the test at once if the id is not in the enchantment registry.
        Holder<Enchantment> holder = world.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).get(Mineversity.id(enchantment)).orElseThrow();
        ItemStack sword = new ItemStack(Items.IRON_SWORD);
        sword.set(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY.with(holder, level));
        ServerPlayer attacker = TestServer.player(player);
        attacker.setItemInHand(InteractionHand.MAIN_HAND, sword);
        LivingEntity victim = EntityTypes.COW.create(world, EntitySpawnReason.MOB_SUMMONED);
        victim.snapTo(-20600.5, 64, 1.5, 0, 0);
        world.addFreshEntity(victim);
        attacker.attack(victim);
        return victim;
    }

    @Test
    void anElementEnchantedWeaponAppliesItsEffectOnHit() {
        // At level 2, quake gives 120 ticks of heavy, chill_aspect 100 frozen ticks and sink 320
        // ticks of drowning.
        assertEquals(120, hitWith("quake", 2, "Quaker").getEffect(ModEffects.HEAVY).getDuration());
        assertEquals(100, hitWith("chill_aspect", 2, "Chiller").getTicksFrozen());
        assertEquals(320, hitWith("sink", 2, "Sinker").getEffect(ModEffects.DROWN).getDuration());
    }

    @Test
    void drowningStacksOnlyUpToAMinuteAndFreezingCapsAt280() {
        LivingEntity victim = hitWith("gargle", 1, "Gargler");
        assertEquals(200, victim.getEffect(ModEffects.DROWN).getDuration());
        // The longer 1100-tick instance replaces the 200 ticks left by the hit.
        victim.addEffect(new MobEffectInstance(ModEffects.DROWN, 1100, 0));
        // 1100 + 200 would be 1300, but drowning stops at 1200 ticks, one minute.
        ElementHit.drown(victim, 200);
        assertEquals(1200, victim.getEffect(ModEffects.DROWN).getDuration());
        // Adding zero ticks leaves the capped 1200 as it is.
        ElementHit.drown(victim, 0);
        assertEquals(1200, victim.getEffect(ModEffects.DROWN).getDuration());

        victim.setTicksFrozen(250);
        // 250 + 50 = 300 is held down to 280.
        ElementHit.freeze(victim, 50);
        assertEquals(280, victim.getTicksFrozen());
        // A quake hit leaves no drowning effect at all.
        assertNull(hitWith("quake", 1, "Unlucky").getEffect(ModEffects.DROWN));
    }
}
