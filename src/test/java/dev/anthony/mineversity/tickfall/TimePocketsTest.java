/*
 * Places a marker tagged as a time pocket and checks, after server ticks, how it acts on two
 * players and an arrow. A player five blocks from the marker gets slowness and mining fatigue, one
 * eleven blocks away gets none, and the arrow's speed halves inside and comes back once it is
 * moved twenty blocks off.
 */
package dev.anthony.mineversity.tickfall;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** A time pocket marker (slow by default, eight blocks round) bends time for players and projectiles inside it. */
class TimePocketsTest {
    @Test
    void aSlowPocketSlowsThePlayersInsideItAndHalvesAnArrowUntilItLeaves() {
        ServerLevel level = TestServer.server().overworld();
        Entity pocket = EntityTypes.MARKER.create(level, EntitySpawnReason.COMMAND);
        pocket.snapTo(-7200.5, 64, 0.5, 0f, 0f);
        pocket.addTag("mv_time_pocket");
        level.addFreshEntity(pocket);
        ServerPlayer inside = TestServer.player("PocketInside");
        inside.teleportTo(-7195.5, 64, 0.5);
        ServerPlayer outside = TestServer.player("PocketOutside");
        outside.teleportTo(-7189.5, 64, 0.5);
        Arrow arrow = EntityTypes.ARROW.create(level, EntitySpawnReason.TRIGGERED);
        arrow.snapTo(-7202.5, 65, 0.5, 0f, 0f);
        arrow.setDeltaMovement(new Vec3(1.0, 0.0, 0.0));
        level.addFreshEntity(arrow);

        TestServer.server().tickServer();
        // Amplifier 1 is slowness level II.
        assertEquals(1, inside.getEffect(MobEffects.SLOWNESS).getAmplifier());
        assertTrue(inside.hasEffect(MobEffects.MINING_FATIGUE));
        assertFalse(outside.hasEffect(MobEffects.SLOWNESS));
        // The arrow now flies too: air drag and gravity take a little off each tick.
        assertEquals(0.5, arrow.getDeltaMovement().x, 0.03);
        TestServer.server().tickServer();
        // A second tick keeps the speed near 0.5 instead of halving it again.
        assertEquals(0.5, arrow.getDeltaMovement().x, 0.03);

        // x -7180.5 is twenty blocks from the marker, well beyond its eight-block reach, so the
        // full speed returns.
        arrow.setPos(-7180.5, 65, 0.5);
        TestServer.server().tickServer();
        assertEquals(1.0, arrow.getDeltaMovement().x, 0.05);
    }
}
