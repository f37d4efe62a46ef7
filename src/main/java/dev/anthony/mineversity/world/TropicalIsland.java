/*
 * Swaps high mushroom-fields biome samples for the island biome and decorates island chunks in the
 * overworld. `decorate` works in stages: it finds each column's surface and marks water, computes
 * how far each column is from water, places plants and trees, and sometimes builds a hut. Each
 * stage reads the per-column arrays filled by the stages before it. Work that needs a sign's block
 * entity or a new citizen goes into a static queue as a job tied to its level, and `flush` runs
 * those jobs later. `bind` must run first: until it sets `holder`, `swap` returns null and
 * `decorate` does nothing.
 */
package dev.anthony.mineversity.world;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.block.BambooTorchBlock;
import dev.anthony.mineversity.block.ModBlocks;
import dev.anthony.mineversity.block.PineappleCropBlock;
import dev.anthony.mineversity.block.StrawBedBlock;
import dev.anthony.mineversity.entity.AdvancedCitizen;
import dev.anthony.mineversity.entity.CitizenNames;
import dev.anthony.mineversity.entity.CitizenPosts;
import dev.anthony.mineversity.entity.CitizenSkins;
import dev.anthony.mineversity.entity.ModEntities;
import dev.anthony.mineversity.item.ModItems;
import dev.anthony.mineversity.item.TropicalItems;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignTextSlot;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.material.Fluids;

/**
 * The tropical island biome: replaces higher mushroom fields columns with the
 * island biome and decorates its chunks with grass, plants, trees and, now and
 * then, a small hut with citizens. Work that needs block entities or entities
 * is queued and run later by {@link #flush}.
 */
public final class TropicalIsland {

    /**
     * `decorate` tests each chunk's noise biome against this key, and `bind` uses it to look the
     * biome up in the registry.
     */
    public static final ResourceKey<Biome> KEY =
            ResourceKey.create(Registries.BIOME, Mineversity.id("tropical_island"));

    /**
     * One static queue serves every level and server, so each entry carries its level and `flush`
     * can send it to the right one.
     */
    private static final Queue<Later> LATER = new ConcurrentLinkedQueue<>();
    /**
     * Caps the jobs run per `flush` call. For example, with 40 matching jobs queued, one call runs
     * 32 and leaves 8 for the next call.
     */
    private static final int LATER_BUDGET = 32;
    /**
     * Stays null until `bind` finds the key; `swap` and `decorate` both bail out while it is null.
     */
    private static Holder<Biome> holder;

    private TropicalIsland() {
    }

    public static void bind(RegistryAccess access) {
        // Throws if the access has no biome registry. If the registry lacks the key, `holder` is
        // left unchanged.
        Registry<Biome> biomes = access.lookupOrThrow(Registries.BIOME);
        biomes.get(KEY).ifPresent(h -> holder = h);
    }

    public static Holder<Biome> holder() {
        return holder;
    }

    /** Returns the island biome for mushroom fields columns at block height 48 or above, otherwise null. */
    public static Holder<Biome> swap(Holder<Biome> current, int quartY) {
        // A null result means no swap: the biome is not yet bound, no biome was given, or the
        // biome is not mushroom fields.
        if (holder == null || current == null || !current.is(Biomes.MUSHROOM_FIELDS)) {
            return null;
        }
        // `quartY` counts 4-block quarters, so shifting by two gives block height. For example, 12
        // gives 48 and swaps, while 11 gives 44 and returns null.
        if ((quartY << 2) < 48) {
            return null;
        }
        return holder;
    }

    /** Decorates every island column of an overworld chunk: repaints the ground, grows plants and trees and may build a hut. */
    public static void decorate(Level level, LevelChunk chunk) {
        // Only server-side overworld chunks are decorated; client levels and other dimensions
        // return at once.
        if (!(level instanceof ServerLevel serverLevel) || serverLevel.dimension() != Level.OVERWORLD) {
            return;
        }
        if (holder == null) {
            return;
        }
        // Block coordinates of the chunk's north-west corner; a column's world position is this
        // corner plus its local offset.
        int ox = chunk.getPos().getMinBlockX();
        int oz = chunk.getPos().getMinBlockZ();
        // A single mutable position is reused for every read and write below, so no call may keep
        // it after the next `set`.
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

        // Phase 1: find each island column's surface, clear mushrooms and repaint the top.
        int[][] surf = new int[16][16];
        int[][] dist = new int[16][16];
        boolean[][] ocean = new boolean[16][16];
        boolean any = false;
        for (int lx = 0; lx < 16; lx++) {
            for (int lz = 0; lz < 16; lz++) {
                // Non-island columns keep 40 and are never marked as ocean, so the `< 58` test in
                // the planting loop skips them.
                surf[lx][lz] = 40;
                int gx = ox + lx;
                int gz = oz + lz;
                cursor.set(gx, 70, gz);
                // Samples the noise biome at quart height 17 (block 68). Columns are grouped four
                // by four, so all 16 columns in a 4×4 group share one answer.
                if (!chunk.getNoiseBiome(lx >> 2, 17, lz >> 2).is(KEY)) {
                    dist[lx][lz] = 99;
                    continue;
                }
                any = true;
                int s = findSurface(chunk, cursor, gx, gz);
                surf[lx][lz] = s;
                BlockState top = chunk.getBlockState(cursor.set(gx, s, gz));
                // `findSurface` does not skip water, so in a flooded column the top block is water
                // and the column is marked as ocean.
                ocean[lx][lz] = top.getFluidState().is(Fluids.WATER) || top.is(Blocks.WATER);
                if (!ocean[lx][lz]) {
                    // clear huge mushrooms standing on the ground
                    clearMushrooms(chunk, cursor, gx, gz, s);
                    paint(chunk, cursor, gx, gz, s);
                }
            }
        }
        if (!any) {
            return;
        }
        // Rebuilds every entry of `dist` from the ocean flags; columns the fill does not reach end
        // up at 99.
        spreadWater(dist, ocean);
        // Runs after the fill, so it can only lower distances, using water it finds in the world,
        // including loaded neighbour chunks.
        probeShore(serverLevel, cursor, ox, oz, surf, dist);

        // The level's random only shapes the short jungle trees. Which columns get plants comes
        // from `FabledLayout.mix` on coordinates.
        RandomSource random = serverLevel.getRandom();
        for (int lx = 0; lx < 16; lx++) {
            for (int lz = 0; lz < 16; lz++) {
                if (ocean[lx][lz] || surf[lx][lz] < 58) {
                    continue;
                }
                int gx = ox + lx;
                int gz = oz + lz;
                int s = surf[lx][lz];
                // `floorMod` keeps the result in 0..19 even for a negative mix, so reach is 1..20.
                // For example, a mix of -3 gives 17, so reach is 18.
                int reach = 1 + Math.floorMod(FabledLayout.mix(gx, gz, 19), 20);
                if (dist[lx][lz] <= reach) {
                    // columns close to the water lose their ground cover
                    clearBrush(chunk, cursor, gx, s, gz);
                } else if (Math.floorMod(FabledLayout.mix(gx, gz, 14), 14) == 0) {
                    bush(chunk, cursor, gx, s, gz);
                }
                // one roll per column picks a palm, a short jungle tree or a wild pineapple
                int big = Math.floorMod(FabledLayout.mix(gx, gz, 41), 48);
                if (big == 0) {
                    PalmTrees.growInside(chunk, new BlockPos(gx, s + 1, gz), random);
                } else if (big == 3) {
                    shortJungle(chunk, cursor, gx, s, gz, random);
                } else if (big == 7 && dist[lx][lz] > reach) {
                    PineappleCropBlock.placeWild(chunk, new BlockPos(gx, s + 1, gz));
                }
            }
        }

        // about one chunk in eight tries to build a hut
        if (Math.floorMod(FabledLayout.mix(ox, oz, 8), 8) == 0) {
            // Gets the same surface, distance and ocean arrays so it can pick a dry spot a few
            // columns from water.
            hut(serverLevel, chunk, cursor, ox, oz, surf, dist, ocean, random);
        }
    }

    private static int findSurface(LevelChunk chunk, BlockPos.MutableBlockPos cursor, int gx, int gz) {
        // Scans down from 120 to 40 and returns the first block that is neither air nor soft.
        // Plants and huge-mushroom blocks are therefore looked through, so the surface is the
        // ground under them. Returns 40 if nothing is found.
        for (int y = 120; y >= 40; y--) {
            BlockState state = chunk.getBlockState(cursor.set(gx, y, gz));
            if (!state.isAir() && !soft(state)) {
                return y;
            }
        }
        return 40;
    }

    private static void clearMushrooms(LevelChunk chunk, BlockPos.MutableBlockPos cursor, int gx, int gz, int surface) {
        // Covers the twelve blocks above the surface and the surface block itself, removing only
        // huge-mushroom blocks.
        for (int y = surface + 12; y >= surface; y--) {
            BlockState state = chunk.getBlockState(cursor.set(gx, y, gz));
            if (state.is(Blocks.RED_MUSHROOM_BLOCK) || state.is(Blocks.BROWN_MUSHROOM_BLOCK) || state.is(Blocks.MUSHROOM_STEM)) {
                chunk.setBlockState(cursor, Blocks.AIR.defaultBlockState(), 512);
            }
        }
    }

    private static void paint(LevelChunk chunk, BlockPos.MutableBlockPos cursor, int gx, int gz, int surface) {
        // Columns below 58 keep their ground. The same threshold gates planting and the hut, so
        // low ground stays bare.
        if (surface < 58 || ModBlocks.TROPICAL_GRASS == null) {
            return;
        }
        BlockState ground = chunk.getBlockState(cursor.set(gx, surface, gz));
        BlockState above = chunk.getBlockState(cursor.set(gx, surface + 1, gz));
        if (!above.getFluidState().isEmpty()) {
            return; // fluid sits above this column
        }
        boolean earth = ground.is(Blocks.MYCELIUM) || ground.is(Blocks.GRASS_BLOCK) || ground.is(Blocks.DIRT)
                || ground.is(Blocks.COARSE_DIRT) || ground.is(Blocks.PODZOL) || ground.is(Blocks.ROOTED_DIRT);
        // Bare stone kinds are repainted only when air lies directly above. Earth kinds are
        // repainted whenever no fluid is above.
        boolean bare = above.isAir() && (ground.is(Blocks.STONE) || ground.is(Blocks.ANDESITE)
                || ground.is(Blocks.DIORITE) || ground.is(Blocks.GRANITE)
                || ground.is(Blocks.TUFF) || ground.is(Blocks.DEEPSLATE));
        if (earth || bare) {
            chunk.setBlockState(cursor.set(gx, surface, gz), ModBlocks.TROPICAL_GRASS.defaultBlockState(), 512);
        }
    }

    /** Breadth-first distance, in columns, from the chunk's ocean columns; distances stop growing at 24 and unreached columns keep 99. */
    private static void spreadWater(int[][] dist, boolean[][] ocean) {
        // 256 slots are enough. A column is queued only when its distance drops below the current
        // value, and with equal step costs the first value reached is already the smallest, so
        // each column is queued at most once. Positions are packed as `(lx << 4) | lz`. For
        // example, (3, 5) packs to 53, and 53 unpacks to `53 >> 4` = 3 and `53 & 15` = 5.
        int[] queue = new int[256];
        int head = 0;
        int tail = 0;
        for (int lx = 0; lx < 16; lx++) {
            for (int lz = 0; lz < 16; lz++) {
                dist[lx][lz] = ocean[lx][lz] ? 0 : 99;
                if (ocean[lx][lz]) {
                    queue[tail++] = (lx << 4) | lz;
                }
            }
        }
        int[][] step = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
        while (head < tail) {
            int at = queue[head++];
            int lx = at >> 4;
            int lz = at & 15;
            int next = dist[lx][lz] + 1;
            // A column at distance 24 spreads no further, so real distances stop at 24 and
            // anything farther stays 99.
            if (next > 24) {
                continue;
            }
            for (int[] s : step) {
                int nx = lx + s[0];
                int nz = lz + s[1];
                // Skips positions outside the chunk and columns that already have an equal or
                // shorter distance; this check is what stops re-queueing.
                if (nx < 0 || nz < 0 || nx > 15 || nz > 15 || dist[nx][nz] <= next) {
                    continue;
                }
                dist[nx][nz] = next;
                queue[tail++] = (nx << 4) | nz;
            }
        }
    }

    /** Shortens each land column's water distance by looking up to 8 blocks out along the axes, also into already loaded neighbour chunks. */
    private static void probeShore(Level level, BlockPos.MutableBlockPos cursor, int ox, int oz,
                                   int[][] surf, int[][] dist) {
        for (int lx = 0; lx < 16; lx++) {
            for (int lz = 0; lz < 16; lz++) {
                if (dist[lx][lz] == 0) {
                    continue;
                }
                int s = surf[lx][lz];
                int gx = ox + lx;
                int gz = oz + lz;
                int best = dist[lx][lz];
                // Looks only at rings closer than the known distance and stops at the first ring
                // with water. For example, with `best` at 5 and water 3 blocks east, the distance
                // becomes 3.
                for (int r = 1; r <= 8 && r < best; r++) {
                    if (wet(level, cursor, gx + r, s, gz) || wet(level, cursor, gx - r, s, gz)
                            || wet(level, cursor, gx, s, gz + r) || wet(level, cursor, gx, s, gz - r)) {
                        best = r;
                        break;
                    }
                }
                dist[lx][lz] = best;
            }
        }
    }

    private static boolean wet(Level level, BlockPos.MutableBlockPos cursor, int gx, int y, int gz) {
        // Unloaded chunks return null here and count as dry. Both the surface height and the block
        // above it are checked for water.
        LevelChunk chunk = level.getChunkSource().getChunkNow(gx >> 4, gz >> 4);
        if (chunk == null) {
            return false;
        }
        return chunk.getFluidState(cursor.set(gx, y, gz)).is(Fluids.WATER)
                || chunk.getFluidState(cursor.set(gx, y + 1, gz)).is(Fluids.WATER);
    }

    /** Removes plants from the two blocks above a shore column, inside this chunk only. */
    private static void clearBrush(LevelChunk chunk, BlockPos.MutableBlockPos cursor, int gx, int s, int gz) {
        for (int dy = 1; dy <= 2; dy++) {
            if (brush(at(chunk, cursor, gx, s + dy, gz))) {
                put(chunk, cursor, gx, s + dy, gz, Blocks.AIR.defaultBlockState());
            }
        }
    }

    /**
     * Placement is skipped when the spot above the ground is taken, even by something `at` reads
     * from inside the chunk.
     */
    private static void bush(LevelChunk chunk, BlockPos.MutableBlockPos cursor, int gx, int s, int gz) {
        if (!at(chunk, cursor, gx, s + 1, gz).isAir()) {
            return;
        }
        // Java's `%` keeps the sign, so a negative odd sum gives -1, not 0. For example, gx + gz =
        // -3 gives a fern.
        if ((gx + gz) % 2 == 0) {
            put(chunk, cursor, gx, s + 1, gz, Blocks.JUNGLE_LEAVES.defaultBlockState()
                    .setValue(LeavesBlock.PERSISTENT, true));
        } else {
            put(chunk, cursor, gx, s + 1, gz, Blocks.FERN.defaultBlockState());
        }
    }

    /** A three-to-four-high jungle trunk with a small leaf crown; skipped unless the trunk space is all air. */
    private static void shortJungle(LevelChunk chunk, BlockPos.MutableBlockPos cursor, int gx, int s, int gz, RandomSource random) {
        // The height is 3 or 4. The whole trunk space must be air before any block is placed.
        int height = 3 + random.nextInt(2);
        for (int dy = 1; dy <= height; dy++) {
            if (!at(chunk, cursor, gx, s + dy, gz).isAir()) {
                return;
            }
        }
        BlockState trunk = Blocks.JUNGLE_LOG.defaultBlockState();
        BlockState leaves = Blocks.JUNGLE_LEAVES.defaultBlockState().setValue(LeavesBlock.PERSISTENT, true);
        for (int dy = 1; dy <= height; dy++) {
            put(chunk, cursor, gx, s + dy, gz, trunk);
        }
        int top = s + height;
        leaf(chunk, cursor, gx, top, gz, leaves);
        // Places the crown's top leaf above the trunk, then one leaf on each of the four
        // horizontal sides at trunk-top height.
        leaf(chunk, cursor, gx, top + 1, gz, leaves);
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            leaf(chunk, cursor, gx + direction.getStepX(), top, gz + direction.getStepZ(), leaves);
        }
    }

    /**
     * Only fills air, so leaves never overwrite the trunk or anything already there.
     */
    private static void leaf(LevelChunk chunk, BlockPos.MutableBlockPos cursor, int gx, int y, int gz, BlockState leaves) {
        if (at(chunk, cursor, gx, y, gz).isAir()) {
            put(chunk, cursor, gx, y, gz, leaves);
        }
    }

    private static boolean inside(LevelChunk chunk, int gx, int gz) {
        // The shift rounds toward negative infinity, so negative coordinates map to the right
        // chunk. For example, gx = -1 gives chunk x = -1.
        return (gx >> 4) == chunk.getPos().x() && (gz >> 4) == chunk.getPos().z();
    }

    /** Reads a block of the given chunk; anything outside the chunk or the build height reads as air. */
    private static BlockState at(LevelChunk chunk, BlockPos.MutableBlockPos cursor, int gx, int y, int gz) {
        // Because spots outside the chunk read as air, callers treat neighbouring chunks as empty
        // space.
        return inside(chunk, gx, gz) && chunk.isInsideBuildHeight(y)
                ? chunk.getBlockState(cursor.set(gx, y, gz)) : Blocks.AIR.defaultBlockState();
    }

    /**
     * Writes outside this chunk or the build height are silently dropped, so structures near the
     * chunk edge can come out cut off.
     */
    private static void put(LevelChunk chunk, BlockPos.MutableBlockPos cursor, int gx, int y, int gz, BlockState state) {
        if (inside(chunk, gx, gz) && chunk.isInsideBuildHeight(y)) {
            chunk.setBlockState(cursor.set(gx, y, gz), state, 0);
        }
    }

    private static void hut(ServerLevel level, LevelChunk chunk, BlockPos.MutableBlockPos cursor, int ox,
                            int oz, int[][] surf, int[][] dist, boolean[][] ocean, RandomSource random) {
        // the last suitable column in a small window, 4 to 8 columns from water
        int hutX = -1;
        int hutZ = -1;
        // Scans lx 3..4 and lz 4..6 in order, and each match overwrites the last. (4, 6) is
        // checked last, so it wins when it qualifies.
        for (int lx = 3; lx <= 4; lx++) {
            for (int lz = 4; lz <= 6; lz++) {
                if (!ocean[lx][lz] && dist[lx][lz] >= 4 && dist[lx][lz] <= 8 && surf[lx][lz] >= 58) {
                    hutX = lx;
                    hutZ = lz;
                }
            }
        }
        if (hutX < 0) {
            return;
        }
        int hx = ox + hutX;
        int hz = oz + hutZ;
        int y = surf[hutX][hutZ];

        // clear plants, mushrooms and trees from the yard before building
        for (int dx = -1; dx <= 5; dx++) {
            for (int dz = -1; dz <= 6; dz++) {
                for (int dy = 1; dy <= 4; dy++) {
                    BlockState state = at(chunk, cursor, hx + dx, y + dy, hz + dz);
                    if (soft(state) || state.is(Blocks.JUNGLE_LOG) || state.is(Blocks.JUNGLE_LEAVES)
                            || (ModBlocks.PALM_LOG != null && state.is(ModBlocks.PALM_LOG))
                            || (ModBlocks.PALM_LEAVES != null && state.is(ModBlocks.PALM_LEAVES))) {
                        put(chunk, cursor, hx + dx, y + dy, hz + dz, Blocks.AIR.defaultBlockState());
                    }
                }
            }
        }

        BlockState floor = Blocks.BAMBOO_PLANKS.defaultBlockState();
        BlockState wall = Blocks.BAMBOO_BLOCK.defaultBlockState();
        for (int dx = 0; dx <= 4; dx++) {
            for (int dz = 0; dz <= 3; dz++) {
                put(chunk, cursor, hx + dx, y, hz + dz, floor);
            }
        }
        for (int dx = 0; dx <= 4; dx++) {
            for (int dz = 0; dz <= 3; dz++) {
                // Edge cells become two-high bamboo walls. The edge at (2, 0), on the north side,
                // stays open as a doorway. A ring of planks sits on top of the walls at y + 3.
                boolean edge = dx == 0 || dz == 0 || dx == 4 || dz == 3;
                boolean frame = edge && !(dx == 2 && dz == 0);
                for (int dy = 1; dy <= 2; dy++) {
                    BlockState cell = frame ? wall : Blocks.AIR.defaultBlockState();
                    put(chunk, cursor, hx + dx, y + dy, hz + dz, cell);
                }
                if (edge) {
                    put(chunk, cursor, hx + dx, y + 3, hz + dz, floor);
                }
            }
        }

        // The bed's foot is at (1, 2) inside the hut and its head is one block east. The two-block
        // torch stands at (3, 2).
        BlockPos root = new BlockPos(hx + 1, y + 1, hz + 2);
        if (ModBlocks.STRAW_BED != null) {
            BlockState bed = ModBlocks.STRAW_BED.defaultBlockState().setValue(StrawBedBlock.FACING, Direction.EAST);
            put(chunk, cursor, root.getX(), root.getY(), root.getZ(), bed.setValue(StrawBedBlock.PART, BedPart.FOOT));
            BlockPos head = root.relative(Direction.EAST);
            put(chunk, cursor, head.getX(), head.getY(), head.getZ(), bed.setValue(StrawBedBlock.PART, BedPart.HEAD));
        }
        if (ModBlocks.BAMBOO_TORCH != null) {
            put(chunk, cursor, hx + 3, y + 1, hz + 2, ModBlocks.BAMBOO_TORCH.defaultBlockState());
            put(chunk, cursor, hx + 3, y + 2, hz + 2,
                    ModBlocks.BAMBOO_TORCH.defaultBlockState().setValue(BambooTorchBlock.HALF, DoubleBlockHalf.UPPER));
        }
        // The chest stands south of the hut's back wall. `sign` skips any of the four spots around
        // it that cannot be replaced.
        BlockPos dig = new BlockPos(hx + 2, y + 1, hz + 5);
        put(chunk, cursor, dig.getX(), dig.getY(), dig.getZ(),
                Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, Direction.NORTH));
        sign(level, chunk, cursor, dig.west(), "Food");
        sign(level, chunk, cursor, dig.east(), "Supplies");
        sign(level, chunk, cursor, dig.north(), "Wood");
        sign(level, chunk, cursor, dig.south(), "Tools");

        // Job blocks sit just east of the hut. The hoe block's position becomes each citizen's
        // post and the bell's becomes their settlement; the plot starts one block farther east.
        BlockPos hoe = new BlockPos(hx + 5, y + 1, hz);
        BlockPos bell = new BlockPos(hx + 5, y + 1, hz + 2);
        if (ModBlocks.JOB_FARM != null) {
            put(chunk, cursor, hoe.getX(), hoe.getY(), hoe.getZ(), ModBlocks.JOB_FARM.defaultBlockState());
        }
        if (ModBlocks.JOB_SETTLEMENT != null) {
            put(chunk, cursor, bell.getX(), bell.getY(), bell.getZ(), ModBlocks.JOB_SETTLEMENT.defaultBlockState());
        }
        plot(chunk, cursor, hx + 6, y, hz);

        // Two to four citizens, one per doorstep along the row north of the hut.
        int people = 2 + Math.floorMod(FabledLayout.mix(hx, hz, 3), 3);
        for (int index = 0; index < people; index++) {
            // A copy the lambda can capture, since `index` changes on each loop turn.
            int at = index;
            BlockPos doorstep = new BlockPos(hx + 1 + at, y + 1, hz - 1);
            // The spawn is queued rather than done now. It runs on a later `flush` of this level
            // and first rechecks that the doorstep's chunk is loaded.
            LATER.add(new Later(level, () -> spawn(level, doorstep, root, hoe, bell, at)));
        }
        // Passes a box from one block west and north of the hut to cover the yard, job blocks and
        // plot, four blocks high.
        rails(chunk, hx, y, hz);
    }

    /** A small fenced garden with a water block and sugar cane, cocoa on a jungle log, bamboo and a wild pineapple behind it. */
    private static void plot(LevelChunk chunk, BlockPos.MutableBlockPos cursor, int gx, int y, int gz) {
        // A 3×4 ring of bamboo fence one block above the ground, with a gap at (1, 0).
        BlockState fence = Blocks.BAMBOO_FENCE.defaultBlockState();
        for (int dx = 0; dx <= 2; dx++) {
            for (int dz = 0; dz <= 3; dz++) {
                boolean edge = dx == 0 || dz == 0 || dx == 2 || dz == 3;
                if (edge && !(dx == 1 && dz == 0)) { // leave a gap in the front fence
                    put(chunk, cursor, gx + dx, y + 1, gz + dz, fence);
                }
            }
        }
        // The water block goes in the ground inside the fence, and the sugar cane grows beside it.
        put(chunk, cursor, gx + 1, y, gz + 1, Blocks.WATER.defaultBlockState());
        put(chunk, cursor, gx + 1, y + 1, gz + 2, Blocks.SUGAR_CANE.defaultBlockState());
        // cocoa hangs on the jungle log, bamboo beside it
        put(chunk, cursor, gx, y + 1, gz + 4, Blocks.JUNGLE_LOG.defaultBlockState());
        // The cocoa faces west, toward the log beside it, at age 2.
        put(chunk, cursor, gx + 1, y + 1, gz + 4,
                Blocks.COCOA.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.WEST)
                        .setValue(BlockStateProperties.AGE_2, 2));
        put(chunk, cursor, gx + 2, y + 1, gz + 4, Blocks.BAMBOO.defaultBlockState());
        if (ModBlocks.TROPICAL_GRASS != null) {
            // Puts tropical grass under the pineapple spot, one block past the cocoa row.
            put(chunk, cursor, gx + 1, y, gz + 5, ModBlocks.TROPICAL_GRASS.defaultBlockState());
        }
        PineappleCropBlock.placeWild(chunk, new BlockPos(gx + 1, y + 1, gz + 5));
    }

    /**
     * Runs up to {@link #LATER_BUDGET} queued jobs for the given level. Jobs
     * for another level of the same server go back to the end of the queue;
     * jobs for a level of another server are dropped.
     */
    public static void flush(ServerLevel level) {
        // Only the jobs present at the start are examined, so jobs re-added here are not polled
        // again in the same call.
        int initial = LATER.size();
        int run = 0;
        for (int checked = 0; checked < initial && run < LATER_BUDGET; checked++) {
            Later job = LATER.poll();
            if (job == null) {
                break;
            }
            // Levels are compared by identity. Jobs for another level of the same server go to the
            // back of the queue; jobs whose server differs are dropped.
            if (job.level() != level) {
                // keep jobs only for levels of the same server
                if (job.level().getServer() == level.getServer()) {
                    LATER.add(job);
                }
                continue;
            }
            run++;
            // The job is already removed when it runs. If it throws, `flush` stops and the jobs
            // not yet polled stay queued.
            job.work().run();
        }
    }

    /** Places an empty oak sign if the spot can be replaced; its text is written later, once the block entity exists. */
    private static void sign(ServerLevel level, LevelChunk chunk, BlockPos.MutableBlockPos cursor, BlockPos at, String label) {
        // A spot outside the chunk reads as air and passes this test. `put` then drops the sign,
        // and the queued text job later finds no sign and does nothing.
        if (!at(chunk, cursor, at.getX(), at.getY(), at.getZ()).canBeReplaced()) {
            return;
        }
        put(chunk, cursor, at.getX(), at.getY(), at.getZ(), Blocks.OAK_SIGN.defaultBlockState());
        // The job keeps its own unchanging copy of the position.
        BlockPos written = at.immutable();
        LATER.add(new Later(level, () -> paint(level, written, label)));
    }

    private static void paint(ServerLevel level, BlockPos at, String label) {
        // Writes nothing if the chunk is not loaded or no sign block entity stands there yet. The
        // label and an empty second value go to `CitizenPosts.paint` for the front text.
        LevelChunk chunk = level.getChunkSource().getChunkNow(at.getX() >> 4, at.getZ() >> 4);
        if (chunk != null && chunk.getBlockEntity(at) instanceof SignBlockEntity sign) {
            sign.updateText(text -> CitizenPosts.paint(text, label, ""), SignTextSlot.FRONT);
        }
    }

    private static void spawn(ServerLevel level, BlockPos at, BlockPos bed, BlockPos plot, BlockPos bell, int index) {
        // Gives up if the citizen type is missing or the doorstep's chunk is not loaded. A job
        // that gives up is not re-queued.
        if (ModEntities.ADVANCED_CITIZEN == null
                || level.getChunkSource().getChunkNow(at.getX() >> 4, at.getZ() >> 4) == null) {
            return;
        }
        AdvancedCitizen citizen = ModEntities.ADVANCED_CITIZEN.create(level, EntitySpawnReason.TRIGGERED);
        if (citizen == null) {
            return;
        }
        citizen.snapTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, 0.0F, 0.0F);
        citizen.finalizeSpawn(level, level.getCurrentDifficultyAt(at), EntitySpawnReason.MOB_SUMMONED, null);
        citizen.setLeisure(3);
        // Only the first citizen of each hut is an ocean nomad, and only it can hold the staff.
        citizen.setOceanNomad(index == 0);
        citizen.setPersistenceRequired();
        citizen.setShelter(bed, bed);
        citizen.setPost(plot);
        citizen.setSettlement(bell);

        // Checks in order: index 0 gets the staff if it exists, even indexes get a spear, and the
        // rest get a dart. For example, index 1 or 3 gets a dart and index 2 a spear. Index 0
        // without the staff falls through to the spear.
        ItemStack held = ItemStack.EMPTY;
        if (index == 0 && TropicalItems.OCEAN_STAFF != null) {
            held = new ItemStack(TropicalItems.OCEAN_STAFF);
        } else if (index % 2 == 0 && TropicalItems.BAMBOO_SPEAR != null) {
            held = new ItemStack(TropicalItems.BAMBOO_SPEAR);
        } else if (ModItems.BLOW_DART != null) {
            held = new ItemStack(ModItems.BLOW_DART);
        }
        if (!held.isEmpty()) {
            citizen.setItemSlot(EquipmentSlot.MAINHAND, held);
            // A drop chance of 0 keeps the tool from dropping when the citizen dies.
            citizen.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
        }
        CitizenSkins.roll(citizen, true);
        CitizenNames.refresh(citizen);
        // The citizen enters the world only after all its fields, gear, skin and name are set.
        level.addFreshEntity(citizen);
    }

    private static void rails(LevelChunk chunk, int cx, int y, int cz) {
        StructureRails.finish(chunk, cx - 1, y, cz - 1, cx + 8, y + 4, cz + 10);
    }

    /**
     * Plants plus huge-mushroom blocks. `findSurface` looks through these, and the hut yard clears
     * them.
     */
    private static boolean soft(BlockState state) {
        return brush(state) || state.is(Blocks.RED_MUSHROOM_BLOCK) || state.is(Blocks.BROWN_MUSHROOM_BLOCK)
                || state.is(Blocks.MUSHROOM_STEM);
    }

    /**
     * Ground plants and anything in the flowers tag; `clearBrush` removes these near water.
     */
    private static boolean brush(BlockState state) {
        return state.is(Blocks.SHORT_GRASS) || state.is(Blocks.FERN) || state.is(Blocks.TALL_GRASS)
                || state.is(Blocks.LARGE_FERN) || state.is(Blocks.DEAD_BUSH)
                || state.is(Blocks.RED_MUSHROOM) || state.is(Blocks.BROWN_MUSHROOM)
                || state.is(BlockTags.FLOWERS);
    }

    /**
     * Pairs a deferred job with the level it belongs to, so `flush` can route it.
     */
    private record Later(ServerLevel level, Runnable work) {
    }
}
