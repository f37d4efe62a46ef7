/*
 * Implements a hostile melee mob that uses the standard monster spawn rules and, besides its chase
 * goal, makes timed leaps at its target. customServerAiStep runs on each server tick. It counts
 * the lungeWait cooldown down and launches the mantis when it is on the ground and its target is
 * within a distance band, then restarts the cooldown. It drops a few chitin and occasionally a
 * nature item.
 */
package dev.anthony.mineversity.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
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
import net.minecraft.world.phys.Vec3;

/** Jungle ambusher: it waits still, then lunges at prey within a few blocks. */
public class PrayingMantis extends Monster {
    /**
     * The number of ticks left before another lunge is allowed; it starts at 0, so the first lunge
     * can happen as soon as the conditions hold.
     */
    private int lungeWait;

    public PrayingMantis(EntityType<? extends PrayingMantis> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.MOVEMENT_SPEED, 0.3)
                .add(Attributes.ATTACK_DAMAGE, 6.0)
                .add(Attributes.FOLLOW_RANGE, 20.0);
    }

    public static boolean checkSpawn(EntityType<PrayingMantis> type, ServerLevelAccessor level,
                                     EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        return Monster.checkMonsterSpawnRules(type, level, reason, pos, random);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // It chases at 1.25 times base speed, and true keeps it chasing after it loses sight of
        // the target.
        this.goalSelector.addGoal(1, new MeleeAttackGoal(this, 1.25, true));
        this.goalSelector.addGoal(2, new WaterAvoidingRandomStrollGoal(this, 0.7));
        this.goalSelector.addGoal(3, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(4, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        // The countdown runs every tick, even when the mantis has no target, so the cooldown runs
        // out while it is idle too.
        if (lungeWait > 0) lungeWait--;
        LivingEntity target = this.getTarget();
        // A grounded lunge at prey 2.5 to 6 blocks away, at most once every 60 ticks.
        if (target != null && lungeWait <= 0 && this.onGround()) {
            // distanceTo measures straight-line distance between positions, so a height difference
            // counts towards the band even though the leap below is mostly horizontal.
            double dist = this.distanceTo(target);
            // Closer than 2.5 is left to the melee goal and beyond 6 there is no leap; for example
            // a target 4 blocks away triggers a lunge, while one 2 blocks away does not.
            if (dist > 2.5 && dist < 6.0) {
                Vec3 to = target.position().subtract(this.position());
                // Dropping y before normalizing gives a unit horizontal direction; if the target
                // is straight overhead, x and z are zero and normalize returns the zero vector,
                // which makes the leap a pure hop.
                Vec3 flat = new Vec3(to.x, 0.0, to.z).normalize();
                // This replaces the velocity outright: 0.9 toward the target plus 0.35 up, e.g. a
                // target due east gives (0.9, 0.35, 0).
                this.setDeltaMovement(flat.scale(0.9).add(0.0, 0.35, 0.0));
                // Because the decrement comes first, a lunge on tick t allows the next one on tick
                // t+60 at the earliest.
                lungeWait = 60;
            }
        }
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        // nextInt(3) gives zero to two chitin, and a count of zero is passed to the helper
        // unchanged.
        BestiaryDrops.drop(this, level, "chitin", this.random.nextInt(3));
        // On one death in ten, one item whose name comes from BestiaryDrops.nature() also drops.
        if (this.random.nextFloat() < 0.1F) BestiaryDrops.drop(this, level, BestiaryDrops.nature(), 1);
    }

    @Override
    protected int getBaseExperienceReward(ServerLevel level) {
        return 6;
    }
}
