package dev.anthony.mineversity.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.TestServer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;

import org.junit.jupiter.api.Test;

class OutpostGenerationTest {
    @Test
    void aModernOutpostStartsWhereItsSetPlacesItAndItsPieceBuildsInTheFreshChunksAround() {
        MinecraftServer server = TestServer.server();
        // Plains land as the overworld's generator makes it (flat, up to sea level).
        ServerLevel level = server.createLevel(ResourceKey.create(Registries.DIMENSION, Mineversity.id("outpost_test")),
                Identifier.withDefaultNamespace("overworld"), new NoiseBasedChunkGenerator(new FixedBiomeSource(
                        server.registryAccess().lookupOrThrow(Registries.BIOME).get(Biomes.PLAINS).orElseThrow()), "minecraft:overworld"));
        StructureSet set = server.registryAccess().lookupOrThrow(Registries.STRUCTURE_SET).getValue(Mineversity.id("modern_outpost"));
        Structure outpost = server.registryAccess().lookupOrThrow(Registries.STRUCTURE).getValue(Mineversity.id("modern_outpost"));
        assertInstanceOf(ModernOutpostStructure.class, outpost);
        ChunkPos site = ((RandomSpreadStructurePlacement) set.placement()).getPotentialStructureChunk(level.getSeed(), 0, 0);

        // A chunk two chunks off the site is made first: it already refers to the site's start and gets its part.
        BlockPos near = new BlockPos(site.getMiddleBlockX() + 32, 70, site.getMiddleBlockZ());
        level.getChunk(site.x() + 2, site.z());
        StructureStart start = level.structureManager().getStructureWithPieceAt(near, outpost);
        assertTrue(start.isValid());
        assertEquals(site, start.getChunkPos());
        assertInstanceOf(ModernOutpostPiece.class, start.getPieces().get(0));
        // Its ground lies at the plaza's height, 63, as at the site's middle below.
        assertFalse(level.getBlockState(near.below(7)).isAir());
        assertTrue(level.getBlockState(near.below(6)).isAir());

        // The site's own chunk keeps the same start, and the plaza's polished blackstone lies on the ground at its middle.
        assertSame(start, level.getChunk(site.x(), site.z()).getStartForStructure(outpost));
        assertSame(Blocks.POLISHED_BLACKSTONE, level.getBlockState(new BlockPos(site.getMiddleBlockX() + 2, 63, site.getMiddleBlockZ() + 2)).getBlock());
    }
}
