/*
 * Runs a demon's server AI step by hand against a player three blocks away. The demon should shoot
 * a small fireball on the first step and again 36 steps later, back away from a near target and
 * move in on a far one. Fireballs are counted inside a box four blocks around the demon's starting
 * block; the demon itself is never added to the level.
 */
package dev.anthony.mineversity.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.projectile.hurtingprojectile.SmallFireball;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class DemonTest {
    @Test
    void aDemonKeepsItsDistanceAndFiresAFireballEveryThirtySixTicks() {
        ServerLevel level = TestServer.server().overworld();
        Demon demon = ModEntities.DEMON.create(level, EntitySpawnReason.COMMAND);
        demon.setPos(23500.5, 64.0, 0.5);
        ServerPlayer target = TestServer.player("DemonTarget");
        target.teleportTo(23503.5, 64.0, 0.5);
        demon.setTarget(target);
        AABB around = new AABB(demon.blockPosition()).inflate(4);

        demon.customServerAiStep(level);
        assertEquals(1, level.getEntitiesOfClass(SmallFireball.class, around).size());
        // The target is within six blocks, so the x velocity is set to -0.12, away from the
        // target.
        assertEquals(-0.12, demon.getDeltaMovement().x, 1e-9, "backs off a target within six blocks");
        // Steps 2 to 36 shoot nothing; the 37th step is the second shot, 36 steps after the first.
        for (int i = 0; i < 35; i++) demon.customServerAiStep(level);
        assertEquals(1, level.getEntitiesOfClass(SmallFireball.class, around).size());
        demon.customServerAiStep(level);
        assertEquals(2, level.getEntitiesOfClass(SmallFireball.class, around).size());

        // At seven blocks east the target is far, so the demon's x velocity turns toward it.
        target.teleportTo(23510.5, 64.0, 0.5);
        demon.customServerAiStep(level);
        assertTrue(demon.getDeltaMovement().x > 0.15, "closes in on a far target");
    }
}
