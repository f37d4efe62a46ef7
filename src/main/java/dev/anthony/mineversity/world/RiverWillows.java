/*
 * Places at most one willow tree in each 3000-block square cell of the overworld as chunks are
 * processed. Each cell gets a single target point from FabledLayout.mix of its cell coordinates.
 * Only the chunk that holds the target searches near it for a river-biome shore spot, grows a tree
 * there with WillowTrees.grow and stops. If no candidate qualifies, that cell gets no willow.
 */
package dev.anthony.mineversity.world;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Heightmap;

public final class RiverWillows {
    public static final int SPACING = 3000;

    private RiverWillows() {
    }

    public static void plant(ServerLevel level, ChunkAccess chunk) {
        if (level.dimension() != Level.OVERWORLD) {
            return;
        }
        int minX = chunk.getPos().getMinBlockX();
        int minZ = chunk.getPos().getMinBlockZ();
        // floorDiv keeps cells aligned for negative coordinates: minX -16 gives cell -1, which
        // spans x -3000..-1, and the target x is -3000 plus the mix reduced into 0..2999.
        int cellX = Math.floorDiv(minX, SPACING);
        int cellZ = Math.floorDiv(minZ, SPACING);
        int tx = cellX * SPACING + Math.floorMod(FabledLayout.mix(cellX, cellZ, 81), SPACING);
        int tz = cellZ * SPACING + Math.floorMod(FabledLayout.mix(cellX, cellZ, 82), SPACING);
        // Every chunk of the cell except the one holding the target leaves here, which limits each
        // cell to one attempt.
        if (tx < minX || tx >= minX + 16 || tz < minZ || tz >= minZ + 16) {
            return;
        }
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int dx = -7; dx <= 8; dx++) {
            for (int dz = -7; dz <= 8; dz++) {
                int x = tx + dx;
                int z = tz + dz;
                // Candidates must also lie in the chunk's middle 6 by 6 area (local 5..10); with
                // tx on the chunk's west edge, only local x 5..8 can be reached.
                if (x < minX + 5 || x > minX + 10 || z < minZ + 5 || z > minZ + 10) {
                    continue;
                }
                // The heightmap takes chunk-local coordinates, and the +1 selects the first block
                // above the top one.
                int y = chunk.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x - minX, z - minZ) + 1;
                BlockPos surface = new BlockPos(x, y, z);
                if (!level.getBiome(surface).is(Biomes.RIVER) || !shore(level, cursor, x, y, z)) {
                    continue;
                }
                // Masking keeps the low 32 bits, which gives a non-negative seed derived from the
                // position, so the same spot always grows from the same random.
                WillowTrees.grow(level, new BlockPos(x, y, z), RandomSource.create(FabledLayout.mix(x, z, 83) & 4294967295L));
                return;
            }
        }
    }

    /**
     * A shore spot is a fluid-free block resting on a solid-rendering block, with at least one of
     * its 8 neighbours holding a water block one level down or water fluid at the same level.
     */
    private static boolean shore(ServerLevel level, BlockPos.MutableBlockPos cursor, int x, int y, int z) {
        if (!level.getFluidState(cursor.set(x, y, z)).isEmpty()) {
            return false;
        }
        if (!level.getBlockState(cursor.set(x, y - 1, z)).isSolidRender()) {
            return false;
        }
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (dx == 0 && dz == 0) {
                    continue;
                }
                if (level.getBlockState(cursor.set(x + dx, y - 1, z + dz)).is(Blocks.WATER)
                        || level.getFluidState(cursor.set(x + dx, y, z + dz)).is(FluidTags.WATER)) {
                    return true;
                }
            }
        }
        return false;
    }
}
