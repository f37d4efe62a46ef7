/*
 * Implements a large hostile melee mob that hunts players or whatever hurt it, and declares no
 * spawn check of its own. When a hit lands on a living target, doHurtTarget adds an upward toss
 * and applies the purgatory sickness effect from ModEffects. A long ambient interval keeps its
 * roar infrequent.
 */
package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.effect.ModEffects;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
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

/** A great tusked beast of Purgatory: its gore tosses the victim and leaves purgatory sickness. */
public class PurgatoryBeast extends Monster {
    public PurgatoryBeast(EntityType<? extends PurgatoryBeast> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // An attack knockback of 1.5 strengthens the push of each hit, while a knockback
        // resistance of 0.8 keeps the beast mostly in place when it is struck.
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 80.0)
                .add(Attributes.MOVEMENT_SPEED, 0.3)
                .add(Attributes.ATTACK_DAMAGE, 10.0)
                .add(Attributes.ATTACK_KNOCKBACK, 1.5)
                .add(Attributes.FOLLOW_RANGE, 32.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.8);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // It chases at 1.1 times speed and keeps chasing after losing sight of the target.
        this.goalSelector.addGoal(1, new MeleeAttackGoal(this, 1.1, true));
        this.goalSelector.addGoal(2, new WaterAvoidingRandomStrollGoal(this, 0.7));
        // It turns to look at players within 12 blocks.
        this.goalSelector.addGoal(3, new LookAtPlayerGoal(this, Player.class, 12.0F));
        this.goalSelector.addGoal(4, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        boolean hit = super.doHurtTarget(level, target);
        // Both the toss and the effect require the vanilla attack to have succeeded and the target
        // to be a living entity.
        if (hit && target instanceof LivingEntity living) {
            // Tossed upward by 0.5, and sick for 200 ticks.
            living.push(0.0, 0.5, 0.0);
            // Flags the new velocity to be sent to clients, so a player target actually sees the
            // toss.
            living.syncVelocity = true;
            // 200 ticks is ten seconds at 20 ticks per second, and amplifier 0 is level I.
            living.addEffect(new MobEffectInstance(ModEffects.PURGATORY_SICKNESS, 200, 0), this);
        }
        return hit;
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        // 1 plus nextInt(2) gives one or two essence.
        BestiaryDrops.drop(this, level, "demonic_essence", 1 + this.random.nextInt(2));
    }

    @Override
    protected int getBaseExperienceReward(ServerLevel level) {
        return 15;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        // It reuses the vanilla ravager roar as its idle sound.
        return SoundEvents.RAVAGER_ROAR;
    }

    @Override
    public int getAmbientSoundInterval() {
        // 240 ticks is three times the vanilla default of 80, so the roar plays about a third as
        // often.
        return 240;
    }
}
