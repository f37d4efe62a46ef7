/*
 * Drives every stage hostile from one entity class, branching on the Kind derived from its entity
 * type each time kind() is called. On each server tick, aiStep counts down the timers and picks a
 * player target through acquire. It then turns the mob to face that target and either closes in
 * and strikes through engage or, for the three gun kinds, fires through shoot. Two synced ints
 * carry state to clients: the race index, adopted from the surrounding station until set, and a
 * bit field of flags. hurtServer applies the mech's facing rule and the warden's reduced damage,
 * and the save methods persist race, flags and the rail hub.
 */
package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.station.StationSites;
import dev.anthony.mineversity.station.StationWorld;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * Every stage hostile shares this one class. The entity type picks the behaviour through
 * {@link Kind}; the synced race index is taken from the station the mob stands in.
 */
public class StageHostile extends Monster {
    /**
     * Index into StationSites.RACES; defined as -1, meaning no race yet, which makes aiStep keep
     * calling adoptRace each tick until a station supplies one.
     */
    private static final EntityDataAccessor<Integer> RACE =
            SynchedEntityData.defineId(StageHostile.class, EntityDataSerializers.INT);
    /** Bit 1 = overgrown, bit 2 = turret charging. */
    private static final EntityDataAccessor<Integer> FLAGS =
            SynchedEntityData.defineId(StageHostile.class, EntityDataSerializers.INT);

    public enum Kind {
        DRONE, SHIP_DRONE, TURRET, CRAWLER, CREW, VINE, MECH, RAIL, WARDEN, HULL, OTHER;

        /**
         * Compares the type by identity against the StageMobs fields, so it only resolves once
         * StageMobs.register has assigned them; any other type maps to OTHER.
         */
        public static Kind of(EntityType<?> type) {
            if (type == StageMobs.SENTRY_DRONE) return DRONE;
            if (type == StageMobs.SHIP_DRONE) return SHIP_DRONE;
            if (type == StageMobs.STATION_TURRET) return TURRET;
            if (type == StageMobs.MAINTENANCE_CRAWLER) return CRAWLER;
            if (type == StageMobs.HOLLOW_CREWMAN) return CREW;
            if (type == StageMobs.LAB_VINE) return VINE;
            if (type == StageMobs.SECURITY_MECH) return MECH;
            if (type == StageMobs.STATION_OVERSEER_TURRET) return RAIL;
            if (type == StageMobs.SHIP_WARDEN) return WARDEN;
            if (type == StageMobs.HULL_TURRET) return HULL;
            return OTHER;
        }
    }

    /**
     * Starts at 40, so a new turret first fires 40 ticks after it starts ticking; shoot() then
     * reloads it to 40 or 50.
     */
    private int shoot = 40;      // turret shot countdown, in ticks
    /**
     * Ticks left before engage may strike again; set to 16 after each hit and counted down in
     * aiStep.
     */
    private int bite;            // melee swing cadence
    /**
     * Set to 20 after a warden blink and counted down once per server tick, so the window lasts
     * one second.
     */
    private int vulnerable;      // warden blink window
    /**
     * Null until setHome is called; while null the rail turret does not circle. Saved as a packed
     * long.
     */
    private BlockPos home;      // rail turret: the hub it circles

    public StageHostile(EntityType<? extends StageHostile> type, Level level) {
        super(type, level);
        // Plants and ceiling mounts hold where they are placed — no gravity.
        if (ceiling() || kind() == Kind.HULL || kind() == Kind.VINE) setNoGravity(true);
    }

    public Kind kind() {
        return Kind.of(getType());
    }

    /** The race this one belongs to, empty if unset. */
    public String race() {
        // Any index outside the array, including the -1 default, reads as unset and yields an
        // empty string.
        int i = entityData.get(RACE);
        if (i < 0 || i >= StationSites.RACES.length) return "";
        return StationSites.RACES[i];
    }

    public boolean overgrown() {
        return (entityData.get(FLAGS) & 1) != 0;
    }

    public boolean charging() {
        return (entityData.get(FLAGS) & 2) != 0;
    }

    /** True while the warden's window after a blink lasts. */
    public boolean vulnerable() {
        return vulnerable > 0;
    }

    /** Rail turret: the hub it circles. */
    public void setHome(BlockPos pos) {
        home = pos.immutable();
    }

    /**
     * Sets or clears the masked bits and writes the whole int back. For example, with FLAGS at 1
     * (overgrown), flag(2, true) stores 3 and flag(2, false) stores 1 again.
     */
    private void flag(int mask, boolean on) {
        int f = entityData.get(FLAGS);
        entityData.set(FLAGS, on ? (f | mask) : (f & ~mask));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // -1 is the unset-race marker that race() and aiStep test for.
        builder.define(RACE, -1);
        builder.define(FLAGS, 0);
    }

    @Override
    protected void registerGoals() {
        Kind kind = kind();
        // The four fixed kinds get no float, melee or wander goals, but every kind still gets the
        // two target goals below.
        boolean fixed = kind == Kind.TURRET || kind == Kind.RAIL || kind == Kind.HULL || kind == Kind.VINE;
        if (!fixed) {
            this.goalSelector.addGoal(0, new FloatGoal(this));
            // Drones fly their own way (aiStep); everyone on two feet paths normally.
            if (kind != Kind.DRONE && kind != Kind.SHIP_DRONE) {
                // The goal closes in on the target; engage() lands every strike, 16 ticks apart.
                this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0, true) {
                    // Left empty so the goal only handles pathing; damage comes solely from
                    // engage.
                    @Override
                    protected void checkAndPerformAttack(LivingEntity target) {
                    }
                });
                this.goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, 0.8));
            }
            this.goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 16.0F));
        }
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, false));
    }

    private boolean flies() {
        Kind k = kind();
        return k == Kind.DRONE || k == Kind.SHIP_DRONE;
    }

    @Override
    public void travel(Vec3 input) {
        // Flyers drift on their own momentum; everyone else falls through.
        if (flies()) {
            // Movement runs on the server only: each tick the entity moves by its velocity and
            // then keeps 91% of it, so with no new push the speed halves in about seven ticks
            // (0.91^7 ≈ 0.52).
            if (!level().isClientSide()) {
                this.move(MoverType.SELF, this.getDeltaMovement());
                this.setDeltaMovement(this.getDeltaMovement().scale(0.91));
            }
            return;
        }
        super.travel(input);
    }

    @Override
    public boolean onClimbable() {
        // && binds before ||, so a crawler climbs whenever it is pushing against a wall, on top of
        // any ordinary climbable block.
        return kind() == Kind.CRAWLER && this.horizontalCollision || super.onClimbable();
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Retargeting happens before the mech and warden checks, so even a blocked frontal hit
        // still turns the mob on a fighting player.
        if (source.getEntity() instanceof LivingEntity attacker && attacker != this
                && attacker.isAlive() && canFight(attacker)) {
            this.setTarget(attacker);
        }
        // The mech presents its carapace: immune head-on, open to a flank.
        if (kind() == Kind.MECH && source.getEntity() != null) {
            Vec3 view = this.getLookAngle();
            Vec3 toward = source.getEntity().position().subtract(this.position());
            // Skips the facing check when the attacker is within 0.01 blocks, where the offset has
            // no usable direction to normalize.
            if (toward.lengthSqr() > 1.0E-4) {
                // Cosine of the angle between the look direction and the attacker. Example: an
                // attacker straight ahead gives 1.0 and is ignored; one straight behind gives -1.0
                // and a 10-point hit becomes 17.5; from the side, near 0, damage is unchanged.
                double facing = view.normalize().dot(toward.normalize());
                if (facing > 0.2) return false;          // the mech shrugs from the front
                if (facing < -0.2) amount *= 1.75F;      // from behind, the carapace gapes
            }
        }
        // The warden takes full damage only inside its blink window.
        if (kind() == Kind.WARDEN && vulnerable <= 0) amount *= 0.25F;
        // An 8-point hit on the warden outside its window reaches here as 2.
        return super.hurtServer(level, source, amount);
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        EntitySpawnReason reason, SpawnGroupData data) {
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, reason, data);
        if (level instanceof ServerLevel server) {
            if (kind() == Kind.CREW) {
                // Crew spawned inside an overgrown station come out overgrown.
                StructureStart start = StationWorld.stationAt(server, blockPosition());
                // Applies only when the crew stands inside a station structure, whose start chunk,
                // packed into a long, is the key into StationSites.
                if (start != null) {
                    StationSites sites = StationSites.get(server);
                    // ensure is called with this start before its condition is read.
                    sites.ensure(server, start);
                    // A match sets bit 1, the overgrown flag, which is synced and saved with the
                    // other flags.
                    if ("overgrown".equals(sites.condition(start.getChunkPos().pack()))) flag(1, true);
                }
            }
        }
        return result;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        Kind kind = kind();
        // Clients only pin the vine in place; all AI, timers and combat run on the server.
        if (level().isClientSide()) {
            if (kind == Kind.VINE) setDeltaMovement(Vec3.ZERO);
            return;
        }
        // Vines always keep their AI switched on.
        if (kind == Kind.VINE && this.isNoAi()) this.setNoAi(false);

        // A mob without a race adopts the one of the station it stands in.
        if (entityData.get(RACE) < 0 && level() instanceof ServerLevel sl) adoptRace(sl);
        // Both timers fall by one per server tick and stop at zero.
        if (vulnerable > 0) vulnerable--;
        if (bite > 0) bite--;
        // Reasserted every tick for flyers, since the constructor sets no-gravity only for the
        // fixed kinds.
        if (flies()) this.setNoGravity(true);
        acquire();
        LivingEntity target = this.getTarget();
        if (target != null) {
            face(target);
            engage(target);
        }
        // Clears any velocity left from this tick so the vine stays where it stands.
        if (kind == Kind.VINE) setDeltaMovement(Vec3.ZERO);

        if (kind == Kind.RAIL && home != null) {
            // Rides a fixed rail: a wide lazy circuit around the hub, turret facing free.
            double a = tickCount * 0.05 + (getId() % 4) * (Math.PI / 2);
            setPos(home.getX() + 0.5 + Math.cos(a) * 9, getY(), home.getZ() + 0.5 + Math.sin(a) * 9);
            setDeltaMovement(Vec3.ZERO);
        }

        // Runs on ticks divisible by 70, once every 3.5 seconds, and only with a live target.
        if (kind == Kind.WARDEN && tickCount % 70 == 0 && target != null && target.isAlive()) {
            // Blink four blocks toward the target, then sit open for a second.
            Vec3 to = target.position().subtract(this.position());
            // Only horizontal distance counts; the warden keeps its height.
            double d = to.x * to.x + to.z * to.z;
            if (d > 1) {
                // Scales the offset to length 4. Example: a target 8 blocks away gives d = 64 and
                // s = 0.5, so the warden lands 4 blocks closer; within 1 block no blink happens
                // and the window does not open.
                double s = 4.0 / Math.sqrt(d);
                this.teleportTo(getX() + to.x * s, getY(), getZ() + to.z * s);
                vulnerable = 20;
            }
        }

        if (kind == Kind.TURRET || kind == Kind.RAIL || kind == Kind.HULL) {
            this.setNoGravity(true);
            shoot();
        }
    }

    private void acquire() {
        LivingEntity current = getTarget();
        // A living player that is neither spectator nor creative is kept; any other target is
        // replaced or cleared.
        if (current != null && current.isAlive() && canFight(current)) return;
        // Gun kinds search 18 blocks, the same range shoot() fires within; the others search 24,
        // matching their follow range attribute.
        Player nearest = level().getNearestPlayer(this, kind() == Kind.TURRET || kind() == Kind.RAIL || kind() == Kind.HULL ? 18 : 24);
        if (nearest != null && canFight(nearest)) this.setTarget(nearest);
        else if (current != null) this.setTarget(null);
    }

    /** Melee attackers close in and strike; vines strike only within reach; turrets
     *  leave the attack to {@link #shoot()}. */
    private void engage(LivingEntity target) {
        Kind kind = kind();
        if (kind == Kind.TURRET || kind == Kind.RAIL || kind == Kind.HULL) return;
        // Reach is compared squared to avoid a square root. Example: a mech (4.5) strikes a target
        // 4 blocks off, since 16 <= 20.25.
        double reach = reach();
        double d = this.distanceToSqr(target);
        if (d <= reach * reach) {
            // A hit in reach resets bite to 16, so strikes land at most every 16 ticks.
            if (bite <= 0 && level() instanceof ServerLevel sl) {
                bite = 16;
                this.doHurtTarget(sl, target);
            }
            return;
        }
        if (kind == Kind.VINE) return;   // anchored: the lash comes to it
        // Close the distance: paths when there is ground, straight-line flight otherwise.
        boolean flies = flies();
        // Walkers re-path every 8 ticks rather than every tick.
        if (!flies && this.tickCount % 8 == 0) this.getNavigation().moveTo(target, 1.1);
        if (flies || this.getNavigation().isDone()) {
            // Aims at 35% of the target's height; velocity is only forced when flying or when the
            // path has ended, and not within 0.6 blocks (0.36 squared).
            Vec3 to = target.position().add(0, target.getBbHeight() * 0.35, 0).subtract(this.position());
            if (to.lengthSqr() > 0.36) this.setDeltaMovement(to.normalize().scale(flies ? 0.22 : 0.18));
        }
    }

    private double reach() {
        return switch (kind()) {
            case MECH -> 4.5;
            case WARDEN -> 4.2;
            case CRAWLER, VINE -> 3.2;
            default -> 3.8;
        };
    }

    private void face(LivingEntity target) {
        Vec3 to = target.getEyePosition().subtract(this.getEyePosition());
        // The constant converts radians to degrees, and subtracting 90 maps the angle onto
        // Minecraft yaw, where 0 faces +Z. Example: a target straight along +Z gives atan2 = 90°,
        // so yaw 0.
        float deg = (float) (Mth.atan2(to.z, to.x) * 57.2957763671875) - 90.0F;
        this.setYRot(deg);
        this.setYBodyRot(deg);
        this.setYHeadRot(deg);
        this.getLookControl().setLookAt(target, 30.0F, 30.0F);
    }

    private boolean canFight(LivingEntity living) {
        if (!living.isAlive() || living == this) return false;
        // Every non-player is rejected, so these mobs fight only players in survival or adventure
        // mode.
        if (living instanceof Player player) return !player.isSpectator() && !player.isCreative();
        return false;
    }

    private void shoot() {
        // Counts down once per server tick; at 0 it reloads before looking for a target, so the
        // cadence holds whether or not a shot lands.
        shoot--;
        // With a 40-tick reload, the flag is on from count 20 down to 1.
        flag(2, shoot > 0 && shoot <= 20);   // "charging" tell through the last second
        if (shoot > 0) return;
        shoot = kind() == Kind.HULL ? 50 : 40;
        LivingEntity target = this.getTarget();
        // Range 18 matches acquire's gun radius; the shot is a direct hurt with no projectile.
        if (target == null || this.distanceToSqr(target) >= 18 * 18) return;
        if (level() instanceof ServerLevel sl) {
            target.hurtServer(sl, damageSources().mobAttack(this), kind() == Kind.HULL ? 4.0F : 5.0F);
        }
    }

    private void adoptRace(ServerLevel server) {
        StructureStart start = StationWorld.stationAt(server, blockPosition());
        if (start == null) return;
        // The station is keyed by its start chunk packed into a long; a null or empty race leaves
        // RACE at -1 for a retry next tick.
        String race = StationSites.get(server).shipRace(start.getChunkPos().pack());
        if (race == null || race.isEmpty()) return;
        // Stores the first matching index; a name not in the array also leaves RACE unset.
        for (int i = 0; i < StationSites.RACES.length; i++) {
            if (StationSites.RACES[i].equals(race)) {
                entityData.set(RACE, i);
                return;
            }
        }
    }

    private boolean ceiling() {
        Kind k = kind();
        return k == Kind.TURRET || k == Kind.RAIL || k == Kind.HULL;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // The charging bit is saved along with overgrown.
        output.putInt("Race", entityData.get(RACE));
        output.putInt("Flags", entityData.get(FLAGS));
        if (home != null) output.putLong("Home", home.asLong());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        entityData.set(RACE, input.getIntOr("Race", -1));
        entityData.set(FLAGS, input.getIntOr("Flags", 0));
        // Long.MIN_VALUE marks an absent Home, which restores home as null.
        long h = input.getLongOr("Home", Long.MIN_VALUE);
        home = h == Long.MIN_VALUE ? null : BlockPos.of(h);
    }
}
