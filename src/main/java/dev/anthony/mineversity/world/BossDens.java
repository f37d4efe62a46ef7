package dev.anthony.mineversity.world;

import dev.anthony.mineversity.block.ShardBossBlock;
import dev.anthony.mineversity.block.ShardBossBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Underground boss dens: two connected rooms at a fixed floor height under a harsh desert or a dark
 * forest, reached by a ladder shaft, holding a {@link ShardBossBlock}, loot, a pot, a trial and a
 * mob spawner.
 *
 * <p>One den candidate sits at the centre of each 160-block cell, kept for about one cell in five;
 * candidates whose surface is too low or in another biome are skipped.
 */
public final class BossDens {
    private BossDens() {}

    private static final int CELL = 160;
    private static final int DRAW = 5; // 1 in 5 cells
    /**
     * Salt for the draw; changing it moves which cells hold dens.
     */
    private static final int SALT = 47;
    /**
     * Absolute, not relative to the world bottom; the den spans FLOOR to FLOOR + 7.
     */
    private static final int FLOOR = 40; // absolute floor height of the den
    private static final int HALF = 11; // half-width of the den footprint

    /** Paints the parts of every den whose footprint reaches into this chunk. */
    public static void decorate(Level level, ChunkAccess chunk) {
        if (chunk == null) return;
        int minX = chunk.getPos().getMinBlockX();
        int minZ = chunk.getPos().getMinBlockZ();
        // The cell range covers at least every cell whose den centre (cell * 160 + 80) lies within
        // HALF of this chunk. Extra cells write nothing, because paint only touches this chunk's
        // columns.
        int cx0 = Math.floorDiv(minX - HALF - 79, CELL);
        int cx1 = Math.floorDiv(minX + 15 + HALF + 79, CELL);
        int cz0 = Math.floorDiv(minZ - HALF - 79, CELL);
        int cz1 = Math.floorDiv(minZ + 15 + HALF + 79, CELL);
        for (int cx = cx0; cx <= cx1; cx++) {
            for (int cz = cz0; cz <= cz1; cz++) {
                // Keeps roughly 1 cell in 5; floorMod keeps negative mixes in 0..4.
                if (Math.floorMod(FabledLayout.mix(cx, cz, SALT), DRAW) != 0) continue;
                // The den sits at the centre of its cell.
                int x = cx * CELL + 80;
                int z = cz * CELL + 80;
                paint(level, chunk, x, z);
            }
        }
    }

    private static void paint(Level level, ChunkAccess chunk, int cx, int cz) {
        // A chunk builds its part once a footprint column lies in it, but the den centre's column,
        // read from the chunk that holds it, decides biome and surface height, so every chunk of
        // the den decides alike; the den needs a harsh desert or dark forest with the surface at
        // least 60 high.
        boolean ok = false;
        for (int dx = -HALF; dx <= HALF; dx++) {
            for (int dz = -HALF; dz <= HALF; dz++) {
                if (column(chunk, cx + dx, cz + dz)) ok = true;
            }
        }
        // If no footprint column lies in this chunk, nothing is built and no other chunk is read.
        if (!ok) return;
        // A chunk that holds the centre reads itself; it is still loading, so the level would not
        // hand it back yet.
        ChunkAccess centre = chunk.getPos().equals(new ChunkPos(cx >> 4, cz >> 4)) ? chunk : level.getChunk(cx >> 4, cz >> 4);
        int centreSurface = centre.getHeight(Heightmap.Types.WORLD_SURFACE, cx, cz);
        Holder<Biome> biome = centre.getNoiseBiome(QuartPos.fromBlock(cx),
                QuartPos.fromBlock(Math.max(centre.getMinY(), centreSurface - 1)), QuartPos.fromBlock(cz));
        boolean desert = biome.is(ClimateWorld.HARSH_DESERT);
        boolean forest = biome.is(Biomes.DARK_FOREST);
        // At least 20 above FLOOR, which is 13 blocks over the den ceiling at FLOOR + 7.
        boolean buried = centreSurface >= FLOOR + 20;
        // If the surface is too low or the biome is wrong, nothing is built.
        if (!buried || !(desert || forest)) return;
        BlockState wall = desert ? Blocks.SANDSTONE.defaultBlockState() : Blocks.DARK_OAK_PLANKS.defaultBlockState();
        BlockState floor = desert ? Blocks.SMOOTH_SANDSTONE.defaultBlockState() : Blocks.DARK_OAK_PLANKS.defaultBlockState();
        BlockState ring = desert ? Blocks.CUT_SANDSTONE.defaultBlockState() : Blocks.CARPET.red().defaultBlockState();
        BlockState light = Blocks.SOUL_LANTERN.defaultBlockState();
        BlockState air = Blocks.AIR.defaultBlockState();
        BlockState trim = Blocks.BOOKSHELF.defaultBlockState();
        BlockState cache = Blocks.BARREL.defaultBlockState();
        String pot = desert ? "harsh_desert" : "dark_circus";
        EntityType<?> attendant = desert ? EntityTypes.HUSK : EntityTypes.CAVE_SPIDER;
        var bossBlock = desert ? ShardBossBlock.DESERT : ShardBossBlock.CIRCUS;
        // Layout choices come from the den centre alone, so every chunk of a den agrees on them.
        // When along is set the rooms split on x, otherwise on z.
        boolean along = Math.floorMod(FabledLayout.mix(cx, cz, 11), 2) == 0;
        // relic is 0, 1 or 2 and picks the prop group.
        int relic = Math.floorMod(FabledLayout.mix(cx, cz, 13), 3);

        for (int dx = -HALF; dx <= HALF; dx++) {
            for (int dz = -HALF; dz <= HALF; dz++) {
                int x = cx + dx;
                int z = cz + dz;
                if (!column(chunk, x, z)) continue;
                // Rooms are the bands at offset -2 and below and at +2 and above. Between them
                // only the 3 by 3 narrow passage is open, and the rest of the middle band is solid
                // wall.
                boolean outer = along ? dx <= -2 : dz <= -2;
                boolean inner = along ? dx >= 2 : dz >= 2;
                boolean narrow = along ? Math.abs(dz) <= 1 && dx > -2 && dx < 2
                        : Math.abs(dx) <= 1 && dz > -2 && dz < 2;
                boolean room = outer || inner || narrow;
                // Pillars stand at offsets ±5 and ±10 on both axes inside rooms.
                boolean pillar = room && Math.abs(dx) % 5 == 0 && Math.abs(dz) % 5 == 0
                        && Math.abs(dx) > 1 && Math.abs(dz) > 1;
                for (int h = 0; h <= 7; h++) {
                    boolean edge = !room || h == 0 || h == 7;
                    boolean gate = narrow && h >= 1 && h <= 4;
                    BlockState state = air;
                    // The floor is tested first, so pillars are wall at h 1 to 3 with a lantern on
                    // h 4.
                    if (h == 0) {
                        // A 3-wide strip down the den's long axis gets the ring floor.
                        boolean corridor = along ? Math.abs(dz) <= 1 : Math.abs(dx) <= 1;
                        state = corridor ? ring : floor;
                    } else if (gate) {
                        state = air;
                    } else if (pillar && h <= 4) {
                        state = h == 4 ? light : wall;
                    } else if (edge) {
                        state = wall;
                    }
                    set(chunk, x, FLOOR + h, z, state);
                }
                if (Math.abs(dx) <= 1 && Math.abs(dz) <= 1 && outer) {
                    int surface = chunk.getHeight(Heightmap.Types.WORLD_SURFACE, x, z);
                    for (int y = FLOOR + 8; y <= surface; y++) set(chunk, x, y, z, air);
                }
            }
        }
        // Ladder shaft from the den floor up to the surface.
        int ex = cx + (along ? -6 : 0);
        int ez = cz + (along ? 0 : -6);
        if (column(chunk, ex, ez + 1)) {
            BlockState ladder = Blocks.LADDER.defaultBlockState().setValue(LadderBlock.FACING, Direction.NORTH);
            int surface = chunk.getHeight(Heightmap.Types.WORLD_SURFACE, ex, ez + 1);
            // Runs up through the den ceiling and the ground above, up to this column's top block.
            for (int y = FLOOR + 1; y <= surface; y++) set(chunk, ex, y, ez + 1, ladder);
        }

        // The boss block in the far room, then a small prop group.
        int jx = cx + (along ? 6 : 0);
        int jz = cz + (along ? 0 : 6);
        // The block entity is only attached on a ProtoChunk.
        if (bossBlock != null && column(chunk, jx, jz)) {
            BlockPos pos = new BlockPos(jx, FLOOR + 1, jz);
            BlockState state = bossBlock.defaultBlockState();
            chunk.setBlockState(pos, state, 0);
            if (chunk instanceof ProtoChunk proto) proto.setBlockEntity(new ShardBossBlockEntity(pos, state));
        }
        // The prop group sits three blocks in from the outer room's far wall.
        int mx = along ? cx - HALF + 3 : cx - 3;
        int mz = along ? cz - 3 : cz - HALF + 3;
        if (relic == 0) {
            if (column(chunk, mx, mz)) set(chunk, mx, FLOOR + 1, mz, trim);
            if (column(chunk, mx, mz)) set(chunk, mx, FLOOR + 2, mz, trim);
        } else if (relic == 1) {
            if (column(chunk, mx, mz)) set(chunk, mx, FLOOR + 1, mz, cache);
            if (column(chunk, mx + 1, mz)) set(chunk, mx + 1, FLOOR + 1, mz, desert ? Blocks.FLOWER_POT.defaultBlockState()
                    : Blocks.WOOL.red().defaultBlockState());
        } else {
            if (column(chunk, mx, mz)) set(chunk, mx, FLOOR + 1, mz, Blocks.HAY_BLOCK.defaultBlockState());
            if (column(chunk, mx, mz + 1)) set(chunk, mx, FLOOR + 1, mz + 1, cache);
        }

        StructureTrials.lootChest(chunk, cx + (along ? -5 : 3), FLOOR + 1, cz - 4, pot);
        StructureTrials.pot(chunk, null, cx - 3, FLOOR + 1, cz + (along ? 4 : -4), pot);
        StructureTrials.trial(chunk, cx + (along ? -7 : 2), FLOOR + 1, cz + 2, attendant);
        StructureTrials.mobSpawner(chunk, cx + (along ? -4 : -2), FLOOR + 1, cz + 3, attendant);
    }

    private static boolean column(ChunkAccess chunk, int x, int z) {
        int minX = chunk.getPos().getMinBlockX();
        int minZ = chunk.getPos().getMinBlockZ();
        return x >= minX && x < minX + 16 && z >= minZ && z < minZ + 16;
    }

    private static void set(ChunkAccess chunk, int x, int y, int z, BlockState state) {
        // Only the height is checked; callers must keep x and z inside the chunk.
        if (y < chunk.getMinY() || y >= chunk.getMinY() + chunk.getHeight()) return;
        chunk.setBlockState(new BlockPos(x, y, z), state, 0);
    }
}
