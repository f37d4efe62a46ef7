/*
 * Hostile melee mob with its stats, spawn check, AI goals, hit effect and loot. The attribute
 * builder and spawn predicate are static, so entity registration can reference them. Each landed
 * melee blow applies the ICY effect. canFreeze returning false makes it immune to freezing. On
 * death it drops fur, ice essence and a random number of snowballs.
 */
package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.effect.ModEffects;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/** A furred mountain brute whose blows chill the target. */
public class Yeti extends Monster {
    public Yeti(EntityType<? extends Yeti> type, Level level) {
        super(type, level);
    }

    /**
     * Starts from the standard monster attributes and overrides five of them; 0.4 knockback
     * resistance removes 40 percent of knockback.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 50.0)
                .add(Attributes.MOVEMENT_SPEED, 0.28)
                .add(Attributes.ATTACK_DAMAGE, 8.0)
                .add(Attributes.FOLLOW_RANGE, 24.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.4);
    }

    public static boolean checkSpawn(EntityType<Yeti> type, ServerLevelAccessor level,
                                     EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        // Applies the vanilla monster spawn rules unchanged, with no extra biome or height test.
        return Monster.checkMonsterSpawnRules(type, level, reason, pos, random);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers take priority, so floating at 0 overrides chasing, strolling and looking
        // when goals compete.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // Chases at 1.1 times base speed; true keeps it pursuing a target it can no longer see.
        this.goalSelector.addGoal(1, new MeleeAttackGoal(this, 1.1, true));
        this.goalSelector.addGoal(2, new WaterAvoidingRandomStrollGoal(this, 0.8));
        this.goalSelector.addGoal(3, new LookAtPlayerGoal(this, Player.class, 10.0F));
        this.goalSelector.addGoal(4, new RandomLookAroundGoal(this));
        // Retaliating against whatever hurt it comes before hunting the nearest player.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // true requires line of sight before a player is picked as a target.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        // Super runs first, so the effect is only added when the blow actually lands.
        boolean hit = super.doHurtTarget(level, target);
        // Chilled for 100 ticks on a landed blow.
        if (hit && target instanceof LivingEntity living) {
            // Level 0 (the first level), with the yeti recorded as the effect's source.
            living.addEffect(new MobEffectInstance(ModEffects.ICY, 100, 0), this);
        }
        return hit;
    }

    /** Cold never hurts a yeti. */
    @Override
    public boolean canFreeze() {
        return false;
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        // nextInt(2) returns 0 or 1, so the yeti drops 1 or 2 fur.
        BestiaryDrops.drop(this, level, "fur", 1 + this.random.nextInt(2));
        BestiaryDrops.drop(this, level, "ice_essence", 1);
        // nextInt(4) gives 0 to 3 snowballs; 0 is skipped so no empty stack is spawned.
        int snow = this.random.nextInt(4);
        if (snow > 0) this.spawnAtLocation(level, new ItemStack(Items.SNOWBALL, snow));
    }

    @Override
    protected int getBaseExperienceReward(ServerLevel level) {
        // Base experience of 8 when killed.
        return 8;
    }
}
