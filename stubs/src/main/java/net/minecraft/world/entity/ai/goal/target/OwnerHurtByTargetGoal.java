// Stand-in for Minecraft's OwnerHurtByTargetGoal: a tamed animal that is not sitting targets whoever last hurt its owner.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.goal.Goal;

public class OwnerHurtByTargetGoal extends TargetGoal {
    private final TamableAnimal tameAnimal;
    private LivingEntity ownerLastHurtBy;
    private int timestamp;

    public OwnerHurtByTargetGoal(TamableAnimal mob) {
        super(mob, false);
        this.tameAnimal = mob;
        this.setFlags(EnumSet.of(Goal.Flag.TARGET));
    }

    @Override
    public boolean canUse() {
        LivingEntity owner = this.tameAnimal.getOwner();
        if (!this.tameAnimal.isTame() || this.tameAnimal.isOrderedToSit() || owner == null) return false;
        this.ownerLastHurtBy = owner.getLastHurtByMob();
        // Only mob.canAttack screens the attacker here, unlike Minecraft, which runs TargetGoal's
        // own attack check with the default combat conditions.
        return owner.getLastHurtByMobTimestamp() != this.timestamp && this.ownerLastHurtBy != null
            && this.mob.canAttack(this.ownerLastHurtBy) && this.tameAnimal.wantsToAttack(this.ownerLastHurtBy, owner);
    }

    @Override
    public void start() {
        this.mob.setTarget(this.ownerLastHurtBy);
        this.timestamp = this.tameAnimal.getOwner().getLastHurtByMobTimestamp();
        super.start();
    }
}
