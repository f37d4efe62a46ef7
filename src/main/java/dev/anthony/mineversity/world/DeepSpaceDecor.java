/*
 * Paints deep-space decoration into a chunk during generation: ellipsoid rock clusters and
 * derelict stations. decorate checks the biome source and skips some chunks, then placeRocks and
 * placeStation divide the world into large grid cells. Each cell's feature is derived from mix
 * hashes of the seed and cell coordinates, and only blocks inside the current chunk's 16×16
 * footprint are written, so a feature crossing a border is assembled piece by piece by every chunk
 * it touches. No state is kept between calls; chests and the boss block also get block entities,
 * which are attached only when the chunk is a ProtoChunk.
 */
package dev.anthony.mineversity.world;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.block.AsteroidBlocks;
import dev.anthony.mineversity.block.ShardBossBlock;
import dev.anthony.mineversity.block.ShardBossBlockEntity;
import dev.anthony.mineversity.block.SpaceOres;
import dev.anthony.mineversity.block.SpaceBlocks;
import dev.anthony.mineversity.block.SteelBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ProtoChunk;

/**
 * Deep-space set dressing — small asteroid and comet clusters with lunite/galaxite
 * seams, and occasional derelict stations. Everything is derived from the seed and
 * the chunk position alone: stateless.
 */
public final class DeepSpaceDecor {

    /**
     * Each 1536-block cell holds at most one rock cluster, centred 80 to 1455 blocks into the
     * cell.
     */
    private static final int ROCK_CELL = 1536;
    /**
     * Each 2048-block cell holds at most one station, anchored at the cell centre.
     */
    private static final int STATION_CELL = 2048;

    private DeepSpaceDecor() {
    }

    public static void decorate(ChunkAccess chunk, long seed, BiomeSource source) {
        if (!(source instanceof SpaceBiomeSource)) {
            return;
        }
        ChunkPos pos = chunk.getPos();
        int minX = pos.getMinBlockX();
        int minZ = pos.getMinBlockZ();
        // The skip decision for the whole chunk rests on a single sample at the chunk's centre
        // column, at the fixed height y=120.
        int sampleX = minX + 8;
        int sampleZ = minZ + 8;
        if (SpaceAsteroids.nearField(seed, sampleX, 120, sampleZ)
                || StarryFields.column(seed, sampleX, sampleZ)) {
            // Chunks inside an asteroid near-field or a starry column get no extra decor.
            return;
        }
        int minY = chunk.getMinY();
        // maxY is inclusive, the topmost buildable layer.
        int maxY = minY + chunk.getHeight() - 1;

        placeRocks(chunk, seed, minX, minZ, minY, maxY);
        placeStation(chunk, seed, minX, minZ, minY, maxY);
    }

    private static void placeRocks(ChunkAccess chunk, long seed, int minX, int minZ, int minY, int maxY) {
        // Scan every cell whose cluster could reach into this chunk, so clusters crossing
        // a chunk border are painted in each chunk they touch.
        int cell0X = Math.floorDiv(minX - 12, ROCK_CELL);
        // The margins of 12 and 28 are wider than the largest x/z radius (5), so every cell whose
        // cluster can reach the chunk is visited; e.g. minX=1536 scans cells floorDiv(1524)=0
        // through floorDiv(1564)=1.
        int cell1X = Math.floorDiv(minX + 28, ROCK_CELL);
        int cell0Z = Math.floorDiv(minZ - 12, ROCK_CELL);
        int cell1Z = Math.floorDiv(minZ + 28, ROCK_CELL);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int cellX = cell0X; cellX <= cell1X; cellX++) {
            for (int cellZ = cell0Z; cellZ <= cell1Z; cellZ++) {
                // Each property uses its own salt (3 to 12), so presence, type, position, size and
                // ore each come from a separate hash of the same cell.
                if (Long.remainderUnsigned(mix(seed, cellX, cellZ, 3), 8L) != 0L) {
                    continue; // ~1 in 8 cells carries a cluster
                }
                boolean comet = (mix(seed, cellX, cellZ, 4) & 1L) == 0L;
                // The centre lies in [cell start + 80, cell start + 1455]; e.g. cellX=2 gives x in
                // 3152..4527, far enough from the cell edges that a cluster never spills into a
                // neighbour cell.
                int cx = cellX * ROCK_CELL + 80 + (int) Long.remainderUnsigned(mix(seed, cellX, cellZ, 5), 1376L);
                // The vertical centre falls in 72..211.
                int cy = 72 + (int) Long.remainderUnsigned(mix(seed, cellX, cellZ, 6), 140L);
                int cz = cellZ * ROCK_CELL + 80 + (int) Long.remainderUnsigned(mix(seed, cellX, cellZ, 7), 1376L);
                // rx and rz are 3 to 5 blocks and ry is 2.4 to 3.4, so clusters are flatter than
                // they are wide.
                double rx = 3.0 + Long.remainderUnsigned(mix(seed, cellX, cellZ, 8), 3L);
                double ry = 2.4 + Long.remainderUnsigned(mix(seed, cellX, cellZ, 9), 2L);
                double rz = 3.0 + Long.remainderUnsigned(mix(seed, cellX, cellZ, 10), 3L);
                // Only 1 in 3 clusters has seams; without them extra is never used.
                boolean ore = Long.remainderUnsigned(mix(seed, cellX, cellZ, 11), 3L) == 0L;

                BlockState body = (comet ? SpaceBlocks.COMET : AsteroidBlocks.ASTEROID).defaultBlockState();
                BlockState extra = comet ? SpaceBlocks.COMET_LUNITE_ORE.defaultBlockState()
                        : SpaceOres.ASTEROID_LUNITE.defaultBlockState();
                // Half of the seamed clusters switch from lunite to galaxite.
                if (ore && (mix(seed, cellX, cellZ, 12) & 1L) == 0L) {
                    extra = comet ? SpaceBlocks.COMET_GALAXITE_ORE.defaultBlockState()
                            : SpaceOres.ASTEROID_GALAXITE.defaultBlockState();
                }
                // The loops walk the ellipsoid's bounding box and clip it to this chunk's columns
                // and the build height.
                for (int x = (int) Math.floor(cx - rx); x <= (int) Math.ceil(cx + rx); x++) {
                    if (x < minX || x >= minX + 16) {
                        continue;
                    }
                    for (int z = (int) Math.floor(cz - rz); z <= (int) Math.ceil(cz + rz); z++) {
                        if (z < minZ || z >= minZ + 16) {
                            continue;
                        }
                        for (int y = (int) Math.floor(cy - ry); y <= (int) Math.ceil(cy + ry); y++) {
                            if (y < minY || y > maxY) {
                                continue;
                            }
                            // The distances are taken from block centres (+0.5); e.g. cx=100,
                            // rx=4, x=103 gives nx=0.875 and norm 0.766 when ny and nz are 0,
                            // which is inside the body and also in the seam shell.
                            double nx = (x + 0.5 - cx) / rx;
                            double ny = (y + 0.5 - cy) / ry;
                            double nz = (z + 0.5 - cz) / rz;
                            double norm = nx * nx + ny * ny + nz * nz;
                            if (norm > 1.0) {
                                continue;
                            }
                            BlockState state = body;
                            // Seams appear only in the outer shell (norm > 0.55), on about 1 block
                            // in 5, picked by block position and the world seed.
                            if (ore && norm > 0.55 && Long.remainderUnsigned(mix(mix(x, y, z, 2), (int) seed, (int) (seed >>> 32), 2), 5L) == 0L) {
                                state = extra;
                            }
                            // The block is written straight into the chunk with flags 0.
                            chunk.setBlockState(cursor.set(x, y, z), state, 0);
                        }
                    }
                }
            }
        }
    }

    private static void placeStation(ChunkAccess chunk, long seed, int minX, int minZ, int minY, int maxY) {
        // Scan every cell whose station could reach into this chunk, so a hull crossing a
        // chunk border is built in each chunk it touches.
        int cell0X = Math.floorDiv(minX - 10, STATION_CELL);
        // The margins of 10 and 26 exceed the hull's half-widths (6 in x, 4 in z), so every
        // station that can reach this chunk is found.
        int cell1X = Math.floorDiv(minX + 26, STATION_CELL);
        int cell0Z = Math.floorDiv(minZ - 10, STATION_CELL);
        int cell1Z = Math.floorDiv(minZ + 26, STATION_CELL);
        for (int cellX = cell0X; cellX <= cell1X; cellX++) {
            for (int cellZ = cell0Z; cellZ <= cell1Z; cellZ++) {
                if (Long.remainderUnsigned(mix(seed, cellX, cellZ, 21), 12L) != 0L) {
                    continue; // ~1 in 12 cells holds a derelict station
                }
                // The station is anchored at the centre of its cell.
                int ox = cellX * STATION_CELL + 1024;
                int oz = cellZ * STATION_CELL + 1024;
                // The hull always spans y 128 to 133; the check needs two layers below and room
                // above the roof within this chunk's height range.
                int oy = 128;
                if (oy < minY + 2 || oy + 6 > maxY) {
                    continue; // station would not fit this chunk's height range
                }
                // The variant (0 to 2) selects the hull, trim, floor and roof materials used by
                // build.
                int variant = (int) Long.remainderUnsigned(mix(seed, cellX, cellZ, 22), 3L);
                build(chunk, seed, variant, ox, oy, oz, minX, minZ);
            }
        }
    }

    private static void build(ChunkAccess chunk, long seed, int variant, int ox, int oy, int oz, int minX, int minZ) {
        // When SteelBlocks.byPath returns null, the steel and grate materials fall back to vanilla
        // iron block and iron bars.
        BlockState steel = state(SteelBlocks.byPath("steel_block"), Blocks.IRON_BLOCK.defaultBlockState());
        BlockState grate = state(SteelBlocks.byPath("steel_grate"), Blocks.IRON_BARS.defaultBlockState());
        BlockState iron = Blocks.IRON_BLOCK.defaultBlockState();
        BlockState copper = Blocks.COPPER_BLOCK.waxed().unaffected().defaultBlockState();
        BlockState concrete = switch (variant) {
            case 1 -> Blocks.CONCRETE.orange().defaultBlockState();
            case 2 -> Blocks.CONCRETE.lightBlue().defaultBlockState();
            default -> Blocks.CONCRETE.lightGray().defaultBlockState();
        };
        // Hull and trim materials per variant.
        BlockState hull = switch (variant) {
            case 1 -> copper;
            case 2 -> iron;
            default -> steel;
        };
        BlockState trim = switch (variant) {
            case 1 -> concrete;
            case 2 -> steel;
            default -> copper;
        };
        // Floor by variant: 2 uses grate, 1 uses steel, 0 uses iron.
        BlockState floor = variant == 2 ? grate : variant == 1 ? steel : iron;

        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // Hull: a 13(x) × 9(z) × 6(y) hollow shell with a door on the +z side and a window band.
        for (int dx = -6; dx <= 6; dx++) {
            for (int dz = -4; dz <= 4; dz++) {
                for (int dy = 0; dy <= 5; dy++) {
                    int x = ox + dx;
                    int z = oz + dz;
                    if (x < minX || x >= minX + 16 || z < minZ || z >= minZ + 16) {
                        continue;
                    }
                    // The if-chain order matters: door comes before shell, so the 3-wide, 2-high
                    // +z opening becomes air; the floor comes before the window, so the bottom
                    // layer stays solid; the trim test comes before the roof, so some roof blocks
                    // become studs. E.g. dx=6, dz=0, dy=2 is glass, and dx=6, dz=2, dy=4 gives 12
                    // % 4 == 0, so it is trim.
                    boolean shell = Math.abs(dx) == 6 || Math.abs(dz) == 4 || dy == 0 || dy == 5;
                    boolean door = dz == 4 && Math.abs(dx) <= 1 && (dy == 1 || dy == 2);
                    boolean window = dy == 2 && (Math.abs(dx) == 6 || Math.abs(dz) == 4) && !door;
                    BlockState cellState;
                    if (door) {
                        cellState = Blocks.AIR.defaultBlockState();
                    } else if (!shell) {
                        cellState = Blocks.AIR.defaultBlockState();
                    } else if (dy == 0) {
                        cellState = floor;
                    } else if (window) {
                        cellState = Blocks.GLASS_PANE.defaultBlockState();
                    } else if ((Math.abs(dx) + Math.abs(dz) + dy) % 4 == 0) {
                        cellState = trim; // salvaged-panel studs, deterministic
                    } else if (dy == 5) {
                        cellState = concrete;
                    } else {
                        cellState = hull;
                    }
                    chunk.setBlockState(cursor.set(x, oy + dy, z), cellState, 0);
                }
            }
        }
        // One light under the roof at the centre of the hull.
        if (ox >= minX && ox < minX + 16 && oz >= minZ && oz < minZ + 16) {
            // The lantern sits at dy=4, directly beneath the roof layer.
            chunk.setBlockState(cursor.set(ox, oy + 4, oz), Blocks.SEA_LANTERN.defaultBlockState(), 0);
        }

        // The chest stands on the floor, three blocks west of centre; chest does its own
        // chunk-bounds check.
        chest(chunk, seed, minX, minZ, ox - 3, oy + 1, oz, Direction.EAST);
        // The boss block is placed only when ShardBossBlock.VOID is registered and the hull centre
        // lies in this chunk, and it is skipped if a block entity already sits at that spot.
        if (ShardBossBlock.VOID != null && ox >= minX && ox < minX + 16 && oz >= minZ && oz < minZ + 16) {
            BlockPos bossPos = new BlockPos(ox, oy + 1, oz);
            if (chunk.getBlockEntity(bossPos) == null) {
                BlockState boss = ShardBossBlock.VOID.defaultBlockState();
                chunk.setBlockState(bossPos, boss, 0);
                if (chunk instanceof ProtoChunk proto) {
                    proto.setBlockEntity(new ShardBossBlockEntity(bossPos, boss));
                }
            }
        }
        // StructureRails.finish is given the chunk's full 16×16 footprint and the hull's height
        // range oy..oy+5, even when the hull covers only part of the chunk.
        StructureRails.finish(chunk, minX, oy, minZ, minX + 15, oy + 5, minZ + 15);
    }

    /**
     * Returns the block's default state, or the fallback when the block is null.
     */
    private static BlockState state(Block block, BlockState fallback) {
        return block == null ? fallback : block.defaultBlockState();
    }

    private static void chest(ChunkAccess chunk, long seed, int minX, int minZ, int x, int y, int z, Direction facing) {
        if (x < minX || x >= minX + 16 || z < minZ || z >= minZ + 16) {
            return;
        }
        BlockPos pos = new BlockPos(x, y, z);
        BlockState chestState = Blocks.CHEST.defaultBlockState()
                .setValue(ChestBlock.FACING, facing);
        chunk.setBlockState(pos, chestState, 0);
        ChestBlockEntity chest = new ChestBlockEntity(pos, chestState);
        chest.setLootTable(ResourceKey.create(Registries.LOOT_TABLE, Mineversity.id("chests/deep_space_station")));
        // XORing the packed position with the world seed gives each chest its own loot roll, and
        // that roll is repeatable for the same world.
        chest.setLootTableSeed(pos.asLong() ^ seed);
        if (chunk instanceof ProtoChunk proto) {
            proto.setBlockEntity(chest);
        }
    }

    /**
     * The inputs are folded in with large odd multipliers, with long arithmetic wrapping on
     * overflow, then passed through the SplitMix64 finalizer (xor-shift and multiply steps). Equal
     * arguments always give equal results, and each salt acts as an independent stream for the
     * same cell.
     */
    private static long mix(long seed, int first, int second, int salt) {
        long value = seed;
        value += first * 0x9E3779B97F4A7C15L;
        value += second * 0xC2B2AE3D27D4EB4FL;
        value += salt * 0x165667B19E3779F9L;
        value += 3512468974L;
        value = (value ^ (value >>> 30)) * 0xBF58476D1CE4E5B9L;
        value = (value ^ (value >>> 27)) * 0x94D049BB133111EBL;
        return value ^ (value >>> 31);
    }
}
