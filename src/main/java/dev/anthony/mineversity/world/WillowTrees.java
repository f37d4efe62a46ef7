package dev.anthony.mineversity.world;

import dev.anthony.mineversity.block.WillowBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HangingMossBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Programmatic willow tree generation. A tall straight trunk tops into a short,
 * wide, ragged crown, and curtains of hanging moss drape down around it.
 */
public final class WillowTrees {
    private WillowTrees() {}

    /** Grows a 1x1 or, with room nearby, 2x2 tree; false when the space isn't clear. */
    public static boolean grow(LevelAccessor level, BlockPos base, RandomSource random) {
        // The trunk is 7 to 9 blocks tall when nothing blocks the column.
        int height = 7 + random.nextInt(3);
        boolean big = open(level, base.east()) && open(level, base.south())
                && open(level, base.east().south());
        int span = big ? 2 : 1;

        int trunkHeight = height;
        scan:
        for (int y = 1; y < height + 4; y++) {
            for (int dx = 0; dx < span; dx++) {
                for (int dz = 0; dz < span; dz++) {
                    if (!open(level, base.offset(dx, y, dz))) {
                        // A block found at y 1 to 4 fails the whole tree. A block found higher up
                        // cuts the trunk to the last clear level.
                        if (y >= 5) {
                            trunkHeight = Math.min(height, y - 1);
                            break scan; // stop growing vertically
                        } else {
                            return false;   // even the bottom is blocked
                        }
                    }
                }
            }
        }
        // An obstruction at y = 5 leaves trunkHeight at 4, so this rejects it. The first stop that
        // is accepted is at y = 6, which gives a trunk of 5.
        if (trunkHeight < 5) {
            return false;
        }

        BlockState log = WillowBlocks.FAMILY.log.defaultBlockState();
        for (int y = 0; y < trunkHeight; y++) {
            for (int dx = 0; dx < span; dx++) {
                for (int dz = 0; dz < span; dz++) {
                    // Flag 2 sends the change to clients without neighbour updates.
                    level.setBlock(base.offset(dx, y, dz), log, Block.UPDATE_CLIENTS);
                }
            }
        }

        // Ragged, wide-but-short crown.
        BlockPos top = base.offset(span == 2 ? 1 : 0, trunkHeight - 1, span == 2 ? 1 : 0);
        canopy(level, top, random);
        leafDisk(level, top.above(), 2, random, false);

        // Leaf cap on top of each trunk column.
        BlockState cap = WillowBlocks.FAMILY.leaves.defaultBlockState()
                .setValue(LeavesBlock.DISTANCE, 1)
                .setValue(LeavesBlock.PERSISTENT, false);
        for (int dx = 0; dx < span; dx++) {
            for (int dz = 0; dz < span; dz++) {
                BlockPos tip = base.offset(dx, trunkHeight, dz);
                if (open(level, tip)) {
                    level.setBlock(tip, cap, Block.UPDATE_CLIENTS);
                }
            }
        }

        // Moss hangs from random sides of the trunk.
        for (int y = 2; y < trunkHeight; y++) {
            if (random.nextFloat() < 0.4F) {
                Direction side = Direction.Plane.HORIZONTAL.getRandomDirection(random);
                // On a 2x2 trunk the chosen side may face another log column. Only a leaf beside the
                // trunk starts a strand, so the moss always has a block above it.
                if (level.getBlockState(base.above(y).relative(side)).is(WillowBlocks.FAMILY.leaves)) {
                    hang(level, base.above(y).relative(side), random, 2 + random.nextInt(3));
                }
            }
        }
        return true;
    }

    /** A broad ragged crown: overlapping discs that shrink toward the top. */
    private static void canopy(LevelAccessor level, BlockPos top, RandomSource random) {
        leafDisk(level, top, 1, random, false);
        leafDisk(level, top.below(), 2, random, true);
        leafDisk(level, top.below(2), 3, random, true);
        leafDisk(level, top.below(3), 4, random, true);
        leafDisk(level, top.below(4), 3, random, true);
    }

    private static void leafDisk(LevelAccessor level, BlockPos center, int radius,
            RandomSource random, boolean dropMoss) {
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                // At radius 3 this keeps (3,1) and (2,2) but drops (3,2), whose sum of 5 is more
                // than 4.
                if (Math.abs(dx) + Math.abs(dz) > radius + 1) {
                    continue; // rounded, raggedy corners
                }
                // This only matters at radius 1, where the sum test lets the corners through, so
                // that disk becomes a five-block plus.
                if (Math.abs(dx) == radius && Math.abs(dz) == radius) {
                    continue;
                }
                BlockPos pos = center.offset(dx, 0, dz);
                // Logs are skipped so the disks never cut the trunk. Leaves and moss count as
                // open, so a lower disk overwrites moss strands dropped by the disk above it.
                if (level.getBlockState(pos).is(WillowBlocks.FAMILY.log) || !open(level, pos)) {
                    continue;
                }
                level.setBlock(pos, WillowBlocks.FAMILY.leaves.defaultBlockState()
                        .setValue(LeavesBlock.DISTANCE, 1)
                        .setValue(LeavesBlock.PERSISTENT, false), Block.UPDATE_CLIENTS);
                if (dropMoss && random.nextFloat() < 0.15F) {
                    hang(level, pos, random, 1 + random.nextInt(5));
                }
            }
        }
    }

    private static void hang(LevelAccessor level, BlockPos from, RandomSource random, int length) {
        BlockPos cursor = from.below();
        for (int i = 0; i < length && open(level, cursor); i++, cursor = cursor.below()) {
            // The last block placed is always a tip, whether the length runs out or the next block
            // down is blocked.
            boolean tip = i == length - 1 || !open(level, cursor.below());
            level.setBlock(cursor, WillowBlocks.HANGING.defaultBlockState()
                    .setValue(HangingMossBlock.TIP, tip), Block.UPDATE_CLIENTS);
            if (tip) {
                break;
            }
        }
    }

    private static boolean open(LevelAccessor level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // Saplings count as open so the tree can grow over its own sapling. Willow leaves and moss
        // count as open so a tree can grow through existing willow crowns.
        return state.isAir() || state.canBeReplaced() || state.is(WillowBlocks.FAMILY.sapling)
                || state.is(WillowBlocks.FAMILY.leaves) || state.is(WillowBlocks.HANGING);
    }
}
