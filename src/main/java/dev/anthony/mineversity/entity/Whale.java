/*
 * Defines an ocean mob that steers itself: customServerAiStep picks a velocity on each server
 * tick, and travel only applies it, ignoring steering input. The velocity comes from one of three
 * modes, checked in order: heading for the nearest water when out of it, swimming away with
 * periodic tail swipes while the flee timer set by hurtServer runs, or a slow circling drift.
 * Shearing takes barnacles for chitin and starts a regrowth timer, and only the barnacle state is
 * saved.
 */
package dev.anthony.mineversity.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * Ocean mob that circles slowly, flees and lashes its tail when hurt, seeks water when
 * stranded and can be sheared for chitin.
 */
public class Whale extends PathfinderMob {

    /**
     * Ticks left to flee; set to 80 by each hit that lands and counted down in customServerAiStep.
     */
    private int flee;
    /**
     * Whether shears can take chitin right now.
     */
    private boolean barnacles = true;
    /**
     * Ticks until the barnacles regrow after shearing; 0 means no regrowth is pending.
     */
    private int barnacleWait;
    // Cached nearest water cell, refreshed every 10 ticks while out of water.
    private int waterWait;
    private BlockPos waterSpot;

    public Whale(EntityType<? extends Whale> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 80.0)
                .add(Attributes.MOVEMENT_SPEED, 0.16)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.0)
                .add(Attributes.FOLLOW_RANGE, 24.0);
    }

    public static boolean checkSpawn(
            EntityType<Whale> type,
            ServerLevelAccessor level,
            EntitySpawnReason reason,
            BlockPos pos,
            RandomSource random
    ) {
        // Needs an ocean biome and a three-block column of water from pos upward.
        return level.getBiome(pos).is(BiomeTags.IS_OCEAN)
                && level.getFluidState(pos).is(FluidTags.WATER)
                && level.getFluidState(pos.above()).is(FluidTags.WATER)
                && level.getFluidState(pos.above(2)).is(FluidTags.WATER);
    }

    @Override
    public boolean checkSpawnObstruction(LevelReader level) {
        // Checks only for overlap with other entities and has no liquid test, so a position inside
        // water is accepted.
        return level.isUnobstructed(this);
    }

    @Override
    public boolean canBreatheUnderwater() {
        return true;
    }

    @Override
    public boolean isPushedByFluid() {
        // Currents do not push it, so only its own delta movement moves it.
        return false;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        boolean hurt = super.hurtServer(level, source, amount);
        // Only hits that actually land start or restart the 80-tick flee.
        if (hurt) {
            this.flee = 80;
        }

        return hurt;
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);

        // Counts down to regrowth; the barnacles return on the tick the wait reaches 0, which is
        // 6000 ticks after shearing.
        if (this.barnacleWait > 0) {
            this.barnacleWait--;
            if (this.barnacleWait == 0) this.barnacles = true;
        }

        Vec3 move;
        // Out of water the flee timer still runs down, and fleeing only raises the seek speed from
        // 0.12 to 0.16; the search covers 12 blocks sideways, 8 below and 2 above.
        if (!this.isInWater()) {
            if (this.flee > 0) this.flee--;
            move = this.seekWater(this.flee > 0 ? 0.16 : 0.12, 12, 8, 2);
        } else if (this.flee > 0) {
            this.flee--;
            Entity hostile = this.getLastHurtByMob();
            // Flees directly away from the last attacker, or backwards from its facing when there
            // is no attacker.
            Vec3 away = hostile == null
                    ? this.getLookAngle().scale(-1.0)
                    : this.position().subtract(hostile.position());
            // A near-zero horizontal vector, such as from an attacker straight above, is replaced
            // by +x so the normalized direction has length 1.
            if (away.horizontalDistanceSqr() < 0.0001) {
                away = new Vec3(1.0, 0.0, 0.0);
            }
            // Horizontal speed of 0.28 plus a downward dive of 0.18.
            move = new Vec3(away.x, 0.0, away.z)
                    .normalize()
                    .scale(0.28)
                    .add(0.0, -0.18, 0.0);
            // With flee starting at 80, swipes fire as it reaches 70, 60 and so on down to 0,
            // eight in all when the whale stays in water and is not hit again.
            if (this.flee % 10 == 0) {
                this.tail(level);
            }
        } else {
            // Idle drift: the horizontal velocity turns 0.02 radians per tick, about 314 ticks per
            // full circle, with a small vertical bob at a separate 0.03 rate.
            double orbitAngle = this.tickCount * 0.02;
            move = new Vec3(
                    Math.cos(orbitAngle) * 0.1,
                    Math.sin(this.tickCount * 0.03) * 0.015,
                    Math.sin(orbitAngle) * 0.1);
        }

        // atan2 gives the heading in radians, the constant converts it to degrees, and subtracting
        // 90 matches Minecraft yaw; for example, moving along +z gives 90 minus 90, a yaw of 0.
        float yaw = (float) (Mth.atan2(move.z, move.x) * 57.2957763671875) - 90.0F;
        this.setYRot(yaw);
        this.setYBodyRot(yaw);
        // Facing updates on every tick, but velocity is left alone while hurtTime runs, so
        // knockback from the hit is not overwritten at once.
        if (this.hurtTime <= 0) {
            this.setDeltaMovement(move);
        }
    }

    /**
     * Steers toward the nearest water cell found by {@link WaterHome}; the search is
     * repeated at most once every 10 ticks.
     */
    private Vec3 seekWater(double speed, int horizontal, int below, int above) {
        // Because of the pre-decrement, a fresh whale with waterWait 0 searches on its first call.
        if (--this.waterWait <= 0) {
            this.waterWait = 10;
            this.waterSpot = WaterHome.nearest(
                    this.level(), this.blockPosition(), horizontal, below, above);
        }
        // Between searches it steers toward the cached spot, which may be up to 10 ticks old.
        return WaterHome.fallToward(this, this.waterSpot, speed);
    }

    /**
     * Tail swipe while fleeing: each nearby living entity has a 55% chance to take
     * 4 damage and be knocked back.
     */
    private void tail(ServerLevel level) {
        // Targets every other living entity within 2.2 blocks of the bounding box.
        for (LivingEntity living : level.getEntitiesOfClass(
                LivingEntity.class,
                this.getBoundingBox().inflate(2.2),
                entity -> entity != this && entity.isAlive())) {
            // nextFloat stays below 1, so the <= 0.55 test passes about 55% of the time for each
            // entity.
            if (this.random.nextFloat() <= 0.55F) {
                living.hurtServer(level, level.damageSources().mobAttack(this), 4.0F);
                // The direction arguments point from the target to the whale, which the knockback
                // call uses to push the target away.
                living.knockback(
                        1.4,
                        this.getX() - living.getX(),
                        this.getZ() - living.getZ(),
                        level.damageSources().mobAttack(this),
                        0.6F);
            }
        }
    }

    @Override
    public void travel(Vec3 input) {
        // Movement is driven by the server; the client does not move the whale here.
        if (this.level().isClientSide()) return;
        // Movement comes only from the delta movement set in customServerAiStep.
        this.move(MoverType.SELF, this.getDeltaMovement());
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);

        // Works only while barnacles are present; otherwise the method returns PASS.
        if (stack.is(Items.SHEARS) && this.barnacles) {
            // The client reports success without changing any state and leaves the shearing to the
            // server.
            if (this.level().isClientSide()) return InteractionResult.SUCCESS;
            this.barnacles = false;
            // 6000 ticks until customServerAiStep restores the barnacles.
            this.barnacleWait = 6000;
            // Drops 1 or 2 chitin.
            int amount = 1 + this.random.nextInt(2);
            BestiaryDrops.drop(this, (ServerLevel) this.level(), "chitin", amount);
            // Damages the shears in whichever hand was used.
            stack.hurtAndBreak(
                    1,
                    player,
                    hand == InteractionHand.OFF_HAND
                            ? EquipmentSlot.OFFHAND
                            : EquipmentSlot.MAINHAND);
            // A null player plays the shear sound to everyone nearby, and a pitch of 0.7 lowers
            // it.
            this.level().playSound(null, this.blockPosition(), SoundEvents.SHEEP_SHEAR, SoundSource.NEUTRAL, 1.0F, 0.7F);
            return InteractionResult.SUCCESS;
        }

        return InteractionResult.PASS;
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        BestiaryDrops.meat(this, level, source, "raw_whale", "cooked_whale", 3, 8);
        // Drops 0 to 4 blubber.
        BestiaryDrops.drop(this, level, "blubber", this.random.nextInt(5));
    }

    @Override
    protected int getBaseExperienceReward(ServerLevel level) {
        return 8;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Only the barnacle state persists; the flee timer and the water search start over after
        // loading.
        output.putBoolean("Barnacles", this.barnacles);
        output.putInt("BarnacleWait", this.barnacleWait);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // Missing keys give shearable barnacles and no pending wait.
        this.barnacles = input.getBooleanOr("Barnacles", true);
        this.barnacleWait = input.getIntOr("BarnacleWait", 0);
    }

    @Override
    protected SoundEvent getAmbientSound() {
        // Ambient, hurt and death sounds all reuse the dolphin's.
        return SoundEvents.DOLPHIN_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.DOLPHIN_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.DOLPHIN_DEATH;
    }
}
