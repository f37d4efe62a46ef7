/*
 * Checks VoidStarSites in the Space level. The test moves one player through a grid of positions
 * and calls tickPlayer at each one until a void star appears in a fixed region. It then checks
 * that a second call adds no star and that allow refuses the occupied site and any position in the
 * overworld. It also checks that a younger star placed beside the first removes itself on its
 * first AI step.
 */
package dev.anthony.mineversity.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.world.Space;

import java.util.List;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class VoidStarSitesTest {
    @Test
    void aVoidStarAppearsAtASpaceSiteNearAPlayerOncePerSiteAndExtraStarsLeave() {
        ServerLevel space = TestServer.server().getLevel(Space.LEVEL);
        ServerPlayer player = TestServer.player("VoidStarSeeker");
        AABB region = new AABB(21800, -64, -400, 24200, 400, 400);
        List<SpeciesHostile> stars = List.of();
        // The scan steps x by 60 and tries y 100, 180 and 260. Both loops stop as soon as any star
        // shows up in the region.
        for (int x = 22000; x < 24000 && stars.isEmpty(); x += 60) {
            for (int y = 100; y <= 260 && stars.isEmpty(); y += 80) {
                player.teleportTo(space, x, y, 0.5, Set.of(), 0.0F, 0.0F, false);
                // tickCount is set to 0 before each call, so each probe sees the same tick count.
                player.tickCount = 0;
                VoidStarSites.tickPlayer(player);
                stars = space.getEntitiesOfClass(SpeciesHostile.class, region, s -> s.getType() == HostileSpecies.Kind.VOID_STAR.type());
            }
        }
        assertEquals(1, stars.size(), "one site near the player gets its star");
        SpeciesHostile star = stars.getFirst();
        VoidStarSites.tickPlayer(player);
        assertEquals(1, space.getEntitiesOfClass(SpeciesHostile.class, region, s -> s.getType() == HostileSpecies.Kind.VOID_STAR.type()).size());
        assertFalse(VoidStarSites.allow(space, star.blockPosition()), "an occupied site takes no natural spawn");
        assertFalse(VoidStarSites.allow(TestServer.server().overworld(), star.blockPosition()));

        // The extra star is spawned after the first one and placed 3 blocks away. One AI step
        // should remove it and leave the older star alone.
        SpeciesHostile extra = HostileSpecies.Kind.VOID_STAR.type().create(space, EntitySpawnReason.NATURAL);
        extra.setPos(star.getX() + 3, star.getY(), star.getZ());
        space.addFreshEntity(extra);
        extra.customServerAiStep(space);
        assertTrue(extra.isRemoved(), "the younger of two stars leaves");
        assertFalse(star.isRemoved());
        // The star is discarded and the player is moved back to the overworld, so the Space level
        // holds nothing from this test afterward.
        star.discard();
        player.teleportTo(TestServer.server().overworld(), 23990.5, 64.0, 0.5, Set.of(), 0.0F, 0.0F, false);
    }
}
