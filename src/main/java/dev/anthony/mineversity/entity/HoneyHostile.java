/*
 * Abstract base for hostile bee mobs that reuse the vanilla bee body but fight with plain melee.
 * Subclasses pass a health and damage value, and prime raises the attributes to them once, from
 * finalizeSpawn or the first aiStep. Anger is refreshed on every server aiStep, so a held target
 * stays the anger target.
 */
package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.sound.EntityVoices;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityReference;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.bee.Bee;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public abstract class HoneyHostile extends Bee {

    private final float health;
    private final float damage;
    private boolean primed;

    protected HoneyHostile(EntityType<?> type, Level level, float health, float damage) {
        // The type is cast unchecked to a Bee type, so it must really build a Bee subclass.
        super(beeType(type), level);
        this.health = health;
        this.damage = damage;
    }

    @SuppressWarnings("unchecked")
    private static EntityType<? extends Bee> beeType(EntityType<?> type) {
        return (EntityType<? extends Bee>) type;
    }

    @Override
    protected void registerGoals() {
        super.registerGoals();
        // All inherited bee goals are cleared from both selectors, leaving only the goals added
        // below.
        this.goalSelector.removeAllGoals(goal -> true);
        this.targetSelector.removeAllGoals(goal -> true);
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // The chase continues even when the target is out of sight.
        this.goalSelector.addGoal(1, new MeleeAttackGoal(this, 1.35, true));
        this.goalSelector.addGoal(2, new WaterAvoidingRandomStrollGoal(this, 1.0));
        this.goalSelector.addGoal(3, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    public void angerAt(LivingEntity target) {
        // Sets the persistent anger target and restarts its timer as well as the current target.
        this.setPersistentAngerTarget(EntityReference.of(target));
        this.startPersistentAngerTimer();
        this.setTarget(target);
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        // The inherited bee attack is not called; damage is the fixed constructor value dealt as a
        // mob attack, and the attack voice plays only when the hit lands.
        boolean hurt = target.hurtServer(level, level.damageSources().mobAttack(this), this.damage);
        if (hurt) {
            EntityVoices.playAttack(this, this.getSoundVolume());
        }
        return hurt;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        this.prime();
        // Server side only; re-angering every step keeps the anger timer from running out while a
        // target is held.
        if (!this.level().isClientSide() && this.getTarget() instanceof LivingEntity living) {
            this.angerAt(living);
        }
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        EntitySpawnReason reason, SpawnGroupData data) {
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, reason, data);
        this.prime();
        // A newly spawned bee takes the nearest player within 48 blocks as its anger target.
        Player nearest = level.getLevel().getNearestPlayer(this, 48.0);
        if (nearest != null) {
            this.angerAt(nearest);
        }
        return result;
    }

    // Raises base health and attack to this mob's configured values once the attributes exist.
    protected void prime() {
        if (this.primed) {
            return;
        }
        AttributeInstance health = this.getAttribute(Attributes.MAX_HEALTH);
        if (health == null) {
            return;
        }
        // Set before the comparisons, so priming runs once even when no value changes.
        this.primed = true;
        // Only raises values: with health 20, a base of 10 becomes 20 and the bee heals to 20,
        // while a base of 19.6 is left alone by the 0.5 tolerance.
        if (health.getBaseValue() < this.health - 0.5) {
            health.setBaseValue(this.health);
            this.setHealth(this.health);
        }
        AttributeInstance attack = this.getAttribute(Attributes.ATTACK_DAMAGE);
        if (attack != null && attack.getBaseValue() < this.damage) {
            attack.setBaseValue(this.damage);
        }
    }

    @Override
    public Bee getBreedOffspring(ServerLevel level, AgeableMob partner) {
        // Never produces an offspring.
        return null;
    }
}
