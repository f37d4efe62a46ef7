/*
 * Intercepts every Level.setBlock and works out the side connections itself for fences, iron bars
 * and walls. When the placed block, or any loaded horizontal neighbour, is one of those kinds, it
 * places the block, shaping it first if it is one of them. It then reshapes each connecting
 * neighbour whose state changes and returns the inner placement's result in place of the vanilla
 * call. A thread-local flag makes those inner setBlock calls skip this hook, so they run the
 * vanilla body without recursion. Shaping passes from shape to sides to side to join, one
 * direction at a time.
 */
package dev.anthony.mineversity.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.WallSide;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Re-shapes fences, bars and walls, and their horizontal neighbours of those kinds, whenever a
 * block is set as or next to one of them. */
@Mixin(Level.class)
public class FenceConnectMixin {
    /**
     * Per-thread re-entry flag, true while this hook makes its own setBlock calls. Because it is
     * per thread, a placement on one thread does not suppress the hook on another.
     */
    private static final ThreadLocal<Boolean> BUSY = ThreadLocal.withInitial(() -> false);

    @Inject(method = "setBlock(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;II)Z",
            at = @At("HEAD"), cancellable = true)
    private void mineversity$connect(BlockPos pos, BlockState state, int flags, int recursion,
            CallbackInfoReturnable<Boolean> cir) {
        // Inner calls made below go straight to the vanilla body.
        if (BUSY.get()) return;
        Level level = (Level) (Object) this;
        boolean self = connects(state.getBlock());
        boolean near = false;
        // Neighbours are scanned only when the block itself does not connect. One loaded
        // connecting neighbour is enough, and unloaded positions are skipped rather than read.
        if (!self) {
            for (Direction direction : Direction.Plane.HORIZONTAL) {
                BlockPos next = pos.relative(direction);
                if (level.isLoaded(next) && connects(level.getBlockState(next).getBlock())) {
                    near = true;
                    break;
                }
            }
        }
        // An ordinary block with no connecting neighbour leaves setBlock untouched.
        if (!self && !near) return;
        BUSY.set(true);
        try {
            // A non-connecting block, such as air replacing a fence, is placed as given; only its
            // neighbours are reshaped.
            BlockState shaped = self ? shape(level, pos, state) : state;
            // The placement uses the caller's flags and recursion, and its boolean becomes this
            // call's return value.
            boolean placed = level.setBlock(pos, shaped, flags, recursion);
            for (Direction direction : Direction.Plane.HORIZONTAL) {
                BlockPos next = pos.relative(direction);
                if (!level.isLoaded(next)) continue;
                BlockState neighbor = level.getBlockState(next);
                if (!connects(neighbor.getBlock())) continue;
                BlockState rewritten = shape(level, next, neighbor);
                // Compared by reference, so a neighbour is written only when shaping produced a
                // different state object.
                if (rewritten != neighbor)
                    level.setBlock(next, rewritten, 530, recursion);
            }
            // Cancels the outer vanilla body, which has already run through the inner call, and
            // reports the inner placement's result.
            cir.setReturnValue(placed);
        } finally {
            // Cleared in finally, so an exception during placement cannot leave this thread
            // skipping the hook.
            BUSY.set(false);
        }
    }

    /**
     * These are the kinds whose sides this hook manages. Gates are not among them, so they are
     * joined to but never reshaped.
     */
    private static boolean connects(Block block) {
        return block instanceof FenceBlock || block instanceof IronBarsBlock
                || block instanceof WallBlock;
    }

    /**
     * Picks the one side flag that matches the block's kind; any other block is returned
     * unchanged.
     */
    private static BlockState shape(Level level, BlockPos pos, BlockState state) {
        if (state.getBlock() instanceof FenceBlock)
            return sides(level, pos, state, true, false, false);
        if (state.getBlock() instanceof IronBarsBlock)
            return sides(level, pos, state, false, true, false);
        if (!(state.getBlock() instanceof WallBlock)) return state;
        BlockState sided = sides(level, pos, state, false, false, true);
        BlockPos above = pos.above();
        // A wall gets a post unless its sides form a straight line, or under a block with a sturdy
        // bottom face. If the position above is unloaded, the existing UP value is kept.
        if (sided.hasProperty(BlockStateProperties.UP) && level.isLoaded(above)) {
            WallSide north = sided.getValue(BlockStateProperties.NORTH_WALL);
            WallSide east = sided.getValue(BlockStateProperties.EAST_WALL);
            // For example, NORTH and SOUTH both LOW with EAST and WEST both NONE is straight. All
            // four NONE is not straight, so an isolated wall keeps its post.
            boolean straight = north == sided.getValue(BlockStateProperties.SOUTH_WALL)
                    && east == sided.getValue(BlockStateProperties.WEST_WALL)
                    && (north != WallSide.NONE || east != WallSide.NONE);
            boolean post = !straight
                    || level.getBlockState(above).isFaceSturdy(level, above, Direction.DOWN);
            sided = sided.setValue(BlockStateProperties.UP, post);
        }
        return sided;
    }

    /**
     * Applies side in all four horizontal directions, passing the state along. Each direction sets
     * only its own property from the level, so the order does not change the result.
     */
    private static BlockState sides(Level level, BlockPos pos, BlockState state,
            boolean fence, boolean bars, boolean wall) {
        state = side(level, pos, state, Direction.NORTH, BlockStateProperties.NORTH,
                BlockStateProperties.NORTH_WALL, fence, bars, wall);
        state = side(level, pos, state, Direction.SOUTH, BlockStateProperties.SOUTH,
                BlockStateProperties.SOUTH_WALL, fence, bars, wall);
        state = side(level, pos, state, Direction.EAST, BlockStateProperties.EAST,
                BlockStateProperties.EAST_WALL, fence, bars, wall);
        return side(level, pos, state, Direction.WEST, BlockStateProperties.WEST,
                BlockStateProperties.WEST_WALL, fence, bars, wall);
    }

    /**
     * Fences and bars store a boolean per side. Walls store a WallSide, which this code sets to
     * LOW when joined and NONE otherwise, never TALL.
     */
    private static BlockState side(Level level, BlockPos pos, BlockState state, Direction direction,
            BooleanProperty post, EnumProperty<WallSide> wallSide,
            boolean fence, boolean bars, boolean wall) {
        boolean join = join(level, pos, direction, fence, bars, wall);
        // A property the state lacks is left alone, so such a block passes through unchanged for
        // that side.
        if (!wall && state.hasProperty(post)) return state.setValue(post, join);
        if (wall && state.hasProperty(wallSide))
            return state.setValue(wallSide, join ? WallSide.LOW : WallSide.NONE);
        return state;
    }

    private static boolean join(Level level, BlockPos pos, Direction direction,
            boolean fence, boolean bars, boolean wall) {
        BlockPos next = pos.relative(direction);
        // An unloaded neighbour counts as no connection.
        if (!level.isLoaded(next)) return false;
        BlockState neighbor = level.getBlockState(next);
        Block block = neighbor.getBlock();
        // Each kind joins its own kind by type, bars and walls join each other, and fences and
        // walls join a gate across its axis. Otherwise it joins only a non-exception block whose
        // facing side is sturdy, so a fence joins bars or a wall only through that face test.
        if (fence && block instanceof FenceBlock) return true;
        if (bars && block instanceof IronBarsBlock) return true;
        if (wall && block instanceof WallBlock) return true;
        if ((bars || wall) && (block instanceof IronBarsBlock || block instanceof WallBlock))
            return true;
        if ((fence || wall) && block instanceof FenceGateBlock
                && FenceGateBlock.connectsToDirection(neighbor, direction)) return true;
        // The face tested is the neighbour's side that faces back toward pos.
        return !Block.isExceptionForConnection(neighbor)
                && neighbor.isFaceSturdy(level, next, direction.getOpposite());
    }
}
