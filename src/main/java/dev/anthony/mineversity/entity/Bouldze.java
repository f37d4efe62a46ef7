/*
 * Runs a floating ranged mob whose server-side aiStep does all its steering and shooting. The mob
 * has no gravity, so the only movement is the velocity set each tick. With a live target it closes
 * in, backs off or drifts depending on distance, faces the target, and fires a BouldzeShot
 * whenever its cooldown allows. Without a target it slows down and bobs. The target goals pick who
 * to chase, and ShootGoal keeps the head turned toward that target. The client side only adds
 * gravel and cobblestone particles.
 */
package dev.anthony.mineversity.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.AnimationState;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Bouldze: a floating boulder mob. Keeps its distance and fires slow boulders at its
 * target; a hit applies Heavy and launches the target upward.
 */
public final class Bouldze extends Monster {
    /**
     * Started on the server whenever it is stopped, so it is running on every server tick.
     */
    public final AnimationState idle = new AnimationState();
    /**
     * Restarted each time a shot is fired.
     */
    public final AnimationState shoot = new AnimationState();
    public final AnimationState slide = new AnimationState();
    public final AnimationState slideBack = new AnimationState();
    public final AnimationState inhale = new AnimationState();
    public final AnimationState longJump = new AnimationState();
    /**
     * Ticks left before the next shot. It counts down once per server tick and is reset to 36
     * after firing, so shots come at most about every 36 ticks.
     */
    private int shotWait;

    public Bouldze(EntityType<? extends Bouldze> type, Level level) {
        super(type, level);
        // Without gravity, the mob moves only by the velocity that aiStep sets, and keeps its
        // height otherwise.
        this.setNoGravity(true); // it floats
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 30.0)
                .add(Attributes.MOVEMENT_SPEED, 0.22)
                .add(Attributes.FOLLOW_RANGE, 24.0)
                .add(Attributes.ATTACK_DAMAGE, 4.0);
    }

    public static boolean checkSpawn(net.minecraft.world.entity.EntityType<Bouldze> type,
                                     net.minecraft.world.level.ServerLevelAccessor level,
                                     EntitySpawnReason reason, BlockPos pos,
                                     net.minecraft.util.RandomSource random) {
        // Needs two air blocks for the body and a sturdy top face on the block below. For example,
        // a spot over a slab-free stone floor passes, while one over water or in a one-block gap
        // fails.
        return level.getBlockState(pos).isAir() && level.getBlockState(pos.above()).isAir()
                && level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP);
    }

    @Override
    protected void registerGoals() {
        // ShootGoal claims the LOOK flag at priority 1, so the lower-priority look goals only run
        // while there is no living target.
        this.goalSelector.addGoal(1, new ShootGoal(this));
        this.goalSelector.addGoal(2, new LookAtPlayerGoal(this, Player.class, 10.0f));
        this.goalSelector.addGoal(3, new RandomLookAroundGoal(this));
        // Retaliating against an attacker takes precedence over picking the nearest player, which
        // must be visible to be chosen.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public void aiStep() {
        if (this.level().isClientSide()) {
            // Boulder-chunk ambience while it floats: gravel + cobble flecks drifting off the body.
            if (this.tickCount % 5 == 0) {
                this.level().addParticle(
                        new net.minecraft.core.particles.BlockParticleOption(
                                net.minecraft.core.particles.ParticleTypes.BLOCK,
                                net.minecraft.world.level.block.Blocks.GRAVEL.defaultBlockState()),
                        this.getX(), this.getY() + 0.6, this.getZ(), 0, 0.02, 0);
                this.level().addParticle(
                        new net.minecraft.core.particles.BlockParticleOption(
                                net.minecraft.core.particles.ParticleTypes.BLOCK,
                                net.minecraft.world.level.block.Blocks.COBBLESTONE.defaultBlockState()),
                        this.getX() + 0.2, this.getY() + 0.4, this.getZ(), 0, 0.01, 0);
            }
        } else {
            // Because shotWait is decremented before the check below, a shot fires on the tick
            // that it reaches zero.
            this.idle.startIfStopped(this.tickCount);
            if (this.shotWait > 0) this.shotWait--;
            LivingEntity target = this.getTarget();
            if (target != null && target.isAlive()) {
                // Close in beyond 9 blocks, back off inside 4.5, drift slowly in between.
                Vec3 toTarget = target.getEyePosition().subtract(this.position());
                // This is the distance from the mob's feet to the target's eyes, and it also
                // serves as the range used for shooting.
                double dist = toTarget.length();
                // Below 0.4 blocks it skips steering, which keeps the division by dist away from a
                // tiny length.
                if (dist > 0.4) {
                    // The result is the speed along the line to the target. For example, at 12
                    // blocks the mob moves 0.09 closer per tick, at 3 blocks it moves 0.06 away,
                    // and at 6 blocks it drifts 0.02 closer.
                    double push = dist > 9.0 ? 0.09 : dist < 4.5 ? -0.06 : 0.02;
                    Vec3 step = toTarget.scale(push / dist);
                    this.setDeltaMovement(step.x, Mth.clamp(step.y, -0.1, 0.1), step.z);
                }
                // The shot's direction comes from getLookAngle, so the mob turns toward the target
                // before launching.
                this.lookAt(target, 30.0f, 30.0f);
                // A shot needs the cooldown to be spent, a target within 18 blocks and a clear
                // line of sight, which roughly matches how far a shot travels.
                if (this.shotWait <= 0 && dist < 18.0 && this.getSensing().hasLineOfSight(target)) {
                    BouldzeShot.launch(this);
                    this.playSound(net.minecraft.sounds.SoundEvents.DEEPSLATE_HIT, 0.9f, 0.65f);
                    this.shoot.start(this.tickCount);
                    this.shotWait = 36;
                }
            } else {
                // No target: bob in place.
                this.setDeltaMovement(this.getDeltaMovement().scale(0.6)
                        .add(0, Math.sin(this.tickCount / 10.0) * 0.015, 0));
            }
        }
        // This runs after the custom steering, so the base movement step uses the velocity chosen
        // above.
        super.aiStep();
    }

    @Override
    protected net.minecraft.sounds.SoundEvent getAmbientSound() {
        return net.minecraft.sounds.SoundEvents.BASALT_STEP;
    }

    @Override
    protected net.minecraft.sounds.SoundEvent getHurtSound(net.minecraft.world.damagesource.DamageSource source) {
        return net.minecraft.sounds.SoundEvents.DEEPSLATE_HIT;
    }

    @Override
    protected net.minecraft.sounds.SoundEvent getDeathSound() {
        return net.minecraft.sounds.SoundEvents.DEEPSLATE_BREAK;
    }

    @Override
    protected void playStepSound(BlockPos pos, net.minecraft.world.level.block.state.BlockState state) {
        // Uses the basalt step sound, played quieter and lower in pitch than normal.
        this.playSound(net.minecraft.sounds.SoundEvents.BASALT_STEP, 0.5f, 0.7f);
    }

    /** Keeps it looking at its target; shots fire from {@link #aiStep}. */
    private static final class ShootGoal extends net.minecraft.world.entity.ai.goal.Goal {
        private final Bouldze mob;

        private ShootGoal(Bouldze mob) {
            this.mob = mob;
            // Only the LOOK flag is taken, so movement stays with aiStep and no other goal handles
            // it.
            this.setFlags(java.util.EnumSet.of(net.minecraft.world.entity.ai.goal.Goal.Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            LivingEntity t = this.mob.getTarget();
            // The goal stays active only while the target exists and is alive.
            return t != null && t.isAlive();
        }

        @Override
        public void tick() {
            LivingEntity t = this.mob.getTarget();
            // The look control is refreshed every tick so the head keeps tracking a moving target.
            if (t != null) this.mob.getLookControl().setLookAt(t, 30.0f, 30.0f);
        }
    }
}
