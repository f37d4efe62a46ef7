/*
 * Carves asteroid bodies into a chunk during generation. carve asks SpaceAsteroids.collect for the
 * shapes touching the chunk's 16x16 columns. place then clips each shape's bounding cube to the
 * chunk and its height range, and skips any shape whose chunk span holds a station structure
 * start. For the rest it fills every cell inside the shape that is neither a cave cell nor in a
 * starry column. material picks ore, cobble or stone from a seeded hash, so the same seed and
 * coordinates always give the same block.
 */
package dev.anthony.mineversity.world;

import dev.anthony.mineversity.block.AsteroidBlocks;
import dev.anthony.mineversity.block.SpaceOres;
import dev.anthony.mineversity.station.StationWorld;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public final class SpaceBodies {
    private SpaceBodies() {
    }

    /**
     * region may be null; insideStation then returns false and bodies are carved without the
     * station check.
     */
    public static void carve(ChunkAccess chunk, long seed, WorldGenRegion region) {
        ChunkPos pos = chunk.getPos();
        int minX = pos.getMinBlockX();
        int minZ = pos.getMinBlockZ();
        int minY = chunk.getMinY();
        int maxY = minY + chunk.getHeight() - 1;
        // collect fills this 16-slot array and returns the count used; only the first count
        // entries are read.
        SpaceAsteroids.Shape[] found = new SpaceAsteroids.Shape[16];
        int count = SpaceAsteroids.collect(seed, minX, minZ, minX + 15, minZ + 15, found);
        if (count == 0) {
            return;
        }
        // Block states are looked up once per chunk and passed down instead of per block.
        BlockState stone = AsteroidBlocks.ASTEROID.defaultBlockState();
        BlockState cobble = AsteroidBlocks.COBBLED.defaultBlockState();
        BlockState lunite = SpaceOres.ASTEROID_LUNITE.defaultBlockState();
        BlockState galaxite = SpaceOres.ASTEROID_GALAXITE.defaultBlockState();
        BlockState voidiron = SpaceOres.ASTEROID_VOIDIRON.defaultBlockState();
        // One mutable position is reused for every setBlockState call.
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int i = 0; i < count; i++) {
            place(chunk, region, seed, found[i], cursor, minX, minZ, minY, maxY, stone, cobble, lunite, galaxite, voidiron);
        }
    }

    private static void place(ChunkAccess chunk, WorldGenRegion region, long seed, SpaceAsteroids.Shape body, BlockPos.MutableBlockPos cursor, int minX, int minZ, int minY, int maxY, BlockState stone, BlockState cobble, BlockState lunite, BlockState galaxite, BlockState voidiron) {
        // Bounding cube clipped to the chunk: cx = 20.3 and half = 5 in the chunk with minX = 16
        // give floor(15.3) = 15, raised to 16, and ceil(25.3) = 26, under the cap of 31.
        int x0 = Math.max(minX, (int) Math.floor(body.cx - body.half));
        int x1 = Math.min(minX + 15, (int) Math.ceil(body.cx + body.half));
        int z0 = Math.max(minZ, (int) Math.floor(body.cz - body.half));
        int z1 = Math.min(minZ + 15, (int) Math.ceil(body.cz + body.half));
        int y0 = Math.max(minY, (int) Math.floor(body.cy - body.half));
        int y1 = Math.min(maxY, (int) Math.ceil(body.cy + body.half));
        // An empty range means the shape misses this chunk or the height range entirely.
        if (x0 > x1 || y0 > y1 || z0 > z1) {
            return;
        }
        // Done after clipping so the structure lookup runs only for shapes that reach this chunk;
        // a hit skips the whole body.
        if (insideStation(chunk, region, body)) {
            return;
        }
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                for (int y = y0; y <= y1; y++) {
                    // The shape is tested at block centres (+0.5), while cave uses the integer
                    // coordinates.
                    if (!body.contains(x + 0.5D, y + 0.5D, z + 0.5D) || body.cave(x, y, z)) {
                        continue;
                    }
                    // Starry columns stay empty even inside a body.
                    if (StarryFields.column(seed, x, z)) {
                        continue;
                    }
                    chunk.setBlockState(cursor.set(x, y, z), material(seed, x, y, z, stone, cobble, lunite, galaxite, voidiron), 0);
                }
            }
        }
    }

    private static boolean insideStation(ChunkAccess chunk, WorldGenRegion region, SpaceAsteroids.Shape body) {
        if (region == null) {
            return false;
        }
        // Chunk span of the body; >> 4 floors for negatives too, so a block at -1 lands in chunk
        // -1.
        int minChunkX = (int) Math.floor(body.cx - body.half) >> 4;
        int maxChunkX = (int) Math.floor(body.cx + body.half) >> 4;
        int minChunkZ = (int) Math.floor(body.cz - body.half) >> 4;
        int maxChunkZ = (int) Math.floor(body.cz + body.half) >> 4;
        Registry<Structure> structures = region.registryAccess().lookupOrThrow(Registries.STRUCTURE);
        ChunkPos here = chunk.getPos();
        for (int cx = minChunkX; cx <= maxChunkX; cx++) {
            for (int cz = minChunkZ; cz <= maxChunkZ; cz++) {
                ChunkAccess sample = sample(region, chunk, here, cx, cz);
                if (sample == null) {
                    continue;
                }
                // Any valid start whose structure carries the StationWorld.STATIONS tag counts.
                for (StructureStart start : sample.getAllStarts().values()) {
                    if (start == null || !start.isValid()) {
                        continue;
                    }
                    Holder<Structure> holder = structures.wrapAsHolder(start.getStructure());
                    if (holder.is(StationWorld.STATIONS)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static ChunkAccess sample(WorldGenRegion region, ChunkAccess chunk, ChunkPos here, int cx, int cz) {
        // The chunk being carved is used directly rather than fetched from the region.
        if (here.x() == cx && here.z() == cz) {
            return chunk;
        }
        // Chunks the region does not hold are skipped; the false argument stops getChunk from
        // creating one.
        if (!region.hasChunk(cx, cz)) {
            return null;
        }
        return region.getChunk(cx, cz, ChunkStatus.STRUCTURE_STARTS, false);
    }

    private static BlockState material(long seed, int x, int y, int z, BlockState stone, BlockState cobble, BlockState lunite, BlockState galaxite, BlockState voidiron) {
        // roll is 0..719: 0-9 lunite (10 in 720), 10-14 galaxite (5), 15-16 voidiron (2), anything
        // higher falls to the cobble test or stone.
        int roll = (int) Long.remainderUnsigned(mix(seed, mix(x, y, z, 4)), 720L);
        if (roll < 10) {
            return lunite;
        }
        if (roll < 15) {
            return galaxite;
        }
        if (roll < 17) {
            return voidiron;
        }
        if (cobblePatch(seed, x, y, z)) {
            return cobble;
        }
        return stone;
    }

    private static boolean cobblePatch(long seed, int x, int y, int z) {
        // Halving the coordinates groups blocks into 2x2x2 cells. A cell is a patch when its hash
        // mod 11 is 0, about 1 cell in 11, and inside a patch a block is cobble unless its own
        // hash mod 3 is 0, about 2 blocks in 3.
        long patch = mix(seed, mix(x >> 1, y >> 1, z >> 1, 6));
        if (Long.remainderUnsigned(patch, 11L) != 0L) {
            return false;
        }
        return Long.remainderUnsigned(mix(seed, mix(x, y, z, 7)), 3L) != 0L;
    }

    /**
     * Folds the world seed into a coordinate value, so each world gets its own ore and cobble
     * layout.
     */
    private static long mix(long seed, long value) {
        // The value becomes the base and the seed's low and high 32-bit halves become the next two
        // inputs, with the last left at 0.
        return mix(value, (int) seed, (int) (seed >>> 32), 0);
    }

    private static long mix(long seed, int a, int b, int c) {
        // Each input is scaled by its own 64-bit constant and offset, then the xor-shift-multiply
        // rounds scramble the bits so neighbouring coordinates give unrelated results. The last
        // argument (4, 6 or 7 at the call sites) keeps the ore, patch-cell and patch-block hashes
        // apart for the same position.
        long value = seed + ((long) a) * -7046029254386353131L + ((long) b) * -4417276706812531889L + ((long) c) * 1609587929392839161L + 2779112131L;
        value = (value ^ value >>> 30) * -4658895280553007687L;
        value = (value ^ value >>> 27) * -7723592293110705685L;
        return value ^ value >>> 31;
    }
}
