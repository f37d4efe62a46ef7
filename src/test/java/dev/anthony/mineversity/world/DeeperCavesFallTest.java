/*
 * Checks that a player below the overworld's floor is moved into the deeper caves dimension after
 * one tick and survives the move.
 */
package dev.anthony.mineversity.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class DeeperCavesFallTest {
    @Test
    void aPlayerFallingOutOfTheOverworldLandsInTheDeeperCaves() {
        ServerPlayer player = TestServer.player("VoidFaller");
        ServerLevel overworld = TestServer.server().overworld();
        // Two blocks below the world's minimum height, far out at x 52000 so no other test's
        // blocks are nearby.
        player.teleportTo(52000.5, overworld.getMinY() - 2, 0.5);
        TestServer.tick(1);
        assertEquals(DeeperCaves.LEVEL, player.level().dimension());
        assertTrue(player.isAlive());
    }
}
