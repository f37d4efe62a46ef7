// Stand-in for Minecraft's AvoidEntityGoal: when one of the avoided class comes near, runs to a spot away from it.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public class AvoidEntityGoal<T extends LivingEntity> extends Goal {
    protected final PathfinderMob mob;
    protected final Class<T> avoidClass;
    protected final float maxDist;
    private final double walkSpeedModifier, sprintSpeedModifier;
    protected T toAvoid;

    public AvoidEntityGoal(PathfinderMob mob, Class<T> avoidClass, float maxDist, double walkSpeedModifier, double sprintSpeedModifier) {
        this.mob = mob;
        this.avoidClass = avoidClass;
        this.maxDist = maxDist;
        this.walkSpeedModifier = walkSpeedModifier;
        this.sprintSpeedModifier = sprintSpeedModifier;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        List<T> near = this.mob.level().getEntitiesOfClass(this.avoidClass, this.mob.getBoundingBox().inflate(this.maxDist, 3.0, this.maxDist),
            e -> e.isAlive() && !e.isSpectator() && this.mob.distanceTo(e) <= this.maxDist);
        this.toAvoid = null;
        for (T e : near) if (this.toAvoid == null || this.mob.distanceToSqr(e) < this.mob.distanceToSqr(this.toAvoid)) this.toAvoid = e;
        if (this.toAvoid == null) return false;
        // A spot further off, straight away from it.
        Vec3 away = this.mob.position().subtract(this.toAvoid.position()).multiply(1.0, 0.0, 1.0);
        // Minecraft picks a random spot up to 16 blocks away and rejects one that is nearer the
        // threat; here the spot is fixed, straight away from it.
        away = away.lengthSqr() < 1.0E-7 ? new Vec3(1.0, 0.0, 0.0) : away.normalize();
        Vec3 to = this.mob.position().add(away.scale(Math.max(4.0, this.maxDist - this.mob.distanceTo(this.toAvoid) + 2.0)));
        // Minecraft only computes the path in canUse and starts walking it in start(), while here
        // the move begins at once.
        return this.mob.getNavigation().moveTo(to.x, to.y, to.z, this.walkSpeedModifier);
    }

    @Override
    public boolean canContinueToUse() {
        return !this.mob.getNavigation().isDone();
    }

    @Override
    public void stop() {
        this.toAvoid = null;
    }

    @Override
    public void tick() {
        double speed = this.mob.distanceToSqr(this.toAvoid) < 49.0 ? this.sprintSpeedModifier : this.walkSpeedModifier;
        this.mob.getNavigation().setSpeedModifier(speed);
    }
}
