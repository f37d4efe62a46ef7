/*
 * Checks the shark's registered spawn rule through SpawnPlacements.checkSpawnRules at two spots,
 * each with water at y 60 and 61. The spot in a chunk refilled as deep ocean must pass, and the
 * one 100 blocks east must fail.
 */
package dev.anthony.mineversity.entity;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class SharkSpawnTest {
    @Test
    void aSharksSpawnRulePassesInDeepOceanWaterAndNotInAPlainsPond() {
        ServerLevel level = TestServer.server().overworld();
        BlockPos ocean = new BlockPos(23000, 60, 0);
        BlockPos pond = new BlockPos(23100, 60, 0);
        var oceanBiome = level.registryAccess().lookupOrThrow(Registries.BIOME).getOrThrow(Biomes.DEEP_OCEAN);
        // The resolver gives deep ocean for every cell, so the whole chunk holding x 23000
        // changes. x 23100 lies in another chunk and keeps its own biome.
        level.getChunkAt(ocean).fillBiomesFromNoise((x, y, z) -> oceanBiome);
        for (BlockPos pos : new BlockPos[] {ocean, ocean.above(), pond, pond.above()}) level.setBlock(pos, Blocks.WATER.defaultBlockState(), Block.UPDATE_ALL);

        assertTrue(SpawnPlacements.checkSpawnRules(ModEntities.SHARK, level, EntitySpawnReason.NATURAL, ocean, RandomSource.create()));
        assertFalse(SpawnPlacements.checkSpawnRules(ModEntities.SHARK, level, EntitySpawnReason.NATURAL, pond, RandomSource.create()));
    }
}
