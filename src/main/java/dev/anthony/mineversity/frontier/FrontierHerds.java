/*
 * Groups untamed herd horses near each player into herds, elects a leader for each, and gives them
 * goals to panic together, bunch at night, follow the leader, roam, graze and kick. The static
 * tick does the grouping and writes herd id, leader flag and leader id into each horse's
 * FrontierState.HerdMember. The goal classes read those fields to decide when to run. Every change
 * to a member is followed by FrontierState.saveHerd. Every goal first checks active, so taming a
 * horse or disabling herd AI in config stops it.
 */
package dev.anthony.mineversity.frontier;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.animal.equine.AbstractHorse;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class FrontierHerds {
    /**
     * Counts only overworld calls with herd AI on, because tick returns before incrementing
     * otherwise.
     */
    private static int clock;

    private FrontierHerds() {}

    public static void tick(ServerLevel level) {
        if (!FrontierConfig.herdAiEnabled() || level.dimension() != Level.OVERWORLD) return;
        // The grouping body runs on every 20th qualifying call and then resets the counter.
        if (++clock < 20) return;
        clock = 0;
        // Leaders are re-elected during the first second of every minute.
        boolean reelectMorning = level.getGameTime() % 1200L < 20L;
        for (ServerPlayer player : level.players()) {
            // Horses near several players are seen once per player. Outside the re-election window
            // the second pass finds them already claimed and skips them.
            List<AbstractHorse> animals = level.getEntitiesOfClass(AbstractHorse.class,
                    player.getBoundingBox().inflate(48.0),
                    horse -> !horse.isTamed() && FrontierSpawnRules.isHerdAnimal(horse.getType()));
            // Outside the re-election window only horses with no herd id are regrouped. Inside it,
            // every nearby horse is regrouped.
            List<AbstractHorse> unclaimed = new ArrayList<>();
            for (AbstractHorse animal : animals) {
                FrontierState.HerdMember member = FrontierState.herd(animal);
                if (member.herdId().isEmpty() || reelectMorning) unclaimed.add(animal);
            }
            // Greedy clustering takes the first unclaimed horse as the seed and pulls in up to
            // seven more that lie within 16 blocks of the seed. It then repeats until none are
            // left. For example, ten horses all close together become groups of 8 and 2.
            while (!unclaimed.isEmpty()) {
                AbstractHorse seed = unclaimed.remove(0);
                List<AbstractHorse> group = new ArrayList<>();
                group.add(seed);
                // Iterates over a copy because matched horses are removed from unclaimed inside
                // the loop.
                for (AbstractHorse other : new ArrayList<>(unclaimed)) {
                    if (group.size() >= 8) break;
                    // Within 16 blocks of the seed.
                    if (other.distanceToSqr(seed) <= 256.0) {
                        group.add(other);
                        unclaimed.remove(other);
                    }
                }
                // The seed's herd id is kept if it has one and is stamped on every horse in the
                // group, so re-election can fold horses from other herds into the seed's herd.
                String herdId = FrontierState.herd(seed).herdId();
                if (herdId.isEmpty()) herdId = UUID.randomUUID().toString();
                // The seed stays leader only when it already has a leader id outside the
                // re-election window. Otherwise the best score below wins.
                AbstractHorse leader = group.get(0);
                if (reelectMorning || FrontierState.herd(seed).leaderId().isEmpty()) {
                    // Every score is movement speed plus max health, so the first candidate always
                    // beats -1. Health dominates: speed 0.2 with 20 health scores 20.2 and beats
                    // speed 0.3 with 15 health at 15.3. On a tie the earlier horse stays leader.
                    double best = -1;
                    for (AbstractHorse candidate : group) {
                        double score = candidate.getAttributeValue(Attributes.MOVEMENT_SPEED) + candidate.getMaxHealth();
                        if (score > best) {
                            best = score;
                            leader = candidate;
                        }
                    }
                }
                for (AbstractHorse animal : group) {
                    FrontierState.HerdMember member = FrontierState.herd(animal);
                    member.herdId(herdId);
                    member.leader(animal == leader);
                    member.leaderId(leader.getStringUUID());
                    FrontierState.saveHerd(animal);
                }
            }
        }
    }

    /**
     * Trusts the taming player for 12000 game ticks, which HerdPanicGoal honours. Temper is halved
     * with truncation, so 7 becomes 3.
     */
    public static void onTamed(AbstractHorse animal, Player player) {
        if (!FrontierSpawnRules.isHerdAnimal(animal.getType())) return;
        FrontierState.HerdMember member = FrontierState.herd(animal);
        member.trustPlayer(player.getStringUUID());
        member.trustUntil(animal.level().getGameTime() + 12000L);
        animal.setTemper((int) (animal.getTemper() * 0.5));
        FrontierState.saveHerd(animal);
    }

    /**
     * In GoalSelector a lower priority number wins when goals share flags. The order is panic 1,
     * kick 2, night bunching 3, following 4, leader travel 5 and grazing 6.
     */
    public static void addGoals(AbstractHorse animal) {
        if (!FrontierSpawnRules.isHerdAnimal(animal.getType())) return;
        animal.getGoalSelector().addGoal(1, new HerdPanicGoal(animal));
        animal.getGoalSelector().addGoal(3, new HerdNightBunchGoal(animal));
        animal.getGoalSelector().addGoal(4, new HerdFollowLeaderGoal(animal));
        animal.getGoalSelector().addGoal(5, new HerdLeaderTravelGoal(animal));
        animal.getGoalSelector().addGoal(6, new HerdGrazeGoal(animal));
        animal.getGoalSelector().addGoal(2, new HerdLeaderKickGoal(animal));
    }

    private static boolean active(AbstractHorse animal) {
        return FrontierConfig.herdAiEnabled()
                && !animal.isTamed()
                && FrontierSpawnRules.isHerdAnimal(animal.getType());
    }

    /**
     * Makes the horse run from where it was last hurt and spreads that panic to nearby horses of
     * the same herd.
     */
    public static final class HerdPanicGoal extends Goal {
        private final AbstractHorse horse;

        public HerdPanicGoal(AbstractHorse horse) {
            this.horse = horse;
            setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            if (!active(horse)) return false;
            FrontierState.HerdMember member = FrontierState.herd(horse);
            // An ongoing panic keeps the goal usable without recording a new source.
            if (horse.level().getGameTime() < member.panicUntil()) return true;
            // Any remembered attacker starts a new 100-tick panic, unless it is the trusted tamer
            // while its trust lasts.
            LivingEntity attacker = horse.getLastHurtByMob();
            if (attacker == null) return false;
            if (attacker.getStringUUID().equals(member.trustPlayer())
                    && horse.level().getGameTime() < member.trustUntil()) return false;
            member.panicUntil(horse.level().getGameTime() + 100L);
            member.panicFrom(attacker.getBlockX(), attacker.getBlockY(), attacker.getBlockZ());
            FrontierState.saveHerd(horse);
            if (horse.level() instanceof ServerLevel server) {
                // Herd mates within 16 blocks get the same end time and source point, so they flee
                // together.
                for (AbstractHorse other : server.getEntitiesOfClass(AbstractHorse.class, horse.getBoundingBox().inflate(16.0))) {
                    FrontierState.HerdMember otherMember = FrontierState.herd(other);
                    if (member.herdId().equals(otherMember.herdId())) {
                        otherMember.panicUntil(member.panicUntil());
                        otherMember.panicFrom(member.panicX(), member.panicY(), member.panicZ());
                        FrontierState.saveHerd(other);
                    }
                }
                // Only the leader plays the alarm sound, so one call is heard per panicking herd.
                if (member.leader()) FrontierSounds.play(server, horse.getX(), horse.getY(), horse.getZ(), "minecraft:entity.horse.angry", 1.0F);
            }
            return true;
        }

        @Override
        public void tick() {
            FrontierState.HerdMember member = FrontierState.herd(horse);
            double dx = horse.getX() - member.panicX();
            double dz = horse.getZ() - member.panicZ();
            // Scales the horizontal flee vector so the target lies 16 blocks further from the
            // source. The max with 1 avoids dividing by zero when standing on the source. For
            // example, 4 blocks east gives scale 4 and a target 16 blocks further east.
            double scale = 16.0 / Math.max(1.0, Math.sqrt(dx * dx + dz * dz));
            horse.getNavigation().moveTo(horse.getX() + dx * scale, horse.getY(), horse.getZ() + dz * scale, 1.4);
        }
    }

    public static final class HerdNightBunchGoal extends Goal {
        private final AbstractHorse horse;

        public HerdNightBunchGoal(AbstractHorse horse) {
            this.horse = horse;
            setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            // Runs only while the level is not bright outside.
            return active(horse) && !horse.level().isBrightOutside();
        }

        @Override
        public void tick() {
            if (!(horse.level() instanceof ServerLevel server)) return;
            FrontierState.HerdMember member = FrontierState.herd(horse);
            double x = 0;
            double z = 0;
            int count = 0;
            // The centroid includes the horse itself whenever it matches its own herd id.
            for (AbstractHorse other : server.getEntitiesOfClass(AbstractHorse.class, horse.getBoundingBox().inflate(16.0))) {
                if (member.herdId().equals(FrontierState.herd(other).herdId())) {
                    x += other.getX();
                    z += other.getZ();
                    count++;
                }
            }
            // Foals move faster than adults (1.1 against 0.8) so they reach the group first.
            if (count > 0) horse.getNavigation().moveTo(x / count, horse.getY(), z / count, horse.isBaby() ? 1.1 : 0.8);
        }
    }

    public static final class HerdFollowLeaderGoal extends Goal {
        private final AbstractHorse horse;

        public HerdFollowLeaderGoal(AbstractHorse horse) {
            this.horse = horse;
            setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            FrontierState.HerdMember member = FrontierState.herd(horse);
            // Leaders and horses without a recorded leader never follow.
            if (!active(horse) || member.leader() || member.leaderId().isEmpty()) return false;
            AbstractHorse leader = leader();
            // 144 is 12 squared, so following starts only beyond 12 blocks from the leader.
            return leader != null && leader.isAlive() && horse.distanceToSqr(leader) > 144.0;
        }

        private AbstractHorse leader() {
            if (!(horse.level() instanceof ServerLevel server)) return null;
            try {
                // A malformed leader id makes UUID.fromString throw, and that is treated the same
                // as a leader that is absent or not a horse.
                return server.getEntity(UUID.fromString(FrontierState.herd(horse).leaderId())) instanceof AbstractHorse leader ? leader : null;
            } catch (IllegalArgumentException ignored) {
                return null;
            }
        }

        @Override
        public void tick() {
            AbstractHorse leader = leader();
            // The leader is looked up again on every tick. Because the default canContinueToUse
            // repeats canUse, the goal ends once the horse is within 12 blocks.
            if (leader != null && horse.distanceToSqr(leader) > 144.0) horse.getNavigation().moveTo(leader, 1.1);
        }
    }

    public static final class HerdLeaderTravelGoal extends Goal {
        private final AbstractHorse horse;

        public HerdLeaderTravelGoal(AbstractHorse horse) {
            this.horse = horse;
            setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            return active(horse) && FrontierState.herd(horse).leader()
                    && horse.level().getGameTime() >= FrontierState.herd(horse).nextTravel();
        }

        @Override
        public boolean canContinueToUse() {
            // Continues only while navigation still has a path, so reaching the target ends the
            // goal until the next travel time.
            return active(horse) && FrontierState.herd(horse).leader() && !horse.getNavigation().isDone();
        }

        @Override
        public void tick() {
            FrontierState.HerdMember member = FrontierState.herd(horse);
            long now = horse.level().getGameTime();
            if (now >= member.nextTravel()) {
                // nextInt(49) gives 0 to 48, so the target is 48 to 96 blocks away in a random
                // horizontal direction at the current height.
                int distance = 48 + horse.getRandom().nextInt(49);
                double angle = horse.getRandom().nextDouble() * Math.PI * 2.0;
                member.travel(horse.getBlockX() + (int) (Math.cos(angle) * distance), horse.getBlockY(), horse.getBlockZ() + (int) (Math.sin(angle) * distance));
                // The next trip is due 3000 to 5999 game ticks later.
                member.nextTravel(now + 3000L + horse.getRandom().nextInt(3000));
                FrontierState.saveHerd(horse);
            }
            horse.getNavigation().moveTo(member.travelX(), member.travelY(), member.travelZ(), 0.9);
        }
    }

    public static final class HerdGrazeGoal extends Goal {
        private final AbstractHorse horse;

        public HerdGrazeGoal(AbstractHorse horse) {
            this.horse = horse;
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            // Acts as a one-shot: start pushes nextGraze into the future, so the default
            // canContinueToUse fails right after.
            return active(horse) && horse.level().getGameTime() >= FrontierState.herd(horse).nextGraze();
        }

        @Override
        public void start() {
            FrontierState.HerdMember member = FrontierState.herd(horse);
            // The next graze is due 200 to 399 game ticks later, and it is saved even when plant
            // eating is off.
            member.nextGraze(horse.level().getGameTime() + 200L + horse.getRandom().nextInt(200));
            FrontierState.saveHerd(horse);
            if (!FrontierConfig.herdGrazingEatsPlants()) return;
            BlockPos pos = horse.blockPosition();
            BlockState state = horse.level().getBlockState(pos);
            // Only tagged blocks with no collision shape at the horse's own position are removed,
            // so solid blocks are never grazed away.
            if (state.is(FrontierTags.HERD_GRAZE) && state.getCollisionShape(horse.level(), pos).isEmpty()) {
                horse.level().setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
    }

    /**
     * No flags are set, so the kick can run alongside the movement goals.
     */
    public static final class HerdLeaderKickGoal extends Goal {
        private final AbstractHorse horse;
        /**
         * Ticks left before the next kick. It is never reset on start, so a cooldown carries over
         * between activations and the first kick is immediate.
         */
        private int wait;

        public HerdLeaderKickGoal(AbstractHorse horse) {
            this.horse = horse;
        }

        @Override
        public boolean canUse() {
            return active(horse) && FrontierState.herd(horse).leader() && target() != null;
        }

        @Override
        public void tick() {
            // A kick happens when wait reaches 0, and then wait is set to 40, so kicks land at
            // most once every 41 ticks.
            if (wait-- > 0) return;
            LivingEntity target = target();
            if (target == null || !(horse.level() instanceof ServerLevel server)) return;
            target.hurtServer(server, server.damageSources().mobAttack(horse), 3.0F);
            wait = 40;
        }

        private LivingEntity target() {
            if (!(horse.level() instanceof ServerLevel server)) return null;
            // Picks the first non-player living entity within 2 blocks whose type carries the kick
            // tag. Players are never kicked.
            for (LivingEntity candidate : server.getEntitiesOfClass(LivingEntity.class, horse.getBoundingBox().inflate(2.0))) {
                if (candidate != horse && !(candidate instanceof Player)
                        && candidate.getType().builtInRegistryHolder().is(FrontierTags.HERD_KICK)) return candidate;
            }
            return null;
        }
    }
}
