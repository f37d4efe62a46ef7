package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.effect.ModEffects;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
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
import net.minecraft.world.entity.vehicle.boat.AbstractBoat;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * An ocean shark: fast, hunts players in boats (and anyone fishing nearby), rams boats and
 * makes every bite bleed. Movement is steered directly in {@link #customServerAiStep}.
 */
public class Shark extends Monster {
    /** Cooldown in ticks until the next surface lunge is allowed. */
    private int lungeWait;
    private int waterWait;
    private BlockPos waterSpot;

    public Shark(EntityType<? extends Shark> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 24)
                .add(Attributes.MOVEMENT_SPEED, 0.42)
                .add(Attributes.ATTACK_DAMAGE, 6)
                .add(Attributes.FOLLOW_RANGE, 28);
    }

    /** Spawns in ocean biomes where the block and the one above it are water. */
    public static boolean checkSpawn(EntityType<Shark> type, ServerLevelAccessor level,
                                     EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        // Needs a peaceful-free world, an ocean biome, and water both at the spawn block and the
        // block above, so the spawn spot is at least two blocks deep.
        return level.getDifficulty() != Difficulty.PEACEFUL
                && level.getBiome(pos).is(BiomeTags.IS_OCEAN)
                && level.getFluidState(pos).is(FluidTags.WATER)
                && level.getFluidState(pos.above()).is(FluidTags.WATER);
    }

    /**
     * The default check also rejects any liquid inside the bounding box. This override keeps only
     * the entity-collision test, so the shark can spawn underwater.
     */
    @Override
    public boolean checkSpawnObstruction(LevelReader level) {
        return level.isUnobstructed(this);
    }

    @Override
    protected void registerGoals() {
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Any boater or fisher that pickPrey finds replaces this target on the next tick.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public boolean canBreatheUnderwater() {
        return true;
    }

    @Override
    public boolean isPushedByFluid() {
        // Currents never add to the motion, so the only movement is what customServerAiStep sets.
        return false;
    }

    /** Hunt: boater > fisher; ram boats and lunge out of the water at targets above the surface. */
    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        if (lungeWait > 0) lungeWait--;
        // This runs every tick after the goals and overrides their target. If no boater or fisher
        // is found, the current target is kept.
        pickPrey(level);

        LivingEntity target = getTarget();
        Vec3 move;
        if (!isInWater()) {
            // Out of water: head back to the nearest water.
            move = seekWater(0.18, 10, 6, 2);
        } else {
            move = cruise();
            if (target != null) {
                // Aims at 40% of the target's height. A 1.8-block-tall player is aimed at 0.72
                // above the feet.
                Vec3 to = target.position().add(0, target.getBbHeight() * 0.4, 0)
                        .subtract(position());
                double horizontal = Math.sqrt(to.x * to.x + to.z * to.z);
                boolean targetInWater = target.isInWater();
                // True when the block above the shark is not water, meaning the shark is at the
                // surface.
                boolean aboveMe = !level.getFluidState(blockPosition().above()).is(FluidTags.WATER);
                // Lunge only at the surface, at a target above the water; the range scales
                // with body width so bigger sharks reach further.
                boolean canLunge = aboveMe && target.getY() > getY() + 0.4 && !targetInWater
                        && horizontal < 6.0 * Math.max(1, getBbWidth() / 1.2) && horizontal > 0.05;
                if (canLunge && lungeWait <= 0) {
                    // Each lunge adds 0.55 horizontal and 0.62 upward per tick.
                    move = new Vec3(to.x, 0, to.z).normalize().scale(0.55).add(0, 0.62, 0);
                    lungeWait = 16;
                } else if (to.lengthSqr() > 1.0E-4) {
                    move = to.normalize().scale(0.32);
                    // Don't climb out of the water after a target that is on land.
                    if (!targetInWater) move = new Vec3(move.x, Math.min(move.y, 0.02), move.z);
                }
            }
        }
        // The heading only changes when horizontal motion is noticeable, so a near-vertical move
        // keeps the last facing.
        if (move.x * move.x + move.z * move.z > 1.0E-4) {
            // This converts to Minecraft yaw, where 0 faces +Z. A move along +Z gives 90 - 90 = 0.
            float yaw = (float) (Mth.atan2(move.z, move.x) * Mth.RAD_TO_DEG) - 90f;
            setYRot(yaw);
            setYBodyRot(yaw);
        }
        // The reach is at least 2.4. A width of 1.6 gives 3.2.
        float reach = Math.max(2.4F, getBbWidth() * 2f);
        // This allows at most one bite every 16 ticks, aligned to tickCount rather than to when
        // the target came in range.
        if (target != null && distanceTo(target) < reach && tickCount % 16 == 0) {
            doHurtTarget(level, target);
        }
        // Boats are rammed whether or not there is a target.
        ramBoats(level);
        // Leave the knockback motion alone while flinching.
        if (hurtTime <= 0) setDeltaMovement(move);
    }

    /** Open-water wandering in a slow circle with a slight vertical bob. */
    private Vec3 cruise() {
        // Gives a circle at speed 0.12 with a period of about 157 ticks, plus a ±0.02 bob with a
        // period of about 90 ticks.
        double wander = tickCount * 0.04;
        return new Vec3(Math.cos(wander) * 0.12, Math.sin(tickCount * 0.07) * 0.02,
                Math.sin(wander) * 0.12);
    }

    /** Move toward the nearest water in range; the target spot is refreshed every 10 ticks. */
    private Vec3 seekWater(double speed, int horizontal, int below, int above) {
        // waterWait starts at 0, so the first tick out of water looks up a spot immediately.
        if (--waterWait <= 0) {
            waterWait = 10;
            waterSpot = WaterHome.nearest(level(), blockPosition(), horizontal, below, above);
        }
        return WaterHome.fallToward(this, waterSpot, speed);
    }

    /** Targets the nearest boater within 48 blocks; otherwise a fishing player within 18 blocks. */
    private void pickPrey(ServerLevel level) {
        Player boater = null;
        // Squared distances are compared: 48² = 2304.
        double best = 48.0 * 48.0;
        for (Player player : level.players()) {
            if (!player.isAlive() || !(player.getVehicle() instanceof AbstractBoat)) continue;
            double dist = distanceToSqr(player);
            if (dist < best) { best = dist; boater = player; }
        }
        if (boater != null) {
            setTarget(boater);
            return;
        }
        // Picks the first fishing player in list order within 18 blocks, not the nearest one.
        for (Player player : level.players()) {
            if (player.fishing == null || !player.isAlive()) continue;
            if (distanceTo(player) < 18) {
                setTarget(player);
                return;
            }
        }
    }

    /** Damages nearby boats every tick and bites their living passengers once a second. */
    private void ramBoats(ServerLevel level) {
        AABB box = getBoundingBox().inflate(Math.max(1.6, getBbWidth() * 0.7));
        for (AbstractBoat boat : level.getEntitiesOfClass(AbstractBoat.class, box, Entity::isAlive)) {
            // Each boat in range takes 4 damage every tick.
            boat.hurtServer(level, level.damageSources().mobAttack(this), 4);
            for (Entity passenger : boat.getPassengers()) {
                // Passengers are bitten only on ticks divisible by 20, which is once a second at
                // 20 ticks per second.
                if (passenger instanceof LivingEntity living && tickCount % 20 == 0) {
                    doHurtTarget(level, living);
                }
            }
        }
    }

    @Override
    public void travel(Vec3 travelVector) {
        // On the server the shark moves by its delta movement only, with no gravity or drag. The
        // motion is reset each tick in customServerAiStep.
        if (level().isClientSide()) return;
        move(MoverType.SELF, getDeltaMovement());
    }

    /** Every successful bite causes bleeding. */
    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        boolean hit = super.doHurtTarget(level, target);
        if (hit && target instanceof LivingEntity living) {
            // Bleeding lasts 100-160 ticks (5-8 seconds) at amplifier 0.
            int duration = 100 + random.nextInt(61);
            living.addEffect(new MobEffectInstance(ModEffects.BLEED, duration, 0), this);
        }
        return hit;
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource damageSource, boolean recentlyHit) {
        BestiaryDrops.meat(this, level, damageSource,
                "raw_shark", "cooked_shark", 1, 2);
        // Each extra drop rolls independently: fin 12%, tooth 12%, essence 6%.
        if (random.nextFloat() < 0.12f) BestiaryDrops.drop(this, level, "shark_fin", 1);
        if (random.nextFloat() < 0.12f) BestiaryDrops.drop(this, level, "shark_tooth", 1);
        if (random.nextFloat() < 0.06f) BestiaryDrops.drop(this, level, "water_essence", 1);
    }

    @Override
    protected int getBaseExperienceReward(ServerLevel level) {
        return 6;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.COD_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.COD_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.COD_DEATH;
    }
}
