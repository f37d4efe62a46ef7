/*
 * Gives mobs frontier behaviour by adding target and movement goals to their selectors, and
 * defines those goals. attach marks the mob's FrontierState record so goals are installed only
 * once per record. Target goals pick hostile players, strike back and rally mobs that share a
 * home, and let hired mobs join their employer's fights. Movement goals walk ledger mobs home,
 * make hires follow or hold a post, and place a shieldhand between the employer and a nearby armed
 * mob. Every goal reads FrontierState on each check, so a change to mode, role or employer takes
 * effect at the next evaluation.
 */
package dev.anthony.mineversity.frontier;

import dev.anthony.mineversity.mixin.FrontierTargetAccess;

import java.util.EnumSet;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class FrontierGoals {
    private FrontierGoals() {}

    public static void attach(Mob mob) {
        FrontierState.FrontierMob data = FrontierState.mob(mob);
        // A mob whose record already carries the goals flag is skipped, so calling attach again
        // adds no second set of goals.
        if (data != null && data.goals()) return;
        // A mob without a record gets a fresh one built from two empty strings, so the flag has
        // somewhere to be stored.
        if (data == null) data = FrontierState.FrontierMob.create("", "");
        ((FrontierTargetAccess) mob).mineversity$targets().addGoal(2, new FrontierAttitudeTargetGoal(mob));
        // Only pathfinding mobs get retaliation, movement and hire goals; any other mob gets just
        // the attitude target goal. A lower number runs first, so striking back (1) beats
        // hostility (2), which beats assisting the employer (3).
        if (mob instanceof PathfinderMob pathfinder) {
            ((FrontierTargetAccess) mob).mineversity$targets().addGoal(1, new FrontierHurtByTargetGoal(pathfinder));
            mob.getGoalSelector().addGoal(5, new FrontierReturnToPostGoal(pathfinder));
            mob.getGoalSelector().addGoal(4, new HireFollowEmployerGoal(pathfinder));
            mob.getGoalSelector().addGoal(4, new HireGuardPositionGoal(pathfinder));
            // Defending at 3 outranks following and guarding at 4, which outrank returning to post
            // at 5. All of them claim MOVE, so only one steers the mob at a time.
            mob.getGoalSelector().addGoal(3, new HireDefendEmployerGoal(pathfinder));
            ((FrontierTargetAccess) mob).mineversity$targets().addGoal(3, new HireAssistEmployerTargetGoal(pathfinder));
        }
        // The flag is set and the record written back only after all goals are added.
        data.goals(true);
        FrontierState.setMob(mob, data);
    }

    /**
     * Targets the nearest player that FrontierAttitude marks as hostile for this mob; the true
     * argument makes the parent goal require line of sight.
     */
    public static final class FrontierAttitudeTargetGoal extends NearestAttackableTargetGoal<Player> {
        public FrontierAttitudeTargetGoal(Mob mob) {
            super(mob, Player.class, true, (entity, level) -> entity instanceof Player player && FrontierAttitude.isHostileTo(mob, player));
        }
    }

    public static final class FrontierHurtByTargetGoal extends HurtByTargetGoal {
        public FrontierHurtByTargetGoal(PathfinderMob mob) {
            super(mob);
        }

        @Override
        public boolean canUse() {
            if (!super.canUse()) return false;
            LivingEntity attacker = mob.getLastHurtByMob();
            // A player attacker is answered only if this mob is hostile to that player, so attacks
            // from friendly players do not turn the mob.
            if (attacker instanceof Player player) return FrontierAttitude.isHostileTo(mob, player);
            // Non-player attackers are answered only by guards; other mobs ignore them.
            return attacker != null && FrontierState.isGuard(mob);
        }

        @Override
        public void start() {
            super.start();
            // The rally runs after super.start has set the target; it needs a server level and a
            // target to pass on.
            if (!(mob.level() instanceof ServerLevel level) || mob.getTarget() == null) return;
            AABB area = mob.getBoundingBox().inflate(24.0D);
            String home = FrontierState.home(mob);
            // A mob with no home rallies nobody.
            if (home.isEmpty()) return;
            // Scans mobs within 24 blocks that share this home. The mob itself matches too, but it
            // already has a target, so the next check skips it.
            for (Mob other : level.getEntitiesOfClass(Mob.class, area, candidate -> home.equals(FrontierState.home(candidate)))) {
                if (other.getTarget() != null) continue;
                // A player target goes only to idle allies that are themselves hostile to that
                // player; any non-player target goes to every idle ally.
                if (mob.getTarget() instanceof Player player && !FrontierAttitude.isHostileTo(other, player)) continue;
                other.setTarget(mob.getTarget());
            }
        }
    }

    /**
     * Walks a LEDGER-origin mob that has no target back to the centre of its home block. With no
     * canContinueToUse override, the goal ends once canUse fails, at 4 blocks or closer.
     */
    public static final class FrontierReturnToPostGoal extends Goal {
        private final PathfinderMob mob;
        public FrontierReturnToPostGoal(PathfinderMob mob) {
            this.mob = mob;
            setFlags(EnumSet.of(Goal.Flag.MOVE));
        }

        public boolean canUse() {
            FrontierState.FrontierMob data = FrontierState.mob(mob);
            if (data == null || !"LEDGER".equals(data.origin()) || mob.getTarget() != null) return false;
            // The +0.5 centres X and Z on the block. The squared distance is compared to 16, i.e.
            // 4 blocks: at 5 blocks away, 25 > 16, so the goal runs.
            return mob.distanceToSqr(data.homeX() + 0.5D, data.homeY(), data.homeZ() + 0.5D) > 16.0D;
        }

        public void tick() {
            FrontierState.FrontierMob data = FrontierState.mob(mob);
            if (data != null) mob.getNavigation().moveTo(data.homeX() + 0.5D, data.homeY(), data.homeZ() + 0.5D, 0.8D);
        }
    }

    /**
     * Keeps a hired mob near its employer while its mode is "follow".
     */
    public static final class HireFollowEmployerGoal extends Goal {
        private final PathfinderMob mob;
        public HireFollowEmployerGoal(PathfinderMob mob) {
            this.mob = mob;
            setFlags(EnumSet.of(Goal.Flag.MOVE));
        }

        public boolean canUse() {
            return employer() != null && "follow".equals(mode());
        }

        public void tick() {
            ServerPlayer employer = employer();
            FrontierState.FrontierMob data = FrontierState.mob(mob);
            if (employer == null || data == null) return;
            // While an arena blocks the hire, the mob stands still. The saidBoss flag makes the
            // wait message go out once per mob record, not every tick.
            if (FrontierArena.blocksHire(mob)) {
                mob.getNavigation().stop();
                if (!data.saidBoss()) {
                    data.saidBoss(true);
                    employer.sendSystemMessage(Component.translatable("frontier.mineversity.hire.boss_wait"));
                }
                return;
            }
            // Beyond 24 blocks (576 squared) the mob teleports onto the employer instead of
            // pathing.
            if (mob.distanceToSqr(employer) > 24.0D * 24.0D) {
                mob.teleportTo(employer.getX(), employer.getY(), employer.getZ());
                return;
            }
            Vec3 look = employer.getLookAngle();
            // The mob heads behind the employer along the horizontal part of the look vector: 10
            // blocks for a gunslinger, 2 for others. Example: an employer at x=100 looking along
            // +X sends a gunslinger toward x=90. A steep pitch shrinks look.x and look.z, so the
            // offset shrinks with it.
            double behind = "gunslinger".equals(data.role()) ? 10.0D : 2.0D;
            mob.getNavigation().moveTo(employer.getX() - look.x * behind, employer.getY(), employer.getZ() - look.z * behind, 1.0D);
        }

        private ServerPlayer employer() {
            return FrontierHiring.employer(mob);
        }

        private String mode() {
            FrontierState.FrontierMob data = FrontierState.mob(mob);
            return data == null ? "" : data.mode();
        }
    }

    /**
     * Holds an employed mob in guard mode at the centre of its guard block. tick reissues the path
     * every tick at speed 0.8, with no stop distance.
     */
    public static final class HireGuardPositionGoal extends Goal {
        private final PathfinderMob mob;
        public HireGuardPositionGoal(PathfinderMob mob) {
            this.mob = mob;
            setFlags(EnumSet.of(Goal.Flag.MOVE));
        }

        public boolean canUse() {
            FrontierState.FrontierMob data = FrontierState.mob(mob);
            return data != null && "guard".equals(data.mode()) && !data.employer().isEmpty();
        }

        public void tick() {
            FrontierState.FrontierMob data = FrontierState.mob(mob);
            if (data != null) mob.getNavigation().moveTo(data.guardX() + 0.5D, data.guardY(), data.guardZ() + 0.5D, 0.8D);
        }
    }

    /**
     * A shieldhand following its employer moves to stand between the employer and the nearest mob
     * that ranged() picks out.
     */
    public static final class HireDefendEmployerGoal extends Goal {
        private final PathfinderMob mob;

        public HireDefendEmployerGoal(PathfinderMob mob) {
            this.mob = mob;
            setFlags(EnumSet.of(Goal.Flag.MOVE));
        }

        public boolean canUse() {
            FrontierState.FrontierMob data = FrontierState.mob(mob);
            return data != null && "shieldhand".equals(data.role()) && "follow".equals(data.mode()) && ranged() != null;
        }

        public void tick() {
            ServerPlayer employer = FrontierHiring.employer(mob);
            LivingEntity ranged = ranged();
            if (employer == null || ranged == null) return;
            // Moves to the midpoint in X and Z, at the employer's height. Example: employer at x=0
            // and the mob at x=10 give x=5.
            double x = (employer.getX() + ranged.getX()) * 0.5D;
            double z = (employer.getZ() + ranged.getZ()) * 0.5D;
            mob.getNavigation().moveTo(x, employer.getY(), z, 1.05D);
        }

        private LivingEntity ranged() {
            ServerPlayer employer = FrontierHiring.employer(mob);
            if (employer == null || !(mob.level() instanceof ServerLevel level)) return null;
            LivingEntity nearest = null;
            // The box is inflated by 16 blocks, then the squared limit of 256 trims it to a
            // sphere. The test is strict, so a mob exactly 16 blocks away is ignored.
            double best = 16.0D * 16.0D;
            for (Mob candidate : level.getEntitiesOfClass(Mob.class, employer.getBoundingBox().inflate(16.0D))) {
                if (!HireAssistEmployerTargetGoal.allowed(mob, candidate)) continue;
                // An empty-handed mob counts only within 6 blocks (36 squared) of the employer; a
                // mob holding an item counts anywhere in range.
                if (candidate.getMainHandItem().isEmpty() && candidate.distanceToSqr(employer) > 36.0D) continue;
                double distance = candidate.distanceToSqr(employer);
                if (distance < best) {
                    best = distance;
                    nearest = candidate;
                }
            }
            return nearest;
        }
    }

    /**
     * Lets a hire attack what its employer fights. It won't start for unemployed or betrayed
     * hires, or in leaving or dismiss mode.
     */
    public static final class HireAssistEmployerTargetGoal extends TargetGoal {
        public HireAssistEmployerTargetGoal(PathfinderMob mob) {
            super(mob, false);
            setFlags(EnumSet.of(Goal.Flag.TARGET));
        }

        public boolean canUse() {
            FrontierState.FrontierMob data = FrontierState.mob(mob);
            if (data == null || data.employer().isEmpty() || data.betrayed()
                    || "leaving".equals(data.mode()) || "dismiss".equals(data.mode())) return false;
            return pick() != null;
        }

        @Override
        public void start() {
            // pick() is run again here instead of reusing the result from canUse, and the target
            // is set before super.start.
            mob.setTarget(pick());
            super.start();
        }

        @Override
        public boolean canContinueToUse() {
            // Only life and eligibility are rechecked. Employer, mode and betrayal are not, so a
            // chosen target is kept until it dies or becomes ineligible.
            LivingEntity target = mob.getTarget();
            return target != null && target.isAlive() && allowed(mob, target);
        }

        private LivingEntity pick() {
            ServerPlayer employer = FrontierHiring.employer(mob);
            FrontierState.FrontierMob data = FrontierState.mob(mob);
            if (employer == null || data == null || !(mob.level() instanceof ServerLevel level)) return null;
            // A dynamiter never picks a target while its employer stands in a town.
            if ("dynamiter".equals(data.role()) && FrontierTowns.isTown(level, employer.blockPosition())) return null;
            // The mob the employer last hurt takes precedence over the nearest one, if it is
            // eligible and passes the dynamiter spacing check.
            if (employer.getLastHurtMob() instanceof LivingEntity hurt && allowed(mob, hurt) && fits(data, employer, hurt)) return hurt;
            // Otherwise the nearest eligible mob is chosen: within 6 blocks of the employer for a
            // brawler, 16 for other roles.
            double reach = "brawler".equals(data.role()) ? 6.0D : 16.0D;
            LivingEntity nearest = null;
            double best = reach * reach;
            for (Mob candidate : level.getEntitiesOfClass(Mob.class, employer.getBoundingBox().inflate(reach))) {
                if (!allowed(mob, candidate) || !fits(data, employer, candidate)) continue;
                double distance = candidate.distanceToSqr(employer);
                if (distance < best) {
                    best = distance;
                    nearest = candidate;
                }
            }
            return nearest;
        }

        /**
         * Only dynamiters are limited. The target must be at least 6 blocks from the employer and
         * from every player in the employer's level, the employer included.
         */
        private static boolean fits(FrontierState.FrontierMob data, ServerPlayer employer, LivingEntity target) {
            if (!"dynamiter".equals(data.role())) return true;
            if (target.distanceTo(employer) < 6.0D) return false;
            if (employer.level() instanceof ServerLevel level) {
                for (ServerPlayer player : level.players()) {
                    if (player.distanceTo(target) < 6.0D) return false;
                }
            }
            return true;
        }

        static boolean allowed(Mob self, LivingEntity entity) {
            if (!(entity instanceof Mob) || entity == self || entity instanceof Player) return false;
            // Entity types in the HIRE_IGNORES tag are never targeted.
            if (entity.getType().builtInRegistryHolder().is(FrontierTags.HIRE_IGNORES)) return false;
            FrontierState.FrontierMob data = FrontierState.mob(entity);
            // Mobs hired by anyone are spared unless betrayed, so hires do not fight one another.
            return data == null || data.employer().isEmpty() || data.betrayed();
        }
    }
}
