/*
 * Helpers for mobs that seek water: a box search for the nearest water block, and a per-tick
 * velocity that steers a falling or stranded mob toward it. nearest finds the block that
 * fallToward then steers to; a null block leaves only gravity and drag.
 */
package dev.anthony.mineversity.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class WaterHome {
    private WaterHome() {}

    /**
     * Keeps the water block with the lowest score x²+z²+2y², skipping offsets outside the
     * horizontal radius; returns null if none. Example: water 3 blocks sideways scores 9, water 2
     * below scores 8, so the one below wins.
     */
    public static BlockPos nearest(Level level, BlockPos start, int horizontal, int below, int above) {
        BlockPos best = null;
        int bestScore = Integer.MAX_VALUE;
        int horizontalLimit = horizontal * horizontal;
        for (int y = -below; y <= above; y++) {
            // Vertical distance counts double, so water on the same level is preferred
            int yScore = y * y * 2;
            for (int x = -horizontal; x <= horizontal; x++) {
                for (int z = -horizontal; z <= horizontal; z++) {
                    int hScore = x * x + z * z;
                    if (hScore > horizontalLimit) continue;
                    int score = hScore + yScore;
                    // Equal or worse scores are skipped before the fluid lookup, so on ties the
                    // first block found, lowest y first, is kept.
                    if (score >= bestScore) continue;
                    BlockPos candidate = start.offset(x, y, z);
                    if (level.getFluidState(candidate).is(FluidTags.WATER)) {
                        best = candidate;
                        bestScore = score;
                    }
                }
            }
        }
        return best;
    }

    /**
     * Applies 0.08 gravity with fall speed capped at 0.5 and 0.91 horizontal drag; when the water
     * is more than 0.2 blocks away horizontally, drift toward its centre replaces the horizontal
     * speed.
     */
    public static Vec3 fallToward(LivingEntity mob, BlockPos water, double drift) {
        Vec3 motion = mob.getDeltaMovement();
        double y = Math.max(-0.5, motion.y - 0.08);
        double x = motion.x * 0.91;
        double z = motion.z * 0.91;
        if (water == null) return new Vec3(x, y, z);
        double dx = water.getX() + 0.5 - mob.getX();
        double dz = water.getZ() + 0.5 - mob.getZ();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        if (horizontal > 0.2) {
            x = dx / horizontal * drift;
            z = dz / horizontal * drift;
        }
        // Hop when stranded on the ground right next to the water
        if (mob.onGround() && horizontal < 2.2 && Math.abs(water.getY() - mob.getY()) < 1.5)
            y = 0.34;
        return new Vec3(x, y, z);
    }
}
