/*
 * Fast hostile mob that attacks whoever hurt it, then the nearest visible player, then the nearest
 * visible WorkerAnt. It moves at 1.25 times base speed in melee and wanders and looks around when
 * idle.
 */
package dev.anthony.mineversity.entity.tiny;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** A fast night raider that hunts players and preys on worker ants. */
public class GroundBeetleRaider extends TinyMonster {
    public GroundBeetleRaider(EntityType<? extends GroundBeetleRaider> type, Level level) {
        super(TinyTypes.cast(type), level);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // Chases at 1.25 times base speed and keeps chasing a target it cannot see.
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.25, true));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.9));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        // Retaliation has top priority among the three target goals.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        // Priority 3 means ants are only picked when no attacker or player target is found first,
        // so players take precedence when both are in range.
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, WorkerAnt.class, true));
    }
}
