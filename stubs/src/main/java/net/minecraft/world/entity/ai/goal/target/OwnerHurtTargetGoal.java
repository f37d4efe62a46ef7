// Stand-in for Minecraft's OwnerHurtTargetGoal: keeps its mob; does not run.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.TamableAnimal;

public class OwnerHurtTargetGoal extends TargetGoal {
    public OwnerHurtTargetGoal(TamableAnimal mob) {
        super(mob, false);
    }

    @Override
    public boolean canUse() {
        return false;
    }
}
