// Stand-in for Minecraft's BlockGetter: reads block states, fluids and block entities by position.
package net.minecraft.world.level;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public interface BlockGetter extends LevelHeightAccessor {
    BlockEntity getBlockEntity(BlockPos pos);

    BlockState getBlockState(BlockPos pos);

    default FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    @SuppressWarnings("unchecked")
    default <T extends BlockEntity> Optional<T> getBlockEntity(BlockPos pos, BlockEntityType<T> type) {
        BlockEntity be = getBlockEntity(pos);
        return be != null && be.getType() == type ? Optional.of((T) be) : Optional.empty();
    }

    default int getLightEmission(BlockPos pos) {
        return getBlockState(pos).getLightEmission();
    }

    default int getMaxLightLevel() {
        return 15;
    }

    /** Steps along the ray in small steps and stops in the first block the context counts as solid. */
    default BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom(), to = context.getTo(), d = to.subtract(from);
        // Eight samples per block of ray length are taken, where Minecraft walks block by block
        // and tests each block's shape, so a block the ray only grazes can be missed and a hit
        // reports the sample point, not the point on the shape.
        int steps = Math.max(1, (int) Math.ceil(d.length() * 8.0));
        BlockPos last = null;
        for (int i = 0; i <= steps; i++) {
            Vec3 at = from.add(d.scale(i / (double) steps));
            BlockPos pos = BlockPos.containing(at);
            if (pos.equals(last)) continue;
            BlockState state = getBlockState(pos);
            if (context.hits(state)) {
                Direction face = last == null ? Direction.UP
                        : nearest(last.getX() - pos.getX(), last.getY() - pos.getY(), last.getZ() - pos.getZ());
                return new BlockHitResult(at, face, pos, last == null);
            }
            last = pos;
        }
        Vec3 dir = d.normalize();
        return BlockHitResult.miss(to, nearest(-dir.x, -dir.y, -dir.z), BlockPos.containing(to));
    }

    private static Direction nearest(double x, double y, double z) {
        Direction best = Direction.UP;
        double bestDot = Double.NEGATIVE_INFINITY;
        for (Direction d : Direction.values()) {
            double dot = d.getStepX() * x + d.getStepY() * y + d.getStepZ() * z;
            if (dot > bestDot) { bestDot = dot; best = d; }
        }
        return best;
    }
}
