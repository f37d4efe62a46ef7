/*
 * Builds chunks with the generators of the mod's dimensions and compares their blocks with the
 * column functions each world defines, and finds placed features by scanning the live level.
 * generate runs only the terrain stage on a fresh proto chunk, so those tests see terrain alone.
 * The castle and palm tests read blocks through the ServerLevel, which generates the chunks it
 * needs.
 */
package dev.anthony.mineversity.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.block.PrismaticPalmBlocks;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.levelgen.Heightmap;

import org.junit.jupiter.api.Test;

/** The generators the dimension files name, filling a new chunk of their level as world generation does. */
class ChunkGeneratorsTest {
    private static ServerLevel level(ResourceKey<Level> key) {
        return TestServer.server().getLevel(key);
    }

    private static ChunkAccess generate(ServerLevel level, int chunkX, int chunkZ) {
        ChunkGenerator generator = level.getChunkSource().getGenerator();
        ChunkAccess chunk = new ProtoChunk(new ChunkPos(chunkX, chunkZ), level);
        // join waits for the terrain future, so the chunk is filled when it is returned.
        generator.buildTerrain(chunk, null, level.getChunkSource().randomState(), null, null, null, Set.of()).join();
        return chunk;
    }

    @Test
    void theHoneyHallIsBuiltFromItsColumns() {
        ServerLevel honey = level(HoneyWorld.LEVEL);
        assertInstanceOf(HoneyGenerator.class, honey.getChunkSource().getGenerator());
        // Chunk (3, -2) covers x 48 to 63 and z -32 to -17.
        ChunkAccess chunk = generate(honey, 3, -2);
        int solid = 0;
        for (int y = chunk.getMinY(); y < chunk.getMinY() + chunk.getHeight(); y++) {
            // Stepping i by 17 walks the diagonal, with i & 15 and i >> 4 rising together, e.g. i
            // 34 gives local (2, 2), so 16 columns are checked at each height.
            for (int i = 0; i < 256; i += 17) {
                BlockPos pos = new BlockPos(48 + (i & 15), y, -32 + (i >> 4));
                assertEquals(HoneyWorld.column(pos.getX(), y, pos.getZ()), chunk.getBlockState(pos), pos.toString());
                if (!chunk.getBlockState(pos).isAir()) solid++;
            }
        }
        // At least one non-air block has to turn up, so an empty chunk that matches an empty
        // column does not pass.
        assertTrue(solid > 0);
    }

    @Test
    void theTinyWorldIsGrassOverDirtAndStoneAtItsSurfaceHeight() {
        ServerLevel tiny = level(TinyWorld.LEVEL);
        assertInstanceOf(TinyGenerator.class, tiny.getChunkSource().getGenerator());
        ChunkAccess chunk = generate(tiny, -5, 7);
        // x -77 and z 123 lie in chunk (-5, 7) at local (3, 11).
        int x = -5 * 16 + 3, z = 7 * 16 + 11;
        int surface = TinyWorld.surface(x, z);
        for (int y = 0; y <= surface; y++) {
            assertEquals(TinyWorld.column(x, y, z), chunk.getBlockState(new BlockPos(x, y, z)), "y " + y);
        }
        // The base height is one above the surface block, at the first air.
        assertEquals(surface + 1, tiny.getChunkSource().getGenerator()
                .getBaseHeight(x, z, Heightmap.Types.WORLD_SURFACE_WG, tiny, null));
    }

    @Test
    void neighbouringTinyWorldCellsMayShareTheirBiome() {
        // With seed 0, cell 0 and the next cell along x get the same result.
        assertEquals(TinyWorld.bushGardens(0L, 0, 0), TinyWorld.bushGardens(0L, TinyWorld.CELL, 0));
    }

    @Test
    void spaceCarvesTheAsteroidsItsColumnsHold() {
        ServerLevel space = level(Space.LEVEL);
        ChunkGenerator generator = assertInstanceOf(SpaceGenerator.class, space.getChunkSource().getGenerator());
        long seed = ((SpaceBiomeSource) generator.getBiomeSource()).seed();
        // The first column, on a coarse grid, with asteroid rock in it outside the starry fields.
        for (int x = 0; x < 4096; x += 24) {
            for (int z = 0; z < 512; z += 24) {
                int top = generator.getBaseHeight(x, z, Heightmap.Types.WORLD_SURFACE_WG, space, null);
                // Columns with no rock report Space.MIN_Y, and starry field columns are passed
                // over.
                if (top == Space.MIN_Y || StarryFields.column(seed, x, z)) continue;
                // x >> 4 and z >> 4 give the chunk, e.g. x 48 and z 24 are in chunk (3, 1).
                ChunkAccess chunk = generate(space, x >> 4, z >> 4);
                // The block just under the reported top must be rock, and the first such column
                // ends the test.
                assertFalse(chunk.getBlockState(new BlockPos(x, top - 1, z)).isAir(), x + " " + (top - 1) + " " + z);
                return;
            }
        }
        throw new AssertionError("no asteroid found");
    }

    @Test
    void aFabledCastleGetsTheTrialSpawnerOfItsThroneRoom() {
        ServerLevel caves = level(DeeperCaves.LEVEL);
        int x = 120;
        while (!FabledCastle.covers(x, 120) || FabledLayout.forestColumn(x, 120)) x += 240;
        int floorY = FabledLayout.floorY(x, 120);
        boolean spawner = false;
        // The 16 blocks under the floor are scanned for a trial spawner.
        for (int y = floorY - 16; y < floorY; y++) spawner |= caves.getBlockState(new BlockPos(x, y, 120)).is(Blocks.TRIAL_SPAWNER);
        assertTrue(spawner, "no trial spawner under the castle centre " + x);
    }

    @Test
    void aPrismBeachPalmGrowsItsWholeCrown() {
        ServerLevel caves = level(DeeperCaves.LEVEL);
        // The first prism beach column on the palm grid: every 13 blocks, shifted per cell.
        for (int x = -3000; ; x++) {
            for (int z = 0; z < 3000; z++) {
                Holder<Biome> biome = FabledLayout.pick(x, z);
                // floorDiv keeps negative coordinates in the right cell, e.g. x -1 is in cell -1,
                // not 0.
                int cellX = Math.floorDiv(x, FabledLayout.CELL), cellZ = Math.floorDiv(z, FabledLayout.CELL);
                // mix gives each cell a shift of 0 to 2 on each axis before the 13-block grid
                // test.
                if (biome == null || !biome.is(FabledLayout.PRISM)
                        || Math.floorMod(x + Math.floorMod(FabledLayout.mix(cellX, cellZ, 44), 3), 13) != 0
                        || Math.floorMod(z + Math.floorMod(FabledLayout.mix(cellX, cellZ, 45), 3), 13) != 0) continue;
                int floor = FabledLayout.basinFloor(x, z), leaves = 0;
                // The box reaches six blocks each way and 12 above the basin floor, 13 by 13 by
                // 13.
                for (BlockPos pos : BlockPos.betweenClosed(x - 6, floor, z - 6, x + 6, floor + 12, z + 6)) {
                    if (caves.getBlockState(pos).is(PrismaticPalmBlocks.FAMILY.leaves)) leaves++;
                }
                // 24 leaves in the crown layer, 8 above it and 12 tips below.
                assertEquals(44, leaves, "palm at " + x + " " + z);
                return;
            }
        }
    }
}
