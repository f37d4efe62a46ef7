/*
 * Implements a hostile melee undead that uses the standard monster spawn rules and hunts players
 * and villagers. It also attacks whatever last hurt it. The target selector chooses whom
 * MeleeAttackGoal chases. doHurtTarget adds slowness and hunger on top of the vanilla attack
 * result, but only when that attack lands on a living target. On death it drops up to two string
 * and sometimes an essence.
 */
package dev.anthony.mineversity.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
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
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/** Wrapped desert undead that walks in packs; its grasp slows and starves. */
public class Mummy extends Monster {
    public Mummy(EntityType<? extends Mummy> type, Level level) {
        super(type, level);
    }

    /**
     * Besides health, speed, damage and a 32-block follow range, it has 2 points of armor, which
     * slightly reduces the damage it takes.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 24.0)
                .add(Attributes.MOVEMENT_SPEED, 0.22)
                .add(Attributes.ATTACK_DAMAGE, 4.0)
                .add(Attributes.FOLLOW_RANGE, 32.0)
                .add(Attributes.ARMOR, 2.0);
    }

    public static boolean checkSpawn(EntityType<Mummy> type, ServerLevelAccessor level,
                                     EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        // Delegates entirely to the vanilla hostile-mob rule, so it spawns under the same
        // conditions as other monsters, including never on Peaceful.
        return Monster.checkMonsterSpawnRules(type, level, reason, pos, random);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // Priority 1 is left unused; false means the mummy stops chasing a target it can no longer
        // see.
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0, false));
        this.goalSelector.addGoal(3, new WaterAvoidingRandomStrollGoal(this, 0.8));
        this.goalSelector.addGoal(4, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(5, new RandomLookAroundGoal(this));
        // Retaliation outranks hunting: first whatever hurt it, then the nearest visible player,
        // then the nearest visible villager (the true flag requires line of sight).
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Villager.class, true));
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        // The vanilla attack decides whether damage landed; the effects below are added only when
        // it did.
        boolean hit = super.doHurtTarget(level, target);
        // The wrappings cling: 60 ticks of slowness and 140 of hunger.
        if (hit && target instanceof LivingEntity living) {
            // Amplifier 0 is level I, and passing this mummy as the source credits it with the
            // effect.
            living.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 60, 0), this);
            living.addEffect(new MobEffectInstance(MobEffects.HUNGER, 140, 0), this);
        }
        return hit;
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        // nextInt(3) yields 0, 1 or 2; a roll of 0 spawns nothing rather than an empty stack.
        int string = this.random.nextInt(3);
        if (string > 0) this.spawnAtLocation(level, new ItemStack(Items.STRING, string));
        // Dune essence drops on one death in ten.
        if (this.random.nextFloat() < 0.1F) BestiaryDrops.drop(this, level, "dune_essence", 1);
    }

    @Override
    protected int getBaseExperienceReward(ServerLevel level) {
        return 5;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        // It reuses the vanilla zombie groan as its idle sound.
        return SoundEvents.ZOMBIE_AMBIENT;
    }
}
