package dev.anthony.mineversity.world;

import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.block.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;

import org.junit.jupiter.api.Test;

class FeatureDecorationTest {
    @Test
    void freshOverworldChunksGetTheAlienDebrisAddedToEveryOverworldBiome() {
        MinecraftServer server = TestServer.server();
        // Plains as the overworld's generator makes them: stone up to sea level.
        ServerLevel level = server.createLevel(ResourceKey.create(Registries.DIMENSION, Mineversity.id("feature_test")),
                Identifier.withDefaultNamespace("overworld"), new NoiseBasedChunkGenerator(new FixedBiomeSource(
                        server.registryAccess().lookupOrThrow(Registries.BIOME).get(Biomes.PLAINS).orElseThrow()), "minecraft:overworld"));
        int debris = 0;
        for (BlockPos pos : BlockPos.betweenClosed(-2000, -64, -2000, -1937, 32, -1937)) {
            if (level.getBlockState(pos).is(ModBlocks.ALIEN_DEBRIS)) debris++;
        }
        // Tried in one chunk in four, deep in the stone (below y 32), in a vein of up to three.
        assertTrue(debris > 0);
    }
}
