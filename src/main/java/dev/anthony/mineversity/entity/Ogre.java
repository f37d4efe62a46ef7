/*
 * Implements a slow, heavily built hostile melee mob that uses the standard monster spawn rules
 * and hunts players or whatever hurt it. Its attacks go through the vanilla hit logic, and each
 * hit that lands adds an upward push on top of the normal knockback. Death always yields one
 * essence and sometimes bones.
 */
package dev.anthony.mineversity.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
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

/** A slow, heavy swamp brute whose blows throw the target into the air. Base of the fire and ice ogres. */
public class Ogre extends Monster {
    public Ogre(EntityType<? extends Ogre> type, Level level) {
        super(type, level);
    }

    /**
     * A knockback resistance of 0.6 means most of the push from hits is ignored, and a 24-block
     * follow range limits how far away it notices targets.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 60.0)
                .add(Attributes.MOVEMENT_SPEED, 0.24)
                .add(Attributes.ATTACK_DAMAGE, 9.0)
                .add(Attributes.FOLLOW_RANGE, 24.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.6);
    }

    public static boolean checkSpawn(EntityType<Ogre> type, ServerLevelAccessor level,
                                     EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        // Delegates entirely to the vanilla hostile-mob spawn rule.
        return Monster.checkMonsterSpawnRules(type, level, reason, pos, random);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // true keeps the ogre chasing even after it loses sight of its target.
        this.goalSelector.addGoal(1, new MeleeAttackGoal(this, 1.0, true));
        this.goalSelector.addGoal(2, new WaterAvoidingRandomStrollGoal(this, 0.8));
        this.goalSelector.addGoal(3, new LookAtPlayerGoal(this, Player.class, 10.0F));
        this.goalSelector.addGoal(4, new RandomLookAroundGoal(this));
        // It retaliates against attackers first, then targets the nearest visible player.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        boolean hit = super.doHurtTarget(level, target);
        // A landed blow lifts the target by 0.4.
        if (hit) {
            // push adds to the existing velocity rather than replacing it, so the lift stacks with
            // any knockback from the hit.
            target.push(0.0, 0.4, 0.0);
            // Flags the changed velocity to be sent to clients; player movement is driven
            // client-side and would otherwise miss the lift.
            target.syncVelocity = true;
        }
        return hit;
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        // The essence drops regardless of the bone roll below.
        BestiaryDrops.drop(this, level, "beast_essence", 1);
        // Zero to two bones.
        int bones = this.random.nextInt(3);
        // A roll of 0 skips spawning instead of creating an empty stack.
        if (bones > 0) this.spawnAtLocation(level, new ItemStack(Items.BONE, bones));
    }

    @Override
    protected int getBaseExperienceReward(ServerLevel level) {
        return 10;
    }
}
