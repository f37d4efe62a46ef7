/*
 * Drives a hostile drake that on the server switches a synced tail mode, breathes oil globs at its
 * target, and adds an effect after each melee hit that depends on the mode. aiStep owns the mode
 * timer and the breath cooldown and writes the mode flag. doHurtTarget reads that flag through
 * tailMode to choose between dragging the target in and striking again. Without a target,
 * FollowPackLeaderGoal steers each drake toward the lowest-id drake near it.
 */
package dev.anthony.mineversity.entity.elemental;

import dev.anthony.mineversity.entity.ModEntities;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Hostile drake that breathes burning {@link OilGlob}s and whips with a tail that switches
 * between a sword mode (an extra follow-up hit) and a hook mode (drags the target in),
 * held in a synced {@link TailMode}. Spawns in groups and follows a pack leader.
 */
public class CorsairDrake extends Monster {

    public enum TailMode { SWORD, HOOK }

    /**
     * True means TailMode.HOOK and false means SWORD; it is synced entity data so clients see the
     * mode, and it starts false.
     */
    private static final EntityDataAccessor<Boolean> HOOK = SynchedEntityData.defineId(CorsairDrake.class, EntityDataSerializers.BOOLEAN);
    /**
     * Counts down once per server aiStep whether or not there is a target; when it reaches zero it
     * is reset to a value from 160 to 279.
     */
    private int modeTimer = 160;
    /**
     * Because of the short-circuit in aiStep, this only counts down while a target exists, so the
     * first volley comes 60 targeted ticks after spawn.
     */
    private int breathCooldown = 60;

    public CorsairDrake(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(HOOK, false);
    }

    /**
     * The enum is derived from the boolean each call; there is no separate stored field.
     */
    public TailMode tailMode() { return entityData.get(HOOK) ? TailMode.HOOK : TailMode.SWORD; }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(1, new FloatGoal(this));
        goalSelector.addGoal(3, new MeleeAttackGoal(this, 1.1D, false));
        goalSelector.addGoal(5, new FollowPackLeaderGoal(this));
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.8D));
        // Damage from other drakes is ignored for retaliation, and setAlertOthers makes nearby
        // drakes take up the same attacker.
        targetSelector.addGoal(1, new HurtByTargetGoal(this, CorsairDrake.class).setAlertOthers());
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // The mode, breath and projectile spawning run only on the server.
        if (!(level() instanceof ServerLevel server)) return;

        LivingEntity target = getTarget();

        // Dynamic tail: switch modes periodically or toggle around the target's distance.
        if (--modeTimer <= 0
                || (target != null && tickCount % 20 == 0
                && (distanceTo(target) > 5.0F) != entityData.get(HOOK))) {
            // With a target the mode is set from distance: beyond 5 blocks it becomes HOOK,
            // otherwise SWORD. For example, a target 8 blocks away while in sword mode fails the
            // equality check on the next 20th tick and flips the mode to hook. Without a target an
            // expired timer simply toggles the mode. If the timer expires with a target and the
            // mode already matches the distance, the mode stays the same but the timer and sound
            // still reset.
            entityData.set(HOOK, target != null ? distanceTo(target) > 5.0F : !entityData.get(HOOK));
            modeTimer = 160 + random.nextInt(120);
            playSound(ElementalSounds.get("entity.corsair_drake.tail_switch"), 1.0F, 1.0F);
        }

        // Oil breath: a spread of three globs at the target.
        if (target != null && --breathCooldown <= 0 && distanceTo(target) < 10.0F && hasLineOfSight(target)) {
            breathCooldown = 100;
            playSound(ElementalSounds.get("entity.corsair_drake.breath"), 1.5F, 1.0F);
            // The three globs share one start point and one aim; the spread comes only from the
            // 6.0 inaccuracy passed to shoot.
            for (int i = 0; i < 3; i++) {
                OilGlob glob = new OilGlob(ModEntities.OIL_GLOB, server);
                glob.setOwner(this);
                Vec3 start = getEyePosition().add(getLookAngle().scale(0.8D));
                glob.setPos(start.x, start.y, start.z);
                Vec3 dir = target.getEyePosition().subtract(glob.position());
                // Guards normalize against a near-zero vector; in that case the glob is still
                // added but never shot.
                if (dir.lengthSqr() > 1.0E-4) {
                    dir = dir.normalize();
                    // Speed is 1.1 and there is a 0.1 upward lift on the aim.
                    glob.shoot(dir.x, dir.y + 0.1D, dir.z, 1.1F, 6.0F);
                }
                server.addFreshEntity(glob);
            }
        }
    }

    @Override
    public boolean doHurtTarget(ServerLevel server, Entity target) {
        boolean hit = super.doHurtTarget(server, target);
        if (!hit) return false;
        if (tailMode() == TailMode.HOOK) {
            // Hooking drag: yank the target toward the drake.
            Vec3 pull = position().subtract(target.position());
            if (pull.lengthSqr() > 1.0E-4) {
                pull = pull.normalize().scale(0.9D);
                target.push(pull.x, 0.25D, pull.z);
                // The push happens on the server, so this flag sends the new velocity to clients.
                target.syncVelocity = true;
            }
        } else if (target instanceof LivingEntity living) {
            // Sword swipe: an immediate extra follow-up hit.
            living.setInvulnerableTime(0);
            living.hurtServer(server, server.damageSources().mobAttack(this), 1.0F);
        }
        return true;
    }

    @Override
    public int getMaxSpawnClusterSize() { return 6; }

    @Override
    protected int getBaseExperienceReward(ServerLevel level) { return 8; }

    @Override
    protected SoundEvent getAmbientSound() { return ElementalSounds.get("entity.corsair_drake.ambient"); }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) { return ElementalSounds.get("entity.corsair_drake.hurt"); }

    @Override
    protected SoundEvent getDeathSound() { return ElementalSounds.get("entity.corsair_drake.death"); }

    /** Without a target, moves toward the nearby drake with the lowest entity id (the pack "leader"). */
    static class FollowPackLeaderGoal extends Goal {
        private final CorsairDrake drake;
        /**
         * Recomputed on every canUse call and then used by tick.
         */
        private CorsairDrake leader;

        FollowPackLeaderGoal(CorsairDrake drake) {
            this.drake = drake;
            setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            if (drake.getTarget() != null) return false;
            List<CorsairDrake> mates = drake.level().getEntitiesOfClass(CorsairDrake.class,
                    drake.getBoundingBox().inflate(16.0D));
            leader = mates.stream()
                    .min(Comparator.comparingInt(CorsairDrake::getId))
                    .orElse(null);
            // The scan includes this drake, so the lowest-id drake in range finds itself and never
            // follows. A lone drake also never follows. With ids 40, 41 and 57 in range, 41 and 57
            // follow 40 whenever they are more than 6 blocks away. Each drake scans its own
            // 16-block box, so drakes spread widely can pick different leaders.
            return leader != null && leader != drake && drake.distanceTo(leader) > 6.0F;
        }

        @Override
        public void tick() {
            // Paths again on every tick; the goal stops once it is within 6 blocks, because the
            // default continue check reruns canUse.
            if (leader != null) drake.getNavigation().moveTo(leader, 1.0D);
        }
    }
}
