/*
 * Generates floating skystone islands and the walkways that link them to ancient dungeons, one
 * chunk at a time. scatter is the entry point: for each chunk in the 3×3 neighbourhood it asks
 * owner whether that chunk holds an island, takes the center from islandCenter and the height from
 * dungeonY, and lets place write the part that falls inside the current chunk; bridge then draws
 * the walkways. Every position is recomputed from the world seed and chunk coordinates through
 * RandomSource and FabledLayout.mix, with no stored state. Neighbouring chunks generated in any
 * order therefore derive the same islands, and each clips out its own share.
 */
package dev.anthony.mineversity.world;

import dev.anthony.mineversity.block.ModBlocks;
import dev.anthony.mineversity.block.VolcanoAndSkyBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Floating skystone islands around ancient dungeons.
 *
 * Deterministic per ancient-dungeon region (48 chunks): each dungeon has one
 * primary island at a seeded angle and distance, plus rarer outlier islands
 * in a ring around it, each linked back to the dungeon by a straight walkway.
 */
public final class SkyIslands {
    /**
     * Dungeon regions are SPACING chunks square; dungeonChunk puts each dungeon within the first
     * SEPARATION chunks of its region on both axes, seeded with SALT.
     */
    private static final int SPACING = 48, SEPARATION = 24, SALT = 26_190_404;
    /**
     * An eligible ring chunk becomes an outlier island when its hash is divisible by this, roughly
     * one chunk in 144.
     */
    private static final int ISLAND_ODDS = 144;
    /**
     * Block distances from a dungeon's middle, compared squared: outlier chunk middles must lie in
     * this band, and primaryCenter draws its distance from the same 64–96 range.
     */
    private static final int NEAR_MIN = 64, NEAR_MAX = 96;
    /**
     * Half-extents in blocks of the rectangle around a dungeon's middle that walkways leave empty.
     */
    private static final int ROOM_X = 14, ROOM_Z = 10;

    private SkyIslands() {}

    public static void scatter(ServerLevel level, ChunkAccess chunk) {
        // place and bridge dereference both skystone blocks, so nothing is generated until they
        // exist.
        if (ModBlocks.SKYSTONE_GRASS == null || VolcanoAndSkyBlocks.SKYSTONE_BLOCK == null) return;
        ChunkPos cp = chunk.getPos();
        long seed = level.getSeed();
        int startX = cp.getMinBlockX(), startZ = cp.getMinBlockZ();

        // Islands centered in the 3×3 chunks around this one may reach into
        // it. Sizes are recomputed from the center so neighbors agree.
        for (int ix = cp.x() - 1; ix <= cp.x() + 1; ix++)
            for (int iz = cp.z() - 1; iz <= cp.z() + 1; iz++) {
                ChunkPos ancient = owner(seed, ix, iz);
                if (ancient == null) continue;
                BlockPos ic = islandCenter(seed, ancient, ix, iz);
                int icx = ic.getX(), icz = ic.getZ();
                // Radius 4–6 from the same hash that place and bridge use, so this overlap test
                // matches the disc that is actually drawn.
                int r = 4 + Math.floorMod(FabledLayout.mix(icx, icz, 519), 3);
                // Skips islands whose bounding square misses blocks startX..startX+15; e.g. center
                // x=40 with r=5 spans 35–45 and touches the chunk starting at 32.
                if (icx + r < startX || icx - r > startX + 15 || icz + r < startZ || icz - r > startZ + 15) continue;
                // Height comes from the owning dungeon's chunk, so all of its islands and walkways
                // share one altitude.
                place(chunk, icx, dungeonY(ancient.x(), ancient.z()), icz);
            }
        bridge(chunk, seed);
    }

    /** The dungeon an island in this chunk belongs to: the dungeon whose
     *  primary island lies here (the closest one if several), otherwise the
     *  nearest dungeon if the chunk is an outlier island in its near ring.
     *  Null → no island here. */
    private static ChunkPos owner(long seed, int cx, int cz) {
        // Searches the 3×3 regions around this chunk's region, so a dungeon in a neighbouring
        // region can still claim the chunk.
        int rx = Math.floorDiv(cx, SPACING), rz = Math.floorDiv(cz, SPACING);
        ChunkPos parent = null, nearest = null;
        long pd = Long.MAX_VALUE, nd = Long.MAX_VALUE;
        // Distances are measured from this chunk's middle block.
        int pcx = (cx << 4) + 8, pcz = (cz << 4) + 8;
        for (int a = rx - 1; a <= rx + 1; a++)
            for (int b = rz - 1; b <= rz + 1; b++) {
                ChunkPos d = dungeonChunk(seed, a * SPACING, b * SPACING);
                // Long arithmetic keeps the squared distances from overflowing int.
                long dx = pcx - ((long) d.getMiddleBlockX()), dz = pcz - ((long) d.getMiddleBlockZ());
                long dist = dx * dx + dz * dz;
                if (dist < nd) { nd = dist; nearest = d; }
                ChunkPos body = primaryIsland(seed, d);
                // A primary claim needs this exact chunk; if several dungeons claim it the closer
                // wins, and on an exact tie the first one visited stays, since the test is strict.
                if (body.x() == cx && body.z() == cz && dist < pd) { pd = dist; parent = d; }
            }
        if (parent != null) return parent;
        // Otherwise an outlier needs a hashed hit and the nearest dungeon 64–96 blocks away; a
        // chunk 100 blocks from its nearest dungeon gets none even if a farther dungeon is in
        // range.
        if (nearest != null && nd >= (long) NEAR_MIN * NEAR_MIN && nd <= (long) NEAR_MAX * NEAR_MAX
                && islandChunk(cx, cz)) return nearest;
        return null;
    }

    /** The chunk that holds a dungeon's primary island. */
    private static ChunkPos primaryIsland(long seed, ChunkPos ancient) {
        BlockPos c = primaryCenter(seed, ancient);
        return new ChunkPos(c.getX() >> 4, c.getZ() >> 4);
    }

    private static BlockPos primaryCenter(long seed, ChunkPos ancient) {
        RandomSource rng = RandomSource.create(ancient.x() * 341_873_128_712L
                ^ ancient.z() * 132_897_987_541L ^ seed ^ 0x51A7E15L);
        // 64 + nextInt(33) yields 64–96 blocks, the same band as NEAR_MIN..NEAR_MAX.
        int dist = 64 + rng.nextInt(33);
        double ang = rng.nextDouble() * Math.PI * 2;
        // Y is left 0; callers take the altitude from dungeonY.
        return new BlockPos(ancient.getMiddleBlockX() + (int) Math.round(Math.cos(ang) * dist), 0,
                ancient.getMiddleBlockZ() + (int) Math.round(Math.sin(ang) * dist));
    }

    private static BlockPos islandCenter(long seed, ChunkPos ancient, int cx, int cz) {
        BlockPos p = primaryCenter(seed, ancient);
        // The primary center is used when it falls in this chunk, so the chunk owner treats as
        // primary and the drawn island agree; otherwise the outlier's hashed spot is used.
        if (p.getX() >> 4 == cx && p.getZ() >> 4 == cz) return p;
        return new BlockPos(islandX(cx, cz), 0, islandZ(cx, cz));
    }

    /**
     * Hashed offsets 4–11 keep an outlier center inside its own chunk; e.g. cx=2 gives x between
     * 36 and 43.
     */
    private static int islandX(int cx, int cz) { return (cx << 4) + 4 + Math.floorMod(FabledLayout.mix(cx, cz, 503), 8); }
    private static int islandZ(int cx, int cz) { return (cz << 4) + 4 + Math.floorMod(FabledLayout.mix(cz, cx, 507), 8); }
    private static boolean islandChunk(int cx, int cz) {
        return Math.floorMod(FabledLayout.mix(cx, cz, 501), ISLAND_ODDS) == 0;
    }

    private static ChunkPos dungeonChunk(long seed, int x, int z) {
        // Any chunk coordinate in a region maps to the same region index, and so to the same
        // dungeon.
        int rx = Math.floorDiv(x, SPACING), rz = Math.floorDiv(z, SPACING);
        RandomSource rng = RandomSource.create(rx * 341_873_128_712L
                + rz * 132_897_987_541L + seed + SALT);
        // The dungeon chunk is the region origin plus 0–23 chunks on each axis.
        return new ChunkPos(rx * SPACING + rng.nextInt(SEPARATION), rz * SPACING + rng.nextInt(SEPARATION));
    }

    /** Island altitude for a dungeon, picked per dungeon from a fixed band. */
    private static int dungeonY(int ax, int az) {
        int ROOF_MAX = 310;
        int lo = 210;
        // span = 310 − 210 − 61 = 39, so the altitude falls in 210–248; max(1, …) keeps floorMod's
        // divisor positive.
        int span = ROOF_MAX - lo - 61;
        return lo + Math.floorMod(FabledLayout.mix(ax, az, 44), Math.max(1, span));
    }

    /** This chunk's part of an island: round plateau + a tree on half the
     *  cores. Everything clipped to the owned chunk's 16×16. */
    private static void place(ChunkAccess chunk, int icx, int icy, int icz) {
        // When terrain in the center column reaches within 12 blocks below the island, the island
        // is skipped; this needs the center column, so only the chunk holding it makes the test.
        if (icx >> 4 == chunk.getPos().x() && icz >> 4 == chunk.getPos().z()
                && chunk.getHeight(Heightmap.Types.WORLD_SURFACE, icx, icz) > icy - 12) return; // ground in the way — skip
        int r = 4 + Math.floorMod(FabledLayout.mix(icx, icz, 519), 3); // radius 4-6
        BlockState cap = ModBlocks.SKYSTONE_GRASS.defaultBlockState();
        BlockState body = VolcanoAndSkyBlocks.SKYSTONE_BLOCK.defaultBlockState();
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int dx = -r; dx <= r; dx++)
            for (int dz = -r; dz <= r; dz++) {
                int bx = icx + dx, bz = icz + dz;
                // Clips the square of offsets to this chunk's 16×16.
                if (bx >> 4 != chunk.getPos().x() || bz >> 4 != chunk.getPos().z()) continue;
                boolean blocked = false;
                // First pass: any non-air block in the column's layers leaves the whole column
                // untouched, so no existing block is overwritten and no column is left half built.
                for (int y = -2; y <= 1 && !blocked; y++) {
                    // rounded: narrower away from the middle layer
                    int shrink = Math.abs(y);
                    // Layer radius is r minus |y|: with r=5, layer 0 reaches dist² 25, layers ±1
                    // reach 16 and layer −2 reaches 9, so the rim column dx=5, dz=0 gets a single
                    // body block and no cap.
                    if (dx * dx + dz * dz > (r - shrink) * (r - shrink)) continue;
                    m.set(bx, icy + y, bz);
                    if (!chunk.getBlockState(m).isAir()) blocked = true;
                }
                if (blocked) continue; // column already occupied — leave it
                for (int y = -2; y <= 1; y++) {
                    int shrink = Math.abs(y);
                    if (dx * dx + dz * dz > (r - shrink) * (r - shrink)) continue;
                    m.set(bx, icy + y, bz);
                    // Only the top layer (y=1) is grass-capped; the layers below are plain
                    // skystone.
                    chunk.setBlockState(m, y == 1 ? cap : body, 0);
                }
                // grass and ferns scattered near the core
                if (dx * dx + dz * dz <= 4) {
                    m.set(bx, icy + 2, bz);
                    if (chunk.getBlockState(m).isAir() && Math.floorMod(FabledLayout.mix(bx, bz, 523), 3) != 0) {
                        chunk.setBlockState(m, Math.floorMod(FabledLayout.mix(dx, dz, 529), 2) == 0
                                ? Blocks.SHORT_GRASS.defaultBlockState() : Blocks.FERN.defaultBlockState(), 0);
                    }
                }
            }
        // Tree on an even hash; birch clips to the chunk itself, so each chunk place runs in for
        // this island adds its own share of the trunk and leaves.
        if (Math.floorMod(FabledLayout.mix(icx, icz, 533), 2) == 0) birch(chunk, icx, icy + 2, icz);
    }

    /** This chunk's share of the straight walkways from each nearby dungeon
     *  to the islands it owns, skipping the island itself and the dungeon's
     *  room footprint. */
    private static void bridge(ChunkAccess chunk, long seed) {
        BlockState cap = ModBlocks.SKYSTONE_GRASS.defaultBlockState();
        BlockState body = VolcanoAndSkyBlocks.SKYSTONE_BLOCK.defaultBlockState();
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        int cx = chunk.getPos().x(), cz = chunk.getPos().z();
        // Starts from the region of the chunk being generated, searching the same 3×3 regions that
        // owner does.
        int rx = Math.floorDiv(cx, SPACING), rz = Math.floorDiv(cz, SPACING);
        for (int a = rx - 1; a <= rx + 1; a++)
            for (int b = rz - 1; b <= rz + 1; b++) {
                int ax = a * SPACING, az = b * SPACING;
                ChunkPos ancient = dungeonChunk(seed, ax, az);
                int adx = ancient.getMiddleBlockX(), adz = ancient.getMiddleBlockZ();
                int aY = dungeonY(ancient.x(), ancient.z());
                // the primary island plus every outlier island in the near
                // ring that this dungeon owns
                ChunkPos primary = primaryIsland(seed, ancient);
                // ±8 chunks (128 blocks) spans every chunk whose middle lies in the 96-block ring,
                // as well as the primary island's chunk.
                for (int ix = ancient.x() - 8; ix <= ancient.x() + 8; ix++)
                    for (int iz = ancient.z() - 8; iz <= ancient.z() + 8; iz++) {
                        boolean isPrimary = primary.x() == ix && primary.z() == iz;
                        if (!isPrimary) {
                            // The same ring and hash test as owner, applied first so owner runs
                            // for few of the 289 candidate chunks.
                            long cdx = (long) ((ix << 4) + 8) - adx, cdz = (long) ((iz << 4) + 8) - adz;
                            long cd2 = cdx * cdx + cdz * cdz;
                            if (cd2 < (long) NEAR_MIN * NEAR_MIN || cd2 > (long) NEAR_MAX * NEAR_MAX
                                    || !islandChunk(ix, iz)) continue;
                        }
                        ChunkPos own = owner(seed, ix, iz);
                        // Another dungeon may claim the chunk, being closer or having it as its
                        // primary; that dungeon then draws the walkway instead.
                        if (own == null || own.x() != ancient.x() || own.z() != ancient.z()) continue;
                        BlockPos ic = islandCenter(seed, ancient, ix, iz);
                        int icx = ic.getX(), icz = ic.getZ();
                        // Skips unless this chunk lies within the chunk bounding box of the
                        // segment from island center to dungeon middle.
                        if (cx < Math.min(icx, adx) >> 4 || cx > Math.max(icx, adx) >> 4
                                || cz < Math.min(icz, adz) >> 4 || cz > Math.max(icz, adz) >> 4) continue;
                        int isr = 4 + Math.floorMod(FabledLayout.mix(icx, icz, 519), 3);
                        // The Chebyshev length gives one step per block on the longer axis, so the
                        // path has no gaps; e.g. island (100,40) to dungeon (8,8) takes 92 steps,
                        // and t=46 lands on (54,24). max(1, …) covers a zero-length segment.
                        int steps = Math.max(Math.abs(adx - icx), Math.abs(adz - icz));
                        for (int t = 0; t <= steps; t++) {
                            int px = icx + (adx - icx) * t / Math.max(1, steps);
                            int pz = icz + (adz - icz) * t / Math.max(1, steps);
                            if (px >> 4 != cx || pz >> 4 != cz) continue;
                            int dd = (px - icx) * (px - icx) + (pz - icz) * (pz - icz);
                            if (dd <= isr * isr) continue; // island column
                            if (Math.abs(adx - px) <= ROOM_X && Math.abs(adz - pz) <= ROOM_Z) continue; // ancient column
                            // The walkway sits at the island's layer 0 and cap layer (aY, aY+1),
                            // so its top is flush with the island surface; only air is replaced.
                            m.set(px, aY + 1, pz);
                            if (chunk.getBlockState(m).isAir()) chunk.setBlockState(m, cap, 0);
                            m.set(px, aY, pz);
                            if (chunk.getBlockState(m).isAir()) chunk.setBlockState(m, body, 0);
                        }
                    }
            }
    }

    /** A light birch: straight trunk with persistent leaves. */
    public static void birch(ChunkAccess chunk, int x, int y, int z) {
        BlockState log = Blocks.BIRCH_LOG.defaultBlockState();
        // Persistent leaves do not decay, whatever their distance from the logs.
        BlockState leaves = Blocks.BIRCH_LEAVES.defaultBlockState().setValue(LeavesBlock.PERSISTENT, true);
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        // Four logs from y to y+3, each placed only inside this chunk and only into air.
        for (int i = 0; i < 4; i++) {
            m.set(x, y + i, z);
            if (m.getX() >> 4 == chunk.getPos().x() && m.getZ() >> 4 == chunk.getPos().z()
                    && chunk.getBlockState(m).isAir()) chunk.setBlockState(m, log, 0);
        }
        for (int dx = -2; dx <= 2; dx++)
            for (int dz = -2; dz <= 2; dz++)
                for (int y2 = 2; y2 <= 4; y2++)
                    if (dx * dx + dz * dz <= (y2 == 4 ? 1 : 4) && !(dx == 0 && dz == 0 && y2 < 4)) {
                        m.set(x + dx, y + y2, z + dz);
                        if (m.getX() >> 4 == chunk.getPos().x() && m.getZ() >> 4 == chunk.getPos().z()
                                && chunk.getBlockState(m).isAir()) chunk.setBlockState(m, leaves, 0);
                    }
    }
}
