package dev.anthony.mineversity.planet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.TestServer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Travel to a planet: its landing site is found once, by the profile's search rules, and kept clear of monsters. */
class PlanetLandingTest {
    @Test
    void departingToPelagiaLandsOnTheFirstIceShelfColumnHighEnoughAndEveryLaterTripLandsThereToo() {
        ServerLevel pelagia = TestServer.server().getLevel(ResourceKey.create(Registries.DIMENSION, Mineversity.id("pelagia_nox")));
        // an ice shelf at y 70 around the world origin; the profile wants ice tops at y 60 or more
        for (int x = -12; x <= 12; x++) {
            for (int z = -12; z <= 12; z++) {
                pelagia.setBlock(new BlockPos(x, 70, z), Blocks.PACKED_ICE.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
        ServerPlayer first = TestServer.player("Diver");
        assertTrue(PlanetTravel.depart(first, "pelagia_nox"));
        assertSame(pelagia, first.level());
        // the site's origin sinks four below the ground (71) and is centred on the column: arrival is origin + (12, 5, 6)
        assertEquals(new Vec3(0.5, 72, -5.5), first.position());
        assertTrue(first.getMessages().stream().anyMatch(m -> m.getString().equals("Arrived: Pelagia Nox.")));

        pelagia.setBlock(new BlockPos(0, 70, 0), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        ServerPlayer second = TestServer.player("LateDiver");
        assertTrue(PlanetTravel.depart(second, "pelagia_nox"));
        assertEquals(first.position(), second.position());

        assertTrue(PlanetLanding.blocksMonster(pelagia, MobCategory.MONSTER, new BlockPos(0, 72, 40)));
        assertFalse(PlanetLanding.blocksMonster(pelagia, MobCategory.MONSTER, new BlockPos(40, 72, 40)));
        assertFalse(PlanetLanding.blocksMonster(pelagia, MobCategory.CREATURE, new BlockPos(0, 72, 0)));

        assertFalse(PlanetTravel.depart(TestServer.player("Nowhere"), "no_such_planet"));
    }
}
