/*
 * Checks that the purgatory biome source gives each column the same biome the wasteland test
 * computes from the level's seed, wasteland or desert, and that a sample contains both.
 */
package dev.anthony.mineversity.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.junit.jupiter.api.Test;

class PurgatoryBiomeSourceTest {
    @Test
    void purgatoryChunksGetTheWastelandOrDesertTheTerrainHasThere() {
        ServerLevel purgatory = TestServer.server().getLevel(Purgatory.LEVEL);
        // The seed is read from the level's own biome source so the expected biome is computed
        // with the same value.
        long seed = ((PurgatoryBiomeSource) purgatory.getChunkSource().getGenerator().getBiomeSource()).seed();
        int wastes = 0, deserts = 0;
        // Steps of 40 from -2048 to 2008 give 103 samples along z 777.
        for (int x = -2048; x < 2048; x += 40) {
            BlockPos pos = new BlockPos(x, 64, 777);
            boolean wasteland = Purgatory.wasteland(seed, x, 777);
            assertEquals(wasteland, purgatory.getBiome(pos).is(Purgatory.WASTELAND), "x " + x);
            // Every non-wasteland column must be desert, so there is no third biome.
            assertEquals(!wasteland, purgatory.getBiome(pos).is(Purgatory.DESERT), "x " + x);
            if (wasteland) wastes++;
            else deserts++;
        }
        // Guards against a seed or range that yields only one biome, which would make the loop
        // check nothing.
        assertTrue(wastes > 0 && deserts > 0);
    }
}
