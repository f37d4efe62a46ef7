/*
 * A ground lizard mob that hunts spiders and poisons whatever its bite lands on. Its static
 * attributes and spawn check are read at registration and during natural spawning. The goal
 * selectors then drive its behaviour each tick. On death it sometimes drops a bestiary item.
 */
package dev.anthony.mineversity.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.spider.Spider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * A badlands lizard that hunts spiders (which flee it) and bites back when hurt. Its bite is
 * venomous.
 */
public class GilaMonster extends PathfinderMob {
    public GilaMonster(EntityType<? extends GilaMonster> type, Level level) {
        super(type, level);
    }

    /**
     * The builder starts from the pathfinder defaults and overrides four values, so any attribute
     * not listed keeps its default.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 14.0)
                .add(Attributes.MOVEMENT_SPEED, 0.22)
                .add(Attributes.ATTACK_DAMAGE, 3.0)
                .add(Attributes.FOLLOW_RANGE, 16.0);
    }

    /**
     * The spawn type, reason and random source are ignored. Only the block beneath and the light
     * level decide.
     */
    public static boolean checkSpawn(EntityType<GilaMonster> type, ServerLevelAccessor level,
                                     EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        // The block below must fully occlude, and the brightest local light must be above 8. A
        // spot at level 8 is refused, while level 9 passes.
        return level.getBlockState(pos.below()).isSolidRender()
                && level.getLevel().getMaxLocalRawBrightness(pos) > 8;
    }

    /**
     * Lower numbers win when goals compete for the same controls. Floating in water therefore
     * beats chasing a target, and chasing beats wandering.
     */
    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // The third argument keeps the lizard pursuing a target even after losing sight of it.
        this.goalSelector.addGoal(1, new MeleeAttackGoal(this, 1.2, true));
        this.goalSelector.addGoal(2, new WaterAvoidingRandomStrollGoal(this, 0.8));
        this.goalSelector.addGoal(3, new LookAtPlayerGoal(this, Player.class, 6.0F));
        this.goalSelector.addGoal(4, new RandomLookAroundGoal(this));
        // Retaliation against whoever hurt it is checked before the search for spiders. An
        // attacker therefore takes priority over prey.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // The boolean requires line of sight to a spider before it becomes the target.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Spider.class, true));
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        // The vanilla hit is resolved first, so poison is only added when damage actually landed.
        // Non-living targets such as item frames are skipped.
        boolean hit = super.doHurtTarget(level, target);
        if (hit && target instanceof LivingEntity living) {
            // At 20 ticks per second, 80 ticks is four seconds of Poison at amplifier 0, which is
            // level I. Passing this as the source credits the lizard.
            living.addEffect(new MobEffectInstance(MobEffects.POISON, 80, 0), this);
        }
        return hit;
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        // The float is in [0, 1), so the roll succeeds one time in ten.
        if (this.random.nextFloat() < 0.1F) BestiaryDrops.drop(this, level, "dune_essence", 1);
    }
}
