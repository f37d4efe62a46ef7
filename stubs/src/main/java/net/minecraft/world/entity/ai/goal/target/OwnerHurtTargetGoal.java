// Stand-in for Minecraft's OwnerHurtTargetGoal: a tamed animal that is not sitting targets what its owner last hurt.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.goal.Goal;

public class OwnerHurtTargetGoal extends TargetGoal {
    private final TamableAnimal tameAnimal;
    private LivingEntity ownerLastHurt;
    private int timestamp;

    public OwnerHurtTargetGoal(TamableAnimal mob) {
        super(mob, false);
        this.tameAnimal = mob;
        this.setFlags(EnumSet.of(Goal.Flag.TARGET));
    }

    @Override
    public boolean canUse() {
        LivingEntity owner = this.tameAnimal.getOwner();
        if (!this.tameAnimal.isTame() || this.tameAnimal.isOrderedToSit() || owner == null) return false;
        this.ownerLastHurt = owner.getLastHurtMob();
        // Only mob.canAttack screens the victim here, unlike Minecraft, which runs TargetGoal's
        // own attack check with the default combat conditions.
        return owner.getLastHurtMobTimestamp() != this.timestamp && this.ownerLastHurt != null
            && this.mob.canAttack(this.ownerLastHurt) && this.tameAnimal.wantsToAttack(this.ownerLastHurt, owner);
    }

    @Override
    public void start() {
        this.mob.setTarget(this.ownerLastHurt);
        this.timestamp = this.tameAnimal.getOwner().getLastHurtMobTimestamp();
        super.start();
    }
}
