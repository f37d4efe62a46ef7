/*
 * Decides which Fabled cave columns carry ice and, during chunk generation, places one small ice
 * pad per layout cell. column rejects anything that is not a cave column, sits in a CRAIG or PRISM
 * biome, or is claimed by FireCaves. It then keeps half of the biome cells by hash parity.
 * decorate tests one hashed point per cell with column before writing the pad.
 */
package dev.anthony.mineversity.world;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkAccess;

/**
 * Ice-decorated columns of the Fabled cave layout. {@link FireCaves} takes precedence where
 * both could apply.
 */
public final class IceCaves {
    private IceCaves() {
    }

    public static boolean column(int blockX, int blockZ) {
        if (FabledLayout.kind(blockX, blockZ) != FabledLayout.Kind.CAVES) {
            return false;
        }

        Holder<Biome> biome = FabledLayout.pick(blockX, blockZ);

        if (biome == null || biome.is(FabledLayout.CRAIG)
                || biome.is(FabledLayout.PRISM)) {
            return false;
        }

        // FireCaves claims first: lava wins where the fires burn, ice where they do not.
        if (FireCaves.column(blockX, blockZ)) {
            return false;
        }

        // Half of the 720-block cells get ice.
        int cellX = Math.floorDiv(blockX, FabledLayout.BIOME_CELL);
        int cellZ = Math.floorDiv(blockZ, FabledLayout.BIOME_CELL);
        // Salt 33 makes the choice the same for every column of one BIOME_CELL cell.
        return Math.floorMod(FabledLayout.mix(cellX, cellZ, 33), 2) == 1;
    }

    /**
     * Places a small packed/blue ice pad with a cleared space above it at one point per
     * 240-block cell, keeping clear of the cell's ice dungeon.
     */
    public static void decorate(ChunkAccess chunk) {
        ChunkPos chunkPos = chunk.getPos();
        int minX = chunkPos.getMinBlockX();
        int minZ = chunkPos.getMinBlockZ();
        // The cell is taken from the chunk's centre block, and the pad point lies 28 to 211 blocks
        // into it on each axis.
        int cellX = Math.floorDiv(minX + 8, FabledLayout.CELL);
        int cellZ = Math.floorDiv(minZ + 8, FabledLayout.CELL);
        int dripX = cellX * FabledLayout.CELL + 28 + Math.floorMod(FabledLayout.mix(cellX, cellZ, 36), 184);
        int dripZ = cellZ * FabledLayout.CELL + 28 + Math.floorMod(FabledLayout.mix(cellX, cellZ, 37), 184);

        if (!column(dripX, dripZ)) {
            return;
        }

        int[] ice = CaveDungeons.iceCenter(cellX, cellZ);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        int floor = DeeperCavesGenerator.floor(dripX, dripZ) + 1;

        for (int ox = -2; ox <= 2; ox++) {
            for (int oz = -2; oz <= 2; oz++) {
                int x = dripX + ox;
                int z = dripZ + oz;

                // Each chunk writes only its own share of the 5x5 pad, so a pad that straddles a
                // chunk border is completed when the neighbouring chunk generates.
                if (x < minX || x >= minX + 16 || z < minZ || z >= minZ + 16) {
                    continue;
                }

                // Blocks within 18 in X and 8 in Z of the ice dungeon centre are left alone.
                if (Math.abs(x - ice[0]) <= 18 && Math.abs(z - ice[2]) <= 8) {
                    continue;
                }

                for (int y = floor; y <= floor + 3 && y <= 96; y++) {
                    cursor.set(x, y, z);

                    // The pad alternates by Manhattan distance: (0,0) and (1,1) are packed ice,
                    // while (1,0) is blue ice. The inner 3x3 is cleared for three blocks above the
                    // pad, never above y 96.
                    if (y == floor) {
                        chunk.setBlockState(cursor,
                                (Math.abs(ox) + Math.abs(oz)) % 2 == 0
                                        ? Blocks.PACKED_ICE.defaultBlockState()
                                        : Blocks.BLUE_ICE.defaultBlockState(), 0);
                    } else if (Math.abs(ox) <= 1 && Math.abs(oz) <= 1) {
                        chunk.setBlockState(cursor,
                                Blocks.AIR.defaultBlockState(), 0);
                    }
                }
            }
        }

    }
}
