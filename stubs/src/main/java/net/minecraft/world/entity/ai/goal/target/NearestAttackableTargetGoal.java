// Stand-in for Minecraft's NearestAttackableTargetGoal: now and then looks for the nearest entity of its class that it may target.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.phys.AABB;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    protected final Class<T> targetType;
    protected final int randomInterval;
    protected final TargetingConditions.Selector selector;
    protected LivingEntity target;
    protected TargetingConditions targetConditions;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) {
        this(mob, targetType, 10, mustSee, false, null);
    }

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee, TargetingConditions.Selector selector) {
        this(mob, targetType, 10, mustSee, false, selector);
    }

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, int randomInterval, boolean mustSee, boolean mustReach, TargetingConditions.Selector selector) {
        super(mob, mustSee, mustReach);
        this.targetType = targetType;
        // Stored as given; Minecraft halves it, rounding up, with reducedTickDelay, so this stub
        // rolls for a search half as often.
        this.randomInterval = randomInterval;
        this.selector = selector;
        this.setFlags(EnumSet.of(Goal.Flag.TARGET));
        this.targetConditions = TargetingConditions.forCombat().range(this.getFollowDistance()).selector(selector);
        if (!mustSee) this.targetConditions.ignoreLineOfSight();
    }

    protected double getFollowDistance() {
        return this.mob.getAttributeValue(Attributes.FOLLOW_RANGE);
    }

    // The nearest entity of the target class in the follow range that the conditions accept.
    protected void findTarget() {
        ServerLevel level = (ServerLevel) this.mob.level();
        this.target = null;
        double best = Double.MAX_VALUE;
        double d = this.getFollowDistance();
        AABB box = this.mob.getBoundingBox().inflate(d, 4.0, d);
        for (T candidate : level.getEntitiesOfClass(this.targetType, box, e -> true)) {
            if (!this.targetConditions.range(d).test(level, this.mob, candidate)) continue;
            // Measured from the mob's feet; Minecraft measures from its eye height, which can pick
            // a different nearest one when heights differ.
            double dist = this.mob.distanceToSqr(candidate);
            if (dist < best) {
                best = dist;
                this.target = candidate;
            }
        }
    }

    @Override
    public boolean canUse() {
        if (this.randomInterval > 0 && this.mob.getRandom().nextInt(this.randomInterval) != 0) return false;
        this.findTarget();
        return this.target != null;
    }

    @Override
    public void start() {
        this.mob.setTarget(this.target);
        super.start();
    }

    public void setTarget(LivingEntity target) {
        this.target = target;
    }
}
