package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.sound.EntityVoices;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.equine.Horse;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Sparkleponies — horses that rarely replace a natural horse spawn, as a Unicorn or a Pegasus.
 * The species is taken from the entity type.
 *
 * Flight model: a tamed, saddled Pegasus takes off when its player rider jumps at full power and is
 * then steered along the rider's look direction. It may not climb above {@value #HEIGHT_CAP} blocks
 * over the ground below and is pushed down once above that. Flight ends on touchdown, when hurt or
 * when the rider is gone; the last two hand out slow falling.
 *
 * Unicorns can't fly; instead they stand on water and lava and take no drowning or lava damage.
 */
public class SparkleHorse extends Horse {

    // Whether the horse is flying. Set by the server and synced to clients.
    private static final EntityDataAccessor<Boolean> DATA_FLYING =
            SynchedEntityData.defineId(SparkleHorse.class, EntityDataSerializers.BOOLEAN);

    private static final int SLOW_FALL_TICKS = 20 * 200;    // ~3m20s, granted when a flight is cut short
    private static final int FLIGHT_GRACE = 8;              // ticks after take-off during which vanilla movement runs
    private static final double FLIGHT_SPEED = 0.85;
    private static final double HEIGHT_CAP = 90.0;     // blocks of open sky between hooves and ground

    private int flightGrace;
    private boolean clientFlying; // mirrors DATA_FLYING but flips the instant take-off is decided
    private boolean flightEnded;  // until the next fresh take-off, ignore the laggy replicated lift flag

    public SparkleHorse(EntityType<? extends SparkleHorse> type, Level level) {
        super(type, level);
    }

    /** True when this particular sparkle can fly (a Pegasus); Unicorns can't. */
    public boolean winged() {
        // Every type other than PEGASUS behaves as a Unicorn.
        return this.getType() == ModEntities.PEGASUS;
    }

    /**
     * Rarely upgrade a natural horse spawn into a sparkle pony: 1 in 200, rolled once per spawn.
     */
    public static Entity rollNaturalHorse(EntityType<?> type, Level level, EntitySpawnReason reason) {
        // Only vanilla horses spawning naturally are rolled. Everything else is created unchanged.
        // Each species ends up at 1 in 400.
        if (type != EntityTypes.HORSE || reason != EntitySpawnReason.NATURAL
                || level.getRandom().nextInt(200) != 0) {
            return type.create(level, reason);
        }
        EntityType<? extends SparkleHorse> rolled = level.getRandom().nextBoolean()
                ? ModEntities.UNICORN : ModEntities.PEGASUS;
        Entity born = rolled.create(level, reason);
        // If the sparkle type cannot be created, the plain horse is spawned instead.
        return born != null ? born : type.create(level, reason);
    }

    // --- flight state ----------------------------------------------------------

    private boolean flying() {
        // flightEnded overrides both flags, so a stale synced true cannot restart flight.
        // clientFlying lets the deciding side fly before the sync arrives.
        return winged() && !flightEnded && (this.clientFlying || Boolean.TRUE.equals(this.entityData.get(DATA_FLYING)));
    }

    private void startFlight() {
        this.flightEnded = false;
        this.clientFlying = true;
        this.flightGrace = FLIGHT_GRACE;
        if (!this.level().isClientSide()) this.entityData.set(DATA_FLYING, true);
    }

    /**
     * Drop out of flight, safely: end it on BOTH sides at once (doesn't wait for the lift flag to
     * replicate, so a laggy/missed sync can't strand the horse airborne), kill the flight gravity
     * override so physics stops fighting us, clear fall distance, and optionally hand out slow
     * falling. The trigger cases that need the blessing (horse damaged in flight, rider gone) call
     * this with {@code slowFall = true}; touching down doesn't.
     */
    private void stopFlight(boolean slowFall) {
        // This is read before the flags are cleared, so a second stop call finds nothing active
        // and grants no second slow fall.
        boolean active = this.clientFlying || this.flightGrace > 0 || Boolean.TRUE.equals(this.entityData.get(DATA_FLYING));
        this.flightEnded = true;
        this.clientFlying = false;
        this.flightGrace = 0;
        this.setNoGravity(false);
        this.resetFallDistance();

        if (!this.level().isClientSide()) {
            // The value is only written when it is true.
            if (Boolean.TRUE.equals(this.entityData.get(DATA_FLYING))) this.entityData.set(DATA_FLYING, false);
            if (slowFall && active) {
                grantSlowFall(this);
                // A null rider is skipped inside grantSlowFall.
                grantSlowFall(this.getControllingPassenger());
            }
        }
    }

    private void grantSlowFall(LivingEntity entity) {
        if (entity == null) return;
        // Amplifier 0 gives level I. The effect is non-ambient, with visible particles and an
        // icon.
        entity.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, SLOW_FALL_TICKS, 0, false, true, true));
    }

    // --- sync + persistence ----------------------------------------------------

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_FLYING, false);
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // The server lands the horse explicitly on a touchdown; once that lands clientside, drop the
        // rider's flying prediction and gravity so the horse isn't held airborne a frame extra.
        if (DATA_FLYING.equals(key) && Boolean.FALSE.equals(this.entityData.get(DATA_FLYING))) {
            this.clientFlying = false;
            this.flightGrace = 0;
            this.flightEnded = true;
            this.setNoGravity(false);
        }
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Saved so a pegasus that was flying resumes flight after reloading.
        output.putBoolean("Flying", this.flying());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // Only a Pegasus restores flight. The grace ticks also cover the first ticks after
        // loading, blocking fall damage and letting vanilla movement run.
        if (input.getBooleanOr("Flying", false) && winged()) {
            this.flightEnded = false;
            this.clientFlying = true;
            this.flightGrace = FLIGHT_GRACE;
            this.entityData.set(DATA_FLYING, true);
        }
    }

    // --- breeding --------------------------------------------------------------

    public boolean canMate(Animal other) {
        // Partners must be of the same type, so a Unicorn cannot breed with a Pegasus or a plain
        // horse.
        return other instanceof SparkleHorse sparkle && sparkle != this && sparkle.getType() == this.getType()
                && this.canParent() && sparkle.canParent();
    }

    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) {
        SparkleHorse baby = babyType().create(level, EntitySpawnReason.BREEDING);
        if (baby != null) this.setOffspringAttributes(partner, baby);
        return baby;
    }

    @SuppressWarnings("unchecked")
    private EntityType<SparkleHorse> babyType() {
        // Offspring always take this parent's type. The cast holds because the constructor only
        // accepts SparkleHorse types.
        return (EntityType<SparkleHorse>) this.getType();
    }

    // --- riding & flight takeoff ------------------------------------------------

    @Override
    public void onPlayerJump(int strength) {
        // The vanilla jump runs first. Take-off then needs a strength of at least 90 plus a tame,
        // saddled Pegasus with a player in control that is not already flying.
        super.onPlayerJump(strength);
        // A full powerbar is the takeoff signal.
        if (!this.winged() || strength < 90 || !this.isTamed() || !this.isSaddled()
                || this.flying() || !(this.getControllingPassenger() instanceof Player)) return;
        this.startFlight();
    }

    // --- fire & water resistance --------------------------------------------------

    /** Unicorns stand on water and lava; a pegasus behaves like a normal horse. */
    @Override
    public boolean canStandOnFluid(FluidState fluid) {
        if (!this.winged() && (fluid.is(FluidTags.WATER) || fluid.is(FluidTags.LAVA))) return true;
        return super.canStandOnFluid(fluid);
    }

    /** Gives unicorns a full-block collision column on fluids. */
    @Override
    public VoxelShape getLiquidCollisionShape() {
        // A 16-pixel-wide column from 0 to 16 high, which is a full block.
        return this.winged() ? super.getLiquidCollisionShape() : Block.column(16.0, 0.0, 16.0);
    }

    /** Only a pegasus takes lava damage. */
    @Override
    public void lavaHurt() {
        if (this.winged()) super.lavaHurt();
    }

    /**
     * Unicorns ignore drowning damage, and fire damage while on lava.
     *
     * <p>Damage that hits a flying pegasus ends the flight and grants slow falling.
     */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Drowning, and fire while on lava, are refused before the base damage logic runs. Fire
        // elsewhere still hurts a Unicorn.
        if (!this.winged() && source.is(DamageTypeTags.IS_DROWNING)) return false;
        if (!this.winged() && source.is(DamageTypeTags.IS_FIRE) && this.feetOnLava()) {
            this.setRemainingFireTicks(0);
            return false;
        }
        // Flight only ends when the hit actually landed; blocked or ignored damage keeps the horse
        // airborne.
        boolean flying = this.flying();
        boolean hurt = super.hurtServer(level, source, amount);
        if (hurt && flying) this.stopFlight(true);
        return hurt;
    }

    /**
     * No fall damage while flying or during the take-off grace ticks.
     */
    @Override
    public boolean causeFallDamage(double fallDistance, float damageMultiplier, DamageSource source) {
        if (this.flying() || this.flightGrace > 0) return false;
        return super.causeFallDamage(fallDistance, damageMultiplier, source);
    }

    /**
     * While flying, replaces vanilla movement with flight steered by the rider.
     */
    @Override
    public void travel(Vec3 input) {
        if (!this.flying()) {
            super.travel(input);
            return;
        }

        // The rider check comes before the grace check, so losing the rider mid take-off still
        // ends flight with slow falling.
        if (this.getControllingPassenger() == null) {
            // No rider left: end the flight with slow falling.
            this.stopFlight(true);
            super.travel(input);
            return;
        }

        if (this.flightGrace > 0) {
            // Just took off; let vanilla run the jump.
            super.travel(input);
            return;
        }

        // This runs only after the grace ticks. The horse is usually still on the ground when
        // take-off starts, and would otherwise land at once.
        if (this.onGround()) {
            // Touched back down.
            this.stopFlight(false);
            super.travel(input);
            return;
        }

        // super.travel is not called on this path; vanilla movement is replaced entirely.
        this.setNoGravity(true);
        this.resetFallDistance();
        // Steering runs only on the instance that is authoritative for this entity.
        if (this.isLocalInstanceAuthoritative() && this.getControllingPassenger() instanceof Player rider) {
            this.steerFlight(rider);
        }
    }

    private void steerFlight(Player rider) {
        // Steer along the rider's look. At HEIGHT_CAP no further climbing is allowed; above it the
        // horse is forced to descend.
        Vec3 look = rider.getLookAngle();
        double height = this.blocksAboveGround();
        // At exactly the cap, climbing is cut to level flight. Above it, descent is at least -0.25
        // before normalizing. For example, a look of (0.6, 0.8, 0) above the cap becomes about
        // (0.92, -0.38, 0).
        if (height >= HEIGHT_CAP) {
            double y = look.y;
            if (height > HEIGHT_CAP) {
                y = Math.min(y, -0.25);     // above the cap: force a descent
            } else if (y > 0.0) {
                y = 0.0;
            }
            look = new Vec3(look.x, y, look.z);
            // Looking straight up at exactly the cap gives a zero vector, which stays zero, so the
            // horse hovers.
            if (look.lengthSqr() > 1.0E-6) look = look.normalize();
        }

        // 0.85 blocks per tick is 17 blocks per second.
        Vec3 motion = look.scale(FLIGHT_SPEED);

        // Face where the rider looks.
        float yaw = rider.getYRot();
        this.setYRot(yaw);
        this.yBodyRot = yaw;
        this.yHeadRot = yaw;
        this.setXRot(rider.getXRot());

        this.setDeltaMovement(motion);
        this.move(MoverType.SELF, motion);
        this.resetFallDistance();
    }

    // --- flap cues & visuals ---------------------------------------------------

    @Override
    public void tick() {
        // Grace only counts down while flying and before super.tick, so travel sees the
        // decremented value.
        if (this.flying() && this.flightGrace > 0) this.flightGrace--;
        super.tick();
        if (this.level().isClientSide()) {
            this.sparkle();
        } else {
            this.blessRider();
            // The flap cue plays every 12 ticks whenever a Pegasus is off the ground, flying or
            // not.
            if (this.winged() && !this.onGround() && (this.tickCount % 12) == 0) {
                EntityVoices.playSlot(this, "flap");
            }
        }
        if (this.winged()) {
            if (!this.flying()) return;
            // The same end conditions as in travel, checked every tick on both sides.
            if (this.getControllingPassenger() == null) {
                this.stopFlight(true);   // no rider left
            } else if (this.flightGrace == 0 && this.onGround()) {
                this.stopFlight(false);  // landed
            } else if (this.flightGrace == 0 && !this.level().isClientSide()) {
                // Keep gravity off while airborne.
                this.setNoGravity(true);
                this.resetFallDistance();
            }
        } else {
            this.rideFluid();
        }
    }

    /**
     * Keeps a unicorn from burning on lava and lifts it toward the surface when it is deep in water
     * or lava.
     */
    private void rideFluid() {
        boolean lf = this.feetOnLava();
        if (lf) this.setRemainingFireTicks(0);
        if (!lf && !this.isInWater())
            return; // on dry land

        double depth = Math.max(this.getFluidHeight(FluidTags.WATER), this.getFluidHeight(FluidTags.LAVA));
        FluidState overhead = this.level().getFluidState(this.blockPosition().above());
        boolean covered = overhead.is(FluidTags.WATER) || overhead.is(FluidTags.LAVA);
        // Fluid up to 0.45 deep with nothing above counts as solid footing.
        if (!covered && !(depth > 0.45)) {
            this.setOnGround(true); // shallow fluid: treat as standing on ground
            return;
        }
        // Deep or covered: slow down and rise toward the surface.
        Vec3 motion = this.getDeltaMovement();
        // Horizontal speed is halved and upward speed rises by 0.08 per tick, capped at 0.35. A
        // fall at -0.2 becomes -0.12, then -0.04, and so on.
        this.setDeltaMovement(motion.x * 0.5, Math.min(0.35, motion.y + 0.08), motion.z * 0.5);
    }

    /**
     * @return true when in lava or standing on lava
     */
    private boolean feetOnLava() {
        if (this.isInLava()) return true;
        // boundingBox.minY - 0.05 is the block just below the hooves.
        BlockPos under = BlockPos.containing(this.getX(), this.getBoundingBox().minY - 0.05, this.getZ());
        return level().getFluidState(under).is(FluidTags.LAVA);
    }

    /**
     * Distance from the hooves down to the top of the nearest solid block or fluid in this block
     * column, scanning at most 120 blocks. Fluid tops count as "ground" here.
     */
    private double blocksAboveGround() {
        int start = Mth.floor(this.getY());
        // The scan is bounded by 120 blocks or the world's bottom. Finding nothing returns 120,
        // above HEIGHT_CAP, so flight over a void is forced down.
        int min = Math.max(this.level().getMinY(), start - 120);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos(this.getBlockX(), start, this.getBlockZ());
        while (cursor.getY() >= min) {
            BlockState state = this.level().getBlockState(cursor);
            VoxelShape shape = state.getCollisionShape(this.level(), cursor);
            if (!shape.isEmpty()) {
                double top = cursor.getY() + shape.max(Direction.Axis.Y);
                // Surfaces above the hooves (plus 0.05 tolerance) are skipped, so the block the
                // horse stands inside does not count.
                if (top <= this.getY() + 0.05) return this.getY() - top;
            } else {
                FluidState fluid = this.level().getFluidState(cursor);
                if (fluid.is(FluidTags.WATER) || fluid.is(FluidTags.LAVA)) {
                    double top = cursor.getY() + fluid.getHeight(this.level(), cursor);
                    if (top <= this.getY() + 0.05) return this.getY() - top;
                }
            }
            cursor.move(Direction.DOWN);
        }
        return 120.0;
    }

    private void sparkle() {
        // A rising END_ROD particle every fourth tick, plus a CRIT every eighth tick.
        if ((this.tickCount & 3) != 0) return;

        // Places the particle at a random point inside the bounding box.
        double x = this.getX() + (this.random.nextDouble() - 0.5) * this.getBbWidth();
        double y = this.getY() + this.random.nextDouble() * this.getBbHeight();
        double z = this.getZ() + (this.random.nextDouble() - 0.5) * this.getBbWidth();
        this.level().addParticle(ParticleTypes.END_ROD, x, y, z, 0.0, 0.02, 0.0);
        if ((this.tickCount & 7) == 0) {
            this.level().addParticle(ParticleTypes.CRIT, x, y + 0.2, z, 0.0, 0.05, 0.0);
        }
    }

    /**
     * Keeps the rider under a short level-I regeneration effect.
     */
    private void blessRider() {
        LivingEntity rider = this.getControllingPassenger();
        if (rider == null) return;
        MobEffectInstance active = rider.getEffect(MobEffects.REGENERATION);
        // Leave a stronger regeneration alone while it lasts.
        if (active != null && active.getAmplifier() > 0 && active.getDuration() > 40) return;
        if (active == null || active.getDuration() < 40) {
            rider.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 80, 0, false, true, true));
        }
    }
}
