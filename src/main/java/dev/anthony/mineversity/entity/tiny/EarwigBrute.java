/*
 * Hostile grab-and-crush monster. When its target stands within 2.5 blocks beside or behind it,
 * the top-priority pincer goal latches on, pins the prey 2.2 blocks behind it for 30 ticks, then
 * deals 7 damage and knocks the prey back. The goal keeps the held prey and countdown in the outer
 * fields and mirrors the grab into a synced flag. release() resets all three fields and is called
 * from every exit path.
 */
package dev.anthony.mineversity.entity.tiny;

import java.util.EnumSet;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Pincer grabber. When the prey is beside or behind it, it latches on with
 * its pincers, holds the prey for a while, then crushes it for 7 damage.
 */
public class EarwigBrute extends TinyMonster {
    /**
     * A synced flag, so clients can read the grab state through grabbing(); only the server-side
     * goal changes it.
     */
    private static final EntityDataAccessor<Boolean> DATA_GRABBING = SynchedEntityData.defineId(EarwigBrute.class, EntityDataSerializers.BOOLEAN);
    /**
     * A non-null value means a grab is in progress; canUse refuses a new grab until it is cleared.
     */
    private LivingEntity held;
    private int holdTicks;

    public EarwigBrute(EntityType<? extends EarwigBrute> type, Level level) {
        super(TinyTypes.cast(type), level);
    }

    public boolean grabbing() {
        return this.entityData.get(DATA_GRABBING);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_GRABBING, false);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new PincerGrabGoal());
        this.goalSelector.addGoal(3, new MeleeAttackGoal(this, 1.0, true));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.8));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /** Prey is within 2.5 blocks and beside or behind (dot of forward vs prey direction < 0.35). */
    private boolean besideOrBehind(LivingEntity target) {
        // The 0.35 dot-product threshold is an angle of about 69.5 degrees from facing. Prey
        // straight ahead gives 1 and is rejected; prey to the side gives 0 and is accepted. Prey
        // directly above or below, or a facing straight up, gives a near-zero vector and is
        // rejected.
        if (this.distanceTo(target) > 2.5F) return false;
        Vec3 look = this.getLookAngle().horizontal();
        Vec3 to = target.position().subtract(this.position()).horizontal();
        if (look.horizontalDistanceSqr() < 0.0001 || to.horizontalDistanceSqr() < 0.0001) return false;
        return look.normalize().dot(to.normalize()) < 0.35;
    }

    private void release() {
        this.held = null;
        this.holdTicks = 0;
        this.entityData.set(DATA_GRABBING, false);
    }

    private final class PincerGrabGoal extends Goal {
        private PincerGrabGoal() {
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
        }

        /**
         * Ticking every game tick makes the 30-tick hold last exactly 30 game ticks and keeps the
         * prey pinned without gaps.
         */
        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public boolean canUse() {
            LivingEntity target = EarwigBrute.this.getTarget();
            return EarwigBrute.this.held == null
                    && target != null
                    && target.isAlive()
                    && besideOrBehind(target);
        }

        @Override
        public boolean canContinueToUse() {
            return held != null && held.isAlive() && holdTicks > 0;
        }

        @Override
        public void start() {
            LivingEntity target = EarwigBrute.this.getTarget();
            // The target can change between canUse and start; without one the grab does not begin,
            // and canContinueToUse then ends the goal.
            if (target == null) return;
            held = target;
            holdTicks = 30;
            entityData.set(DATA_GRABBING, true);
            // Stopping navigation, with the MOVE flag, keeps the brute still while it holds its
            // prey.
            getNavigation().stop();
            // The pincers close on the prey.
            playNamed("attack", 1.0F, 1.0F);
        }

        @Override
        public void tick() {
            LivingEntity grabbed = EarwigBrute.this.held;
            if (grabbed == null || !grabbed.isAlive()) {
                release();
                return;
            }
            // Latched: hold the prey behind the brute.
            Vec3 back = EarwigBrute.this.getLookAngle().horizontal();
            // The facing can be vertical, which flattens to a zero vector; a fixed direction is
            // used instead so normalize has a valid input.
            if (back.horizontalDistanceSqr() < 0.0001) back = new Vec3(0.0, 0.0, 1.0);
            // The hold point is 2.2 blocks opposite the facing, at the brute's height. Teleporting
            // there each tick and zeroing motion, marked for sync, keeps the prey pinned.
            Vec3 hold = EarwigBrute.this.position().add(back.normalize().scale(-2.2));
            grabbed.teleportTo(hold.x, hold.y, hold.z);
            grabbed.setDeltaMovement(Vec3.ZERO);
            grabbed.syncVelocity = true;
            EarwigBrute.this.getNavigation().stop();
            // The counter starts at 30, so the crush comes on the 30th tick. release runs first,
            // so canContinueToUse fails on the next check and the goal stops.
            if (--holdTicks <= 0) {
                release();
                // The crush: 7 damage, then a knockback away from the brute.
                if (EarwigBrute.this.level() instanceof ServerLevel serverLevel) {
                    grabbed.hurtServer(serverLevel, EarwigBrute.this.damageSources().mobAttack(EarwigBrute.this), 7.0F);
                    if (grabbed.isAlive()) {
                        // The vector passed points from the prey to the brute, and knockback
                        // pushes away from it, so the prey is thrown off the brute.
                        grabbed.knockback(1.2,
                                EarwigBrute.this.getX() - grabbed.getX(),
                                EarwigBrute.this.getZ() - grabbed.getZ(),
                                EarwigBrute.this.damageSources().mobAttack(EarwigBrute.this),
                                0.4F);
                        grabbed.syncVelocity = true;
                    }
                }
            }
        }

        @Override
        public void stop() {
            // However the goal ends, whether interrupted, the prey died or the hold finished, the
            // grab state and synced flag are cleared.
            release();
        }
    }
}
