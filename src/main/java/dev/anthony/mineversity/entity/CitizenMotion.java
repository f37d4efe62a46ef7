package dev.anthony.mineversity.entity;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Keeps a resident walking. A resident standing inside a block is lifted out
 * first; one that stops making progress toward its goal hops, then clears soft
 * plants directly ahead, and as a last resort is moved a few blocks toward the
 * goal onto solid ground.
 */
public final class CitizenMotion {
    private CitizenMotion() {}

    /**
     * Progress-tracking state, kept per citizen UUID.
     */
    private static final Map<UUID, Stuck> STUCK =
            new ConcurrentHashMap<>();

    /** Game time of the last sweep that drops entries for citizens no longer present. */
    private static long lastPrune = Long.MIN_VALUE;

    private static void prune(ServerLevel level) {
        long now = level.getGameTime();
        if (lastPrune != Long.MIN_VALUE && Math.abs(now - lastPrune) < 1200) return;
        lastPrune = now;
        STUCK.keySet().removeIf(id -> {
            for (ServerLevel l : level.getServer().getAllLevels()) {
                if (l.getEntity(id) instanceof AdvancedCitizen a && a.isAlive()) return false;
            }
            return true;
        });
    }

    private static final class Stuck {
        private Vec3 last;
        private int still;
        private Stuck(Vec3 last) { this.last = last; }
    }

    public static void tick(AdvancedCitizen c) {
        if (!(c.level() instanceof ServerLevel level)) return;
        prune(level);
        // Checks run every 10 ticks, so still-counts of 4, 8 and 14 mean 40, 80 and 140 ticks
        // without progress.
        if (c.tickCount % 10 != 0 || c.isPassenger()) return;

        // A resident whose feet are inside a block with a collision shape is lifted out.
        if (escape(level, c)) return;

        BlockPos goal = goal(c);
        Stuck stuck = STUCK.computeIfAbsent(c.getUUID(), k -> new Stuck(c.position()));
        // This is squared distance. The 0.05 threshold is about 0.22 blocks moved per 10 ticks.
        double moved = c.position().distanceToSqr(stuck.last);
        stuck.last = c.position();
        boolean fighting = c.getTarget() != null && c.distanceToSqr(c.getTarget()) < 36.0;
        boolean wants = goal != null
                && c.distanceToSqr(goal.getX() + 0.5, goal.getY(), goal.getZ() + 0.5) > 6.0;
        // The counter resets when fighting within 6 blocks, when there is no goal, when within
        // about 2.45 blocks of the goal (6 squared), or when the citizen moved.
        if (fighting || !wants || moved > 0.05) { stuck.still = 0; return; }
        stuck.still++;

        // 1) Hop and re-path toward the goal.
        if (stuck.still == 4) {
            c.getNavigation().stop();
            c.getNavigation().moveTo(goal.getX() + 0.5, goal.getY(), goal.getZ() + 0.5, 0.9);
            c.getJumpControl().jump();
            return;
        }
        // 2) Clear soft plants sitting in the way.
        if (stuck.still == 8) { clearFront(level, c, goal); return; }

        // Counts 9 to 13 just wait. At 14 the citizen is nudged and the cycle starts over.
        if (stuck.still < 14) return;
        stuck.still = 0;

        // 3) Still hemmed in: move a few blocks toward the goal onto solid ground.
        nudge(level, c, goal);
    }

    public static BlockPos goal(AdvancedCitizen c) {
        // Golfers walk to the tee, then stand still near it.
        if (c.duty() == CitizenTown.DUTY_GOLF && c.workPos() != null) {
            BlockPos t = c.workPos();
            // Within 8 blocks of the tee (64 squared) there is no goal, so tick treats the golfer
            // as content.
            if (c.distanceToSqr(t.getX() + 0.5, t.getY(), t.getZ() + 0.5) <= 64) return null;
            return t;
        }
        // Enforcers stay at the anchor of their post.
        if (c.role() == AdvancedCitizen.ROLE_GUARD && c.post() != null
                && c.level() instanceof ServerLevel level
                && CitizenPosts.kindAt(level, c.post()) == 2) {
            return EnforcerPost.anchor(level, c.post());
        }
        // Priority order is shelter, then home, then settlement, then post. Post may be null.
        if (c.shelterPos() != null) return c.shelterPos();
        if (c.homePos() != null) return c.homePos();
        if (c.settlement() != null) return c.settlement();
        return c.post();
    }

    /**
     * If their feet sit inside a block with a collision shape, lift them to the
     * first two-block open space up to three blocks above.
     */
    private static boolean escape(ServerLevel level, AdvancedCitizen c) {
        BlockPos feet = c.blockPosition();
        if (!level.isLoaded(feet)) return false;
        BlockState at = level.getBlockState(feet);
        if (at.getCollisionShape(level, feet).isEmpty()) return false; // already clear
        for (int up = 1; up <= 3; up++) {
            BlockPos abovePos = feet.above(up);
            // An unloaded block stops the search rather than being skipped.
            if (!level.isLoaded(abovePos)) return false;
            BlockState above = level.getBlockState(abovePos);
            // Both this block and the one above must be open to fit a two-block-tall body.
            if (above.getCollisionShape(level, abovePos).isEmpty()
                    && level.getBlockState(abovePos.above()).getCollisionShape(level, abovePos.above()).isEmpty()) {
                c.teleportTo(abovePos.getX() + 0.5, abovePos.getY(), abovePos.getZ() + 0.5);
                c.setDeltaMovement(0, 0, 0);
                c.getNavigation().stop();
                return true;
            }
        }
        return false;
    }

    /** Break only soft, travel-blocking plants directly ahead (leaves, saplings, grass, ferns, vines). */
    private static void clearFront(ServerLevel level, AdvancedCitizen c, BlockPos goal) {
        // Each of dx and dz is -1, 0 or 1, so "ahead" can be diagonal. With the goal straight
        // above or below, +Z is used.
        int dx = Integer.signum(goal.getX() - c.getBlockX());
        int dz = Integer.signum(goal.getZ() - c.getBlockZ());
        if (dx == 0 && dz == 0) dz = 1;
        BlockPos front = c.blockPosition().offset(dx, 0, dz);
        for (int dy = 0; dy <= 1; dy++) {
            BlockPos p = front.above(dy);
            if (!level.isLoaded(p)) return;
            BlockState s = level.getBlockState(p);
            if (s.is(BlockTags.LEAVES) || s.is(BlockTags.SAPLINGS)
                    || s.is(Blocks.SHORT_GRASS) || s.is(Blocks.TALL_GRASS)
                    || s.is(Blocks.FERN) || s.is(Blocks.VINE)) {
                // Drops are kept. Only the first matching block, feet level first, is broken per
                // call.
                level.destroyBlock(p, true, c);
                c.swingForAttack(InteractionHand.MAIN_HAND);
                return;
            }
        }
    }

    /** Last resort: stand on the first safe, open column between 2 and 4 blocks toward the goal. */
    private static void nudge(ServerLevel level, AdvancedCitizen c, BlockPos goal) {
        Vec3 toward = new Vec3(
                goal.getX() + 0.5 - c.getX(), 0, goal.getZ() + 0.5 - c.getZ());
        // With the goal straight above or below there is no horizontal direction to nudge along.
        if (toward.lengthSqr() < 0.0001) return;
        toward = toward.normalize();
        for (int step = 2; step <= 4; step++) {
            // Example: toward (0.6, 0.8) at step 2 rounds 1.2 and 1.6 to an offset of (1, 2).
            int x = c.getBlockX() + (int) Math.round(toward.x * step);
            int z = c.getBlockZ() + (int) Math.round(toward.z * step);
            BlockPos column = new BlockPos(x, c.getBlockY(), z);
            // Scanning goes top-down from 2 above to 2 below, so the highest safe spot in a column
            // wins.
            for (int dy = 2; dy >= -2; dy--) {
                BlockPos feet = column.offset(0, dy, 0);
                if (!level.isLoaded(feet) || !level.isLoaded(feet.below())) continue;
                boolean air = level.getBlockState(feet).getCollisionShape(level, feet).isEmpty()
                        && level.getBlockState(feet.above()).getCollisionShape(level, feet.above()).isEmpty();
                if (air && level.getBlockState(feet.below())
                        .isFaceSturdy(level, feet.below(), Direction.UP)) {
                    c.teleportTo(feet.getX() + 0.5, feet.getY(), feet.getZ() + 0.5);
                    c.setDeltaMovement(0, 0, 0);
                    c.getNavigation().stop();
                    return;
                }
            }
        }
    }
}
