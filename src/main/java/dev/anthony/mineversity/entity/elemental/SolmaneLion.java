/*
 * Hostile melee lion whose two bonuses depend on sunlit(). sunlit() is true only when it is
 * daytime and the lion's block can see the sky. While sunlit, aiStep heals it once per second on
 * the server, and doHurtTarget sets fire to whatever it hits. Its sounds are looked up by key in
 * ElementalSounds.
 */
package dev.anthony.mineversity.entity.elemental;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * A lion with a mane of sunfire. Under the open daytime sky its mane blazes: its bites set the
 * target alight and it slowly heals.
 */
public class SolmaneLion extends Monster {
    public SolmaneLion(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    /** Daytime with open sky above. */
    public boolean sunlit() {
        // Both checks must pass: in daylight, standing in a cave or under a roof still returns
        // false.
        return level().isBrightOutside() && level().canSeeSky(blockPosition());
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(1, new FloatGoal(this));
        // Chases at 1.2 times base speed and keeps chasing a target it cannot see.
        goalSelector.addGoal(3, new MeleeAttackGoal(this, 1.2D, true));
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.8D));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 10.0F));
        goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // One health a second while sunlit.
        if (!level().isClientSide() && tickCount % 20 == 0 && sunlit() && getHealth() < getMaxHealth()) heal(1.0F);
    }

    @Override
    public boolean doHurtTarget(ServerLevel server, Entity target) {
        boolean hit = super.doHurtTarget(server, target);
        // 80 ticks of fire by day, none by night.
        if (hit && sunlit()) target.setRemainingFireTicks(80);
        return hit;
    }

    @Override
    protected int getBaseExperienceReward(ServerLevel level) { return 8; }

    @Override
    protected SoundEvent getAmbientSound() { return ElementalSounds.get("entity.solmane_lion.ambient"); }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) { return ElementalSounds.get("entity.solmane_lion.hurt"); }

    @Override
    protected SoundEvent getDeathSound() { return ElementalSounds.get("entity.solmane_lion.death"); }
}
