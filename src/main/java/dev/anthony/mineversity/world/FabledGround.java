/*
 * Builds the ground of one chunk in a fixed order. First, each column is shaped: jungle columns
 * are opened, and other columns that are neither caves nor outside the layout get rock, soil, a
 * surface and open air up to a ceiling. Then trees are added, then ground plants, then both
 * castles, and last the tunnels under overgrowth cells. Plants come after trees, so they only take
 * floor spots that trees left empty. Tunnels come last and only remove ancient rock below the
 * surface, so they never cut into the soil or surface. anchorClusters is a separate pass that
 * drops crystal clusters and buds with no sturdy support.
 */
package dev.anthony.mineversity.world;

import dev.anthony.mineversity.block.AncientRock;
import dev.anthony.mineversity.block.FabledWood;
import dev.anthony.mineversity.block.LuminousCrystal;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.AmethystClusterBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.chunk.ChunkAccess;

public final class FabledGround {
    private FabledGround() {}

    /**
     * Shapes the ground of one chunk: rock, soil and open space per column, then trees, plants,
     * castles and the tunnels beneath the overgrowth.
     */
    public static void decorate(ChunkAccess chunk, WorldGenRegion region) {
        ChunkPos pos = chunk.getPos();
        int originX = pos.getMinBlockX();
        int originZ = pos.getMinBlockZ();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // The seed comes only from the chunk coordinates mixed with a FabledLayout.mix value, so
        // the plant rolls for a chunk are fixed by its position and whatever mix reads.
        RandomSource random = RandomSource.create(pos.x() * 341873128712L ^ pos.z() * 132897987541L
                ^ FabledLayout.mix(pos.x(), pos.z(), 3));

        for (int x = originX; x < originX + 16; x++) {
            for (int z = originZ; z < originZ + 16; z++) {
                // Jungle columns are fully handled by openJungle and skip the rock and soil logic.
                if (FabledLayout.jungleColumn(x, z)) {
                    openJungle(chunk, cursor, x, z);
                    continue;
                }

                FabledLayout.Kind kind = FabledLayout.kind(x, z);
                // Cave columns and columns outside the layout are left as the generator made them.
                if (kind == FabledLayout.Kind.CAVES || !FabledLayout.inside(x, z)) {
                    continue;
                }

                int floor = FabledLayout.floorY(x, z);
                int ceiling = FabledLayout.ceilingY(x, z, kind);
                int depth = FabledLayout.dirtDepth(x, z, kind);
                boolean forest = FabledLayout.forestColumn(x, z);

                // Solid ancient rock up to the soil line, cut open above the floor up to the ceiling.
                int shell = floor - depth;
                // Overgrowth fills rock down to four above the world bottom, giving the tunnels
                // something to carve. Other kinds add only three layers under the soil, so with
                // shell 60 and min Y -64, plains gets rock at 57, 58 and 59. Only air is replaced.
                int rockFrom = kind == FabledLayout.Kind.OVERGROWTH
                        ? chunk.getMinY() + 4
                        : Math.max(chunk.getMinY() + 4, shell - 3);
                BlockState rock = AncientRock.ANCIENT_ROCK.defaultBlockState();
                for (int y = rockFrom; y < shell; y++) {
                    cursor.set(x, y, z);
                    if (chunk.getBlockState(cursor).isAir()) {
                        chunk.setBlockState(cursor, rock, 0);
                    }
                }
                // With floor 70 and depth 3: dirt at 67..69, the surface at 70, and 71 up to the
                // ceiling cleared.
                for (int y = floor - depth; y <= ceiling; y++) {
                    cursor.set(x, y, z);
                    if (y >= floor - depth) {
                        if (y < floor) {
                            chunk.setBlockState(cursor, forest ? Blocks.DIRT.defaultBlockState()
                                    : FabledWood.DIRT.defaultBlockState(), 0);
                        } else if (y == floor) {
                            chunk.setBlockState(cursor, forest ? forestFloor(x, z)
                                    : FabledWood.GRASS.defaultBlockState(), 0);
                        } else if (chunk.getBlockState(cursor).is(AncientRock.ANCIENT_ROCK)
                                || chunk.getBlockState(cursor).isAir()) {
                            chunk.setBlockState(cursor, Blocks.AIR.defaultBlockState(), 0);
                        }
                    }
                }

                // Crystal clusters hang from the ceiling over some open plains columns.
                if (!forest && kind == FabledLayout.Kind.PLAINS
                        && Math.floorMod(FabledLayout.mix(x, z, 17), 7) == 0) {
                    light(chunk, cursor, x, ceiling, z);
                }
            }
        }

        // Trees run after the ground exists and before plants, so plant checks see the tree
        // blocks.
        FabledTrees.decorate(chunk);
        AncientJungleTrees.decorate(chunk, region);

        for (int x = originX; x < originX + 16; x++) {
            for (int z = originZ; z < originZ + 16; z++) {
                if (FabledLayout.jungleColumn(x, z)) {
                    junglePlant(chunk, cursor, x, z);
                    continue;
                }
                FabledLayout.Kind kind = FabledLayout.kind(x, z);
                if (kind == FabledLayout.Kind.CAVES || !FabledLayout.inside(x, z)) {
                    continue;
                }
                plant(chunk, cursor, x, FabledLayout.floorY(x, z), z, kind, random);
            }
        }

        // Castles are built after plants, and carveBelow runs last so it can only hollow rock that
        // every earlier step left in place.
        FabledCastle.build(chunk, region);
        AncientJungleCastle.build(chunk, region);
        carveBelow(chunk);
    }

    /** The forest floor mixes podzol, moss blocks and grass. */
    private static BlockState forestFloor(int x, int z) {
        // The roll runs 0..19: 0..6 gives podzol (7 in 20), 7..10 gives moss (4 in 20), and 11..19
        // gives grass (9 in 20).
        int roll = Math.floorMod(FabledLayout.mix(x, z, 653455589), 20);
        if (roll < 7) {
            return Blocks.PODZOL.defaultBlockState();
        }
        if (roll < 11) {
            return Blocks.MOSS_BLOCK.defaultBlockState();
        }
        return Blocks.GRASS_BLOCK.defaultBlockState();
    }

    /** Removes crystal clusters and buds whose supporting block within the chunk is not sturdy. */
    public static void anchorClusters(ChunkAccess chunk) {
        // With no level, the removals are written straight into the chunk with no block updates.
        anchorClusters(null, chunk);
    }

    /**
     * Scans every block of the chunk. The support is the neighbour opposite the crystal's facing,
     * and its face toward the crystal must be sturdy. A crystal facing DOWN, for example, needs
     * the bottom face of the block above it to be sturdy. With a level, the removal goes through
     * it with UPDATE_CLIENTS; without one, it is written to the chunk with flags 0.
     */
    public static void anchorClusters(LevelAccessor level, ChunkAccess chunk) {
        ChunkPos pos = chunk.getPos();
        int minX = pos.getMinBlockX();
        int minZ = pos.getMinBlockZ();
        int maxX = minX + 16;
        int maxZ = minZ + 16;
        int minY = chunk.getMinY();
        int maxY = minY + chunk.getHeight();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = minX; x < maxX; x++) {
            for (int z = minZ; z < maxZ; z++) {
                for (int y = minY; y < maxY; y++) {
                    BlockState state = chunk.getBlockState(cursor.set(x, y, z));
                    if (!(state.is(LuminousCrystal.CLUSTER) || state.is(LuminousCrystal.LARGE_BUD)
                            || state.is(LuminousCrystal.MEDIUM_BUD) || state.is(LuminousCrystal.SMALL_BUD))) {
                        continue;
                    }
                    Direction facing = state.getValue(AmethystClusterBlock.FACING);
                    int sx = x + facing.getOpposite().getStepX();
                    int sy = y + facing.getOpposite().getStepY();
                    int sz = z + facing.getOpposite().getStepZ();
                    // A support outside this chunk's columns or height range cannot be read here,
                    // so that crystal is kept.
                    if (sx < minX || sx >= maxX || sz < minZ || sz >= maxZ
                            || sy < minY || sy >= maxY) {
                        continue;
                    }
                    BlockPos support = new BlockPos(sx, sy, sz);
                    if (!chunk.getBlockState(support).isFaceSturdy(chunk, support, facing)) {
                        BlockPos place = new BlockPos(x, y, z);
                        if (level != null) {
                            level.setBlock(place, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                        } else {
                            chunk.setBlockState(place, Blocks.AIR.defaultBlockState(), 0);
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens an ancient jungle column: dirt just below the floor, a moss, dirt or rooted-dirt
     * surface, and air up to the jungle ceiling.
     */
    private static void openJungle(ChunkAccess chunk, BlockPos.MutableBlockPos cursor, int x, int z) {
        int floor = FabledLayout.jungleFloor(x, z);
        int ceiling = FabledLayout.jungleCeiling(x, z);
        int minY = chunk.getMinY();
        int maxY = minY + chunk.getHeight();
        // The roll runs 0..9: 0..6 gives moss, 7..8 gives dirt, and 9 gives rooted dirt.
        int roll = Math.floorMod(FabledLayout.mix(x, z, 15), 10);
        BlockState surface = roll < 7 ? Blocks.MOSS_BLOCK.defaultBlockState()
                : roll < 9 ? Blocks.DIRT.defaultBlockState() : Blocks.ROOTED_DIRT.defaultBlockState();
        // Starts three below the floor but never within four blocks of the bottom, and stops at
        // the top of the chunk. Every block in that range is overwritten, whatever was there.
        for (int y = Math.max(minY + 4, floor - 3); y <= ceiling && y < maxY; y++) {
            cursor.set(x, y, z);
            if (y < floor) {
                chunk.setBlockState(cursor, Blocks.DIRT.defaultBlockState(), 0);
            } else if (y == floor) {
                chunk.setBlockState(cursor, surface, 0);
            } else {
                chunk.setBlockState(cursor, Blocks.AIR.defaultBlockState(), 0);
            }
        }
    }

    private static void junglePlant(ChunkAccess chunk, BlockPos.MutableBlockPos cursor, int x, int z) {
        // Ground under the jungle castle's footprint gets no plants.
        if (AncientJungleCastle.covers(x, z)) {
            return;
        }
        int floor = FabledLayout.jungleFloor(x, z);
        if (!chunk.getBlockState(cursor.set(x, floor, z)).is(Blocks.MOSS_BLOCK)
                && !chunk.getBlockState(cursor).is(Blocks.DIRT)
                && !chunk.getBlockState(cursor).is(Blocks.ROOTED_DIRT)) {
            return;
        }
        if (!chunk.getBlockState(cursor.set(x, floor + 1, z)).isAir()) {
            return;
        }
        // The roll runs 0..10: 0..3 gives moss carpet, 4 a fern, and 5 a large fern only if two
        // blocks are clear; 6..10 plant nothing.
        int roll = Math.floorMod(FabledLayout.mix(x, z, 19), 11);
        if (roll <= 3) {
            chunk.setBlockState(cursor.set(x, floor + 1, z), Blocks.MOSS_CARPET.defaultBlockState(), 0);
        } else if (roll == 4) {
            chunk.setBlockState(cursor.set(x, floor + 1, z), Blocks.FERN.defaultBlockState(), 0);
        } else if (roll == 5 && chunk.getBlockState(cursor.set(x, floor + 2, z)).isAir()) {
            chunk.setBlockState(cursor.set(x, floor + 1, z), Blocks.LARGE_FERN.defaultBlockState()
                    .setValue(DoublePlantBlock.HALF, DoubleBlockHalf.LOWER), 0);
            chunk.setBlockState(cursor.set(x, floor + 2, z), Blocks.LARGE_FERN.defaultBlockState()
                    .setValue(DoublePlantBlock.HALF, DoubleBlockHalf.UPPER), 0);
        }
    }

    /**
     * Sparse ground cover on open fabled grass: the occasional tall grass and some short grass,
     * denser in the overgrowth.
     */
    private static void plant(ChunkAccess chunk, BlockPos.MutableBlockPos cursor, int x, int floor,
                              int z, FabledLayout.Kind kind, RandomSource random) {
        // Ground under the castle's footprint gets no plants.
        if (FabledCastle.covers(x, z)) {
            return;
        }
        if (!chunk.getBlockState(cursor.set(x, floor + 1, z)).isAir()
                || !chunk.getBlockState(cursor.set(x, floor, z)).is(FabledWood.GRASS)) {
            return;
        }
        // Overgrowth rolls 0..7 and other kinds roll 0..15. A roll of 0 gives tall grass, and low
        // rolls give short grass: up to 4 in overgrowth (5 in 8 plant something) and up to 2
        // elsewhere (3 in 16).
        int roll = random.nextInt(kind == FabledLayout.Kind.OVERGROWTH ? 8 : 16);
        if (roll == 0 && chunk.getBlockState(cursor.set(x, floor + 2, z)).isAir()) {
            BlockState lower = FabledWood.TALL_GRASS.defaultBlockState()
                    .setValue(DoublePlantBlock.HALF, DoubleBlockHalf.LOWER);
            BlockState upper = FabledWood.TALL_GRASS.defaultBlockState()
                    .setValue(DoublePlantBlock.HALF, DoubleBlockHalf.UPPER);
            chunk.setBlockState(cursor.set(x, floor + 1, z), lower, 0);
            chunk.setBlockState(cursor.set(x, floor + 2, z), upper, 0);
        } else if (roll <= (kind == FabledLayout.Kind.OVERGROWTH ? 4 : 2)) {
            chunk.setBlockState(cursor.set(x, floor + 1, z), FabledWood.SHORT_GRASS.defaultBlockState(), 0);
        }
    }

    /** Hangs a crystal cluster from ancient rock at the first air block a few blocks below the ceiling. */
    private static void light(ChunkAccess chunk, BlockPos.MutableBlockPos cursor, int x, int ceiling, int z) {
        BlockState cluster = LuminousCrystal.CLUSTER.defaultBlockState()
                .setValue(AmethystClusterBlock.FACING, Direction.DOWN)
                .setValue(AmethystClusterBlock.WATERLOGGED, false);
        // Checks the ceiling and the five blocks below it, top down, and acts only on the first
        // air block. If the block above that air is not ancient rock, it places nothing and stops
        // anyway.
        for (int y = ceiling; y > ceiling - 6; y--) {
            cursor.set(x, y, z);
            if (!chunk.getBlockState(cursor).isAir()) {
                continue;
            }
            if (chunk.getBlockState(cursor.set(x, y + 1, z)).is(AncientRock.ANCIENT_ROCK)) {
                chunk.setBlockState(cursor.set(x, y, z), cluster, 0);
            }
            return;
        }
    }

    /**
     * Carves winding tunnels through the ancient rock beneath the overgrowth cells that can reach
     * this chunk.
     */
    private static void carveBelow(ChunkAccess chunk) {
        ChunkPos pos = chunk.getPos();
        int originX = pos.getMinBlockX();
        int originZ = pos.getMinBlockZ();
        int minY = chunk.getMinY();
        // A worm moves one block horizontally per step for at most 48 steps, and its balls reach up
        // to 4 blocks past that, so only cells within 52 blocks of this chunk are visited.
        // Example: origin x 0 gives cells -1 to 0.
        int reach = 48 + 4;
        // Each chunk replays every worm of the nearby cells, clipped to itself. A worm's path
        // depends only on cell and mix values, so a tunnel crossing a chunk border lines up on
        // both sides.
        int minCellX = Math.floorDiv(originX - reach, FabledLayout.CELL);
        int maxCellX = Math.floorDiv(originX + 15 + reach, FabledLayout.CELL);
        int minCellZ = Math.floorDiv(originZ - reach, FabledLayout.CELL);
        int maxCellZ = Math.floorDiv(originZ + 15 + reach, FabledLayout.CELL);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int cx = minCellX; cx <= maxCellX; cx++) {
            for (int cz = minCellZ; cz <= maxCellZ; cz++) {
                int sampleX = cx * FabledLayout.CELL + FabledLayout.CELL / 2;
                int sampleZ = cz * FabledLayout.CELL + FabledLayout.CELL / 2;
                if (FabledLayout.kind(sampleX, sampleZ) != FabledLayout.Kind.OVERGROWTH) {
                    continue;
                }
                // Each overgrowth cell gets 2 to 4 worms, and each worm's salt is spaced 17 apart
                // so its values differ from the other worms'.
                int worms = 2 + Math.floorMod(FabledLayout.mix(cx, cz, 51), 3);
                for (int worm = 0; worm < worms; worm++) {
                    int salt = 60 + worm * 17;
                    double x = cx * FabledLayout.CELL + Math.floorMod(FabledLayout.mix(cx, cz, salt), FabledLayout.CELL);
                    double z = cz * FabledLayout.CELL + Math.floorMod(FabledLayout.mix(cx, cz, salt + 1), FabledLayout.CELL);
                    int shell = FabledLayout.floorY((int) x, (int) z) - FabledLayout.dirtDepth((int) x, (int) z, FabledLayout.Kind.OVERGROWTH);
                    int low = minY + 8;
                    // high is kept at least low + 1, so the modulus below is never zero. With
                    // shell 40 and min Y -64, the start Y falls in -56..33.
                    int high = Math.max(low + 1, shell - 6);
                    double y = low + Math.floorMod(FabledLayout.mix(cx, cz, salt + 2), high - low);
                    double yaw = Math.floorMod(FabledLayout.mix(cx, cz, salt + 3), 360) * Math.PI / 180.0;
                    // Pitch starts between -0.20 and 0.20, length runs 32..48 steps, and the
                    // radius runs 2.2..3.1.
                    double pitch = (Math.floorMod(FabledLayout.mix(cx, cz, salt + 4), 41) - 20) / 100.0;
                    int length = 32 + Math.floorMod(FabledLayout.mix(cx, cz, salt + 5), 17);
                    double radius = 2.2 + Math.floorMod(FabledLayout.mix(cx, cz, salt + 6), 10) / 10.0;
                    for (int step = 0; step < length; step++) {
                        // The turn is keyed to the worm's current block and step, so every chunk
                        // that replays this worm computes the same path.
                        int turn = FabledLayout.mix((int) Math.floor(x), (int) Math.floor(z), salt + step);
                        yaw += (Math.floorMod(turn, 21) - 10) / 40.0;
                        // Yaw changes by at most 0.25 radians per step. Pitch uses bits from the
                        // same value shifted by 8, changes by at most 0.0625, and stays within
                        // ±0.35.
                        pitch = Math.max(-0.35, Math.min(0.35, pitch + (Math.floorMod(turn >>> 8, 11) - 5) / 80.0));
                        x += Math.cos(yaw);
                        z += Math.sin(yaw);
                        y += Math.sin(pitch);
                        carveUnderBall(chunk, cursor, x, y, z, radius, minY);
                    }
                }
            }
        }
    }

    /** Hollows the ancient rock in one ball of a tunnel, clipped to this chunk and kept below the floor. */
    private static void carveUnderBall(ChunkAccess chunk, BlockPos.MutableBlockPos cursor,
                                       double cx, double cy, double cz, double radius, int minY) {
        ChunkPos pos = chunk.getPos();
        int minX = pos.getMinBlockX();
        int minZ = pos.getMinBlockZ();
        // The bounds are inclusive, so x and z are clipped to the chunk's 16 columns. y is not
        // clipped here; underFloor rejects blocks that are too low.
        int maxX = minX + 15;
        int maxZ = minZ + 15;
        int span = (int) Math.ceil(radius);
        int x0 = Math.max(minX, (int) Math.floor(cx - span));
        int x1 = Math.min(maxX, (int) Math.ceil(cx + span));
        int z0 = Math.max(minZ, (int) Math.floor(cz - span));
        int z1 = Math.min(maxZ, (int) Math.ceil(cz + span));
        int y0 = (int) Math.floor(cy - span);
        int y1 = (int) Math.ceil(cy + span);
        double radiusSq = radius * radius;
        for (int x = x0; x <= x1; x++) {
            // The distance is measured from block centres, hence the added 0.5.
            double dx = x + 0.5 - cx;
            for (int z = z0; z <= z1; z++) {
                double dz = z + 0.5 - cz;
                for (int y = y0; y <= y1; y++) {
                    double dy = y + 0.5 - cy;
                    if (dx * dx + dy * dy + dz * dz > radiusSq || !underFloor(x, y, z, minY)) {
                        continue;
                    }
                    cursor.set(x, y, z);
                    // Only ancient rock is hollowed, so dirt, surface blocks and anything placed
                    // earlier stay.
                    if (chunk.getBlockState(cursor).is(AncientRock.ANCIENT_ROCK)) {
                        chunk.setBlockState(cursor, Blocks.AIR.defaultBlockState(), 0);
                    }
                }
            }
        }
    }

    /** Whether a block lies far enough below the column's surface to be carved. */
    private static boolean underFloor(int x, int y, int z, int minY) {
        // The bottom four layers are never carved, the same layers the rock fill leaves alone.
        if (y <= minY + 3) {
            return false;
        }
        if (FabledLayout.jungleColumn(x, z)) {
            // A jungle column is carved only from six blocks below its floor downward.
            return y < FabledLayout.jungleFloor(x, z) - 5;
        }
        FabledLayout.Kind kind = FabledLayout.kind(x, z);
        if (kind == FabledLayout.Kind.CAVES || !FabledLayout.inside(x, z)) {
            return y <= 20;
        }
        int shell = FabledLayout.floorY(x, z) - FabledLayout.dirtDepth(x, z, kind);
        // One layer of rock is kept under the soil: with shell 60, carving reaches up to 58 and
        // the rock at 59 stays.
        return y < shell - 1;
    }
}
