/*
 * Checks the per-planet effects that the server applies on a one-second cycle: gravity and jump
 * attributes in a planet dimension, and the planet meter. Each test moves a player into a planet
 * level, ticks the server through one check with aSecond, and then reads attributes or the
 * PLANET_METER attachment. The meter is set up with a biome that the test writes into the chunk,
 * plus blocks placed near the player. The gravity test also checks that leaving for the overworld
 * undoes the effects.
 */
package dev.anthony.mineversity.planet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.lore.ModAttachments;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class PlanetProfilesTest {
    /**
     * Resolves a planet dimension by its mod id; the server's getLevel gives null if no such
     * dimension is loaded.
     */
    private static ServerLevel planet(String path) {
        return TestServer.server().getLevel(ResourceKey.create(Registries.DIMENSION, Mineversity.id(path)));
    }

    /** Ticks the server until the player's planet checks (every 20 ticks) have run once more. */
    private static void aSecond() {
        for (int i = 0; i < 20; i++) TestServer.server().tickServer();
    }

    @Test
    void aPlanetsGravityAppliesToAPlayerThereAndIsLiftedOnReturn() {
        ServerPlayer player = TestServer.player("Lunar");
        // Set.of() makes every coordinate absolute. The far-off x keeps this test clear of the
        // spots used by the other tests.
        player.teleportTo(planet("ashkettle"), -20000.5, 80, 0.5, Set.of(), 0, 0, false);
        aSecond();
        // The vanilla defaults are 0.08 gravity and 0.42 jump strength, so Ashkettle sets both
        // attributes to its own values.
        assertEquals(0.1, player.getAttributeValue(Attributes.GRAVITY), 1e-9);
        assertEquals(0.4, player.getAttributeValue(Attributes.JUMP_STRENGTH), 1e-9);

        player.teleportTo(TestServer.server().overworld(), -20000.5, 80, 0.5, Set.of(), 0, 0, false);
        aSecond();
        assertEquals(0.08, player.getAttributeValue(Attributes.GRAVITY), 1e-9);
        // Once the player is back in a dimension without a profile, the meter attachment returns
        // to EMPTY.
        assertEquals(PlanetMeter.EMPTY, player.getAttached(ModAttachments.PLANET_METER));
        assertNull(PlanetProfiles.byDimension(TestServer.server().overworld().dimension()));
    }

    /** Makes the biome of the chunk at pos the given ashkettle biome. */
    private static void biome(ServerLevel level, BlockPos pos, String biome) {
        Holder<Biome> holder = level.registryAccess().lookupOrThrow(Registries.BIOME).get(Mineversity.id(biome)).orElseThrow();
        // The resolver returns the same holder for every cell, so the whole chunk becomes that
        // biome and not just the player's column.
        level.getChunk(pos).fillBiomesFromNoise((x, y, z) -> holder);
    }

    @Test
    void ashkettlesHeatRisesInHotBiomesAndNearHeatSourcesAndFallsInQuenchBiomes() {
        ServerLevel ashkettle = planet("ashkettle");
        ServerPlayer player = TestServer.player("KettleStoker");
        player.teleportTo(ashkettle, -20100.5, 80, 0.5, Set.of(), 0, 0, false);
        biome(ashkettle, player.blockPosition(), "ashkettle_cinder_flats");
        // The player's block x is -20101, so this lava sits three blocks east, at the same height.
        ashkettle.setBlock(new BlockPos(-20098, 80, 0), Blocks.LAVA.defaultBlockState(), Block.UPDATE_ALL);
        aSecond();
        PlanetMeter meter = player.getAttached(ModAttachments.PLANET_METER);
        assertEquals(4.0F, meter.value(), "1 for the hot biome, 3 for the lava");
        assertTrue(meter.show());
        assertEquals(PlanetProfiles.color("ashkettle"), meter.color());

        // Even with fire resistance the meter does not fall; the next check takes it from 4 to 6.
        player.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 400, 0));
        aSecond();
        assertEquals(6.0F, player.getAttached(ModAttachments.PLANET_METER).value());

        // Forty blocks west lands in another chunk, so the biome written next leaves the lava
        // chunk's biome alone.
        player.teleportTo(ashkettle, -20140.5, 80, 0.5, Set.of(), 0, 0, false);
        biome(ashkettle, player.blockPosition(), "ashkettle_quench_springs");
        aSecond();
        // In a quench biome, with no lava nearby, one check drops the meter from 6 to 1.
        assertEquals(1.0F, player.getAttached(ModAttachments.PLANET_METER).value());
    }
}
