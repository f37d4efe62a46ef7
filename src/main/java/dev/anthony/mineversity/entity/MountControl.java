package dev.anthony.mineversity.entity;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.phys.Vec3;

/*
 * The shared arithmetic of mobile mounts: the steering, the clamps, and the
 * input reading live here once.
 */
final class MountControl {
    private MountControl() { }

    static Input keys(LivingEntity mount) {
        return MountInput.of(mount);
    }

    /** Rotate the mount by the rider's lateral intent. */
    static void turn(LivingEntity mount, Input keys, float degrees) {
        // Holding left and right together cancels out, and the mount does not turn.
        float yaw = 0.0F;
        if (keys.left()) yaw -= degrees;
        if (keys.right()) yaw += degrees;
        if (yaw != 0.0F) {
            mount.setYRot(mount.getYRot() + yaw);
        }
    }

    /**
     * Accelerate along the mount's facing by the rider's speed intent, forward or
     * back, adding to the given motion.
     */
    static Vec3 push(LivingEntity mount, Vec3 motion, Input keys, double forward, double back) {
        if (!keys.forward() && !keys.backward()) {
            return motion;
        }
        // Pitch is fixed at 0, so the push is always horizontal.
        Vec3 look = Vec3.directionFromRotation(0.0F, mount.getYRot());
        // When both forward and back are held, forward wins.
        return motion.add(look.scale(keys.forward() ? forward : -back));
    }

    /** Cap horizontal speed to the given ceiling, preserving vertical. */
    static Vec3 limit(Vec3 motion, double cap) {
        double horizontal = Math.sqrt(motion.x * motion.x + motion.z * motion.z);
        // The tiny-speed guard avoids dividing by nearly zero. For example, (0.3, y, 0.4) has
        // length 0.5, and with a cap of 0.24 it scales by 0.48 to (0.144, y, 0.192).
        if (horizontal <= cap || horizontal < 1.0e-6) {
            return motion;
        }
        double scale = cap / horizontal;
        return new Vec3(motion.x * scale, motion.y, motion.z * scale);
    }
}
