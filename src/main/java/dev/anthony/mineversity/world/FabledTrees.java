/*
 * Grows the Fabled tree shape in two settings: sapling growth in a live level, and decoration of a
 * single chunk during world generation. Both public entry points feed one private grow that reads
 * and writes through a Plot, so the same trunk, canopy, climb and berry-vine code runs against a
 * LevelAccessor or a raw ChunkAccess clipped to that chunk. decorate scans a 12-block margin
 * around the chunk and seeds each tree's RandomSource from its column hash, so a tree rooted next
 * door starts from the same seed and only its overhanging blocks land here. Giant trees get a 2x2
 * trunk and keep climbing toward a ceiling, ending in roots and a leaf mat when they meet ancient
 * rock.
 */
package dev.anthony.mineversity.world;

import dev.anthony.mineversity.block.AncientRock;
import dev.anthony.mineversity.block.FabledBerryVine;
import dev.anthony.mineversity.block.FabledWood;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.chunk.ChunkAccess;

/**
 * Tree family shared by saplings and generated trees, so every tree uses one
 * trunk/canopy shape.
 */
public final class FabledTrees {
    /**
     * Shared leaf state with PERSISTENT set, the flag LeavesBlock checks to exempt leaves from
     * decay; every leaf write goes through leafAir with this state.
     */
    private static final BlockState LEAVES = FabledWood.LEAVES.defaultBlockState()
            .setValue(LeavesBlock.PERSISTENT, true);

    private FabledTrees() {}

    /**
     * Sapling entry point: refuses unless Fabled grass is below and the origin holds air or a
     * sapling. The climb ceiling sits 28 blocks above the origin for giants and 12 otherwise.
     * Returns true once growth has run, however many blocks were actually placed.
     */
    public static boolean grow(LevelAccessor level, BlockPos origin, RandomSource random, boolean giant) {
        if (!level.getBlockState(origin.below()).is(FabledWood.GRASS)) return false;
        BlockState at = level.getBlockState(origin);
        if (!at.isAir() && !at.is(FabledWood.SAPLING)) return false;
        grow(new LevelPlot(level), origin, random, giant, origin.getY() + (giant ? 28 : 12));
        return true;
    }

    /**
     * The grass check runs only when the origin lies in this chunk's 16x16 columns. Origins in
     * neighbouring chunks are grown without it, so their trunk, canopy and vines that cross into
     * this chunk are still written while ChunkPlot drops the rest.
     */
    public static void grow(ChunkAccess chunk, BlockPos origin, RandomSource random,
                            boolean giant, int ceilingY) {
        ChunkPos pos = chunk.getPos();
        int x = origin.getX(), z = origin.getZ();
        boolean local = x >= pos.getMinBlockX() && x < pos.getMinBlockX() + 16
                && z >= pos.getMinBlockZ() && z < pos.getMinBlockZ() + 16;
        if (local && !chunk.getBlockState(origin.below()).is(FabledWood.GRASS)) return;
        grow(new ChunkPlot(chunk), origin, random, giant, ceilingY);
    }

    /** Plants giant overgrowth trees and sparse plains trees for one chunk. */
    public static void decorate(ChunkAccess chunk) {
        ChunkPos pos = chunk.getPos();
        int minX = pos.getMinBlockX(), minZ = pos.getMinBlockZ();
        // Trees rooted up to 12 blocks outside the chunk are still visited, since a canopy of
        // radius up to 7 can reach in from there.
        int margin = 12;

        // Giant trees scattered through the overgrowth.
        for (int x = minX - margin; x < minX + 16 + margin; x++)
            for (int z = minZ - margin; z < minZ + 16 + margin; z++) {
                // Jungle and forest columns are skipped; only overgrowth columns inside the layout
                // and off the castle footprint qualify.
                if (FabledLayout.jungleColumn(x, z) || FabledLayout.forestColumn(x, z)) continue;
                if (!FabledLayout.inside(x, z)
                        || FabledCastle.covers(x, z)
                        || FabledLayout.kind(x, z) != FabledLayout.Kind.OVERGROWTH) continue;
                // A column gets a giant only when its salted hash is a multiple of 37, so every
                // chunk scanning this column makes the same choice.
                if (Math.floorMod(FabledLayout.mix(x, z, 23), 37) != 0) continue;
                plant(chunk, x, z, true);
            }

        int cell = FabledLayout.CELL;
        // floorDiv keeps negative coordinates in the correct cell, e.g. floorDiv(-1, cell) is -1
        // where plain division would give 0.
        int minCellX = Math.floorDiv(minX - margin, cell);
        int maxCellX = Math.floorDiv(minX + 15 + margin, cell);
        int minCellZ = Math.floorDiv(minZ - margin, cell);
        int maxCellZ = Math.floorDiv(minZ + 15 + margin, cell);
        for (int cx = minCellX; cx <= maxCellX; cx++)
            for (int cz = minCellZ; cz <= maxCellZ; cz++) {
                // The cell's centre column decides whether the whole cell counts as plains and
                // seeds its tree count and positions.
                int sampleX = cx * cell + cell / 2, sampleZ = cz * cell + cell / 2;
                if (FabledLayout.jungleColumn(sampleX, sampleZ)
                        || FabledLayout.forestColumn(sampleX, sampleZ)
                        || FabledLayout.kind(sampleX, sampleZ) != FabledLayout.Kind.PLAINS) continue;
                int count = FabledLayout.treeCount(sampleX, sampleZ);
                for (int i = 0; i < count; i++) {
                    int x = FabledLayout.treeX(sampleX, sampleZ, i);
                    int z = FabledLayout.treeZ(sampleX, sampleZ, i);
                    // A cell tree is kept only when its own column falls in the same margin window
                    // the giant loop uses.
                    if (x < minX - margin || x >= minX + 16 + margin
                            || z < minZ - margin || z >= minZ + 16 + margin) continue;
                    if (FabledCastle.covers(x, z)) continue;
                    plant(chunk, x, z, false);
                }
            }
    }

    /**
     * Skips columns whose floor-to-ceiling gap is under 22 blocks for giants or 14 otherwise. The
     * tree is rooted one above the layout floor, and its RandomSource is seeded from the column
     * hash with a per-size salt (77 or 78), so every chunk planting this column starts from the
     * same seed.
     */
    private static void plant(ChunkAccess chunk, int x, int z, boolean giant) {
        int floor = FabledLayout.floorY(x, z);
        int ceiling = FabledLayout.ceilingY(x, z, FabledLayout.kind(x, z));
        if (ceiling - floor < (giant ? 22 : 14)) return;
        BlockPos origin = new BlockPos(x, floor + 1, z);
        RandomSource random = RandomSource.create(Integer.toUnsignedLong(
                FabledLayout.mix(x, z, giant ? 77 : 78)));
        grow(chunk, origin, random, giant, FabledLayout.ceilingY(
                x, z, FabledLayout.kind(x, z)));
    }

    /**
     * Clearing the origin first lets the first trunk log go in even over a block placeLog would
     * refuse. Trunk height is 7 to 9 logs; giants add columns at +x, +z and +x+z for a 2x2 trunk.
     * The canopy is centred on the topmost log, and because leafAir never overwrites logs the
     * trunk survives it.
     */
    private static void grow(Plot plot, BlockPos origin, RandomSource random,
                             boolean giant, int ceilingY) {
        plot.set(origin, Blocks.AIR.defaultBlockState());
        int height = 7 + random.nextInt(3);
        for (int y = 0; y < height; y++) {
            placeLog(plot, origin.offset(0, y, 0), Direction.Axis.Y, true);
            if (giant) {
                placeLog(plot, origin.offset(1, y, 0), Direction.Axis.Y, true);
                placeLog(plot, origin.offset(0, y, 1), Direction.Axis.Y, true);
                placeLog(plot, origin.offset(1, y, 1), Direction.Axis.Y, true);
            }
        }
        BlockPos top = origin.above(height - 1);
        // Giants get radius 7 rising 5 levels, others radius 5 rising 4; both hang 2 levels below
        // the top log.
        canopy(plot, top, giant ? 7 : 5, giant ? 5 : 4, 2);
        if (giant) climb(plot, top, ceilingY);
        // A few berry vines of random length hang off the sides of the trunk.
        hangBerries(plot, origin, random, height, giant);
    }

    /**
     * Draws 0 to 3 candidates, each with offsets in [-span, span] on both axes, but only offsets
     * on a trunk column (0, or 0 and 1 for a 2x2 trunk) pass the check below: 1 in 9 for a plain
     * tree, 4 in 25 for a giant. Side and length are drawn only for accepted candidates.
     */
    private static void hangBerries(Plot plot, BlockPos origin, RandomSource random,
                                    int height, boolean giant) {
        // With no vine block present, it returns before drawing anything from random.
        if (FabledBerryVine.BLOCK == null) return;
        int vines = random.nextInt(4);
        int span = giant ? 2 : 1;
        for (int i = 0; i < vines; i++) {
            int dx = random.nextInt(span * 2 + 1) - span;
            int dz = random.nextInt(span * 2 + 1) - span;
            // Attachment height lies in the upper half of the trunk: with height 8, height/2 is 4
            // and topY is 7 minus 0..3, so 4 to 7.
            int topY = Math.max(1, height - 1 - random.nextInt(Math.max(1, height / 2)));
            BlockPos log = origin.offset(dx, topY, dz);
            BlockState logState = plot.get(log);
            if (dx < 0 || dz < 0 || dx >= span || dz >= span
                    || !(logState.is(FabledWood.LOG) || logState.isAir())) continue;
            Direction side = Direction.from2DDataValue(random.nextInt(4));
            BlockPos cur = log.relative(side);
            int len = 1 + random.nextInt(3);
            // Each vine hangs 1 to 3 blocks down beside the log on a random horizontal side,
            // stopping at the first non-air block.
            for (int j = 0; j < len && plot.get(cur).isAir(); j++, cur = cur.below())
                plot.set(cur, FabledBerryVine.BLOCK.defaultBlockState());
        }
    }

    /**
     * Extends a giant's trunk one block at a time toward ceilingY, capped at 40 steps. Through air
     * or leaves it adds a log with a leaf ring and a radius-3 cap; at ancient rock it drives one
     * log into the rock, roots it and stops. Any other block ends the climb.
     */
    private static void climb(Plot plot, BlockPos top, int ceilingY) {
        BlockPos cur = top;
        int guard = 0;
        while (cur.getY() < ceilingY && guard++ < 40) {
            BlockPos next = cur.above();
            BlockState at = plot.get(next);
            if (at.isAir() || at.is(FabledWood.LEAVES)) {
                placeLog(plot, next, Direction.Axis.Y, true);
                leafRing(plot, next);
                canopy(plot, next, 3, 1, 0);
                cur = next;
            } else if (at.is(AncientRock.ANCIENT_ROCK)) {
                placeLog(plot, next, Direction.Axis.Y, true);
                // Mark the stone with tiny roots instead of passing through it.
                for (Direction d : Direction.Plane.HORIZONTAL) {
                    // Roots run one and two blocks out in each horizontal direction, laid along
                    // that direction's axis; placeLog lets them replace ancient rock.
                    placeLog(plot, next.relative(d), d.getAxis(), true);
                    placeLog(plot, next.relative(d, 2), d.getAxis(), true);
                }
                // Spread leaves beneath the rock where the trunk meets it.
                for (int y = 0; y < 6; y++) {
                    // Each of the six levels gets a ring plus a radius-4 disc spanning one level
                    // above and below, so the discs overlap into a thick mat.
                    leafRing(plot, next.below(y));
                    canopy(plot, next.below(y), 4, 1, 1);
                }
                // Oval radii are 6 along x and 4.5 along z, centred on the rock contact.
                ceilingOval(plot, next, 6.0, 4.5);
                break;
            } else break;
        }
    }

    /**
     * Stacks leaf discs from down levels below top to up levels above. Radius shrinks with the
     * square of dy/up, floored at 35% and at 1, symmetric above and below: for radius 5, up 4, dy
     * 0 gives 5, dy ±2 gives round(5*0.8875)=4, dy 4 gives round(5*0.55)=3.
     */
    private static void canopy(Plot plot, BlockPos top, int radius, int up, int down) {
        for (int dy = -down; dy <= up; dy++) {
            double yScale = 1.0 - 0.45 * ((double) dy / Math.max(1, up))
                    * ((double) dy / Math.max(1, up));
            int r = Math.max(1, (int) Math.round(radius * Math.max(0.35, yScale)));
            for (int dx = -r; dx <= r; dx++)
                for (int dz = -r; dz <= r; dz++)
                    if (dx * dx + dz * dz <= r * r) leafAir(plot, top.offset(dx, dy, dz));
        }
    }

    /**
     * Fills the eight blocks around a log at its own level.
     */
    private static void leafRing(Plot plot, BlockPos log) {
        for (int dx = -1; dx <= 1; dx++)
            for (int dz = -1; dz <= 1; dz++)
                if (dx != 0 || dz != 0) leafAir(plot, log.offset(dx, 0, dz));
    }

    private static void ceilingOval(Plot plot, BlockPos center, double rx, double rz) {
        // Radii are rounded up so the loop covers the whole ellipse: for rz 4.5 it scans dz -5..5,
        // but dz ±5 gives q about 1.23 and is skipped. At dx 3, dz 3, q is about 0.69, so that
        // column gets only the upper layer.
        int ix = (int) Math.ceil(rx), iz = (int) Math.ceil(rz);
        for (int dx = -ix; dx <= ix; dx++)
            for (int dz = -iz; dz <= iz; dz++) {
                double q = (dx / rx) * (dx / rx) + (dz / rz) * (dz / rz);
                if (q > 1.0) continue;
                leafAir(plot, center.offset(dx, -1, dz));
                if (q <= 0.55) leafAir(plot, center.offset(dx, -2, dz));
            }
    }

    /**
     * Leaves go only over air, grass tufts, saplings or existing leaves, so logs, rock and terrain
     * are left as they are.
     */
    private static void leafAir(Plot plot, BlockPos pos) {
        BlockState at = plot.get(pos);
        if (at.isAir() || at.is(FabledWood.SHORT_GRASS) || at.is(FabledWood.TALL_GRASS)
                || at.is(FabledWood.SAPLING) || at.is(FabledWood.LEAVES))
            plot.set(pos, LEAVES);
    }

    /**
     * With replaceTrees false only air, saplings, leaves and grass tufts are accepted; with true,
     * Fabled logs and ancient rock can also be overwritten. Anything else is left and false is
     * returned.
     */
    private static boolean placeLog(Plot plot, BlockPos pos,
                                    Direction.Axis axis, boolean replaceTrees) {
        BlockState at = plot.get(pos);
        boolean tufts = at.is(FabledWood.SHORT_GRASS) || at.is(FabledWood.TALL_GRASS);
        boolean replaceable = at.isAir() || at.is(FabledWood.SAPLING)
                || at.is(FabledWood.LEAVES) || tufts;
        if (!replaceTrees && !replaceable) return false;
        if (!at.is(AncientRock.ANCIENT_ROCK) && !at.isAir() && !at.is(FabledWood.SAPLING)
                && !at.is(FabledWood.LEAVES) && !at.is(FabledWood.LOG) && !tufts) return false;

        // Replacing one half of tall grass also clears its partner above or below when that is
        // still tall grass, so no lone half remains.
        if (at.is(FabledWood.TALL_GRASS) && at.hasProperty(DoublePlantBlock.HALF)) {
            DoubleBlockHalf half = at.getValue(DoublePlantBlock.HALF);
            BlockPos other = half == DoubleBlockHalf.LOWER ? pos.above() : pos.below();
            if (plot.get(other).is(FabledWood.TALL_GRASS)) plot.set(other, Blocks.AIR.defaultBlockState());
        }

        plot.set(pos, FabledWood.LOG.defaultBlockState().setValue(RotatedPillarBlock.AXIS, axis));
        return true;
    }

    /**
     * Block read/write target that lets the shared tree shape run against either a live level or
     * one generating chunk.
     */
    private interface Plot {
        BlockState get(BlockPos pos);

        void set(BlockPos pos, BlockState state);
    }

    private static final class LevelPlot implements Plot {
        private final LevelAccessor level;

        private LevelPlot(LevelAccessor level) {
            this.level = level;
        }

        public BlockState get(BlockPos pos) {
            return level.getBlockState(pos);
        }

        public void set(BlockPos pos, BlockState state) {
            // UPDATE_CLIENTS sends the change to clients without requesting neighbour updates.
            level.setBlock(pos, state, Block.UPDATE_CLIENTS);
        }
    }

    private static final class ChunkPlot implements Plot {
        private final ChunkAccess chunk;

        private ChunkPlot(ChunkAccess chunk) {
            this.chunk = chunk;
        }

        public BlockState get(BlockPos pos) {
            // Positions outside the chunk read as air and writes there are dropped, so a tree
            // rooted next door is shaped as if surrounded by air.
            if (!inside(pos)) return Blocks.AIR.defaultBlockState();
            return chunk.getBlockState(pos);
        }

        public void set(BlockPos pos, BlockState state) {
            if (inside(pos)) chunk.setBlockState(pos, state, 0);
        }

        /**
         * Bounds are the chunk's 16x16 columns and its vertical span from getMinY up to, but not
         * including, getMinY plus getHeight.
         */
        private boolean inside(BlockPos pos) {
            int minX = chunk.getPos().getMinBlockX(), minZ = chunk.getPos().getMinBlockZ();
            return pos.getX() >= minX && pos.getX() < minX + 16
                    && pos.getZ() >= minZ && pos.getZ() < minZ + 16
                    && pos.getY() >= chunk.getMinY() && pos.getY() < chunk.getMinY() + chunk.getHeight();
        }
    }
}
