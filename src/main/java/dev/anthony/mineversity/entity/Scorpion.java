/*
 * Defines a desert-only monster with 16 health, 0.3 speed, 4 attack damage and a 20-block follow
 * range. Its spawn rule first checks the biome through the public desert() helper, then applies
 * the vanilla monster rules. A landed melee hit also poisons the target. Loot is 0 to 2 chitin
 * plus a 10% chance of dune essence, with 5 base experience.
 */
package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.world.ClimateWorld;
import dev.anthony.mineversity.world.OasisLayout;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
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
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;

/** Desert arachnid whose sting poisons. */
public class Scorpion extends Monster {
    public Scorpion(EntityType<? extends Scorpion> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 16.0)
                .add(Attributes.MOVEMENT_SPEED, 0.3)
                .add(Attributes.ATTACK_DAMAGE, 4.0)
                .add(Attributes.FOLLOW_RANGE, 20.0);
    }

    /** The desert biomes the scorpion (and the antlion) live in: vanilla desert, harsh desert and oasis. */
    public static boolean desert(ServerLevelAccessor level, BlockPos pos) {
        Holder<Biome> biome = level.getBiome(pos);
        // Only the biome at the spawn position itself is checked, against these three keys.
        return biome.is(Biomes.DESERT) || biome.is(ClimateWorld.HARSH_DESERT) || biome.is(OasisLayout.KEY);
    }

    public static boolean checkSpawn(EntityType<Scorpion> type, ServerLevelAccessor level,
                                     EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        // The biome test comes first, so the vanilla rule only runs inside a desert. Unlike Rat
        // and Slug, the spawn reason never relaxes the biome requirement.
        return desert(level, pos) && Monster.checkMonsterSpawnRules(type, level, reason, pos, random);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // The true flag keeps it chasing after losing sight, unlike the scarab.
        this.goalSelector.addGoal(1, new MeleeAttackGoal(this, 1.2, true));
        this.goalSelector.addGoal(2, new WaterAvoidingRandomStrollGoal(this, 0.8));
        this.goalSelector.addGoal(3, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(4, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        // Poison is added only when super reports the hit landed, and only to living targets. The
        // effect lasts 5 seconds at amplifier 0, with this scorpion as its source.
        boolean hit = super.doHurtTarget(level, target);
        // The sting poisons for 100 ticks.
        if (hit && target instanceof LivingEntity living) {
            living.addEffect(new MobEffectInstance(MobEffects.POISON, 100, 0), this);
        }
        return hit;
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        // nextInt(3) yields 0, 1 or 2 chitin.
        BestiaryDrops.drop(this, level, "chitin", this.random.nextInt(3));
        if (this.random.nextFloat() < 0.1F) BestiaryDrops.drop(this, level, "dune_essence", 1);
    }

    @Override
    protected int getBaseExperienceReward(ServerLevel level) {
        return 5;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        // Borrows the spider's three sounds.
        return SoundEvents.SPIDER_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.SPIDER_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.SPIDER_DEATH;
    }
}
