/*
 * Defines a hostile flying bat that spawns in dark forests or under cover and chases players. The
 * goals only pick a target; each server tick customServerAiStep sets the velocity, either a
 * straight dive at the target's eyes or a slow looping drift. travel then applies that velocity on
 * the server. aiStep turns off gravity every tick. Landed hits go through doHurtTarget, which adds
 * three timed effects to the victim.
 */
package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.effect.ModEffects;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.phys.Vec3;

public class InfectedBat extends Monster {
    public InfectedBat(EntityType<? extends InfectedBat> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
            .add(Attributes.MAX_HEALTH, 6.0D)
            .add(Attributes.MOVEMENT_SPEED, 0.32D)
            .add(Attributes.ATTACK_DAMAGE, 2.0D)
            .add(Attributes.FOLLOW_RANGE, 18.0D);
    }

    /**
     * Spawning is allowed in the dark forest biome or anywhere the sky is hidden. Only then are
     * the normal monster rules, including their light check, applied.
     */
    public static boolean checkSpawn(EntityType<InfectedBat> type, ServerLevelAccessor level, EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        boolean darkForest = level.getBiome(pos).is(Biomes.DARK_FOREST);
        boolean dark = !level.getLevel().canSeeSky(pos);
        if (!darkForest && !dark) return false;
        return Monster.checkMonsterSpawnRules(type, level, reason, pos, random);
    }

    @Override
    protected void registerGoals() {
        // Only target selectors are registered. No movement goal is added, because
        // customServerAiStep steers the bat itself.
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public void aiStep() {
        // This is set again every tick, before the superclass step, so the bat floats and never
        // builds up fall damage.
        setNoGravity(true);
        resetFallDistance();
        super.aiStep();
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        LivingEntity running = getTarget();
        Vec3 step;
        // With a target, the step is the direction to the target's eyes, scaled to a fixed length
        // of 0.28 blocks per tick.
        if (running != null) {
            Vec3 direction = running.getEyePosition().subtract(position());
            step = direction.normalize().scale(0.28D);
            // atan2 gives radians, and the constant converts them to degrees. The 90 degrees are
            // subtracted because this yaw counts from +z, not from +x.
            float yaw = (float)(Mth.atan2(step.z, step.x) * 57.2957763671875D) - 90.0F;
            setYRot(yaw);
            setYBodyRot(yaw);
            // The bat only attacks when within 1.6 blocks and tickCount is a multiple of 20, so it
            // hits at most once per 20 ticks.
            if (distanceTo(running) < 1.6F && (tickCount % 20 == 0)) doHurtTarget(level, running);
        } else {
            // Without a target the bat drifts in a horizontal circle of radius about 0.08 per tick
            // and bobs up and down. At tickCount 0 the step is (0.08, 0, 0).
            step = new Vec3(Math.cos(tickCount * 0.15D) * 0.08D, Math.sin(tickCount * 0.2D) * 0.04D, Math.sin(tickCount * 0.15D) * 0.08D);
        }
        setDeltaMovement(step);
    }

    @Override
    public void travel(Vec3 motion) {
        // The passed motion is ignored. The bat moves only by the velocity from
        // customServerAiStep, and only on the server.
        if (level().isClientSide()) return;
        move(MoverType.SELF, getDeltaMovement());
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        boolean ok = super.doHurtTarget(level, target);
        // The effects are applied only when the superclass reports a landed hit. Each lasts 300
        // ticks at the lowest level.
        if (ok && target instanceof LivingEntity living) {
            living.addEffect(new MobEffectInstance(ModEffects.BLACK_PLAGUE, 300, 0), this);
            living.addEffect(new MobEffectInstance(MobEffects.POISON, 300, 0), this);
            living.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 300, 0), this);
        }
        return ok;
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        // Drop odds: half the time a bat_wing, otherwise a coin flip for disease_essence, so 1/4
        // of the time nothing drops.
        if (random.nextBoolean()) BestiaryDrops.drop(this, level, "bat_wing", 1);
        else if (random.nextBoolean()) BestiaryDrops.drop(this, level, "disease_essence", 1);
    }

    @Override protected int getBaseExperienceReward(ServerLevel level) { return 3; }
    @Override protected SoundEvent getAmbientSound() { return SoundEvents.BAT_AMBIENT; }
    @Override protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.BAT_HURT; }
    @Override protected SoundEvent getDeathSound() { return SoundEvents.BAT_DEATH; }
}
