/*
 * Deterministically scatters small comets and occasional outposts over a grid of square cells, all
 * derived from the world seed by the mix hash. decorate runs once per chunk and recomputes every
 * nearby active cell's comets and outpost from scratch, writing only the blocks that fall inside
 * that chunk, so shapes crossing chunk borders line up without shared state. column and nearComet
 * answer placement questions from the same hashes, so they agree with what decorate builds.
 * Nothing is cached: every result depends only on the seed and the coordinates.
 */
package dev.anthony.mineversity.world;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.block.SpaceBlocks;
import dev.anthony.mineversity.block.SteelBlocks;
import dev.anthony.mineversity.entity.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ProtoChunk;

/**
 * Starry Fields: scattered small comets drifting through open space. Each
 * comet is a blob of comet stone mixed with cobbled comet, neon blocks and
 * occasional galaxite/voidiron/lunite ore. One active grid cell in eight also
 * holds a small outpost (steel floor, grate walls, a UFO spawner and two loot
 * chests).
 *
 * <p>The field is built by direct block writes in {@link #decorate}.
 */
public final class StarryFields {

    /**
     * Side length in blocks of a grid cell; a cell is switched on or off as a whole and owns its
     * comets and at most one outpost.
     */
    public static final int CELL = 640;

    private StarryFields() {
    }

    /** True if (x, z) lies inside an active Starry Fields cell of this seed. */
    public static boolean column(long seed, int x, int z) {
        // floorDiv rounds toward negative infinity, so x = -1 falls in cell -1 and x = 639 in cell
        // 0, where plain division would put both in cell 0.
        return cell(seed, Math.floorDiv(x, CELL), Math.floorDiv(z, CELL));
    }

    public static void decorate(ChunkAccess chunk, long seed) {
        ChunkPos pos = chunk.getPos();
        int minX = pos.getMinBlockX();
        int minZ = pos.getMinBlockZ();
        int minY = chunk.getMinY();
        int maxY = minY + chunk.getHeight() - 1;

        // Check every cell within 16 blocks of the chunk.
        int cx0 = Math.floorDiv(minX - 16, CELL);
        // minX + 31 is the chunk's last block (minX + 15) plus 16; with minX = 0 the range is
        // cells -1 through 0, so a cell edge near the chunk is never missed.
        int cx1 = Math.floorDiv(minX + 31, CELL);
        int cz0 = Math.floorDiv(minZ - 16, CELL);
        int cz1 = Math.floorDiv(minZ + 31, CELL);
        BlockState cobbled = SpaceBlocks.COMET.defaultBlockState();
        Block[] neon = {SpaceBlocks.NEON_PINK, SpaceBlocks.NEON_CYAN,
                SpaceBlocks.NEON_LIME, SpaceBlocks.NEON_PURPLE,
                SpaceBlocks.NEON_WHITE};
        // One mutable position is reused for every block write in placeComet to avoid allocating
        // per block.
        BlockPos.MutableBlockPos mp = new BlockPos.MutableBlockPos();

        for (int cx = cx0; cx <= cx1; cx++) {
            for (int cz = cz0; cz <= cz1; cz++) {
                if (!cell(seed, cx, cz)) continue;
                int count = cometCount(seed, cx, cz);
                for (int i = 0; i < count; i++) {
                    placeComet(chunk, seed, cx, cz, i, minX, minZ, minY, maxY, mp, cobbled, neon);
                }
                // Salt 90 makes the outpost roll independent of the activity roll (salt 0), so one
                // active cell in eight gets an outpost at its centre.
                if (Long.remainderUnsigned(mix(seed, cx, cz, 90), 8L) == 0L) {
                    placeOutpost(chunk, seed, cx, cz, minX, minZ, minY, maxY);
                }
            }
        }
    }

    /** True if (x, y, z) is within 28 blocks of any comet centre. */
    public static boolean nearComet(long seed, int x, int y, int z) {
        int homeX = Math.floorDiv(x, CELL);
        int homeZ = Math.floorDiv(z, CELL);
        int[] c = new int[3];
        // Only the home cell and its eight neighbours are scanned; since the 28-block reach is far
        // below CELL, no comet farther away can qualify.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                int cx = homeX + dx;
                int cz = homeZ + dz;
                if (!cell(seed, cx, cz)) continue;
                int count = cometCount(seed, cx, cz);
                for (int i = 0; i < count; i++) {
                    cometCenter(seed, cx, cz, i, c);
                    double ox = x - c[0];
                    double oy = y - c[1];
                    double oz = z - c[2];
                    // 784 is 28 squared, so squared distances are compared and no square root is
                    // needed; the first hit returns early.
                    if (ox * ox + oy * oy + oz * oz <= 784.0) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean occupies(long seed, int x, int y, int z) {
        return false;
    }

    public static boolean stationNear(long seed, int blockX, int blockZ) {
        return false;
    }

    public static void stock(ServerLevel level, ChunkAccess chunk, boolean generated) {
    }

    private static void placeComet(ChunkAccess chunk, long seed, int cx, int cz, int i,
            int minX, int minZ, int minY, int maxY,
            BlockPos.MutableBlockPos mp, BlockState cobbled, Block[] neon) {
        int[] c = new int[3];
        cometCenter(seed, cx, cz, i, c);
        int ccx = c[0];
        int ccy = c[1];
        int ccz = c[2];
        // Small ellipsoid blob: radii 2-4 on x, 1-2 on y, 2-4 on z.
        int rx = 2 + (int) Long.remainderUnsigned(mix(seed, cx, cz, 80 + i), 3L);
        int ry = 1 + (int) Long.remainderUnsigned(mix(seed, cx, cz, 100 + i), 2L);
        int rz = 2 + (int) Long.remainderUnsigned(mix(seed, cx, cz, 120 + i), 3L);
        // Clipping the ellipsoid's bounding box to this chunk's columns and the world height means
        // each chunk writes only its own slice of a comet that spans several chunks.
        int x0 = Math.max(minX, ccx - rx);
        int x1 = Math.min(minX + 15, ccx + rx);
        int z0 = Math.max(minZ, ccz - rz);
        int z1 = Math.min(minZ + 15, ccz + rz);
        int y0 = Math.max(minY, ccy - ry);
        int y1 = Math.min(maxY, ccy + ry);
        // An empty box means the comet lies entirely outside this chunk or outside the build
        // height.
        if (x0 > x1 || y0 > y1 || z0 > z1) return;
        double rx2 = (double) rx * rx, ry2 = (double) ry * ry, rz2 = (double) rz * rz;

        for (int x = x0; x <= x1; x++) {
            // Distances are measured from block centres to the integer comet centre, so with rx =
            // 2 and ccx = 100 the x offsets are 98 to 101, a slightly off-centre four-block span;
            // likewise ry = 1 keeps just layers ccy - 1 and ccy.
            double dxm = (x + 0.5) - ccx;
            double dx2 = dxm * dxm / rx2;
            for (int z = z0; z <= z1; z++) {
                double dzm = (z + 0.5) - ccz;
                double dz2 = dzm * dzm / rz2;
                if (dx2 + dz2 > 1.0) continue;
                for (int y = y0; y <= y1; y++) {
                    double dym = (y + 0.5) - ccy;
                    if (dx2 + dym * dym / ry2 + dz2 > 1.0) continue;
                    BlockState put = cobbled;
                    // The ore roll is keyed on block position and the world seed. Out of 48:
                    // rolls 0, 1 and 2 give one ore each, 3-7 give cobbled comet (5/48), 8-11 give
                    // neon (4/48), and 12-47 keep the base comet block (36/48).
                    long roll = Long.remainderUnsigned(mix(mix(x, y, z, 8), (int) seed, (int) (seed >>> 32), 8), 48L);
                    if (roll == 0L) {
                        put = SpaceBlocks.COMET_GALAXITE_ORE.defaultBlockState();
                    } else if (roll == 1L) {
                        put = SpaceBlocks.COMET_VOIDIRON_ORE.defaultBlockState();
                    } else if (roll == 2L) {
                        put = SpaceBlocks.COMET_LUNITE_ORE.defaultBlockState();
                    } else if (roll < 8L) {
                        put = SpaceBlocks.COBBLED_COMET.defaultBlockState();
                    } else if (roll < 12L) {
                        // Salt 9 gives a roll independent of the ore roll, so the five neon
                        // colours are equally likely among neon blocks.
                        put = neon[(int) Long.remainderUnsigned(mix(mix(x, y, z, 9), (int) seed, (int) (seed >>> 32), 9), neon.length)]
                                .defaultBlockState();
                    }
                    chunk.setBlockState(mp.set(x, y, z), put, 0);
                }
            }
        }
    }

    private static int cometCount(long seed, int cx, int cz) {
        // Gives 3 to 9 comets per active cell.
        return 3 + (int) Long.remainderUnsigned(mix(seed, cx, cz, 11), 7L);
    }

    /** {@code out[0..2]} = comet {@code i}'s centre inside cell (cx, cz). */
    private static void cometCenter(long seed, int cx, int cz, int i, int[] out) {
        // The offset ranges over 0 to 591, so centres stay 24 blocks inside the cell on each side;
        // for cell 0, x lies in 24 to 615.
        out[0] = cx * CELL + 24
                + (int) Long.remainderUnsigned(mix(seed, cx, cz, 20 + i), CELL - 48);
        // Vertical centres range from 88 to 263.
        out[1] = 88 + (int) Long.remainderUnsigned(mix(seed, cx, cz, 60 + i), 176L);
        out[2] = cz * CELL + 24
                + (int) Long.remainderUnsigned(mix(seed, cx, cz, 40 + i), CELL - 48);
    }

    /** Steel floor with a grate wall ring, spawner + chests inside. */
    private static void placeOutpost(ChunkAccess chunk, long seed, int cx, int cz,
            int minX, int minZ, int minY, int maxY) {
        // The outpost sits at the cell's centre column at fixed height 140, independent of comet
        // positions.
        int ox = cx * CELL + CELL / 2;
        int oz = cz * CELL + CELL / 2;
        int oy = 140;
        Block steelBlock = SteelBlocks.byPath("steel_block");
        Block grate = SteelBlocks.byPath("steel_grate");
        // If either steel block cannot be resolved by path, the outpost is skipped entirely rather
        // than built partially.
        if (steelBlock == null || grate == null) return;
        BlockState steel = steelBlock.defaultBlockState();
        BlockState g = grate.defaultBlockState();
        BlockPos.MutableBlockPos mp = new BlockPos.MutableBlockPos();

        for (int dx = -5; dx <= 5; dx++) {
            for (int dz = -5; dz <= 5; dz++) {
                int x = ox + dx;
                int z = oz + dz;
                // Each chunk builds only the columns of the 11 by 11 footprint it contains, so an
                // outpost straddling chunks is finished by its neighbours' calls.
                if (x < minX || x >= minX + 16 || z < minZ || z >= minZ + 16) continue;
                // The whole outpost is skipped when the floor or the space above the walls falls
                // outside the world's height.
                if (oy - 1 < minY || oy + 3 > maxY) continue;
                chunk.setBlockState(mp.set(x, oy - 1, z), steel, 0);   // floor
                chunk.setBlockState(mp.set(x, oy, z), steel, 0);       // floor
                // The outermost ring of the square becomes two-high grate walls; the inner 9 by 9
                // gets a two-layer steel floor with two air layers above it.
                boolean rim = Math.abs(dx) == 5 || Math.abs(dz) == 5;
                if (rim) {
                    chunk.setBlockState(mp.set(x, oy + 1, z), g, 0);       // grate wall
                    chunk.setBlockState(mp.set(x, oy + 2, z), g, 0);
                } else {
                    // clear the interior
                    chunk.setBlockState(mp.set(x, oy + 1, z), Blocks.AIR.defaultBlockState(), 0);
                    chunk.setBlockState(mp.set(x, oy + 2, z), Blocks.AIR.defaultBlockState(), 0);
                }
            }
        }
        // UFO spawner mid-room.
        spawner(chunk, minX, minZ, ox, oy + 1, oz);
        // Two chests facing each other across the spawner.
        chest(chunk, seed, minX, minZ, ox - 3, oy + 1, oz, Direction.EAST);
        // Both chests sit three blocks either side of the spawner inside the walls, each facing
        // toward the centre.
        chest(chunk, seed, minX, minZ, ox + 3, oy + 1, oz, Direction.WEST);
    }

    private static void spawner(ChunkAccess chunk, int minX, int minZ, int x, int y, int z) {
        // Like the floor, the spawner is only placed by the chunk that contains its column.
        if (x < minX || x >= minX + 16 || z < minZ || z >= minZ + 16) return;
        if (ModEntities.UFO == null) return;
        BlockPos p = new BlockPos(x, y, z);
        // An existing block entity at this spot stops a second spawner from being created if the
        // position is decorated again.
        if (chunk.getBlockEntity(p) != null) return;
        BlockState state = Blocks.SPAWNER.defaultBlockState();
        chunk.setBlockState(p, state, 0);
        SpawnerBlockEntity spawner = new SpawnerBlockEntity(p, state);
        // The random source is seeded from the position, so the spawner setup is reproducible for
        // the same spot.
        spawner.setEntityId(ModEntities.UFO, RandomSource.create(p.asLong()));
        // The block entity is attached only when the chunk is still a proto chunk; otherwise only
        // the spawner block state is written.
        if (chunk instanceof ProtoChunk proto) {
            proto.setBlockEntity(spawner);
        }
    }

    private static void chest(ChunkAccess chunk, long seed, int minX, int minZ,
                               int x, int y, int z, Direction facing) {
        if (x < minX || x >= minX + 16 || z < minZ || z >= minZ + 16) return;
        BlockPos p = new BlockPos(x, y, z);
        // Skip if a non-empty chest is already there.
        if (chunk.getBlockEntity(p) instanceof ChestBlockEntity existing) {
            // A chest that already holds items is left alone; an empty or missing chest is
            // replaced.
            if (!existing.isEmpty()) return;
        }
        BlockState state = Blocks.CHEST.defaultBlockState()
                .setValue(ChestBlock.FACING, facing);
        chunk.setBlockState(p, state, 0);
        ChestBlockEntity chest = new ChestBlockEntity(p, state);
        chest.setLootTable(ResourceKey.create(Registries.LOOT_TABLE,
                Mineversity.id("chests/starry_outpost")));
        // XOR with the world seed gives each chest position its own loot seed, which also varies
        // between worlds.
        chest.setLootTableSeed(p.asLong() ^ seed);
        if (chunk instanceof ProtoChunk proto) {
            proto.setBlockEntity(chest);
        }
    }

    /** ~1/4 of cells generate, unless the cell centre is near an asteroid field. */
    private static boolean cell(long seed, int cx, int cz) {
        // The low two bits of the hash are zero for about one cell in four.
        if ((mix(seed, cx, cz, 0) & 3L) != 0L) return false;
        int ccx = cx * CELL + CELL / 2;
        int ccz = cz * CELL + CELL / 2;
        // The asteroid check is made once per cell at its centre column, at height 160.
        return !SpaceAsteroids.nearField(seed, ccx, 160, ccz);
    }

    /**
     * Combines the seed, two coordinates and a salt into one long; the int arguments are widened
     * to long before each multiplication, so the products do not wrap at 32 bits.
     */
    private static long mix(long seed, int x, int y, int salt) {
        long h = seed
                + x * 0x9E3779B97F4A7C15L
                + y * -4417276706812531889L
                + salt * 1609587929392839161L
                + 1369957059L;
        // The shift-xor-multiply rounds spread every input bit across the result, so neighbouring
        // cells and consecutive salts give unrelated values.
        h = (h ^ (h >>> 30)) * 0xBF58476D1CE4E5B9L;
        h = (h ^ (h >>> 27)) * 0x94D049BB133111EBL;
        return h ^ (h >>> 31);
    }
}
