/*
 * Keeps one static horizontal wind vector of length 0.08. `tick` recomputes its direction whenever
 * the 24000-tick day number changes, and `vector()` returns it for tumbleweed pushing.
 */
package dev.anthony.mineversity.frontier;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/** Daily wind vector that pushes tumbleweeds. */
public final class FrontierWind {
    /**
     * `Integer.MIN_VALUE` never equals a real day, so the first `tick` always computes a vector.
     */
    private static int day = Integer.MIN_VALUE;
    private static Vec3 vector = new Vec3(0.08D, 0D, 0D);

    private FrontierWind() {
    }

    public static void tick(ServerLevel level) {
        int today = (int) (level.getOverworldClockTime() / 24000L);
        if (today == day) {
            return;
        }
        day = today;
        // The direction turns 47 degrees per day. For example, day 8 gives 376 % 360, which is 16
        // degrees.
        double angle = ((today * 47) % 360) * Math.PI / 180D;
        vector = new Vec3(Math.cos(angle) * 0.08D, 0D, Math.sin(angle) * 0.08D);
    }

    public static Vec3 vector() {
        return vector;
    }
}
