/*
 * Decorates a generated dungeon floor through two public entry points: scatter paves a walkway and
 * drops props at fixed offsets around an origin, and bossWing carves a closed room beside the
 * origin with a doorway facing it, then places the boss block. Every write goes through set, which
 * drops positions outside the bounding box or holding a protected block, so callers may pass a box
 * smaller than the area touched. Props are first checked with open, so they land only on existing
 * floor with headroom.
 */
package dev.anthony.mineversity.world;

import dev.anthony.mineversity.block.IceMagmaMossBlocks;
import dev.anthony.mineversity.block.ShardBossBlock;
import dev.anthony.mineversity.block.ShardBossBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * Dresses a dungeon floor with a lit walkway and scattered props, and builds a
 * walled boss wing around a placed Shard boss. Block states are chosen by
 * callers; only small deterministic offsets depend on the salt. Shard bosses
 * and pure nexus blocks are never overwritten.
 */
public final class DungeonDress {

    /**
     * These prop states are fixed; only the walkway, pillar, wing floor, wall, ceiling and boss
     * states come from the caller.
     */
    private static final BlockState LIGHT = Blocks.SOUL_LANTERN.defaultBlockState();
    private static final BlockState BOOK = Blocks.BOOKSHELF.defaultBlockState();
    private static final BlockState BARREL = Blocks.BARREL.defaultBlockState();
    private static final BlockState SMOKER = Blocks.SMOKER.defaultBlockState();
    private static final BlockState HAY = Blocks.HAY_BLOCK.defaultBlockState();
    private static final BlockState AIR = Blocks.AIR.defaultBlockState();

    private DungeonDress() {
    }

    /**
     * The salt's parity picks the walkway axis, its value mod 3 shifts the walkway sideways by -1,
     * 0 or +1, and it also picks which props appear and what each one is, so the same salt always
     * gives the same layout.
     */
    public static void scatter(
            WorldGenLevel level,
            BoundingBox box,
            int ox,
            int floorY,
            int oz,
            BlockState path,
            BlockState pillar,
            int salt
    ) {
        // Example with salt 5: the axis is 1, so the walkway runs along z from oz-22 to oz+22 at x
        // = ox + 2 - 1 = ox+1.
        int walkwayAxis = Math.floorMod(salt, 2);
        for (int i = -22; i <= 22; i++) {
            int x = walkwayAxis == 0 ? ox + i : ox + Math.floorMod(salt, 3) - 1;
            int z = walkwayAxis == 0 ? oz + Math.floorMod(salt, 3) - 1 : oz + i;
            if (open(level, box, x, floorY, z)) {
                set(level, box, x, floorY, z, path);
                // Lanterns fall every 8 steps; with salt 5 they sit at i = -21, -13, -5, 3, 11 and
                // 19, and only on cells that passed open.
                if (Math.floorMod(i + salt, 8) == 0) {
                    set(level, box, x, floorY + 1, z, LIGHT);
                }
            }
        }

        final int[][] SPOTS = {
                {-8, -6}, {8, 6}, {-8, 6}, {8, -6}, {-16, 2}, {16, -2},
                {2, 8}, {-2, -8}, {-12, -4}, {12, 4}, {-20, 0}, {20, 0},
                {0, 6}, {6, 0}
        };
        for (int i = 0; i < SPOTS.length; i++) {
            // Because 3 and 4 share no factor, exactly one index in every four consecutive ones is
            // skipped; with salt 0 those are 0, 4, 8 and 12, leaving 10 of the 14 spots dressed.
            if (Math.floorMod(salt + i * 3, 4) == 0) {
                continue;
            }
            int x = ox + SPOTS[i][0];
            int z = oz + SPOTS[i][1];
            if (!open(level, box, x, floorY, z)) {
                continue;
            }
            // Example with salt 0 and i = 1: 1 mod 5 is 1, so a two-high bookshelf stack goes on
            // that spot.
            switch (Math.floorMod(salt + i, 5)) {
                case 0 -> pillarAt(level, box, x, floorY, z, pillar);
                case 1 -> stack(level, box, x, floorY, z, BOOK);
                case 2 -> {
                    set(level, box, x, floorY + 1, z, BARREL);
                    set(level, box, x, floorY + 2, z, LIGHT);
                }
                case 3 -> set(level, box, x, floorY + 1, z, SMOKER);
                default -> set(level, box, x, floorY + 1, z, HAY);
            }
        }
    }

    /**
     * Any dir other than 0, 1 or 2 builds the south wing. The room spans 6 blocks away from the
     * origin, starting 4 blocks out, 7 blocks across and 6 layers tall, counting the floor and
     * ceiling layers.
     */
    public static void bossWing(
            WorldGenLevel level,
            BoundingBox box,
            int ox,
            int floorY,
            int oz,
            BlockState boss,
            BlockState floor,
            BlockState wall,
            BlockState ceiling,
            int dir
    ) {
        int x0;
        int x1;
        int z0;
        int z1;
        boolean doorX;
        int doorAt;
        switch (dir) {
            case 0 -> { // West
                // Example: for the west wing, x runs from ox-9 to ox-4 and the doorway is cut in
                // the x = ox-4 wall that faces the origin.
                x0 = ox - 9; x1 = ox - 4; z0 = oz - 3; z1 = oz + 3; doorX = true; doorAt = x1;
            }
            case 1 -> { // East
                x0 = ox + 4; x1 = ox + 9; z0 = oz - 3; z1 = oz + 3; doorX = true; doorAt = x0;
            }
            case 2 -> { // North
                x0 = ox - 3; x1 = ox + 3; z0 = oz - 9; z1 = oz - 4; doorX = false; doorAt = z1;
            }
            default -> { // South
                x0 = ox - 3; x1 = ox + 3; z0 = oz + 4; z1 = oz + 9; doorX = false; doorAt = z0;
            }
        }

        // Every cell in the box is written, and non-shell cells become air, so terrain or earlier
        // props inside the room are cleared.
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                for (int dy = 0; dy <= 5; dy++) {
                    boolean shell = x == x0 || x == x1 || z == z0 || z == z1 || dy == 0 || dy == 5;
                    // The doorway is 3 wide, centred on the origin's row or column, and 3 high
                    // above the floor layer, so it is left open as air.
                    boolean door = dy >= 1
                            && dy <= 3
                            && (doorX
                            ? x == doorAt && Math.abs(z - oz) <= 1
                            : z == doorAt && Math.abs(x - ox) <= 1);
                    BlockState state = AIR;
                    if (shell && !door) {
                        if (dy == 0) {
                            state = floor;
                        } else if (dy == 5) {
                            state = ceiling;
                        } else {
                            state = wall;
                        }
                    }
                    set(level, box, x, floorY + dy, z, state);
                }
            }
        }

        // The boss is centred across the room and set 2 blocks in from the wall opposite the door;
        // for the west wing that puts it at (ox-7, oz), three blocks from the doorway at ox-4.
        int bx = (x0 + x1) / 2;
        int bz = (z0 + z1) / 2;
        if (doorX) {
            bx = dir == 0 ? x0 + 2 : x1 - 2;
        } else {
            bz = dir == 2 ? z0 + 2 : z1 - 2;
        }
        placeBoss(level, box, bx, floorY + 1, bz, boss);
        set(level, box, x0 + 1, floorY + 1, z0 + 1, LIGHT);
        set(level, box, x1 - 1, floorY + 1, z1 - 1, LIGHT);
        // These pillars use the wall state and stand in the two interior corners without lanterns;
        // open passes there because the floor was just laid and the cell above was set to air.
        pillarAt(level, box, x0 + 1, floorY, z1 - 1, wall);
        pillarAt(level, box, x1 - 1, floorY, z0 + 1, wall);
    }

    private static void pillarAt(
            WorldGenLevel level,
            BoundingBox box,
            int x,
            int floorY,
            int z,
            BlockState pillar
    ) {
        // Nothing is placed unless the floor cell is usable, so a pillar never replaces a
        // protected block or hangs over air.
        if (!open(level, box, x, floorY, z)) {
            return;
        }
        set(level, box, x, floorY + 1, z, pillar);
        set(level, box, x, floorY + 2, z, pillar);
        set(level, box, x, floorY + 3, z, LIGHT);
    }

    private static void stack(
            WorldGenLevel level,
            BoundingBox box,
            int x,
            int floorY,
            int z,
            BlockState block
    ) {
        set(level, box, x, floorY + 1, z, block);
        set(level, box, x, floorY + 2, z, block);
    }

    /**
     * A cell counts as open only when the floor and the cell above are both inside the box, the
     * floor is non-air, unprotected and without a block entity, and the cell above is air.
     */
    private static boolean open(WorldGenLevel level, BoundingBox box, int x, int floorY, int z) {
        BlockPos floor = new BlockPos(x, floorY, z);
        BlockPos above = floor.above();
        if (!box.isInside(floor) || !box.isInside(above)) {
            return false;
        }
        BlockState ground = level.getBlockState(floor);
        if (ground.isAir()
                || keep(ground)
                || ground.hasBlockEntity()) {
            return false;
        }
        BlockState head = level.getBlockState(above);
        return head.isAir();
    }

    /**
     * Same box and protection checks as set, but the boss also gets its block entity.
     */
    private static void placeBoss(
            WorldGenLevel level,
            BoundingBox box,
            int x,
            int y,
            int z,
            BlockState state
    ) {
        BlockPos pos = new BlockPos(x, y, z);
        if (!box.isInside(pos) || keep(level.getBlockState(pos))) {
            return;
        }
        level.setBlock(pos, state, Block.UPDATE_CLIENTS);
        // The block entity is attached only while the chunk is still a ProtoChunk; otherwise only
        // the block state is written here.
        if (level.getChunk(pos) instanceof ProtoChunk proto) {
            proto.setBlockEntity(new ShardBossBlockEntity(pos, state));
        }
    }

    /**
     * Shard boss blocks and the three pure nexus blocks are treated as protected by every write in
     * this class.
     */
    private static boolean keep(BlockState state) {
        Block block = state.getBlock();
        return block instanceof ShardBossBlock
                || block == IceMagmaMossBlocks.PURE_ICE_NEXUS
                || block == IceMagmaMossBlocks.PURE_FIRE_NEXUS
                || block == IceMagmaMossBlocks.PURE_GRASS_NEXUS;
    }

    private static void set(
            WorldGenLevel level,
            BoundingBox box,
            int x,
            int y,
            int z,
            BlockState state
    ) {
        BlockPos pos = new BlockPos(x, y, z);
        // Out-of-box or protected positions are skipped silently, so callers never need their own
        // bounds checks.
        if (!box.isInside(pos) || keep(level.getBlockState(pos))) {
            return;
        }
        // Only the client-update flag is passed, so neighbours are not notified of the change.
        level.setBlock(pos, state, Block.UPDATE_CLIENTS);
    }
}
