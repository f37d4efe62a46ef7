/*
 * Builds the same palm along two paths. grow works through a LevelAccessor and treats positions in
 * unloaded chunks as blocked. growInside writes straight into one chunk and drops anything outside
 * it. Both pick a trunk height of 5 to 7, check the whole trunk column before placing any log,
 * then place the logs and a crown of leaves centred on the top log. The leaf helpers never
 * overwrite palm logs or non-replaceable blocks, so crown positions that land on the trunk are
 * skipped.
 */
package dev.anthony.mineversity.world;

import dev.anthony.mineversity.block.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;

/**
 * Small palm tree: a straight palm log trunk topped with a crown of palm leaves.
 */
public final class PalmTrees {
    private PalmTrees() {
    }

    /** Grows a palm in a level; returns false if the trunk does not fit. */
    public static boolean grow(LevelAccessor level, BlockPos origin, RandomSource random) {
        // Every trunk block is checked before any is placed, so a blocked column leaves no partial
        // tree.
        int height = 5 + random.nextInt(3);
        for (int y = 0; y < height; y++) {
            if (!canReplace(level, origin.above(y))) return false;
        }
        BlockState log = ModBlocks.PALM_LOG.defaultBlockState();
        for (int y = 0; y < height; y++) set(level, origin.above(y), log);
        // The crown centres on the last log, not above it.
        crown(level, origin.above(height - 1));
        return true;
    }

    /**
     * Places a palm inside a single chunk. If the trunk cannot fit, the whole tree
     * is skipped; leaves outside the chunk are left out.
     */
    public static void growInside(ChunkAccess chunk, BlockPos origin, RandomSource random) {
        // An origin outside the chunk returns before the height is drawn from random.
        if (!inside(chunk, origin)) return;
        int height = 5 + random.nextInt(3);
        for (int y = 0; y < height; y++) {
            if (!inside(chunk, origin.above(y)) || !canReplace(chunk.getBlockState(origin.above(y)))) return;
        }
        BlockState log = ModBlocks.PALM_LOG.defaultBlockState();
        for (int y = 0; y < height; y++) chunk.setBlockState(origin.above(y), log, 0);

        // Same crown shape as crown. The calls at top and top.below() land on logs and do nothing.
        // The four blocks two out and one down give the drooping fronds.
        BlockPos top = origin.above(height - 1);
        leaf(chunk, top);
        leaf(chunk, top.above());
        leaf(chunk, top.below());
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            leaf(chunk, top.relative(direction));
            leaf(chunk, top.relative(direction, 2));
            leaf(chunk, top.relative(direction).above());
            leaf(chunk, top.relative(direction).below());
        }
        leaf(chunk, top.offset(1, 0, 1));
        leaf(chunk, top.offset(1, 0, -1));
        leaf(chunk, top.offset(-1, 0, 1));
        leaf(chunk, top.offset(-1, 0, -1));
        leaf(chunk, top.offset(2, -1, 0));
        leaf(chunk, top.offset(-2, -1, 0));
        leaf(chunk, top.offset(0, -1, 2));
        leaf(chunk, top.offset(0, -1, -2));
    }

    private static void crown(LevelAccessor level, BlockPos top) {
        leaf(level, top);
        leaf(level, top.above());
        leaf(level, top.below());
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            leaf(level, top.relative(direction));
            leaf(level, top.relative(direction, 2));
            leaf(level, top.relative(direction).above());
            leaf(level, top.relative(direction).below());
        }
        leaf(level, top.offset(1, 0, 1));
        leaf(level, top.offset(1, 0, -1));
        leaf(level, top.offset(-1, 0, 1));
        leaf(level, top.offset(-1, 0, -1));
        leaf(level, top.offset(2, -1, 0));
        leaf(level, top.offset(-2, -1, 0));
        leaf(level, top.offset(0, -1, 2));
        leaf(level, top.offset(0, -1, -2));
    }

    private static void leaf(LevelAccessor level, BlockPos pos) {
        // Leaves are placed with distance 1 and not persistent.
        if (!canReplace(level, pos) || level.getBlockState(pos).is(ModBlocks.PALM_LOG)) return;
        set(level, pos, ModBlocks.PALM_LEAVES.defaultBlockState()
                .setValue(LeavesBlock.DISTANCE, 1)
                .setValue(LeavesBlock.PERSISTENT, false));
    }

    private static void leaf(ChunkAccess chunk, BlockPos pos) {
        if (!inside(chunk, pos)) return;
        BlockState old = chunk.getBlockState(pos);
        if (old.is(ModBlocks.PALM_LOG) || !canReplace(old)) return;
        chunk.setBlockState(pos, ModBlocks.PALM_LEAVES.defaultBlockState()
                .setValue(LeavesBlock.DISTANCE, 1)
                .setValue(LeavesBlock.PERSISTENT, false), 0);
    }

    private static void set(LevelAccessor level, BlockPos pos, BlockState state) {
        // Positions in unloaded chunks are skipped.
        if (level instanceof Level world && !world.isLoaded(pos)) return;
        level.setBlock(pos, state, 514);
    }

    private static boolean inside(ChunkAccess chunk, BlockPos pos) {
        // Block coordinates are shifted right by 4 to give chunk coordinates, which must match
        // this chunk; y must also be within its build height.
        return pos.getX() >> 4 == chunk.getPos().x()
                && pos.getZ() >> 4 == chunk.getPos().z()
                && chunk.isInsideBuildHeight(pos.getY());
    }

    private static boolean canReplace(BlockState state) {
        // Accepting saplings lets a tree replace the sapling it grows from. Accepting palm leaves
        // lets overlapping crowns and trunks pass through existing leaves.
        return state.isAir() || state.canBeReplaced()
                || state.is(ModBlocks.PALM_SAPLING)
                || state.is(ModBlocks.PALM_LEAVES);
    }

    private static boolean canReplace(LevelAccessor level, BlockPos pos) {
        // An unloaded position counts as blocked, so grow returns false rather than writing into
        // it.
        if (level instanceof Level world && !world.isLoaded(pos)) return false;
        return canReplace(level.getBlockState(pos));
    }
}
