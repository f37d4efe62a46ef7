/*
 * Hostile melee mob with three fire effects. Its aiStep counts down ventCooldown only while it has
 * a target, and at zero it vents, burning and damaging every living entity near it except other
 * stegosaurs. hurtServer sets fire to living attackers that strike it from close range, and
 * doHurtTarget sets fire to targets it hits. Its ambient, hurt and death sounds are looked up by
 * key in ElementalSounds.
 */
package dev.anthony.mineversity.entity.elemental;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * A heavy stegosaur whose back plates smoulder. Melee attackers are burned by the plates, and
 * every few seconds it vents its embers, scorching everything close around it.
 */
public class CinderbackStegosaur extends Monster {
    /** Ticks until the next ember vent. */
    private int ventCooldown = 100;

    public CinderbackStegosaur(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(1, new FloatGoal(this));
        goalSelector.addGoal(3, new MeleeAttackGoal(this, 1.0D, true));
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.7D));
        goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // The decrement only runs when a target exists, so the countdown pauses without one.
        // Starting from 100, the vent fires on the 100th aiStep with a target.
        if (!(level() instanceof ServerLevel server) || getTarget() == null || --ventCooldown > 0) return;
        // Vent: 3 fire damage and 60 fire ticks to everything living within 3 blocks, then 100
        // ticks of rest.
        ventCooldown = 100;
        // Flames are spawned at the top of its bounding box.
        server.sendParticles(ParticleTypes.FLAME, getX(), getY() + getBbHeight(), getZ(), 30, 0.8, 0.3, 0.8, 0.05);
        playSound(ElementalSounds.get("entity.cinderback_stegosaur.vent"), 1.5F, 1.0F);
        // The box is widened by 3 blocks on every side; other stegosaurs are excluded, so a group
        // does not burn each other.
        for (LivingEntity near : server.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(3.0D),
                e -> e != this && e.isAlive() && !(e instanceof CinderbackStegosaur))) {
            // The generic fire damage source names no attacker, so these hits are not credited to
            // the stegosaur.
            near.hurtServer(server, server.damageSources().onFire(), 3.0F);
            // This sets the remaining fire time rather than adding to it, so a longer burn already
            // running is cut to 60.
            near.setRemainingFireTicks(60);
        }
    }

    @Override
    public boolean hurtServer(ServerLevel server, DamageSource source, float amount) {
        // Super runs first, so the attacker is only burned when the damage was actually applied.
        boolean hurt = super.hurtServer(server, source, amount);
        // A melee attacker touching the plates catches fire for 40 ticks.
        if (hurt && source.getDirectEntity() instanceof LivingEntity attacker && attacker.distanceTo(this) < 4.0F) {
            attacker.setRemainingFireTicks(40);
        }
        return hurt;
    }

    @Override
    public boolean doHurtTarget(ServerLevel server, Entity target) {
        boolean hit = super.doHurtTarget(server, target);
        // Sets 60 ticks of fire on any entity it hits, living or not.
        if (hit) target.setRemainingFireTicks(60);
        return hit;
    }

    @Override
    protected int getBaseExperienceReward(ServerLevel level) { return 10; }

    @Override
    protected SoundEvent getAmbientSound() { return ElementalSounds.get("entity.cinderback_stegosaur.ambient"); }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) { return ElementalSounds.get("entity.cinderback_stegosaur.hurt"); }

    @Override
    protected SoundEvent getDeathSound() { return ElementalSounds.get("entity.cinderback_stegosaur.death"); }
}
