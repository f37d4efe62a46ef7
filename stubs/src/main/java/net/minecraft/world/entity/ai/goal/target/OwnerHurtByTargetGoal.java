// Stand-in for Minecraft's OwnerHurtByTargetGoal: keeps its mob; does not run.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.TamableAnimal;

public class OwnerHurtByTargetGoal extends TargetGoal {
    public OwnerHurtByTargetGoal(TamableAnimal mob) {
        super(mob, false);
    }

    @Override
    public boolean canUse() {
        return false;
    }
}
