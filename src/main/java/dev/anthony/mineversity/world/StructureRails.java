/*
 * Post-processes fence, iron-bar and wall blocks inside a box, working either through a level
 * accessor or a single chunk. Both are wrapped in the private View interface, so the same passes
 * run against either. The private finish scans the box into a list of connector positions and a
 * map from packed position to block. It then runs three passes in a fixed order: bridge diagonal
 * pairs, raise groups, and reshape connection states. The known map is shared state, and each pass
 * adds the blocks it places so later passes group, count arms and raise with them.
 */
package dev.anthony.mineversity.world;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CrossCollisionBlock;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.WallSide;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.material.Fluids;

/**
 * Tidies fence, iron bar and wall blocks inside a finished area: diagonal
 * neighbours of the same kind get a connecting block at the corner, runs
 * without a four-way junction are raised to a height of two to four blocks,
 * and every affected block gets its connection state recomputed.
 */
public final class StructureRails {

    /**
     * Flag value that LevelView passes to LevelAccessor.setBlock; ChunkView writes with 0 instead.
     */
    private static final int FLAGS = 530;

    private StructureRails() {
    }

    /**
     * Entry point for a live or generating level. It does nothing on a null level or box, or when
     * any axis has its minimum above its maximum.
     */
    public static void finish(LevelAccessor level, BoundingBox zone) {
        if (level == null || zone == null || zone.minX() > zone.maxX()
                || zone.minY() > zone.maxY() || zone.minZ() > zone.maxZ()) {
            return;
        }

        finish(new LevelView(level), zone.minX(), zone.minY(), zone.minZ(),
                zone.maxX(), zone.maxY(), zone.maxZ());
    }

    /**
     * Entry point for one chunk. Corners may come in either order because the shared finish sorts
     * them, and ChunkView only reads or writes inside this chunk's column, so the box is in effect
     * clipped to the chunk.
     */
    public static void finish(ChunkAccess chunk, int x0, int y0, int z0, int x1, int y1, int z1) {
        if (chunk == null) {
            return;
        }

        finish(new ChunkView(chunk), x0, y0, z0, x1, y1, z1);
    }

    /**
     * Orders each corner pair and clamps Y to the view's build range; if the clamp leaves no
     * layer, for example a box wholly above the view's maxY, nothing happens.
     */
    private static void finish(View world, int x0, int y0, int z0, int x1, int y1, int z1) {
        int minX = Math.min(x0, x1);
        int maxX = Math.max(x0, x1);
        int minY = Math.max(world.minY(), Math.min(y0, y1));
        int maxY = Math.min(world.maxY(), Math.max(y0, y1));
        int minZ = Math.min(z0, z1);
        int maxZ = Math.max(z0, z1);
        if (minY > maxY) {
            return;
        }

        List<BlockPos> connectors = new ArrayList<>();
        Map<Long, Block> known = new HashMap<>();
        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                // A whole column is skipped when its bottom layer is unreadable, such as an
                // unloaded chunk for a level or a column outside the chunk for ChunkView.
                if (!world.read(mutable.set(x, minY, z))) {
                    continue;
                }

                for (int y = minY; y <= maxY; y++) {
                    BlockState state = world.get(mutable.set(x, y, z));
                    if (!connects(state.getBlock())) {
                        continue;
                    }

                    // The mutable cursor is reused for every cell, so an immutable copy is stored.
                    BlockPos pos = mutable.immutable();
                    connectors.add(pos);
                    known.put(pos.asLong(), state.getBlock());
                }
            }
        }

        // With no connectors there is nothing to bridge, raise or shape.
        if (connectors.isEmpty()) {
            return;
        }

        // Each source checks its four diagonal columns on its own layer and one layer up and down.
        List<BlockPos> bridges = new ArrayList<>();
        for (BlockPos source : connectors) {
            Block block = known.get(source.asLong());
            for (int dx = -1; dx <= 1; dx += 2) {
                for (int dz = -1; dz <= 1; dz += 2) {
                    for (int dy = -1; dy <= 1; dy++) {
                        BlockPos neighbor = source.offset(dx, dy, dz);
                        Block neighborBlock = known.get(neighbor.asLong());
                        // Skipping when the source's packed key is not below the neighbour's means
                        // each diagonal pair is handled once, from its lower-keyed end.
                        if (neighborBlock == null || !sameKind(block, neighborBlock)
                                || source.asLong() >= neighbor.asLong()) {
                            continue;
                        }

                        bridge(world, source, neighbor, block, known, bridges);
                    }
                }
            }
        }

        // Placed bridges join the connector list so raising and shaping treat them like scanned
        // blocks.
        connectors.addAll(bridges);
        raise(world, connectors, known);
        shape(world, connectors, known);
    }

    /**
     * Joins two diagonal blocks of one kind through the corner cells. Example: source (0,64,0) and
     * neighbour (1,64,1) have elbows (0,64,1) and (1,64,0). On one layer, nothing is placed if
     * either elbow already counts as bridged; otherwise the first placeable elbow, A before B,
     * gets a block. With a height step, each route is an elbow on the source's layer plus the cell
     * in that column on the neighbour's layer.
     */
    private static void bridge(View world, BlockPos source, BlockPos neighbor, Block bars,
                               Map<Long, Block> known, List<BlockPos> bridges) {
        BlockPos elbowA = new BlockPos(source.getX(), source.getY(), neighbor.getZ());
        BlockPos elbowB = new BlockPos(neighbor.getX(), source.getY(), source.getZ());

        if (source.getY() == neighbor.getY()) {
            if (bridged(world, elbowA, bars) || bridged(world, elbowB, bars)) {
                return;
            }

            BlockPos elbow = placeable(world, elbowA) ? elbowA : placeable(world, elbowB) ? elbowB : null;
            if (elbow != null) {
                drop(world, elbow, bars, known, bridges);
            }
            return;
        }

        BlockPos topA = new BlockPos(source.getX(), neighbor.getY(), neighbor.getZ());
        BlockPos topB = new BlockPos(neighbor.getX(), neighbor.getY(), source.getZ());
        // Routes are tried in order. The first route whose cells are all either the same kind or
        // placeable is filled, and the second is used only if the first is blocked; if neither is
        // open, nothing is placed.
        BlockPos[][] routes = {{elbowA, topA}, {elbowB, topB}};
        for (BlockPos[] route : routes) {
            boolean open = true;
            for (BlockPos pos : route) {
                if (!sameAt(world, pos, bars) && !placeable(world, pos)) {
                    open = false;
                    break;
                }
            }

            if (!open) {
                continue;
            }

            for (BlockPos pos : route) {
                if (!sameAt(world, pos, bars)) {
                    drop(world, pos, bars, known, bridges);
                }
            }
            return;
        }
    }

    /**
     * Records a placed block in both known and bridges; a refused placement leaves both untouched.
     */
    private static void drop(View world, BlockPos pos, Block bars, Map<Long, Block> known, List<BlockPos> bridges) {
        if (!place(world, pos, bars)) {
            return;
        }

        known.put(pos.asLong(), bars);
        bridges.add(pos);
    }

    /**
     * Returns true when the cell already holds this exact block or now holds its default state. It
     * refuses unreadable or unwritable cells and any cell that open rejects, including connector
     * blocks of another type.
     */
    private static boolean place(View world, BlockPos pos, Block bars) {
        if (!world.read(pos) || !world.write(pos)) {
            return false;
        }

        BlockState current = world.get(pos);
        // An identical block counts as success, so drop still records it as a bridge.
        if (current.is(bars)) {
            return true;
        }
        if (!open(current)) {
            return false;
        }

        BlockState state = bars.defaultBlockState();
        // Water already in the cell is kept by placing the block waterlogged, when the block
        // supports that property.
        if (state.hasProperty(BlockStateProperties.WATERLOGGED) && current.getFluidState().is(Fluids.WATER)) {
            state = state.setValue(BlockStateProperties.WATERLOGGED, true);
        }
        world.set(pos, state);
        return true;
    }

    /**
     * For each connected group without a four-armed block, extends every column upward until it
     * reaches extra blocks counted from that column's lowest block.
     */
    private static void raise(View world, List<BlockPos> connectors, Map<Long, Block> known) {
        for (List<BlockPos> group : groups(connectors, known)) {
            boolean intentionalHolder = false;
            for (BlockPos pos : group) {
                if (arms(pos, known) >= 4) {
                    intentionalHolder = true;
                    break;
                }
            }
            if (intentionalHolder) {
                continue;
            }

            // The pivot is the lowest position, with ties broken by smaller X and then smaller Z,
            // so the choice does not depend on list order.
            BlockPos pivot = group.get(0);
            for (BlockPos pos : group) {
                if (pos.getY() < pivot.getY()
                        || pos.getY() == pivot.getY() && pos.getX() < pivot.getX()
                        || pos.getY() == pivot.getY() && pos.getX() == pivot.getX() && pos.getZ() < pivot.getZ()) {
                    pivot = pos;
                }
            }

            // Height of 2 to 4, derived from the lowest position and block type so it is stable per group.
            int extra = 2 + Math.floorMod(pivot.getX() * 734287
                    + pivot.getZ() * 912931
                    + BuiltInRegistries.BLOCK.getId(known.get(pivot.asLong())) * 17, 3);
            // The int products in extra can overflow, but floorMod still yields 0, 1 or 2, so
            // extra is always 2, 3 or 4. Per column, keyed by X and Z with Y fixed at 0, bottom
            // keeps the lowest Y and the block found there, while floor keeps the highest Y.
            Map<Long, Integer> bottom = new HashMap<>();
            Map<Long, Integer> floor = new HashMap<>();
            Map<Long, Block> blocks = new HashMap<>();
            for (BlockPos pos : group) {
                long column = BlockPos.asLong(pos.getX(), 0, pos.getZ());
                Integer currentBottom = bottom.get(column);
                if (currentBottom == null || pos.getY() < currentBottom) {
                    bottom.put(column, pos.getY());
                    blocks.put(column, known.get(pos.asLong()));
                }

                Integer currentTop = floor.get(column);
                if (currentTop == null || pos.getY() > currentTop) {
                    floor.put(column, pos.getY());
                }
            }

            for (Map.Entry<Long, Integer> column : bottom.entrySet()) {
                long key = column.getKey();
                int x = BlockPos.getX(key);
                int z = BlockPos.getZ(key);
                Block block = blocks.get(key);
                // Example: a lowest block at 64 with extra 3 gives top 66; if the column already
                // reaches 65, only 66 is filled. A column already as high as top or higher gets
                // nothing.
                int top = column.getValue() + extra - 1;
                int first = floor.getOrDefault(key, column.getValue()) + 1;
                for (int y = first; y <= top && y <= world.maxY(); y++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    // Stops the column at the first cell that cannot be filled, so no block is
                    // left floating above an obstacle.
                    if (!place(world, pos, block)) {
                        break;
                    }
                    // New blocks go into known and connectors so shaping updates them; the groups
                    // were computed beforehand, so these additions do not feed back into this
                    // loop.
                    known.put(pos.asLong(), block);
                    connectors.add(pos);
                }
            }
        }
    }

    /**
     * Counts the horizontal neighbours that known holds with the same kind. A count of 4 marks a
     * crossing, and raise leaves any group containing one at its height.
     */
    private static int arms(BlockPos center, Map<Long, Block> known) {
        Block block = known.get(center.asLong());
        int arms = 0;
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            Block neighbor = known.get(center.relative(dir).asLong());
            if (neighbor != null && sameKind(block, neighbor)) {
                arms++;
            }
        }
        return arms;
    }

    /**
     * Splits connectors by breadth-first search over all six neighbours, joining only positions of
     * the same kind as the group's first block. The remaining set puts each position in exactly
     * one group, and a start already taken by an earlier group is skipped.
     */
    private static List<List<BlockPos>> groups(List<BlockPos> connectors, Map<Long, Block> known) {
        Set<Long> remaining = new HashSet<>();
        for (BlockPos pos : connectors) {
            remaining.add(pos.asLong());
        }

        List<List<BlockPos>> result = new ArrayList<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        for (BlockPos start : connectors) {
            if (!remaining.remove(start.asLong())) {
                continue;
            }

            List<BlockPos> group = new ArrayList<>();
            queue.add(start);
            Block kind = known.get(start.asLong());
            while (!queue.isEmpty()) {
                BlockPos pos = queue.removeFirst();
                group.add(pos);
                for (Direction dir : Direction.values()) {
                    BlockPos neighbor = pos.relative(dir);
                    long key = neighbor.asLong();
                    Block block = known.get(key);
                    if (block != null && remaining.contains(key) && sameKind(kind, block)) {
                        remaining.remove(key);
                        queue.add(neighbor);
                    }
                }
            }

            result.add(group);
        }

        return result;
    }

    /**
     * Recomputes connection state for every connector and for connector blocks horizontally next
     * to one, even outside the box, since their sides facing changed blocks may need updating. The
     * shaping set keeps each position once.
     */
    private static void shape(View world, List<BlockPos> connectors, Map<Long, Block> known) {
        Set<Long> shaping = new HashSet<>();
        List<BlockPos> positions = new ArrayList<>();
        for (BlockPos pos : connectors) {
            addShape(world, pos, shaping, positions);
            for (Direction dir : Direction.Plane.HORIZONTAL) {
                BlockPos neighbor = pos.relative(dir);
                if (world.read(neighbor) && connects(world.get(neighbor).getBlock())) {
                    addShape(world, neighbor, shaping, positions);
                }
            }
        }

        // Sorted top layer first, because wall sides and posts are decided from the already-shaped
        // block above. List.sort is stable, so collection order holds within a layer.
        positions.sort((lhs, rhs) -> Integer.compare(rhs.getY(), lhs.getY()));
        for (BlockPos pos : positions) {
            if (!world.read(pos) || !world.write(pos)) {
                continue;
            }

            BlockState current = world.get(pos);
            BlockState state = shaped(world, pos, current);
            // Unchanged states are not written back.
            if (state != current) {
                world.set(pos, state);
                known.put(pos.asLong(), state.getBlock());
            }
        }
    }

    private static void addShape(View world, BlockPos pos, Set<Long> shaping, List<BlockPos> positions) {
        if (shaping.add(pos.asLong())) {
            positions.add(pos);
        }
    }

    /**
     * Fences and iron bars get each horizontal side set from joins. Walls get each side set to
     * NONE, LOW or TALL plus a post flag, and any other block comes back unchanged.
     */
    private static BlockState shaped(View world, BlockPos pos, BlockState state) {
        Block block = state.getBlock();
        if (block instanceof FenceBlock || block instanceof IronBarsBlock) {
            BlockState next = state;
            for (Direction dir : Direction.Plane.HORIZONTAL) {
                BooleanProperty property = CrossCollisionBlock.PROPERTY_BY_DIRECTION.get(dir);
                if (property != null && next.hasProperty(property)) {
                    next = next.setValue(property, joins(world, pos, block, dir));
                }
            }
            return next;
        }

        if (block instanceof WallBlock) {
            boolean north = joins(world, pos, block, Direction.NORTH);
            boolean east = joins(world, pos, block, Direction.EAST);
            boolean south = joins(world, pos, block, Direction.SOUTH);
            boolean west = joins(world, pos, block, Direction.WEST);
            BlockState above = above(world, pos);
            BlockState next = state;
            next = side(next, Direction.NORTH, north, above);
            next = side(next, Direction.EAST, east, above);
            next = side(next, Direction.SOUTH, south, above);
            next = side(next, Direction.WEST, west, above);
            // nonStraight is true for exactly two opposite sides and no others, which is a
            // straight run. Only then may the post be dropped, and it is kept if the wall above
            // has a post. Example: north and south joined, east and west open, with air above,
            // gives up false.
            boolean nonStraight = north && south && !east && !west || east && west && !north && !south;
            boolean up = !nonStraight
                    || above.getBlock() instanceof WallBlock && above.getValue(WallBlock.UP);
            if (next.hasProperty(WallBlock.UP)) {
                next = next.setValue(WallBlock.UP, up);
            }
            return next;
        }

        return state;
    }

    /**
     * An unconnected side is NONE. A connected side is TALL when the block above is a wall whose
     * same side is not NONE, and LOW otherwise, such as under air.
     */
    private static BlockState side(BlockState state, Direction dir, boolean connected, BlockState above) {
        EnumProperty<WallSide> property = WallBlock.PROPERTY_BY_DIRECTION.get(dir);
        if (property == null || !state.hasProperty(property)) {
            return state;
        }

        WallSide side = WallSide.NONE;
        if (connected) {
            boolean continuous = above.getBlock() instanceof WallBlock && above.getValue(property) != WallSide.NONE;
            side = continuous ? WallSide.TALL : WallSide.LOW;
        }
        return state.setValue(property, side);
    }

    /**
     * Decides whether the block at pos connects toward dir, and an unreadable neighbour never
     * joins. A fence next to bars or a wall is decided only by the sturdy-face check at the end.
     */
    private static boolean joins(View world, BlockPos pos, Block block, Direction dir) {
        BlockPos neighborPos = pos.relative(dir);
        if (!world.read(neighborPos)) {
            return false;
        }

        BlockState neighbor = world.get(neighborPos);
        Block other = neighbor.getBlock();
        if (block instanceof FenceBlock && other instanceof FenceBlock) {
            return true;
        }
        // A fence or wall joins a gate only when the gate's orientation connects toward it.
        if ((block instanceof FenceBlock || block instanceof WallBlock) && other instanceof FenceGateBlock) {
            return FenceGateBlock.connectsToDirection(neighbor, dir.getOpposite());
        }
        // Bars and walls join their own kind and each other.
        if ((block instanceof IronBarsBlock || block instanceof WallBlock)
                && (other instanceof IronBarsBlock || other instanceof WallBlock)) {
            return true;
        }
        // Any other neighbour joins only through a sturdy face turned toward this block, unless
        // it is one that never takes a connection, such as leaves.
        return !Block.isExceptionForConnection(neighbor)
                && neighbor.isFaceSturdy(world.getter(), neighborPos, dir.getOpposite());
    }

    /**
     * Returns air when the cell above is unreadable, so a wall at the edge of readable space
     * treats it as open.
     */
    private static BlockState above(View world, BlockPos pos) {
        BlockPos above = pos.above();
        if (!world.read(above)) {
            return Blocks.AIR.defaultBlockState();
        }
        return world.get(above);
    }

    /**
     * A corner counts as bridged when it already holds the same kind or has a sturdy face on any
     * horizontal side; bridge then adds nothing for that pair.
     */
    private static boolean bridged(View world, BlockPos pos, Block bars) {
        if (sameAt(world, pos, bars)) {
            return true;
        }
        if (!world.read(pos)) {
            return false;
        }

        BlockState state = world.get(pos);
        return state.isFaceSturdy(world.getter(), pos, Direction.NORTH)
                || state.isFaceSturdy(world.getter(), pos, Direction.SOUTH)
                || state.isFaceSturdy(world.getter(), pos, Direction.EAST)
                || state.isFaceSturdy(world.getter(), pos, Direction.WEST);
    }

    private static boolean sameAt(View world, BlockPos pos, Block bars) {
        return world.read(pos) && sameKind(bars, world.get(pos).getBlock());
    }

    /**
     * A cell can take a new block only if it can be read, can be written, and passes open.
     */
    private static boolean placeable(View world, BlockPos pos) {
        return world.read(pos) && world.write(pos) && open(world.get(pos));
    }

    /**
     * Connector blocks are never open, so a block of another kind is not overwritten. Air,
     * replaceable states and leaves are open.
     */
    private static boolean open(BlockState state) {
        if (connects(state.getBlock())) {
            return false;
        }
        return state.isAir() || state.canBeReplaced() || state.is(BlockTags.LEAVES)
                || state.is(BlockTags.REPLACEABLE);
    }

    private static boolean connects(Block block) {
        return block instanceof FenceBlock || block instanceof IronBarsBlock || block instanceof WallBlock;
    }

    /**
     * Matches by type only, so any two fences match whatever their material, and the same holds
     * for bars and for walls.
     */
    private static boolean sameKind(Block a, Block b) {
        if (a instanceof FenceBlock && b instanceof FenceBlock) {
            return true;
        }
        if (a instanceof IronBarsBlock && b instanceof IronBarsBlock) {
            return true;
        }
        return a instanceof WallBlock && b instanceof WallBlock;
    }

    /**
     * Narrow block access so the passes run unchanged against a level or a single chunk; read
     * gates every get, and write gates every set.
     */
    private interface View {
        boolean read(BlockPos pos);

        boolean write(BlockPos pos);

        BlockState get(BlockPos pos);

        void set(BlockPos pos, BlockState state);

        BlockGetter getter();

        int minY();

        int maxY();
    }

    private static final class LevelView implements View {
        private final LevelAccessor level;

        private LevelView(LevelAccessor level) {
            this.level = level;
        }

        /**
         * Positions outside build height are unreadable. A full Level asks whether the position is
         * loaded, and any other accessor asks whether its chunk exists, with chunk coordinates
         * found by shifting X and Z right by 4.
         */
        @Override
        public boolean read(BlockPos pos) {
            if (!level.isInsideBuildHeight(pos)) {
                return false;
            }

            if (level instanceof Level actual) {
                return actual.isLoaded(pos);
            }

            return level.hasChunk(pos.getX() >> 4, pos.getZ() >> 4);
        }

        /**
         * A world generation region allows writes only inside its write zone, a Level needs the
         * position loaded, and any other accessor falls back to read.
         */
        @Override
        public boolean write(BlockPos pos) {
            if (level instanceof WorldGenRegion region) {
                return region.isWithinWriteZone(pos);
            }

            if (level instanceof Level actual) {
                return actual.isLoaded(pos);
            }

            return read(pos);
        }

        @Override
        public BlockState get(BlockPos pos) {
            return level.getBlockState(pos);
        }

        @Override
        public void set(BlockPos pos, BlockState state) {
            level.setBlock(pos, state, FLAGS);
        }

        @Override
        public BlockGetter getter() {
            return level;
        }

        @Override
        public int minY() {
            return level.getMinY();
        }

        @Override
        public int maxY() {
            return level.getMaxY();
        }
    }

    /**
     * Reads and writes only positions in this chunk's 16 by 16 column within build height,
     * compared in world coordinates.
     */
    private static final class ChunkView implements View {
        private final ChunkAccess chunk;
        private final ChunkPos pos;

        private ChunkView(ChunkAccess chunk) {
            this.chunk = chunk;
            this.pos = chunk.getPos();
        }

        @Override
        public boolean read(BlockPos world) {
            return world.getX() >> 4 == pos.x()
                    && world.getZ() >> 4 == pos.z()
                    && chunk.isInsideBuildHeight(world.getY());
        }

        @Override
        public boolean write(BlockPos world) {
            return read(world);
        }

        @Override
        public BlockState get(BlockPos world) {
            return chunk.getBlockState(world);
        }

        /**
         * Writes straight into the chunk with flags 0.
         */
        @Override
        public void set(BlockPos world, BlockState state) {
            chunk.setBlockState(world, state, 0);
        }

        @Override
        public BlockGetter getter() {
            return chunk;
        }

        @Override
        public int minY() {
            return chunk.getMinY();
        }

        @Override
        public int maxY() {
            return chunk.getMaxY();
        }
    }
}
