// Stand-in for Minecraft's Enderman.
package net.minecraft.world.entity.monster;

import java.util.EnumSet;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Nothing here calls teleport; the game's enderman teleports away when hurt or in water.
 */
public class Enderman extends Monster implements NeutralMob {
    public Enderman(EntityType<? extends Enderman> type, Level level) {
        super(type, level);
    }

    // Moves straight there; no check for a place to stand.
    protected boolean teleport(double x, double y, double z) {
        this.teleportTo(x, y, z);
        return true;
    }

    // Endermen pick up no blocks here.
    public BlockState getCarriedBlock() {
        return null;
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new EndermanFreezeWhenLookedAt(this));
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0, false));
        this.goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, 1.0));
        this.goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.targetSelector.addGoal(1, new EndermanLookForPlayerGoal(this));
        this.targetSelector.addGoal(2, new HurtByTargetGoal(this));
    }

    // A player stares at it when looking almost straight at its eyes.
    boolean isBeingStaredBy(Player player) {
        // Has no pumpkin check here. In the game, a player wearing a carved pumpkin never counts
        // as staring.
        Vec3 look = player.getViewVector(1.0F).normalize();
        Vec3 toEyes = new Vec3(this.getX() - player.getX(), this.getEyeY() - player.getEyeY(), this.getZ() - player.getZ());
        double dist = toEyes.length();
        return look.dot(toEyes.normalize()) > 1.0 - 0.025 / dist && player.hasLineOfSight(this);
    }

    static class EndermanFreezeWhenLookedAt extends Goal {
        private final Enderman enderman;
        private LivingEntity target;

        EndermanFreezeWhenLookedAt(Enderman enderman) {
            this.enderman = enderman;
            this.setFlags(EnumSet.of(Goal.Flag.JUMP, Goal.Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            this.target = this.enderman.getTarget();
            return this.target instanceof Player player && this.enderman.distanceToSqr(player) <= 256.0 && this.enderman.isBeingStaredBy(player);
        }

        @Override
        public void start() {
            this.enderman.getNavigation().stop();
        }

        @Override
        public void tick() {
            this.enderman.getLookControl().setLookAt(this.target.getX(), this.target.getEyeY(), this.target.getZ());
        }
    }

    static class EndermanLookForPlayerGoal extends NearestAttackableTargetGoal<Player> {
        private final Enderman enderman;
        private Player pendingTarget;

        EndermanLookForPlayerGoal(Enderman enderman) {
            super(enderman, Player.class, 10, false, false, null);
            this.enderman = enderman;
        }

        // The nearest player in range who stares at it becomes its target.
        @Override
        public boolean canUse() {
            this.pendingTarget = null;
            double range = this.enderman.getAttributeValue(Attributes.FOLLOW_RANGE);
            for (Player player : this.enderman.level().players()) {
                if (player.isSpectator() || player.isCreative() || this.enderman.distanceToSqr(player) > range * range || !this.enderman.isBeingStaredBy(player)) continue;
                if (this.pendingTarget == null || this.enderman.distanceToSqr(player) < this.enderman.distanceToSqr(this.pendingTarget)) this.pendingTarget = player;
            }
            return this.pendingTarget != null;
        }

        @Override
        public void start() {
            this.target = this.pendingTarget;
            super.start();
        }

        /**
         * Only the plain nearest-target rule applies here. The game's goal also waits out an aggro
         * delay and teleports the enderman toward a staring player.
         */
        @Override
        public boolean canContinueToUse() {
            return super.canContinueToUse();
        }
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, 40.0).add(Attributes.MOVEMENT_SPEED, 0.3).add(Attributes.ATTACK_DAMAGE, 7.0).add(Attributes.FOLLOW_RANGE, 64.0);
    }
}
