/*
 * Builds giant jungle trees with a 4x4 log trunk, three tiers of leaf-tipped branches, a domed
 * leaf cap, shroomlights under the cap and, rarely, a loot chest on top. Two entry points feed one
 * private builder. grow checks soil and trunk room in a live level, then writes through a
 * LevelPlot. decorate picks grid-jittered sites around a chunk and writes through a ChunkPlot that
 * drops writes outside that chunk. Trunk height, spin, branch lengths and cap radius come from
 * FabledLayout.mix of the origin column, and random is not read.
 */
package dev.anthony.mineversity.world;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.block.AncientJungleBlocks;
import dev.anthony.mineversity.block.FabledWood;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * Mega jungle trees for the Ancient Jungle with 4x4 trunks, grown directly in a level or placed at
 * generated column positions during chunk decoration.
 */
public final class AncientJungleTrees {
    /**
     * Size of the square grid cells used by decorate; it places at most one tree per cell.
     */
    private static final int SPACING = 42;
    /**
     * How far outside a chunk a tree origin may lie and still be built there, so branches and caps
     * overhanging from neighbouring chunks get written too.
     */
    private static final int MARGIN = 36;
    /**
     * Cap layers above the cap centre; CAP_DOWN is the lower half-height used by mushroom's shape
     * ratio.
     */
    private static final int CAP_UP = 6;
    private static final int CAP_DOWN = 4;

    private AncientJungleTrees() {}

    /**
     * Returns false without writing anything if the block below is not one of the six soils, or if
     * any cell of the full trunk column cannot be replaced. Branches and the cap are not checked;
     * leaf decides per cell.
     */
    public static boolean grow(LevelAccessor level, BlockPos origin, RandomSource random) {
        BlockState below = level.getBlockState(origin.below());
        if (!below.is(Blocks.MOSS_BLOCK)
                && !below.is(Blocks.DIRT)
                && !below.is(Blocks.ROOTED_DIRT)
                && !below.is(Blocks.GRASS_BLOCK)
                && !below.is(FabledWood.GRASS)
                && !below.is(FabledWood.DIRT)) {
            return false;
        }

        // Always 52 to 65 blocks.
        int trunkHeight = trunkHeight(origin.getX(), origin.getZ());
        for (int dy = 0; dy < trunkHeight; dy++) {
            for (int dx = 0; dx < 4; dx++) {
                for (int dz = 0; dz < 4; dz++) {
                    BlockPos pos = origin.offset(dx, dy, dz);
                    if (!canReplace(level.getBlockState(pos))) return false;
                }
            }
        }

        grow(new LevelPlot(level), origin);
        placeChest(level, origin);
        return true;
    }

    /**
     * Each cell's origin sits 8 to 25 blocks into the cell. For a chunk at minX 0, floorDiv(-36,
     * 42) is -1 and floorDiv(51, 42) is 1, so cells -1 to 1 are tried on that axis.
     */
    public static void decorate(ChunkAccess chunk, WorldGenRegion region) {
        ChunkPos chunkPos = chunk.getPos();
        int minX = chunkPos.getMinBlockX();
        int minZ = chunkPos.getMinBlockZ();
        int minGx = Math.floorDiv(minX - MARGIN, SPACING);
        int maxGx = Math.floorDiv(minX + 15 + MARGIN, SPACING);
        int minGz = Math.floorDiv(minZ - MARGIN, SPACING);
        int maxGz = Math.floorDiv(minZ + 15 + MARGIN, SPACING);
        for (int gx = minGx; gx <= maxGx; gx++) {
            for (int gz = minGz; gz <= maxGz; gz++) {
                int x = gx * SPACING + 8 + Math.floorMod(FabledLayout.mix(gx, gz, 21), 18);
                int z = gz * SPACING + 8 + Math.floorMod(FabledLayout.mix(gx, gz, 22), 18);
                // Keeps only origins within MARGIN of this chunk; the grid range can reach cells
                // whose jittered origin falls farther out.
                if (x < minX - MARGIN || x >= minX + 16 + MARGIN || z < minZ - MARGIN || z >= minZ + 16 + MARGIN) continue;
                // The castle test uses the cell just inside the trunk corner.
                if (!FabledLayout.jungleColumn(x, z) || AncientJungleCastle.covers(x + 1, z + 1)) continue;
                int floor = FabledLayout.jungleFloor(x, z);
                // Needs room for the trunk, the upper cap layers and two blocks of clearance below
                // the ceiling.
                if (FabledLayout.jungleCeiling(x, z) - floor >= trunkHeight(x, z) + CAP_UP + 2) {
                    grow(new ChunkPlot(chunk), new BlockPos(x, floor + 1, z));
                    placeChunkChest(chunk, region, x, floor + 1, z);
                }
            }
        }
    }

    /**
     * Steps run in a fixed order: trunk, branches, cap, shroomlights. The trunk logs come first,
     * so leaf never covers them, and shroomlights go in after the leaves so they replace them.
     */
    private static void grow(Plot plot, BlockPos origin) {
        int x = origin.getX();
        int z = origin.getZ();
        int height = trunkHeight(x, z);
        BlockState trunkY = log(Direction.Axis.Y);
        for (int y = 0; y < height; y++) {
            for (int dx = 0; dx < 4; dx++) {
                for (int dz = 0; dz < 4; dz++) plot.set(origin.offset(dx, y, dz), trunkY);
            }
        }

        // Rotates which direction each tier starts from, and each tier adds one more turn, so arms
        // in successive tiers are staggered.
        int spin = Math.floorMod(FabledLayout.mix(x, z, 31), 4);
        int[] branchLevels = {height * 2 / 5, height * 3 / 5, height * 4 / 5};
        for (int branch = 0; branch < branchLevels.length; branch++) {
            // Tiers sit at 2/5, 3/5 and 4/5 of the height, never below 8.
            int branchY = Math.max(8, branchLevels[branch]);
            for (int turn = 0; turn < 4; turn++) {
                Direction direction = Direction.from2DDataValue((turn + spin + branch) & 3);
                // Arms are 8 to 12 blocks long. They climb one block every fourth step, so a
                // 12-block arm ends 3 blocks above its start.
                int length = 8 + Math.floorMod(FabledLayout.mix(x + branch * 5, z + turn * 3, 50), 5);
                // The arm starts on the trunk face cell, so the first step lands just outside the
                // trunk.
                BlockPos armTip = trunkEdge(origin, direction, branchY);
                BlockState branchLog = log(direction.getAxis());
                for (int step = 1; step <= length; step++) {
                    armTip = armTip.relative(direction);
                    if (step % 4 == 0) armTip = armTip.above();
                    plot.set(armTip, branchLog);
                }
                leafBall(plot, armTip, 3);
            }
        }

        // Cap radius is 14 to 17, centred on the top trunk log at trunk offset (1, 1).
        mushroom(plot, origin.offset(1, height - 1, 1), 14 + Math.floorMod(FabledLayout.mix(x, z, 32), 4));
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            // A shroomlight goes 5 blocks out in each horizontal direction, two layers below the
            // top log. It is skipped where a branch log already sits.
            BlockPos glow = origin.offset(1, height - 3, 1).relative(direction, 5);
            if (!plot.get(glow).is(AncientJungleBlocks.FAMILY.log)) {
                plot.set(glow, Blocks.SHROOMLIGHT.defaultBlockState());
            }
        }
    }

    /**
     * Above the centre, the radius follows an ellipse with half-height 6.4. With radius 14, dy 6
     * gives sqrt(1 - 0.9375^2) ≈ 0.348, which rounds to 5. Below the centre, fixed brim factors
     * are used: 0.96 for dy -3 to -1 and 0.72 at dy -4, which gives 10. The radius never drops
     * below 2.
     */
    private static void mushroom(Plot plot, BlockPos top, int radius) {
        for (int dy = -4; dy <= CAP_UP; dy++) {
            double vertical = dy >= 0 ? CAP_UP + 0.4D : CAP_DOWN + 0.4D;
            double ratio = dy / vertical;
            double domeShape = Math.sqrt(Math.max(0.0D, 1.0D - ratio * ratio));
            double brim = dy >= 0 ? domeShape : dy == -4 ? 0.72D : 0.96D;
            int capRadius = Math.max(2, (int) Math.round(radius * brim));
            int capRadiusSq = capRadius * capRadius;
            for (int dx = -capRadius; dx <= capRadius; dx++) {
                for (int dz = -capRadius; dz <= capRadius; dz++) {
                    if (dx * dx + dz * dz <= capRadiusSq) leaf(plot, top.offset(dx, dy, dz));
                }
            }
        }
    }

    /**
     * Solid sphere test on squared distance; radius 3 fills the centre plus 122 cells around it.
     */
    private static void leafBall(Plot plot, BlockPos center, int radius) {
        int radiusSq = radius * radius;
        for (int dy = -radius; dy <= radius; dy++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (dx * dx + dy * dy + dz * dz <= radiusSq) leaf(plot, center.offset(dx, dy, dz));
                }
            }
        }
    }

    /**
     * Logs, chests and shroomlights are never overwritten. Air, replaceable plants, this family's
     * leaves and saplings, moss carpet and fern become leaves. Anything else, such as stone or
     * soil, is left in place.
     */
    private static void leaf(Plot plot, BlockPos pos) {
        BlockState state = plot.get(pos);
        if (state.is(AncientJungleBlocks.FAMILY.log) || state.is(Blocks.CHEST) || state.is(Blocks.SHROOMLIGHT)) return;
        if (state.isAir()
                || state.canBeReplaced()
                || state.is(AncientJungleBlocks.FAMILY.leaves)
                || state.is(AncientJungleBlocks.FAMILY.sapling)
                || state.is(Blocks.MOSS_CARPET)
                || state.is(Blocks.FERN)) {
            plot.set(pos, leaves());
        }
    }

    /**
     * Picks the trunk cell on the face toward the direction: east gives offset (3, 1), north gives
     * (1, 0).
     */
    private static BlockPos trunkEdge(BlockPos origin, Direction direction, int y) {
        int x = direction.getStepX() > 0 ? 3 : direction.getStepX() < 0 ? 0 : 1;
        int z = direction.getStepZ() > 0 ? 3 : direction.getStepZ() < 0 ? 0 : 1;
        return origin.offset(x, y, z);
    }

    private static int trunkHeight(int x, int z) {
        return 52 + Math.floorMod(FabledLayout.mix(x, z, 30), 14);
    }

    /**
     * The top trunk log is at groundY + height - 1, and the cap reaches CAP_UP blocks above it.
     */
    private static int capTopY(int x, int groundY, int z) {
        return groundY + trunkHeight(x, z) - 1 + CAP_UP;
    }

    /**
     * Uses the same 1-in-100 roll on the origin column as placeChest, with the chest above the cap
     * centre. It is placed only when that cell lies inside this chunk and its height range, so
     * only one chunk ever places it.
     */
    private static void placeChunkChest(ChunkAccess chunk, WorldGenRegion region, int x, int groundY, int z) {
        if (region == null) return;
        if (Math.floorMod(FabledLayout.mix(x, z, 101), 100) != 0) return;
        int chestX = x + 1;
        int chestZ = z + 1;
        int chestY = capTopY(x, groundY, z) + 1;
        ChunkPos chunkPos = chunk.getPos();
        if (chestX < chunkPos.getMinBlockX() || chestX >= chunkPos.getMinBlockX() + 16) return;
        if (chestZ < chunkPos.getMinBlockZ() || chestZ >= chunkPos.getMinBlockZ() + 16) return;
        if (chestY < chunk.getMinY() || chestY >= chunk.getMinY() + chunk.getHeight()) return;
        // The whole chunk is passed to lootChest as the bounding piece.
        BoundingBox piece = new BoundingBox(
                chunkPos.getMinBlockX(), chunk.getMinY(), chunkPos.getMinBlockZ(),
                chunkPos.getMinBlockX() + 15,
                chunk.getMinY() + chunk.getHeight() - 1,
                chunkPos.getMinBlockZ() + 15);
        StructureTrials.lootChest(region, piece, chestX, chestY, chestZ, "ancient_jungle_canopy");
    }

    private static void placeChest(LevelAccessor level, BlockPos origin) {
        if (Math.floorMod(FabledLayout.mix(origin.getX(), origin.getZ(), 101), 100) != 0) return;
        BlockPos chest = new BlockPos(
                origin.getX() + 1,
                capTopY(origin.getX(), origin.getY(), origin.getZ()) + 1,
                origin.getZ() + 1);
        // Written with UPDATE_CLIENTS only, so neighbours get no block update.
        BlockState state = Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, Direction.SOUTH);
        level.setBlock(chest, state, Block.UPDATE_CLIENTS);
        if (level.getBlockEntity(chest) instanceof ChestBlockEntity chestEntity) {
            chestEntity.setLootTable(ResourceKey.create(
                    Registries.LOOT_TABLE, Mineversity.id("chests/ancient_jungle_canopy")));
            // Seeding from the packed position makes the loot depend on the chest's location.
            chestEntity.setLootTableSeed(chest.asLong());
        }
    }

    private static boolean canReplace(BlockState state) {
        return state.isAir()
                || state.canBeReplaced()
                || state.is(AncientJungleBlocks.FAMILY.sapling)
                || state.is(AncientJungleBlocks.FAMILY.leaves);
    }

    private static BlockState log(Direction.Axis axis) {
        return AncientJungleBlocks.FAMILY.log.defaultBlockState().setValue(RotatedPillarBlock.AXIS, axis);
    }

    /**
     * Persistent leaves do not decay even when far from a log.
     */
    private static BlockState leaves() {
        return AncientJungleBlocks.FAMILY.leaves.defaultBlockState()
                .setValue(LeavesBlock.PERSISTENT, Boolean.TRUE)
                .setValue(LeavesBlock.DISTANCE, 1);
    }

    /**
     * Lets the builder write the same tree shape either into a live level or into a single chunk.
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

        @Override
        public BlockState get(BlockPos pos) {
            return level.getBlockState(pos);
        }

        @Override
        public void set(BlockPos pos, BlockState state) {
            level.setBlock(pos, state, Block.UPDATE_CLIENTS);
        }
    }

    /** Writes only inside the chunk; positions outside it read as air. */
    private static final class ChunkPlot implements Plot {
        private final ChunkAccess chunk;

        private ChunkPlot(ChunkAccess chunk) {
            this.chunk = chunk;
        }

        @Override
        public BlockState get(BlockPos pos) {
            // Because out-of-chunk cells read as air, leaf treats them as free, and set then drops
            // the write.
            if (!inside(pos)) return Blocks.AIR.defaultBlockState();
            return chunk.getBlockState(pos);
        }

        @Override
        public void set(BlockPos pos, BlockState state) {
            // Flag 0: no updates or client sync during generation.
            if (inside(pos)) chunk.setBlockState(pos, state, 0);
        }

        /**
         * Half-open bounds on x, z and the chunk's vertical range.
         */
        private boolean inside(BlockPos pos) {
            int minX = chunk.getPos().getMinBlockX();
            int minZ = chunk.getPos().getMinBlockZ();
            return pos.getX() >= minX
                    && pos.getX() < minX + 16
                    && pos.getZ() >= minZ
                    && pos.getZ() < minZ + 16
                    && pos.getY() >= chunk.getMinY()
                    && pos.getY() < chunk.getMinY() + chunk.getHeight();
        }
    }
}
