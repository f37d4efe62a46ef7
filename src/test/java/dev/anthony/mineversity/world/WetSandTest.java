/*
 * Checks the chunk-load handling on two overworld chunks: sand placed at WetSand.SEA_LEVEL and 20
 * blocks below it turns into WET_DIRT, while sand one block above sea level stays sand, and so
 * does sand in a neighbouring chunk whose biomes are all set to desert.
 */
package dev.anthony.mineversity.world;

import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.block.ModBlocks;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.LevelChunk;

import org.junit.jupiter.api.Test;

/** Every overworld chunk load wets the sand lying at or below sea level, outside deserts. */
class WetSandTest {
    @Test
    void aLoadedChunkWetsItsSandBelowSeaLevelButNotAboveItNorInADesert() {
        ServerLevel level = TestServer.server().overworld();
        LevelChunk plains = level.getChunk(-580, 0);
        // Block x -9275 falls in chunk -580 (blocks -9280 to -9265) and z 3 falls in chunk 0, so
        // all three positions lie inside this chunk.
        BlockPos low = new BlockPos(-9275, WetSand.SEA_LEVEL, 3), deep = low.below(20), high = low.above();
        for (BlockPos pos : new BlockPos[]{low, deep, high}) plains.setBlockState(pos, Blocks.SAND.defaultBlockState(), 0);

        LevelChunk desert = level.getChunk(-581, 0);
        Holder<Biome> sand = level.registryAccess().lookupOrThrow(Registries.BIOME).get(Biomes.DESERT).orElseThrow();
        // Every biome cell gets the desert holder, so a biome lookup anywhere in this chunk reads
        // desert.
        desert.fillBiomesFromNoise((qx, qy, qz) -> sand);
        // Block x -9291 falls in chunk -581 (blocks -9296 to -9281).
        BlockPos dune = new BlockPos(-9291, 50, 3);
        desert.setBlockState(dune, Blocks.SAND.defaultBlockState(), 0);

        // The event is fired only after the sand is placed, so the handlers see it.
        ServerChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(level, plains, false);
        ServerChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(level, desert, false);

        assertTrue(plains.getBlockState(low).is(ModBlocks.WET_DIRT));
        assertTrue(plains.getBlockState(deep).is(ModBlocks.WET_DIRT));
        assertTrue(plains.getBlockState(high).is(Blocks.SAND));
        assertTrue(desert.getBlockState(dune).is(Blocks.SAND));
    }
}
