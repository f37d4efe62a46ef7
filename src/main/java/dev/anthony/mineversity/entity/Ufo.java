/*
 * A flying hostile mob that cycles between wandering to random open-air points, hovering to scan
 * below itself, and attacking a target with projectiles, all driven from customServerAiStep on the
 * server. The current mode lives in a synced data field so clients can read it, while the goal,
 * timers, shot cooldown and aggro countdown are server-only fields. A wander leg ends in a scan on
 * timeout, a sideways collision or arrival; a scan ends with a new wander goal, or with an attack
 * when a visible player is near. Damage from a valid attacker also switches it to attack, and
 * travel applies the velocity these steps set, with drag, in place of normal mob movement.
 */
package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.event.CowBeam;
import dev.anthony.mineversity.item.ModItems;
import dev.anthony.mineversity.sound.EntityVoices;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Ufo extends Mob {
    /**
     * Values stored in DATA_MODE; only setMode writes them and mode() reads them.
     */
    public static final int MODE_WANDER = 0, MODE_SCAN = 1, MODE_ATTACK = 2;

    /**
     * Synced to clients and defined with MODE_WANDER as the starting value.
     */
    private static final EntityDataAccessor<Integer> DATA_MODE =
            SynchedEntityData.defineId(Ufo.class, EntityDataSerializers.INT);
    private static final DustParticleOptions SCAN = new DustParticleOptions(0xFF3AD4FF, 0.85f);

    /**
     * Current wander destination; null while scanning, attacking, or before the first pick.
     */
    private Vec3 goal;
    /**
     * Ticks left before a wander leg gives up and scans; pickWander sets it to 80 to 159.
     */
    private int phaseTicks;
    /**
     * Ticks left in a scan: 50 to 90 from beginScan, or 40 when no wander point was found.
     */
    private int scanTicks;
    private int shootCooldown;
    /**
     * Ticks the saucer keeps chasing a target that is beyond 36 blocks; refilled to 200 while in
     * range or on aggro.
     */
    private int aggroTicks;

    public Ufo(EntityType<? extends Ufo> type, Level world) {
        super(type, world);
        // Also reset in aiStep and customServerAiStep, so it is reapplied every tick.
        this.setNoGravity(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 26.0)
                .add(Attributes.MOVEMENT_SPEED, 0.20)
                .add(Attributes.FOLLOW_RANGE, 32.0)
                .add(Attributes.ARMOR, 5.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.0);
    }

    public static boolean checkSpawn(EntityType<Ufo> type, ServerLevelAccessor world,
                                     EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        if (world.getLevel().getDifficulty() == Difficulty.PEACEFUL) return false;
        // Natural overworld spawns only happen high up and at night
        boolean allowed = world.getLevel().dimension() != Level.OVERWORLD
                || reason == EntitySpawnReason.SPAWNER
                || reason == EntitySpawnReason.SPAWN_ITEM_USE
                || reason == EntitySpawnReason.COMMAND
                || reason == EntitySpawnReason.DISPENSER
                || (pos.getY() >= 200 && world.getLevel().isDarkOutside());
        // Even allowed spawns must be more than 8 blocks inside the vertical bounds; with a
        // minimum Y of -64 the position must be above -56.
        if (!allowed || pos.getY() <= world.getMinY() + 8 || pos.getY() >= world.getMaxY() - 8) return false;
        // Spawner spawns skip the one-in-five roll and use openAround, which checks two blocks
        // above instead of the spot itself, and only need no live saucer within 6 blocks.
        if (reason == EntitySpawnReason.SPAWNER) {
            if (!openAround(world, pos)) return false;
            AABB room = new AABB(pos).inflate(6);
            return world.getLevel().getEntitiesOfClass(Ufo.class, room, Entity::isAlive).isEmpty();
        }
        // Other spawns must pass a one-in-five roll, have clear air, and find no live saucer in a
        // 57 by 25 by 57 block box around the spot.
        if (random.nextInt(5) != 0 || !clear(world, pos)) return false;
        AABB sky = new AABB(pos.getX() - 28, pos.getY() - 12, pos.getZ() - 28,
                pos.getX() + 29, pos.getY() + 13, pos.getZ() + 29);
        return world.getLevel().getEntitiesOfClass(Ufo.class, sky, Entity::isAlive).isEmpty();
    }

    public int mode() { return this.entityData.get(DATA_MODE); }
    @Override protected void defineSynchedData(SynchedEntityData.Builder b) {
        super.defineSynchedData(b);
        b.define(DATA_MODE, MODE_WANDER);
    }
    @Override public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                                  EntitySpawnReason reason, SpawnGroupData group) {
        // Saucers placed by items, commands, dispensers or other mobs are marked persistent;
        // natural and spawner spawns are not.
        if (reason == EntitySpawnReason.SPAWN_ITEM_USE || reason == EntitySpawnReason.COMMAND
                || reason == EntitySpawnReason.DISPENSER || reason == EntitySpawnReason.MOB_SUMMONED)
            this.setPersistenceRequired();
        return super.finalizeSpawn(level, difficulty, reason, group);
    }

    @Override public void aiStep() {
        // Gravity is turned off again and fall distance cleared before vanilla movement, so
        // hovering does not build up fall damage.
        this.setNoGravity(true);
        this.resetFallDistance();
        super.aiStep();
    }

    @Override protected void customServerAiStep(ServerLevel level) {
        this.setNoGravity(true);
        if (shootCooldown > 0) shootCooldown--;
        // While flinching from a hit, only the altitude limits run; target checks, mode behaviour
        // and CowBeam.tick are skipped this tick.
        if (this.hurtTime > 0) {
            stayAirborne(level);
            return;
        }

        LivingEntity target = this.getTarget();
        // Drops a target that died, was removed, is another saucer or is a spectating player.
        if (target != null && !canFight(target)) {
            this.setTarget(null);
            target = null;
        }
        // A valid target within 36 blocks refreshes aggro to 200 ticks and is attacked every tick.
        if (target != null && this.distanceTo(target) <= 36.0) {
            aggroTicks = 200;
            attack(level, target);
        } else if (mode() == MODE_ATTACK) {
            aggroTicks--;
            if (target != null && aggroTicks > 0) {
                flyToward(target.position(), 0.12);
            } else {
                this.setTarget(null);
                pickWander(level);
            }
        } else if (mode() == MODE_SCAN) {
            scan(level);
        } else {
            wander(level);
        }
        // Runs after the mode step so its vertical limits override the velocity that step set.
        stayAirborne(level);
        CowBeam.tick(this, level);
    }

    /**
     * Input is ignored; the velocity set by the AI step is moved with collisions and then scaled
     * by 0.91, so 0.16 becomes about 0.146 next tick. Nothing happens on the client.
     */
    @Override public void travel(Vec3 input) {
        if (this.level().isClientSide()) return;
        this.move(MoverType.SELF, this.getDeltaMovement());
        this.setDeltaMovement(this.getDeltaMovement().scale(0.91));
    }

    /**
     * Retaliates only when damage landed and the causing entity is living and accepted by
     * canFight; for projectiles that is the shooter, not the projectile.
     */
    @Override public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        boolean hurt = super.hurtServer(level, source, amount);
        if (hurt && source.getEntity() instanceof LivingEntity attacker && canFight(attacker))
            aggro(attacker);
        return hurt;
    }

    @Override public boolean canBreatheUnderwater() { return true; }
    @Override public boolean isPushedByFluid() { return false; }
    @Override protected int getBaseExperienceReward(ServerLevel level) { return 8; }
    @Override protected SoundEvent getAmbientSound() { return SoundEvents.BEACON_AMBIENT; }
    @Override protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.IRON_GOLEM_HURT; }
    @Override protected SoundEvent getDeathSound() { return SoundEvents.BEACON_DEACTIVATE; }
    @Override public SoundSource getSoundSource() { return SoundSource.HOSTILE; }
    @Override public float getVoicePitch() { return 1.35f; }
    @Override public int getAmbientSoundInterval() { return 140; }
    @Override protected void playStepSound(BlockPos pos, BlockState state) {
        EntityVoices.playStep(this);
    }

    /**
     * With no goal it only picks one and starts flying on the next tick.
     */
    private void wander(ServerLevel level) {
        this.setXRot(0.0f);
        if (goal == null) {
            pickWander(level);
            return;
        }
        phaseTicks--;
        // A leg ends in a scan when its timer expires, the saucer hits something sideways, or it
        // gets within 1.6 blocks of the goal.
        if (phaseTicks <= 0 || this.horizontalCollision || this.position().distanceTo(goal) < 1.6) {
            beginScan();
            return;
        }
        flyToward(goal, 0.16);
        // Every 10 ticks one particle is left 0.55 blocks behind the look direction and slightly
        // below it.
        if (this.tickCount % 10 == 0) {
            Vec3 tail = this.position().subtract(this.getLookAngle().scale(0.55));
            level.sendParticles(ParticleTypes.END_ROD, tail.x, tail.y - 0.15, tail.z,
                    1, 0.04, 0.02, 0.04, 0.0);
        }
    }

    private void scan(ServerLevel level) {
        this.setXRot(12.0f);
        scanTicks--;
        // Horizontal speed drops to 35 percent and vertical to 14 percent each tick, before travel
        // applies its own 0.91 drag.
        Vec3 velocity = this.getDeltaMovement().scale(0.35);
        this.setDeltaMovement(velocity.x, velocity.y * 0.4, velocity.z);
        face(this.getYRot() + 6.0f, 12.0f);
        // scanTicks is decremented first, so a 60-tick scan chimes at 40, 20 and 0.
        if (scanTicks % 20 == 0)
            this.playSound(SoundEvents.CONDUIT_AMBIENT_SHORT, 0.4f, 1.55f);
        // Paced by tickCount, not scanTicks, so the first probe lands anywhere in the first 8
        // ticks of a scan.
        if (this.tickCount % 8 == 0) {
            Vec3 pos = this.position();
            for (int i = 1; i <= 6; i++)
                level.sendParticles(ParticleTypes.END_ROD, pos.x, pos.y - i * 0.42, pos.z,
                        1, 0.02, 0.0, 0.02, 0.0);
            level.sendParticles(SCAN, pos.x, pos.y - 0.25, pos.z,
                    8, 0.45, 0.05, 0.45, 0.0);
            // A visible player within 16 blocks is aggroed and attacked at once, ending the scan
            // early.
            Player player = level.getNearestPlayer(this, 16.0);
            if (player != null && canFight(player) && this.distanceTo(player) <= 16.0
                    && this.hasLineOfSight(player)) {
                aggro(player);
                attack(level, player);
                return;
            }
        }
        // An uneventful scan ends with a new wander goal, or with a 40-tick rescan if no open
        // point is found.
        if (scanTicks <= 0) pickWander(level);
    }

    private void attack(ServerLevel level, LivingEntity target) {
        setMode(MODE_ATTACK);
        Vec3 toward = target.getEyePosition().subtract(this.getEyePosition());
        double dist = Math.sqrt(toward.x * toward.x + toward.z * toward.z);
        // The atan2 result is turned from radians into degrees; subtracting 90 fits the game's
        // yaw, where a target straight along +X gives -90.
        float yaw = (float) (Mth.atan2(toward.z, toward.x) * 57.29577951308232) - 90.0f;
        // Negative when the target is higher, since negative pitch means looking up in the game.
        float pitch = (float) -(Mth.atan2(toward.y, dist) * 57.29577951308232);
        face(yaw, pitch);

        // Keep between 7 and 12 blocks away while strafing side to side
        Vec3 forward = horizontalToward(toward);
        // Strafe runs perpendicular to the horizontal direction, peaking at 0.045 and swinging
        // with a period of about 52 ticks.
        Vec3 side = new Vec3(-forward.z, 0, forward.x).scale(Math.sin(tickCount * 0.12) * 0.045);
        // Vertical correction is 6 percent of the height difference, capped at 0.08; a target 2
        // blocks lower gives -0.12, clamped to -0.08.
        double rise = Mth.clamp(toward.y * 0.06, -0.08, 0.08);
        Vec3 velocity;
        // dist is horizontal only: under 7 blocks it backs off at 0.14, over 12 it closes at 0.16,
        // and between them it only strafes and adjusts height.
        if (dist < 7.0) {
            velocity = forward.scale(-0.14).add(side).add(0, rise, 0);
        } else if (dist > 12.0) {
            velocity = forward.scale(0.16).add(side).add(0, rise, 0);
        } else {
            velocity = side.add(0, rise, 0);
        }
        this.setDeltaMovement(velocity);

        // The bolt uses the rotation face set above, so it heads for the target's eyes at speed
        // 2.4 with 0.4 spread.
        if (shootCooldown <= 0 && this.hasLineOfSight(target)) {
            shootCooldown = 28;
            ThrowableItemProjectile bolt = new LaserBolt(ModEntities.LASER_BOLT, this, level,
                    new ItemStack(ModItems.LASER_BOLT));
            bolt.shootFromRotation(this, this.getXRot(), this.getYRot(), 0.0f, 2.4f, 0.4f);
            level.addFreshEntity(bolt);
            // The guardian sound plays only when EntityVoices.playAttack returns false.
            if (!EntityVoices.playAttack(this, 0.85f))
                this.playSound(SoundEvents.GUARDIAN_ATTACK, 0.85f, 1.5f);
        }
    }

    /**
     * Called on hurt retaliation and on scan detection; an unfinished cooldown is kept, otherwise
     * the first shot waits 8 ticks.
     */
    private void aggro(LivingEntity target) {
        this.setTarget(target);
        setMode(MODE_ATTACK);
        aggroTicks = 200;
        if (shootCooldown <= 0) shootCooldown = 8;
    }

    private void beginScan() {
        goal = null;
        setMode(MODE_SCAN);
        scanTicks = 50 + this.getRandom().nextInt(41);
        this.setXRot(12.0f);
        this.playSound(SoundEvents.BEACON_POWER_SELECT, 0.7f, 1.4f);
    }

    /**
     * Tries 8 random points 8 to 18 blocks away horizontally and up to 6 blocks up or down, kept
     * 10 blocks inside the world height; the first with clear air becomes the goal.
     */
    private void pickWander(ServerLevel level) {
        for (int attempt = 0; attempt < 8; attempt++) {
            double angle = this.getRandom().nextDouble() * Math.PI * 2.0;
            double distance = 8.0 + this.getRandom().nextDouble() * 10.0;
            double y = Mth.clamp(this.getY() + (this.getRandom().nextDouble() - 0.5) * 12.0,
                    level.getMinY() + 10, level.getMaxY() - 10);
            double x = this.getX() + Math.cos(angle) * distance;
            double z = this.getZ() + Math.sin(angle) * distance;
            BlockPos cell = BlockPos.containing(x, y, z);
            if (clear(level, cell)) {
                goal = new Vec3(x, y, z);
                phaseTicks = 80 + this.getRandom().nextInt(80);
                setMode(MODE_WANDER);
                return;
            }
        }
        // If all 8 tries hit blocks, a silent 40-tick scan runs and the next pick happens when it
        // ends.
        goal = null;
        setMode(MODE_SCAN);
        scanTicks = 40;
    }

    /**
     * Sets a velocity of exactly speed toward the point and faces that way with level pitch;
     * within 0.001 blocks it stops instead of dividing by almost zero.
     */
    private void flyToward(Vec3 point, double speed) {
        Vec3 toward = point.subtract(this.position());
        double distance = toward.length();
        if (distance < 0.001) {
            this.setDeltaMovement(Vec3.ZERO);
            return;
        }
        // Example: a goal 4 blocks east at speed 0.16 gives velocity (0.16, 0, 0).
        Vec3 velocity = toward.scale(speed / distance);
        this.setDeltaMovement(velocity);
        float yaw = (float) (Mth.atan2(velocity.z, velocity.x) * 57.29577951308232) - 90.0f;
        face(yaw, 0.0f);
    }

    /**
     * Within 10 blocks of the floor, vertical speed is at least 0.12 upward; within 10 of the
     * ceiling, at least 0.12 downward; a sideways collision forces at least 0.10 upward to climb
     * over.
     */
    private void stayAirborne(ServerLevel level) {
        double rise = this.getDeltaMovement().y;
        if (this.getY() < level.getMinY() + 10) rise = Math.max(rise, 0.12);
        else if (this.getY() > level.getMaxY() - 10) rise = Math.min(rise, -0.12);
        if (this.horizontalCollision) rise = Math.max(rise, 0.10);
        this.setDeltaMovement(this.getDeltaMovement().x, rise, this.getDeltaMovement().z);
    }

    /**
     * Body and head yaw are set along with the entity yaw so the model turns at once.
     */
    private void face(float yaw, float pitch) {
        this.setYRot(yaw);
        this.setXRot(pitch);
        this.yBodyRot = yaw;
        this.yHeadRot = yaw;
    }

    private void setMode(int mode) { this.entityData.set(DATA_MODE, mode); }

    private boolean canFight(LivingEntity target) {
        return target.isAlive() && !target.isRemoved()
                && !(target instanceof Ufo)
                && !(target instanceof Player player && player.isSpectator());
    }

    /**
     * Returns the unit horizontal direction, or zero when the target is almost straight above or
     * below, so attack then only strafes and adjusts height.
     */
    private static Vec3 horizontalToward(Vec3 toward) {
        Vec3 flat = new Vec3(toward.x, 0, toward.z);
        double length = flat.length();
        return length < 0.0001 ? Vec3.ZERO : flat.scale(1.0 / length);
    }

    /**
     * Used only for spawner spawns: the block itself is not checked, but the two above and the
     * four sides must be air.
     */
    private static boolean openAround(BlockGetter level, BlockPos pos) {
        return level.getBlockState(pos.above()).isAir()
                && level.getBlockState(pos.above(2)).isAir()
                && level.getBlockState(pos.north()).isAir()
                && level.getBlockState(pos.south()).isAir()
                && level.getBlockState(pos.east()).isAir()
                && level.getBlockState(pos.west()).isAir();
    }

    /**
     * Used for natural spawns and wander goals: the block, the one above and the four sides must
     * be air.
     */
    private static boolean clear(BlockGetter level, BlockPos pos) {
        return level.getBlockState(pos).isAir()
                && level.getBlockState(pos.above()).isAir()
                && level.getBlockState(pos.north()).isAir()
                && level.getBlockState(pos.south()).isAir()
                && level.getBlockState(pos.east()).isAir()
                && level.getBlockState(pos.west()).isAir();
    }

}
