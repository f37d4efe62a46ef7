/*
 * Checks that the misfortune mark raises damage against the marked player when routed through
 * GearCombat.outgoing, is backed by QuietEffect, and never asks for a per-tick effect.
 */
package dev.anthony.mineversity.effect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.entity.ModEntities;
import dev.anthony.mineversity.item.GearCombat;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.Mob;

import org.junit.jupiter.api.Test;

class QuietEffectTest {
    @Test
    void aMisfortuneMarkOnAPlayerMakesBlowsAgainstItHitHarderAndNeverTicks() {
        ServerLevel level = TestServer.server().overworld();
        ServerPlayer player = TestServer.player("Unlucky");
        Mob attacker = ModEntities.OGRE.create(level, EntitySpawnReason.COMMAND);
        var source = level.damageSources().mobAttack(attacker);
        // Baseline: with no mark, an ogre's 10-point blow passes through unchanged.
        assertEquals(10.0F, GearCombat.outgoing(attacker, player, source, 10.0F));

        GearCombat.mark(player, MarkEffects.MISFORTUNE, 80, 0);
        assertInstanceOf(QuietEffect.class, player.getEffect(MarkEffects.MISFORTUNE).getEffect().value());
        // At amplifier 0 the same blow becomes 11.5, which is 15% more.
        assertEquals(11.5F, GearCombat.outgoing(attacker, player, source, 10.0F), 1e-5F);
        // Even at duration 80 and amplifier 0 the effect declines to tick.
        assertFalse(MarkEffects.MISFORTUNE.value().shouldApplyEffectTickThisTick(80, 0));
    }
}
