/*
 * Defines a slow cave creature with 12 health and 0.1 speed that never attacks. It has only float,
 * stroll and look goals. Every tenth tick, its server AI step slows every other non-slug living
 * thing overlapping its hitbox and, while it moves, leaves slime particles. Natural spawning is
 * confined to the Deeper Caves dimension, and its loot is 0 to 2 slime balls.
 */
package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.world.DeeperCaves;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/** A big, slow cave slug. Whatever touches it is slowed by its slime. */
public class Slug extends PathfinderMob {
    public Slug(EntityType<? extends Slug> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 12.0)
                .add(Attributes.MOVEMENT_SPEED, 0.1);
    }

    /** Natural spawns only in the Deeper Caves, on solid ground. */
    public static boolean checkSpawn(EntityType<Slug> type, ServerLevelAccessor level,
                                     EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        // Only NATURAL spawns are tied to the Deeper Caves. Other reasons may spawn it in any
        // dimension, but all of them still need a solid block below.
        if (reason == EntitySpawnReason.NATURAL && level.getLevel().dimension() != DeeperCaves.LEVEL) return false;
        return level.getBlockState(pos.below()).isSolidRender();
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new WaterAvoidingRandomStrollGoal(this, 1.0));
        this.goalSelector.addGoal(2, new LookAtPlayerGoal(this, Player.class, 6.0F));
        this.goalSelector.addGoal(3, new RandomLookAroundGoal(this));
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        // The base AI step runs first, so the 10-tick early return below never skips it.
        super.customServerAiStep(level);
        // Every 10 ticks, anything standing in the slug gets 40 ticks of slowness.
        if (this.tickCount % 10 != 0) return;
        // The unexpanded bounding box means an entity must actually overlap the slug. Other slugs
        // are excluded so a group does not slow itself. Amplifier 1 is Slowness II. Because it is
        // reapplied every 10 ticks for 40, it stays on while touching and lingers up to 2 seconds
        // afterward.
        for (LivingEntity touched : level.getEntitiesOfClass(LivingEntity.class, this.getBoundingBox(),
                e -> e != this && !(e instanceof Slug))) {
            touched.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 40, 1), this);
        }
        // Particles appear only on the 10-tick steps and only when horizontal speed exceeds 0.01
        // blocks per tick, the square root of 1.0E-4.
        if (this.getDeltaMovement().horizontalDistanceSqr() > 1.0E-4) {
            level.sendParticles(ParticleTypes.ITEM_SLIME, this.getX(), this.getY() + 0.05, this.getZ(), 1, 0.2, 0.0, 0.2, 0.0);
        }
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        // nextInt(3) yields 0, 1 or 2. Zero is skipped rather than spawning an empty stack.
        int balls = this.random.nextInt(3);
        if (balls > 0) this.spawnAtLocation(level, new ItemStack(Items.SLIME_BALL, balls));
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        // No ambient sound is overridden, so only hurt and death use slime squishes.
        return SoundEvents.SLIME_SQUISH_SMALL;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.SLIME_SQUISH;
    }
}
