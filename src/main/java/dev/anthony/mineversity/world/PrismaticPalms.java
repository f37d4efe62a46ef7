/*
 * Grows a palm in two passes: every trunk and bend position is first tested with canReplace, and
 * blocks are written only if all pass, so a blocked tree leaves nothing behind. The bend climbs
 * one up and one sideways per step in a single random horizontal direction, and the crown is
 * centred on the last bend log.
 */
package dev.anthony.mineversity.world;

import dev.anthony.mineversity.block.PrismaticPalmBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;

/** Palm tree growth: an upright trunk, a short leaning section and a flat leaf crown. */
public final class PrismaticPalms {
    private PrismaticPalms() {}

    public static boolean grow(LevelAccessor level, BlockPos base, RandomSource random) {
        if (PrismaticPalmBlocks.FAMILY == null) return false;
        // The trunk is 4 to 6 logs and the bend 2 or 3 steps; with trunk 5, bend 2 leaning east,
        // logs fill base up to y+4, then (+1,+5) and (+2,+6), where the crown sits.
        int trunk = 4 + random.nextInt(3);
        int bend = 2 + random.nextInt(2);
        Direction lean = Direction.Plane.HORIZONTAL.getRandomDirection(random);
        BlockPos fronds = base.above(trunk - 1);
        for (int y = 0; y < trunk; y++) if (!canReplace(level, base.above(y))) return false;
        for (int i = 0; i < bend; i++) {
            fronds = fronds.above().relative(lean);
            if (!canReplace(level, fronds)) return false;
        }
        BlockState vertical = PrismaticPalmBlocks.FAMILY.log.defaultBlockState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.Y);
        // Bend logs lie along the lean's axis, so an east or west lean gives axis X.
        BlockState sideways = PrismaticPalmBlocks.FAMILY.log.defaultBlockState().setValue(RotatedPillarBlock.AXIS, lean.getAxis());
        for (int y = 0; y < trunk; y++) level.setBlock(base.above(y), vertical, Block.UPDATE_CLIENTS);
        // Reset, because the check loop already moved fronds to the crown position.
        fronds = base.above(trunk - 1);
        for (int i = 0; i < bend; i++) { fronds = fronds.above().relative(lean); level.setBlock(fronds, sideways, Block.UPDATE_CLIENTS); }
        canopy(level, fronds);
        return true;
    }

    /**
     * Three layers, skipping the centre column: a full 5x5 ring of 24 leaves at the crown's level,
     * 8 around it one above, and a drooping edge of 12 leaves at distance 3 one below.
     */
    private static void canopy(LevelAccessor level, BlockPos center) {
        for (int x = -3; x <= 3; x++) for (int z = -3; z <= 3; z++) {
            int chebyshev = Math.max(Math.abs(x), Math.abs(z));
            int manhattan = Math.abs(x) + Math.abs(z);
            if (x == 0 && z == 0) continue;
            if (chebyshev <= 2 && manhattan <= 4) leaf(level, center.offset(x, 0, z));
            if (chebyshev <= 1 && manhattan <= 2) leaf(level, center.offset(x, 1, z));
            if (chebyshev == 3 && manhattan <= 4) leaf(level, center.offset(x, -1, z));
        }
    }

    private static void leaf(LevelAccessor level, BlockPos pos) {
        BlockState existing = level.getBlockState(pos);
        // A log is never replaced, so bend logs inside the crown survive; leaves are persistent
        // and so never decay.
        if (existing.is(PrismaticPalmBlocks.FAMILY.log) || !canReplace(level, pos)) return;
        level.setBlock(pos, PrismaticPalmBlocks.FAMILY.leaves.defaultBlockState()
                .setValue(LeavesBlock.DISTANCE, 1).setValue(LeavesBlock.PERSISTENT, true), Block.UPDATE_CLIENTS);
    }

    private static boolean canReplace(LevelAccessor level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // Accepting the sapling lets the trunk replace the sapling it grows from.
        return state.isAir() || state.canBeReplaced() || state.is(PrismaticPalmBlocks.FAMILY.sapling) || state.is(PrismaticPalmBlocks.FAMILY.leaves);
    }
}
