/*
 * Sends a player to Cantara with PlanetTravel.depart and checks that the trip ends within ten
 * seconds, lands in the cantara dimension and leaves the player standing on its ground.
 */
package dev.anthony.mineversity.planet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.TestServer;

import java.time.Duration;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.levelgen.Heightmap;

import org.junit.jupiter.api.Test;

class CantaraTravelTest {
    @Test
    void travelToCantaraEndsWithinSecondsOnItsGround() {
        ServerPlayer traveller = TestServer.player("CantaraTraveller");
        // assertTimeoutPreemptively runs the departure in another thread and aborts it after ten
        // seconds, so a hanging trip fails instead of stalling the run.
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> assertTrue(PlanetTravel.depart(traveller, "cantara")));
        assertEquals(ResourceKey.create(Registries.DIMENSION, Mineversity.id("cantara")), traveller.level().dimension());
        // Cantara's ground is flat stone up to its sea level (63); the landing pad (a template) is not shipped.
        int ground = traveller.level().getHeight(Heightmap.Types.WORLD_SURFACE, traveller.getBlockX(), traveller.getBlockZ());
        // The WORLD_SURFACE heightmap gives the y just above the highest non-air block, so stone
        // up to 63 reads as 64.
        assertEquals(64, ground);
        // The player's feet must be at ground level or less than two blocks above it.
        assertTrue(traveller.getY() >= ground && traveller.getY() < ground + 2, traveller.position().toString());
    }
}
