// Stand-in for Minecraft's GoalSelector: keeps goals by priority and runs them; a running goal holds its flags.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

public class GoalSelector {
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();
    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);
    private final EnumSet<Goal.Flag> disabledFlags = EnumSet.noneOf(Goal.Flag.class);

    public void addGoal(int priority, Goal goal) {
        // Adding one goal twice keeps two wrappers here, since this stub's WrappedGoal does not
        // compare by goal; Minecraft's set keeps one.
        this.availableGoals.add(new WrappedGoal(priority, goal));
    }

    public void removeGoal(Goal goal) {
        this.removeAllGoals(g -> g == goal);
    }

    public void removeAllGoals(Predicate<Goal> filter) {
        for (WrappedGoal wrapped : List.copyOf(this.availableGoals)) {
            if (filter.test(wrapped.getGoal())) {
                wrapped.stop();
                this.availableGoals.remove(wrapped);
            }
        }
    }

    public Set<WrappedGoal> getAvailableGoals() {
        return this.availableGoals;
    }

    /** Stops goals that may not go on, starts those that can take all their flags, then ticks the running ones. */
    public void tick() {
        for (WrappedGoal goal : List.copyOf(this.availableGoals)) {
            if (goal.isRunning() && (this.anyDisabled(goal) || !goal.canContinueToUse())) goal.stop();
        }
        this.lockedFlags.values().removeIf(goal -> !goal.isRunning());
        for (WrappedGoal goal : List.copyOf(this.availableGoals)) {
            if (goal.isRunning() || this.anyDisabled(goal) || !this.canReplaceAll(goal) || !goal.canUse()) continue;
            for (Goal.Flag flag : goal.getFlags()) {
                WrappedGoal holder = this.lockedFlags.get(flag);
                if (holder != null) holder.stop();
                this.lockedFlags.put(flag, goal);
            }
            goal.start();
        }
        this.tickRunningGoals(true);
    }

    public void tickRunningGoals(boolean all) {
        for (WrappedGoal goal : List.copyOf(this.availableGoals)) {
            if (goal.isRunning() && (all || goal.requiresUpdateEveryTick())) goal.tick();
        }
    }

    private boolean anyDisabled(WrappedGoal goal) {
        for (Goal.Flag flag : goal.getFlags()) if (this.disabledFlags.contains(flag)) return true;
        return false;
    }

    private boolean canReplaceAll(WrappedGoal goal) {
        for (Goal.Flag flag : goal.getFlags()) {
            WrappedGoal holder = this.lockedFlags.get(flag);
            if (holder != null && holder.isRunning() && !holder.canBeReplacedBy(goal)) return false;
        }
        return true;
    }

    public void setControlFlag(Goal.Flag flag, boolean enabled) {
        if (enabled) this.disabledFlags.remove(flag);
        else this.disabledFlags.add(flag);
    }
}
