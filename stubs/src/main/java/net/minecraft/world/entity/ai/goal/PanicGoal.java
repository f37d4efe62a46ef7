// Stand-in for Minecraft's PanicGoal: a hurt or burning mob runs to a random spot nearby.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.PathfinderMob;

public class PanicGoal extends Goal {
    protected final PathfinderMob mob;
    protected final double speedModifier;

    public PanicGoal(PathfinderMob mob, double speedModifier) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        return this.mob.getLastHurtByMob() != null && this.mob.tickCount - this.mob.getLastHurtByMobTimestamp() < 100 || this.mob.isOnFire();
    }

    @Override
    public void start() {
        // Minecraft sends a burning mob toward nearby water first; here it just runs.
        this.mob.getNavigation().moveTo(this.mob.getX() + this.mob.getRandom().nextInt(11) - 5, this.mob.getY(),
            this.mob.getZ() + this.mob.getRandom().nextInt(11) - 5, this.speedModifier);
    }

    @Override
    public boolean canContinueToUse() {
        return !this.mob.getNavigation().isDone();
    }
}
