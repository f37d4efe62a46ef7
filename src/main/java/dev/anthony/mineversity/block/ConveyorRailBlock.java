/*
 * keeps a powered flag in each conveyor's state, syncs that flag across a connected run, and
 * pushes entities standing on powered pieces. placement or any neighbour change calls refresh,
 * which gathers conveyors linked horizontally within 16 steps. it sets each one powered exactly
 * when it, or a conveyor within 8 steps of it, has a redstone signal. those same events schedule a
 * block tick. a powered conveyor reschedules itself every tick and overwrites the horizontal
 * motion of entities on top.
 */
package dev.anthony.mineversity.block;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * a powered conveyor: when it (or any conveyor linked to it horizontally, up to
 * {@value #RANGE} steps away) receives a redstone signal, everything standing on it is pushed
 * along the block's facing direction.
 *
 * <p>the power state is propagated along the connected conveyors themselves, so one signal
 * drives a whole run.
 */
public final class ConveyorRailBlock extends Block {
    /**
     * the direction entities are pushed, taken from the placer's horizontal facing.
     */
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;
    /** how far the powered state spreads to neighboring conveyors along the line. */
    public static final int RANGE = 8;
    /** per-tick horizontal push speed (blocks/tick) while powered. */
    private static final double SPEED = 0.25;
    /**
     * shared by all conveyors in all levels. it is true while a refresh runs, so neighbour updates
     * from that refresh's own setBlock calls do not start nested refreshes.
     */
    private static boolean refreshing;

    public ConveyorRailBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(POWERED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, POWERED);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return this.defaultBlockState().setValue(FACING, context.getHorizontalDirection());
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // a mirror becomes the rotation it maps the current facing to, which reuses rotate.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        refresh(level, pos);
        // a tick one game tick later starts the push loop if this block ended up powered.
        level.scheduleTick(pos, this, 1);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighbor, Orientation orientation, boolean movedByPiston) {
        refresh(level, pos);
        level.scheduleTick(pos, this, 1);
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // the state may have changed since the tick was scheduled, so it is read again. a removed
        // or unpowered conveyor stops rescheduling here.
        state = level.getBlockState(pos);
        if (!state.is(this) || !state.getValue(POWERED)) {
            return;
        }
        Direction facing = state.getValue(FACING);
        // covers the space from 0.9 to 1.5 above the block's base, which catches entities resting
        // on top.
        AABB box = new AABB(pos.getX(), pos.getY() + 0.9, pos.getZ(), pos.getX() + 1.0, pos.getY() + 1.5, pos.getZ() + 1.0);
        for (Entity entity : level.getEntities(EntityTypeTest.forClass(Entity.class), box, found -> !found.isSpectator())) {
            Vec3 motion = entity.getDeltaMovement();
            // x and z are replaced rather than added to, so the push holds a fixed 0.25 blocks per
            // tick. e.g. facing east gives (0.25, y, 0). vertical motion is kept.
            entity.setDeltaMovement(facing.getStepX() * SPEED, motion.y, facing.getStepZ() * SPEED);
            entity.syncVelocity = true;
        }
        // rescheduling only here keeps the push running every tick while powered. once unpowered,
        // the loop ends at the check above.
        level.scheduleTick(pos, this, 1);
    }

    private void refresh(Level level, BlockPos origin) {
        if (level.isClientSide() || refreshing) {
            return;
        }
        // the finally block clears the flag even when an update throws, so later refreshes are not
        // locked out.
        refreshing = true;
        try {
            refreshUnlocked(level, origin);
        } finally {
            refreshing = false;
        }
    }

    /**
     * a breadth-first search over horizontally adjacent conveyors, up to RANGE + 8 = 16 steps from
     * origin, followed by recomputing POWERED for each one found. distance holds the step count
     * and doubles as the visited set.
     */
    private void refreshUnlocked(Level level, BlockPos origin) {
        Map<BlockPos, Integer> distance = new HashMap<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        distance.put(origin, 0);
        queue.add(origin);
        while (!queue.isEmpty()) {
            BlockPos at = queue.removeFirst();
            int steps = distance.get(at);
            // positions at the limit are kept in the result but not expanded.
            if (steps >= RANGE + 8) {
                continue;
            }
            for (Direction direction : Direction.Plane.HORIZONTAL) {
                BlockPos next = at.relative(direction);
                if (!distance.containsKey(next) && level.getBlockState(next).is(this)) {
                    distance.put(next, steps + 1);
                    queue.add(next);
                }
            }
        }
        // only conveyors whose POWERED value actually changes are written. UPDATE_ALL then
        // notifies neighbours, and their refresh calls return early while refreshing is still set.
        for (var entry : distance.keySet()) {
            BlockState state = level.getBlockState(entry);
            boolean powered = poweredFrom(level, entry);
            if (state.getValue(POWERED) != powered) {
                level.setBlock(entry, state.setValue(POWERED, powered), Block.UPDATE_ALL);
            }
        }
    }

    /**
     * true when origin itself has a signal, or any conveyor reachable from it within RANGE
     * horizontal steps has one. the search stops at the first signalled piece. e.g. a lever beside
     * a piece 8 steps away powers origin, but one 9 steps away does not.
     */
    private boolean poweredFrom(Level level, BlockPos origin) {
        if (level.hasNeighborSignal(origin)) {
            return true;
        }
        Map<BlockPos, Integer> distance = new HashMap<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        distance.put(origin, 0);
        queue.add(origin);
        while (!queue.isEmpty()) {
            BlockPos at = queue.removeFirst();
            int steps = distance.get(at);
            if (steps >= RANGE) {
                continue;
            }
            for (Direction direction : Direction.Plane.HORIZONTAL) {
                BlockPos next = at.relative(direction);
                if (distance.containsKey(next) || !level.getBlockState(next).is(this)) {
                    continue;
                }
                if (level.hasNeighborSignal(next)) {
                    return true;
                }
                distance.put(next, steps + 1);
                queue.add(next);
            }
        }
        return false;
    }
}
