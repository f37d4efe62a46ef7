/*
 * Keeps firework rockets and the entity they boost from building runaway speed in space. Three
 * hooks in tick call cap: at the head and just before the hit-result ray, the rocket may reach
 * RAY_CAP; at return it is pulled down to HOLD_CAP. The pilot is held to HOLD_CAP each time.
 */
package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.world.Space;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Caps the speed of a rocket and its pilot in space at the start of the tick, before the hit ray
 * and at the end of the tick. A pilot that collides with something stops along that axis and the
 * rocket stops with it.
 */
@Mixin(FireworkRocketEntity.class)
public abstract class SpaceFireworkMixin {
    /**
     * Both caps are lengths of the per-tick delta movement.
     */
    private static final double RAY_CAP = 4.0;
    private static final double HOLD_CAP = 1.35;

    /**
     * The entity the rocket is boosting; null for a rocket flying on its own.
     */
    @Shadow private LivingEntity attachedToEntity;

    @Inject(method = "tick", at = @At("HEAD"))
    private void mineversity$capSpaceRocketStart(CallbackInfo ci) { cap(RAY_CAP, HOLD_CAP); }

    @Inject(method = "tick", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/projectile/ProjectileUtil;getHitResultOnMoveVector(Lnet/minecraft/world/entity/Entity;Ljava/util/function/Predicate;)Lnet/minecraft/world/phys/HitResult;"))
    private void mineversity$capSpaceRocketRay(CallbackInfo ci) { cap(RAY_CAP, HOLD_CAP); }

    @Inject(method = "tick", at = @At("RETURN"))
    private void mineversity$capSpaceRocketEnd(CallbackInfo ci) { cap(HOLD_CAP, HOLD_CAP); }

    private void cap(double rocketCap, double pilotCap) {
        FireworkRocketEntity rocket = (FireworkRocketEntity) (Object) this;
        if (!Space.isSpace(rocket.level())) return;

        LivingEntity pilot = attachedToEntity;
        // A pilot that hits something stops on the hit axes and the rocket's motion is cleared, so
        // the boost cannot push it further that tick.
        if (pilot != null && Space.isSpace(pilot.level())
                && (pilot.horizontalCollision || pilot.verticalCollision)) {
            Vec3 motion = stopped(pilot, pilot.getDeltaMovement());
            pilot.setDeltaMovement(motion);
            rocket.setDeltaMovement(Vec3.ZERO);
            return;
        }

        rocket.setDeltaMovement(limit(rocket.getDeltaMovement(), rocketCap));
        if (pilot != null && Space.isSpace(pilot.level())) {
            pilot.setDeltaMovement(limit(pilot.getDeltaMovement(), pilotCap));
        }
    }

    /**
     * A horizontal collision clears both x and z, because the flag does not say which horizontal
     * axis was hit.
     */
    private static Vec3 stopped(LivingEntity pilot, Vec3 motion) {
        return new Vec3(pilot.horizontalCollision ? 0.0 : motion.x,
                pilot.verticalCollision ? 0.0 : motion.y,
                pilot.horizontalCollision ? 0.0 : motion.z);
    }

    /**
     * Example: (3, 4, 0) has length 5, and with cap 4 it is scaled by 0.8 to (2.4, 3.2, 0). The
     * tiny-length check keeps the division away from zero.
     */
    private static Vec3 limit(Vec3 motion, double cap) {
        double length = motion.lengthSqr();
        return length > cap * cap && length > 1.0E-8
                ? motion.scale(cap / Math.sqrt(length)) : motion;
    }
}
