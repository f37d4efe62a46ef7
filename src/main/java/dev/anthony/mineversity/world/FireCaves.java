package dev.anthony.mineversity.world;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.block.AncientRock;
import dev.anthony.mineversity.block.DeeperCavesBlocks;
import dev.anthony.mineversity.block.VolcanoAndSkyBlocks;
import dev.anthony.mineversity.block.IceMagmaMossBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ProtoChunk;

/**
 * A buried network of fire caves beneath the Caves biome band.
 *
 * <p>Each qualifying cell holds one main chamber with a lava pool, a few side rooms joined to it by
 * tunnels, a vertical shaft, and some loot chests and a spawner. Stone in fire-cave columns is
 * re-dressed into fire-themed rock.
 */
public final class FireCaves {

    private FireCaves() {
    }

    /** True when a buried fire-cave network occupies this column. */
    public static boolean column(int blockX, int blockZ) {
        if (FabledLayout.kind(blockX, blockZ) != FabledLayout.Kind.CAVES) return false;
        Holder<Biome> biome = FabledLayout.pick(blockX, blockZ);
        if (biome == null || biome.is(FabledLayout.CRAIG) || biome.is(FabledLayout.PRISM)) return false;
        // About half the Caves band, so fire caves feel findable but not everywhere.
        int cellX = Math.floorDiv(blockX, FabledLayout.BIOME_CELL);
        int cellZ = Math.floorDiv(blockZ, FabledLayout.BIOME_CELL);
        // The parity of the cell hash decides, so a whole 720-block cell, with its 3×3 chamber
        // cells, is in or out together.
        return Math.floorMod(FabledLayout.mix(cellX, cellZ, 33), 2) == 0;
    }

    /** Chamber centre for this column's 240-block cell, jittered within the cell. */
    public static int[] center(int blockX, int blockZ) {
        int cellX = Math.floorDiv(blockX, FabledLayout.CELL);
        int cellZ = Math.floorDiv(blockZ, FabledLayout.CELL);
        // 24 + [0, 191] keeps the centre 24 to 215 blocks into the cell. For example, cellX 2
        // gives px between 504 and 695.
        int px = cellX * FabledLayout.CELL + 24 + Math.floorMod(FabledLayout.mix(cellX, cellZ, 34), 192);
        int pz = cellZ * FabledLayout.CELL + 24 + Math.floorMod(FabledLayout.mix(cellX, cellZ, 35), 192);
        return new int[]{px, pz};
    }

    /**
     * The floor y of the nearest chamber covering this column, or -1 if no chamber covers it.
     */
    public static int chamberFloor(int blockX, int blockZ) {
        if (!column(blockX, blockZ)) return -1;
        int cellX = Math.floorDiv(blockX, FabledLayout.CELL);
        int cellZ = Math.floorDiv(blockZ, FabledLayout.CELL);
        int best = -1;
        int bestDist = Integer.MAX_VALUE;
        // Side rooms reach into the neighbouring cells, so their chambers are checked too, as
        // decorate carves them.
        for (int cx = cellX - 1; cx <= cellX + 1; cx++) {
            for (int cz = cellZ - 1; cz <= cellZ + 1; cz++) {
                int[] at = center(cx * FabledLayout.CELL, cz * FabledLayout.CELL);
                int px = at[0];
                int pz = at[1];
                if (!column(px, pz)) continue;
                // The main chamber uses the same figures decorate passes to cavern (py 32, radius
                // 16, height 8), so its floor is 32 + 1 - 8 = 25.
                int main = chamberAt(blockX, blockZ, px, pz, 32, 16, 8);
                int mainDist = (blockX - px) * (blockX - px) + (blockZ - pz) * (blockZ - pz);
                if (main > 0 && mainDist < bestDist) {
                    best = main;
                    bestDist = mainDist;
                }
                // The side rooms are the ones decorate carves, so reported floors match them.
                for (int[] room : sideRooms(px, pz)) {
                    int ox = room[0];
                    int oz = room[1];
                    int floor = chamberAt(blockX, blockZ, ox, oz, room[2], room[3], 6);
                    if (floor >= 0) {
                        int dd = (blockX - ox) * (blockX - ox) + (blockZ - oz) * (blockZ - oz);
                        if (dd < bestDist) {
                            best = floor;
                            bestDist = dd;
                        }
                    }
                }
            }
        }
        return best;
    }

    /**
     * The two or three side rooms of the network whose main chamber is centred at px, pz, each as
     * {x, z, y, radius}: decorate carves them and chamberFloor reports their floors.
     */
    private static int[][] sideRooms(int px, int pz) {
        int[][] rooms = new int[2 + Math.floorMod(FabledLayout.mix(px, pz, 36), 2)][];
        for (int i = 0; i < rooms.length; i++) {
            int angle = Math.floorMod(FabledLayout.mix(px + i, pz, 40 + i), 360);
            double rad = Math.toRadians(angle);
            int dist = 22 + Math.floorMod(FabledLayout.mix(px, pz + i, 41), 14);
            int ox = px + (int) Math.round(Math.cos(rad) * dist);
            int oz = pz + (int) Math.round(Math.sin(rad) * dist);
            int oy = 22 + Math.floorMod(FabledLayout.mix(ox, oz, 42), 14);
            int r = 9 + Math.floorMod(FabledLayout.mix(ox, oz, 43), 5);
            rooms[i] = new int[]{ox, oz, oy, r};
        }
        return rooms;
    }

    private static int chamberAt(int blockX, int blockZ, int px, int pz, int py, int radius, int height) {
        int dx = blockX - px;
        int dz = blockZ - pz;
        if (dx * dx + dz * dz > radius * radius) return -1;
        // Matches the lowest interior layer cavern fills with scorch or lava, dy = -height + 1.
        // For a side room with oy 30 and height 6 this gives 25. Side-room floors range from 17 to
        // 30.
        return py + 1 - height;
    }

    /**
     * True when this column lies within 48 blocks of its cell's chamber centre.
     */
    public static boolean pocket(int blockX, int blockZ) {
        if (!column(blockX, blockZ)) return false;
        int[] at = center(blockX, blockZ);
        int dx = blockX - at[0];
        int dz = blockZ - at[1];
        // 2304 = 48².
        return dx * dx + dz * dz <= 2304;
    }

    /**
     * Re-dresses cave stone in fire-cave columns into fire-themed stone, favouring magma on surfaces
     * exposed to air or lava.
     */
    public static void dressStone(ChunkAccess chunk) {
        ChunkPos pos = chunk.getPos();
        int minX = pos.getMinBlockX();
        int minZ = pos.getMinBlockZ();
        int minY = chunk.getMinY();
        int maxY = minY + chunk.getHeight();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = minX; x < minX + 16; x++) {
            for (int z = minZ; z < minZ + 16; z++) {
                if (!FireCaves.column(x, z)) continue;
                for (int y = minY; y < maxY; y++) {
                    BlockState state = chunk.getBlockState(cursor.set(x, y, z));
                    if (!FireCaves.caveStone(state)) continue;
                    // Rows are visited bottom-up, so the block above has not yet been rewritten
                    // and still shows the original air or lava. On the top row the block compares
                    // with itself and gets no surface bias.
                    BlockState above = (y + 1 < maxY) ? chunk.getBlockState(cursor.set(x, y + 1, z)) : state;
                    // The cursor was moved to y + 1 for the lookup above, so it must be reset
                    // before writing.
                    chunk.setBlockState(cursor.set(x, y, z), FireCaves.fireStone(x, y, z, above), 0);
                }
            }
        }
    }

    /** Ancient-rock and plausible carved-wall stones eligible for fire dressing. */
    private static boolean caveStone(BlockState state) {
        return state.is(AncientRock.ANCIENT_ROCK) || state.is(AncientRock.COBBLED)
                || state.is(AncientRock.BRICKS) || state.is(AncientRock.POLISHED)
                || state.is(AncientRock.COBBLED_STAIRS) || state.is(AncientRock.COBBLED_SLAB)
                || state.is(AncientRock.COBBLED_WALL)
                || state.is(AncientRock.BRICK_STAIRS) || state.is(AncientRock.BRICK_SLAB)
                || state.is(AncientRock.BRICK_WALL)
                || state.is(AncientRock.POLISHED_STAIRS) || state.is(AncientRock.POLISHED_SLAB)
                || state.is(AncientRock.POLISHED_WALL)
                || state.is(DeeperCavesBlocks.DEEPER_CAVE_STONE)
                || state.is(DeeperCavesBlocks.MOSSY_ANCIENT_ROCK)
                || state.is(DeeperCavesBlocks.MOSSY_ANCIENT_ROCK_BRICKS)
                || state.is(Blocks.STONE) || state.is(Blocks.DEEPSLATE)
                || state.is(Blocks.COBBLESTONE) || state.is(Blocks.COBBLED_DEEPSLATE)
                || state.is(Blocks.NETHERRACK) || state.is(Blocks.BLACKSTONE)
                || state.is(Blocks.GILDED_BLACKSTONE) || state.is(Blocks.BASALT)
                || state.is(Blocks.SMOOTH_BASALT) || state.is(Blocks.POLISHED_BASALT)
                || state.is(Blocks.TUFF) || state.is(Blocks.ANDESITE) || state.is(Blocks.DIORITE)
                || state.is(Blocks.GRANITE) || state.is(Blocks.STONE_BRICKS)
                || state.is(Blocks.OBSIDIAN) || state.is(Blocks.CRYING_OBSIDIAN);
    }

    private static BlockState fireStone(int x, int y, int z, BlockState above) {
        boolean ground = above.isAir() || above.is(Blocks.LAVA);
        // Exposed tops become magma in three cases out of four. The y in the salt varies the pick
        // per layer.
        if (ground && Math.floorMod(FabledLayout.mix(x, z, 92 + y), 4) != 0) {
            return Blocks.MAGMA_BLOCK.defaultBlockState();
        }
        // Eight buckets: magma 2/8, magma bricks 2/8, and each subgeothermic variant 1/8.
        return switch (Math.floorMod(FabledLayout.mix(x + y, z, 91), 8)) {
            case 0, 1 -> Blocks.MAGMA_BLOCK.defaultBlockState();
            case 2, 3 -> IceMagmaMossBlocks.MAGMA_BRICKS.defaultBlockState();
            case 4 -> VolcanoAndSkyBlocks.SUBGEOTHERMIC_ROCK.defaultBlockState();
            case 5 -> VolcanoAndSkyBlocks.COBBLED_SUBGEOTHERMIC_ROCK.defaultBlockState();
            case 6 -> VolcanoAndSkyBlocks.POLISHED_SUBGEOTHERMIC_ROCK.defaultBlockState();
            default -> VolcanoAndSkyBlocks.SUBGEOTHERMIC_ROCK_BRICKS.defaultBlockState();
        };
    }

    /**
     * Carves the part of this cell's fire-cave network that falls inside the chunk: the main lava
     * cavern, its side rooms and tunnels, and a vertical shaft, then furnishes the main chamber.
     */
    public static void decorate(ChunkAccess chunk) {
        ChunkPos pos = chunk.getPos();
        int minX = pos.getMinBlockX();
        int minZ = pos.getMinBlockZ();
        int cellX = Math.floorDiv(minX + 8, FabledLayout.CELL);
        int cellZ = Math.floorDiv(minZ + 8, FabledLayout.CELL);
        int[] temple = AncientTemplePiece.cell(cellX, cellZ) ? AncientTemplePiece.center(cellX, cellZ) : null;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

        // Each network depends on its chamber centre's column alone. Because 240 and 720 are both
        // multiples of 16, a chunk never straddles a cell, but rooms and tunnels reach about 50
        // blocks from a centre that may sit 24 blocks from its cell edge, so the layouts of the
        // neighbouring cells are rebuilt too. Each chunk writes only its own columns.
        for (int cx = cellX - 1; cx <= cellX + 1; cx++) {
            for (int cz = cellZ - 1; cz <= cellZ + 1; cz++) {
                int[] at = center(cx * FabledLayout.CELL, cz * FabledLayout.CELL);
                int px = at[0];
                int pz = at[1];
                if (!column(px, pz)) continue;

                // Main chamber with a small lava pool at its floor; two or three side rooms branch
                // off it, each joined back to the main chamber by a tunnel.
                int py = 32;
                cavern(chunk, cursor, minX, minZ, temple, px, pz, py, 16, 8, true);
                for (int[] room : sideRooms(px, pz)) {
                    cavern(chunk, cursor, minX, minZ, temple, room[0], room[1], room[2], room[3], 6, false);
                    // Tunnels are carved after their room. The tunnel lining and the cavern shell
                    // only replace solid blocks, so neither walls off space that is already open.
                    link(chunk, cursor, minX, minZ, temple, px, pz, py + 2, room[0], room[1], room[2] + 2);
                }

                // Three fixed tunnels leading outward from the main chamber.
                int[][] spokes = {{px + 34, pz + 6, 28}, {px - 30, pz - 10, 24}, {px + 4, pz + 36, 26}};
                for (int[] spoke : spokes) {
                    link(chunk, cursor, minX, minZ, temple, px, pz, py + 2, spoke[0], spoke[1], spoke[2]);
                }

                // A vertical shaft rising from the main chamber.
                chimney(chunk, cursor, minX, minZ, temple, px, pz, py + 8);

                // Runs last so chests and the spawner see the carved air and floor they need.
                if (cx == cellX && cz == cellZ) furnish(chunk, px, pz, py);
            }
        }
    }

    /** Carves an ellipsoidal chamber with a fire-rock shell and scorched floor, optionally with a lava pool. */
    private static void cavern(ChunkAccess chunk, BlockPos.MutableBlockPos cursor, int minX, int minZ,
                               int[] temple, int px, int pz, int py, int radius, int height, boolean lava) {
        int reach = radius + 2;
        for (int dx = -reach; dx <= reach; dx++) {
            for (int dz = -reach; dz <= reach; dz++) {
                int x = px + dx;
                int z = pz + dz;
                if (outside(minX, minZ, x, z) || inTemple(temple, x, z)) continue;
                for (int dy = -height - 1; dy <= height + 2; dy++) {
                    int y = py + dy;
                    if (y < chunk.getMinY() || y > 64) continue;
                    // Ellipsoid test: up to 1.0 is interior and 1.0 to 1.55 is shell. Radius and
                    // height must be non-zero. Callers pass a radius of at least 9 and a height of
                    // at least 6.
                    double norm = (double) (dx * dx + dz * dz) / (radius * radius)
                            + (double) (dy * dy) / (height * height);
                    if (norm > 1.55) continue;
                    boolean shell = norm > 1.0;
                    // Shell blocks only replace solid ground, so earlier open space and lava
                    // survive.
                    if (shell) {
                        BlockState existing = chunk.getBlockState(cursor.set(x, y, z));
                        if (existing.isAir() || existing.is(Blocks.LAVA)) continue;
                    }
                    BlockState state;
                    if (!shell && dy <= -height + 1) {
                        // Lava only within horizontal distance 3 of the centre (dx² + dz² ≤ 9),
                        // and only for the main chamber.
                        state = lava && dx * dx + dz * dz <= 9
                                ? Blocks.LAVA.defaultBlockState()
                                : VolcanoAndSkyBlocks.SCORCH.defaultBlockState();
                    } else if (shell) {
                        int band = Math.floorMod(dx + dz + dy, 5);
                        state = band == 0
                                ? VolcanoAndSkyBlocks.COBBLED_SUBGEOTHERMIC_ROCK.defaultBlockState()
                                : VolcanoAndSkyBlocks.SUBGEOTHERMIC_ROCK.defaultBlockState();
                    } else if (dy == -height + 2 && Math.floorMod(dx * 3 + dz, 11) == 0) {
                        state = VolcanoAndSkyBlocks.STEAM_VENT.defaultBlockState();
                    } else if (dy == -height + 2 && Math.floorMod(dx + dz * 5, 17) == 0) {
                        state = VolcanoAndSkyBlocks.FRAGILE_PITFALL_ROCK.defaultBlockState();
                    } else {
                        state = Blocks.AIR.defaultBlockState();
                    }
                    chunk.setBlockState(cursor.set(x, y, z), state, 0);
                }
            }
        }
    }

    /** Carves a tunnel with a scorched floor and a fire-rock lining between two points. */
    private static void link(ChunkAccess chunk, BlockPos.MutableBlockPos cursor, int minX, int minZ,
                             int[] temple, int x0, int z0, int y0, int x1, int z1, int y1) {
        // Chebyshev distance, so consecutive steps move at most one block on any axis. Equal
        // endpoints return early, which also avoids a division by zero.
        int steps = Math.max(Math.abs(x1 - x0), Math.max(Math.abs(z1 - z0), Math.abs(y1 - y0)));
        if (steps < 1) return;
        for (int step = 0; step <= steps; step++) {
            int x = x0 + (x1 - x0) * step / steps;
            int y = y0 + (y1 - y0) * step / steps;
            int z = z0 + (z1 - z0) * step / steps;
            for (int dx = -6; dx <= 6; dx++) {
                for (int dy = -3; dy <= 4; dy++) {
                    for (int dz = -6; dz <= 6; dz++) {
                        int horizontal = dx * dx + dz * dz;
                        if (horizontal > 32) continue;
                        int bx = x + dx;
                        int by = y + dy;
                        int bz = z + dz;
                        // Tunnels never rise above 50. Spokes end at 24 to 28 and start at py + 2
                        // = 34.
                        if (by < chunk.getMinY() || by > 50
                                || outside(minX, minZ, bx, bz) || inTemple(temple, bx, bz)) {
                            continue;
                        }
                        BlockState state;
                        // The core is horizontal radius about 4.2 (≤18) over dy -2..3. The two
                        // lowest layers are scorch and the rest air. Everything else out to radius
                        // about 5.6 (≤32), plus dy -3 and 4, is lining.
                        if (horizontal <= 18 && dy <= 3 && dy >= -2) {
                            state = dy <= -1
                                    ? VolcanoAndSkyBlocks.SCORCH.defaultBlockState()
                                    : Blocks.AIR.defaultBlockState();
                        } else {
                            BlockState existing = chunk.getBlockState(cursor.set(bx, by, bz));
                            if (existing.isAir() || existing.is(Blocks.LAVA)) continue;
                            // Java's % gives -1 for odd negative sums. Only the == 0 test matters,
                            // so the checkerboard still alternates.
                            state = ((dx + dz) % 2 == 0)
                                    ? VolcanoAndSkyBlocks.SUBGEOTHERMIC_ROCK.defaultBlockState()
                                    : VolcanoAndSkyBlocks.COBBLED_SUBGEOTHERMIC_ROCK.defaultBlockState();
                        }
                        chunk.setBlockState(cursor.set(bx, by, bz), state, 0);
                    }
                }
            }
        }
    }

    private static void chimney(ChunkAccess chunk, BlockPos.MutableBlockPos cursor, int minX, int minZ,
                                int[] temple, int px, int pz, int fromY) {
        for (int dx = -4; dx <= 4; dx++) {
            for (int dz = -4; dz <= 4; dz++) {
                int dist = dx * dx + dz * dz;
                // Disc of radius 4. The inner part (dist < 9, radius under 3) is cleared, and the
                // ring becomes rock only where it is solid.
                if (dist > 16) continue;
                int x = px + dx;
                int z = pz + dz;
                if (outside(minX, minZ, x, z) || inTemple(temple, x, z)) continue;
                // The shaft runs from the fromY the caller gives (py + 8 = 40 in decorate) up to
                // 68.
                for (int y = fromY; y <= 68; y++) {
                    if (y <= chunk.getMinY()) continue;
                    if (dist >= 9) {
                        BlockState existing = chunk.getBlockState(cursor.set(x, y, z));
                        if (existing.isAir() || existing.is(Blocks.LAVA)) continue;
                    }
                    BlockState state = dist >= 9
                            ? VolcanoAndSkyBlocks.SUBGEOTHERMIC_ROCK.defaultBlockState()
                            : Blocks.AIR.defaultBlockState();
                    chunk.setBlockState(cursor.set(x, y, z), state, 0);
                }
            }
        }
    }

    private static void furnish(ChunkAccess chunk, int px, int pz, int py) {
        // Zero to three chests. Their spots lie 6 to 12 blocks east and -4 to 2 blocks south of
        // the centre, well inside the 16-block radius.
        int chests = Math.floorMod(FabledLayout.mix(px, pz, 77), 4);
        // With py 32 this is 26, the first open layer above the main chamber's scorch floor at 25.
        // That layer is also the steam-vent and pitfall row, so chests and the spawner are skipped
        // where one of those stands.
        int floor = Math.min(50, py - 6);
        for (int i = 0; i < chests; i++) {
            int ox = px + 6 + Math.floorMod(FabledLayout.mix(px + i, pz, 78), 7);
            int oz = pz - 4 + Math.floorMod(FabledLayout.mix(px, pz + i, 79), 7);
            chest(chunk, ox, floor, oz);
        }
        EntityType<?> mob =
                Math.floorMod(FabledLayout.mix(px, pz, 81), 2) == 0
                        ? EntityTypes.BLAZE
                        : EntityTypes.MAGMA_CUBE;
        spawner(chunk, px - 8, floor, pz + 5, mob);
        // Mirrors the spawner's offset across the centre and uses the same mob type.
        StructureTrials.trial(chunk, px + 8, floor, pz - 5, mob);
    }

    /** Places one loot chest on a solid floor, when that spot lies inside the chunk. */
    private static void chest(ChunkAccess chunk, int x, int y, int z) {
        if (!inside(chunk, x, z) || y > 50 || y <= chunk.getMinY()) return;
        BlockPos pos = new BlockPos(x, y, z);
        // Needs open air at the spot and a non-air block beneath, so a chest never floats.
        if (!chunk.getBlockState(pos).isAir() || chunk.getBlockState(pos.below()).isAir()) return;
        Direction face = Direction.from2DDataValue(Math.floorMod(x * 31 + y * 17 + z * 13, 4));
        BlockState state = Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, face);
        chunk.setBlockState(pos, state, 0);
        // Block entities are only attached during proto-chunk generation; other chunk kinds get
        // the bare block.
        if (chunk instanceof ProtoChunk proto) {
            ChestBlockEntity chest = new ChestBlockEntity(pos, state);
            chest.setLootTable(ResourceKey.create(
                    Registries.LOOT_TABLE, Mineversity.id("chests/fire_caves")));
            // Seeding from the position makes the loot the same on every generation of this world.
            chest.setLootTableSeed(pos.asLong());
            proto.setBlockEntity(chest);
        }
    }

    /** Places a mob spawner in an open spot, when that spot lies inside the chunk. */
    private static void spawner(ChunkAccess chunk, int x, int y, int z, EntityType<?> type) {
        if (!inside(chunk, x, z) || y > 50 || y <= chunk.getMinY()) return;
        BlockPos pos = new BlockPos(x, y, z);
        if (!chunk.getBlockState(pos).isAir()) return;
        BlockState state = Blocks.SPAWNER.defaultBlockState();
        chunk.setBlockState(pos, state, 0);
        if (chunk instanceof ProtoChunk proto) {
            SpawnerBlockEntity spawner = new SpawnerBlockEntity(pos, state);
            proto.setBlockEntity(spawner);
            // The spawner's random source is seeded from its position, so mob setup is repeatable.
            spawner.getSpawner().setEntityId(type, null, RandomSource.create(pos.asLong()), pos);
        }
    }

    private static boolean inside(ChunkAccess chunk, int x, int z) {
        int minX = chunk.getPos().getMinBlockX();
        int minZ = chunk.getPos().getMinBlockZ();
        return x >= minX && x < minX + 16 && z >= minZ && z < minZ + 16;
    }

    /**
     * Exact complement of inside, taking the chunk origin directly.
     */
    private static boolean outside(int minX, int minZ, int x, int z) {
        return x < minX || x >= minX + 16 || z < minZ || z >= minZ + 16;
    }

    private static boolean inTemple(int[] temple, int x, int z) {
        // Excludes a 13×13 square around the temple, reading x from index 0 and z from index 2 of
        // the array.
        return temple != null && Math.abs(x - temple[0]) <= 6 && Math.abs(z - temple[2]) <= 6;
    }

}
