// Stand-in for Minecraft's BreedGoal: an animal in love walks to a partner it can mate with, and after a while they have young.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.animal.Animal;

public class BreedGoal extends Goal {
    protected final Animal mob;
    protected final double speedModifier;
    protected Animal partner;
    private int loveTime;

    public BreedGoal(Animal mob, double speedModifier) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        if (!this.mob.isInLove()) return false;
        this.partner = null;
        // Any animal in the box 8 blocks out counts here; Minecraft also needs it within 8 blocks
        // by distance, so box corners are left out there.
        for (Animal other : this.mob.level().getEntitiesOfClass(Animal.class, this.mob.getBoundingBox().inflate(8.0), a -> a != this.mob)) {
            if (this.mob.canMate(other) && (this.partner == null || this.mob.distanceToSqr(other) < this.mob.distanceToSqr(this.partner))) this.partner = other;
        }
        return this.partner != null;
    }

    @Override
    public boolean canContinueToUse() {
        return this.partner.isAlive() && this.partner.isInLove() && this.loveTime < 60;
    }

    @Override
    public void stop() {
        this.partner = null;
        this.loveTime = 0;
    }

    @Override
    public void tick() {
        this.mob.getLookControl().setLookAt(this.partner, 10.0F, this.mob.getMaxHeadXRot());
        this.mob.getNavigation().moveTo(this.partner, this.speedModifier);
        if (++this.loveTime >= 30 && this.mob.distanceToSqr(this.partner) < 9.0) this.mob.spawnChildFromBreeding((ServerLevel) this.mob.level(), this.partner);
    }
}
