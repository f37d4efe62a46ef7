/*
 * Bug that wanders peacefully until something hurts it. It has no goal for finding targets on its
 * own, so the melee goal only runs once HurtByTargetGoal sets a target. Nearby ants are then
 * alerted to the same attacker.
 */
package dev.anthony.mineversity.entity.tiny;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** A colony worker: peaceful until one is struck, then every worker nearby joins the fight. */
public class WorkerAnt extends Bug {
    public WorkerAnt(EntityType<? extends WorkerAnt> type, Level level) {
        super(TinyTypes.cast(type), level);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // Idle until a target is set, since no goal here searches for one.
        this.goalSelector.addGoal(1, new MeleeAttackGoal(this, 1.2, true));
        this.goalSelector.addGoal(3, new WaterAvoidingRandomStrollGoal(this, 1.0));
        this.goalSelector.addGoal(4, new LookAtPlayerGoal(this, Player.class, 6.0F));
        this.goalSelector.addGoal(5, new RandomLookAroundGoal(this));
        // The WorkerAnt class argument means damage from another ant does not trigger retaliation;
        // setAlertOthers gives the attacker to nearby ants too.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this, WorkerAnt.class).setAlertOthers());
    }
}
