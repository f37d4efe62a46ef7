package dev.anthony.mineversity.world;

import dev.anthony.mineversity.block.PineBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Pine tree growth: a straight trunk of 5 to 13 logs under a stepped, conical leaf
 * canopy.
 */
public final class PineTrees {
    private PineTrees() {}

    /**
     * Returns false and places nothing when fewer than 5 blocks are free. The base is never
     * checked and always becomes a log.
     */
    public static boolean grow(LevelAccessor level, BlockPos base, RandomSource random) {
        int maxTrunk = 8 + random.nextInt(6); // 8-13
        // Stop at the first obstruction, and bail if what's left isn't a real tree.
        int trunk = 1;
        for (int dy = 1; dy < maxTrunk; dy++) {
            if (!canReplace(level, base.above(dy))) {
                break;
            }
            trunk = dy + 1;
        }
        if (trunk < 5) {
            return false;
        }

        BlockState log = PineBlocks.FAMILY.log.defaultBlockState();
        for (int dy = 0; dy < trunk; dy++) {
            level.setBlock(base.above(dy), log, Block.UPDATE_CLIENTS);
        }

        // Conical canopy: a single leaf on the apex, then a leaf layer on every second
        // log from the top down to y 4, widening by one every 4 blocks (at most 3).
        BlockPos apex = base.above(trunk - 1);
        leaf(level, apex.above());
        // Example for a 13-log trunk: layers at y 12, 10, 8, 6 and 4 get radius 1, 1, 2, 2 and 3.
        for (int y = trunk - 1; y >= 4; y -= 2) {
            int radius = 1 + ((trunk - 1) - y) / 4;
            if (radius > 3) {
                radius = 3;
            }
            BlockPos center = base.above(y);
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // A radius-1 layer keeps its full 3x3.
                    if (Math.abs(dx) == radius && Math.abs(dz) == radius && radius > 1) {
                        continue; // wider layers drop their corners
                    }
                    leaf(level, center.offset(dx, 0, dz));
                }
            }
        }
        return true;
    }

    private static void leaf(LevelAccessor level, BlockPos pos) {
        // Leaves never overwrite the trunk, and a blocked spot is skipped without failing the
        // tree.
        if (!canReplace(level, pos) || level.getBlockState(pos).is(PineBlocks.FAMILY.log)) {
            return;
        }
        level.setBlock(pos,
            PineBlocks.FAMILY.leaves.defaultBlockState()
                .setValue(LeavesBlock.DISTANCE, 1)
                .setValue(LeavesBlock.PERSISTENT, false),
            Block.UPDATE_CLIENTS);
    }

    private static boolean canReplace(LevelAccessor level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // The tree's own sapling and leaves count as free, so neither the sapling spot nor an
        // overlapping canopy blocks growth.
        return state.isAir() || state.canBeReplaced() || state.is(PineBlocks.FAMILY.sapling) || state.is(PineBlocks.FAMILY.leaves);
    }
}
