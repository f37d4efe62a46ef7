/*
 * Checks that a flying player above the space entry height enters space, and that the respawned
 * player can enter again right away.
 */
package dev.anthony.mineversity.world;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.anthony.mineversity.TestServer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.Test;

class SpaceTravelTest {
    @Test
    void aRespawnedPlayerFlyingHighEntersSpaceAgain() {
        ServerPlayer player = TestServer.player("SkyFlier");
        // The first player starts at tick 1000; the respawned player starts as a new object, so
        // the second entry tests a fresh life.
        player.tickCount = 1000;
        player.getAbilities().flying = true;
        player.teleportTo(53000.5, Space.ENTRY_Y + 10, 0.5);
        TestServer.tick(1);
        assertEquals(Space.LEVEL, player.level().dimension());
        // Respawn returns a new player object, so flying has to be set on it again.
        ServerPlayer back = TestServer.server().getPlayerList().respawn(player, false, Entity.RemovalReason.KILLED);
        back.getAbilities().flying = true;
        back.teleportTo(53000.5, Space.ENTRY_Y + 10, 0.5);
        TestServer.tick(1);
        assertEquals(Space.LEVEL, back.level().dimension(), "a new life starts with no cooldown");
    }
}
