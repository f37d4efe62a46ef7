/*
 * Hostile spider whose leap goal ranks above its plain melee attack. The pounce launches it toward
 * a target 3 to 9 blocks away and sets an 80-tick cooldown that the entity's own tick counts down
 * on the server. The goal then waits until the spider has left the ground and touched down again,
 * and on that landing strikes a target within 3 blocks. A leap that never lands ends after 40
 * ticks.
 */
package dev.anthony.mineversity.entity.tiny;

import java.util.EnumSet;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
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
 * Leaping spider. Its main attack is a leap-pounce at prey, backed by a
 * normal melee attack.
 */
public class JumpingSpider extends TinyMonster {
    /**
     * The pounce cooldown in ticks, set to 80 (4 seconds) on each launch and counted down only on
     * the server.
     */
    private int pounceCd;

    public JumpingSpider(EntityType<? extends JumpingSpider> type, Level level) {
        super(TinyTypes.cast(type), level);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(2, new PounceGoal());
        this.goalSelector.addGoal(3, new MeleeAttackGoal(this, 1.2, true));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 1.0));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public void tick() {
        super.tick();
        if (!this.level().isClientSide() && this.pounceCd > 0) this.pounceCd--;
    }

    /** Leap at prey within 3-9 blocks; on landing within 3 blocks it deals 5
     *  damage with a 30% chance of Slowness II. */
    private final class PounceGoal extends Goal {
        private boolean launched;
        private boolean leftGround;
        private int airTime;

        private PounceGoal() {
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.JUMP, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            LivingEntity target = JumpingSpider.this.getTarget();
            // A new pounce needs no leap in progress, no cooldown, the spider on the ground and a
            // living target.
            if (launched || pounceCd > 0 || !JumpingSpider.this.onGround() || target == null || !target.isAlive()) return false;
            double distance = JumpingSpider.this.distanceTo(target);
            // The range is inclusive; targets closer than 3 blocks are left to the melee goal.
            return distance >= 3.0 && distance <= 9.0;
        }

        @Override
        public boolean canContinueToUse() {
            // The goal runs until land() has happened, which clears launched, or until 40 ticks
            // pass.
            return launched && airTime < 40;
        }

        @Override
        public void start() {
            LivingEntity target = JumpingSpider.this.getTarget();
            if (target == null) return;
            Vec3 dir = target.position().subtract(JumpingSpider.this.position());
            // The vertical difference is dropped so the leap aims only sideways; height comes from
            // the fixed upward velocity.
            dir = new Vec3(dir.x, 0.0, dir.z);
            if (dir.lengthSqr() < 0.0001) dir = JumpingSpider.this.getLookAngle();
            dir = dir.normalize();
            // For a target due east the velocity is (1.1, 0.55, 0.0): 1.1 along the ground and
            // 0.55 upward.
            JumpingSpider.this.setDeltaMovement(dir.x * 1.1, 0.55, dir.z * 1.1);
            JumpingSpider.this.syncVelocity = true;
            pounceCd = 80;
            launched = true;
            // The spider may still count as on the ground for the first tick after launch, so
            // landing counts only after leftGround has been seen.
            leftGround = false;
            airTime = 0;
        }

        @Override
        public void tick() {
            airTime++;
            // While airborne, only leftGround is updated; the next grounded tick after that
            // triggers land() once.
            if (!JumpingSpider.this.onGround()) {
                leftGround = true;
                return;
            }
            if (leftGround) {
                land();
                launched = false;
            }
        }

        private void land() {
            LivingEntity target = JumpingSpider.this.getTarget();
            if (!(JumpingSpider.this.level() instanceof ServerLevel serverLevel) || target == null || !target.isAlive()) return;
            // Damage lands only if the target is within 3 blocks at touchdown, so a missed leap
            // does nothing.
            if (JumpingSpider.this.distanceTo(target) > 3.0F) return;
            target.hurtServer(serverLevel, JumpingSpider.this.damageSources().mobAttack(JumpingSpider.this), 5.0F);
            if (target.isAlive() && JumpingSpider.this.random.nextFloat() < 0.3F) {
                // 40 ticks at amplifier 1 is two seconds of Slowness II, given with a 30% chance.
                target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 40, 1), JumpingSpider.this);
            }
        }

        @Override
        public void stop() {
            // Clearing launched on any stop, including the 40-tick timeout, lets canUse pick the
            // pounce again once the cooldown ends.
            launched = false;
        }
    }
}
