// Stand-in for Minecraft's TargetingConditions: whether a mob may pick a target (alive, attackable, within range, in sight, selector).
package net.minecraft.world.entity.ai.targeting;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class TargetingConditions {
    private final boolean isCombat;
    private double range = -1.0;
    private boolean checkLineOfSight = true;
    private Selector selector;

    private TargetingConditions(boolean isCombat) {
        this.isCombat = isCombat;
    }

    public static TargetingConditions forCombat() {
        return new TargetingConditions(true);
    }

    public static TargetingConditions forNonCombat() {
        return new TargetingConditions(false);
    }

    public TargetingConditions range(double range) {
        this.range = range;
        return this;
    }

    public TargetingConditions ignoreLineOfSight() {
        this.checkLineOfSight = false;
        return this;
    }

    public TargetingConditions selector(Selector selector) {
        this.selector = selector;
        return this;
    }

    public boolean test(ServerLevel level, LivingEntity tester, LivingEntity target) {
        if (tester == target || !target.isAlive() || target.isSpectator()) return false;
        if (this.selector != null && !this.selector.test(target, level)) return false;
        if (tester != null) {
            if (this.isCombat && (!tester.canAttack(target) || !target.attackable() || target.isInvulnerable())) return false;
            // The range is not scaled by the target's visibility here, unlike Minecraft, which
            // shrinks it for sneaking or invisible targets but never below 2 blocks.
            if (this.range > 0.0 && tester.distanceToSqr(target) > this.range * this.range) return false;
            if (this.checkLineOfSight && tester instanceof Mob mob && !mob.getSensing().hasLineOfSight(target)) return false;
        }
        return true;
    }

    @FunctionalInterface
    public interface Selector {
        boolean test(LivingEntity target, ServerLevel level);
    }
}
