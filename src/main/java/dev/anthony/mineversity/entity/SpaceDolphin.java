/*
 * Spawns and moves a gravity-free dolphin mob that lives in the space dimension near comets. Both
 * natural spawning and the per-player spawner tickPlayer pass through checkSpawn. A colour index
 * is rolled in finalizeSpawn, synced to clients, saved, and clamped when loaded. On the server,
 * customServerAiStep steers toward a cruise point chosen by pickCruise and stores the step as
 * delta movement. travel then applies that delta, so the two share the cruise and cruiseTicks
 * state.
 */
package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.world.Space;
import dev.anthony.mineversity.world.StarryFields;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

// A gravity-free dolphin that drifts near comets in space, in one of several colours.
public final class SpaceDolphin extends PathfinderMob {

    /**
     * Bounds the colour roll in finalizeSpawn to 0..4 and the clamp applied on load.
     */
    public static final int COLORS = 5;

    /**
     * Kept in synced entity data so clients can read color() without a save round-trip.
     */
    private static final EntityDataAccessor<Integer> DATA_COLOR =
            SynchedEntityData.defineId(SpaceDolphin.class, EntityDataSerializers.INT);

    /**
     * Stays null until the first server AI step, which then calls pickCruise.
     */
    private Vec3 cruise;
    /**
     * Counts down in the condition of customServerAiStep; reaching zero forces a new target.
     */
    private int cruiseTicks;

    public SpaceDolphin(EntityType<? extends SpaceDolphin> type, Level level) {
        super(type, level);
        // aiStep and customServerAiStep turn gravity off again on every tick as well.
        this.setNoGravity(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 14.0)
                .add(Attributes.MOVEMENT_SPEED, 0.2) // leisurely
                .add(Attributes.FOLLOW_RANGE, 24.0);
    }

    public static boolean checkSpawn(EntityType<SpaceDolphin> type, ServerLevelAccessor level,
                                     EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        // Other reasons, such as spawn eggs or commands, skip the space, comet and pod checks and
        // only need two air blocks.
        boolean natural = reason == EntitySpawnReason.NATURAL || reason == EntitySpawnReason.CHUNK_GENERATION;
        if (natural) {
            if (!Space.isSpace(level.getLevel())) return false;
            // natural spawns only happen near comets
            if (!StarryFields.nearComet(level.getLevel().getSeed(), pos.getX(), pos.getY(), pos.getZ())) return false;
            // The box reaches 64 blocks out on each side of pos, so a pod is counted over a
            // 129-block-wide cube.
            int nearby = level.getLevel().getEntitiesOfClass(SpaceDolphin.class,
                    new AABB(pos).inflate(64.0), Entity::isAlive).size();
            if (nearby >= 2) return false; // a pod of two is plenty
        }
        return level.getBlockState(pos).isAir() && level.getBlockState(pos.above()).isAir();
    }

    public static void tickPlayer(ServerPlayer player) {
        // Gated on the player's tickCount, so this runs every 40 ticks; a later 1-in-8 roll thins
        // it further.
        if (player.tickCount % 40 != 0 || !Space.isSpace(player.level())) return;

        ServerLevel level = player.level();
        RandomSource random = player.getRandom();
        long seed = level.getSeed();
        if (!StarryFields.nearComet(seed, player.getBlockX(), player.getBlockY(), player.getBlockZ())) return;
        if (random.nextInt(8) != 0) return;

        int nearby = level.getEntitiesOfClass(SpaceDolphin.class, player.getBoundingBox().inflate(64.0),
                Entity::isAlive).size();
        if (nearby >= 2) return;

        // Tries up to 8 spots on a ring 18 to 36 blocks out, within 6 blocks up or down. For
        // example, angle 0 with a roll of 0.5 gives a distance of 27, so x is floor(playerX + 27).
        for (int attempt = 0; attempt < 8; attempt++) {
            double angle = random.nextDouble() * Math.PI * 2.0;
            double distance = 18.0 + random.nextDouble() * 18.0;
            int x = Mth.floor(player.getX() + Math.cos(angle) * distance);
            int y = Mth.floor(player.getY() + (random.nextDouble() - 0.5) * 12.0);
            int z = Mth.floor(player.getZ() + Math.sin(angle) * distance);
            BlockPos pos = new BlockPos(x, y, z);
            // Keeps the spot 4 blocks clear of the world floor and ceiling.
            if (y <= level.getMinY() + 4 || y >= level.getMaxY() - 4) continue;
            // Checks the comet and the two-dolphin limit again around the candidate spot, not
            // around the player.
            if (!checkSpawn(ModEntities.SPACE_DOLPHIN, level, EntitySpawnReason.NATURAL, pos, random)) continue;

            SpaceDolphin dolphin = ModEntities.SPACE_DOLPHIN.create(level, EntitySpawnReason.NATURAL);
            // A failed create ends this tick outright instead of moving on to the next attempt.
            if (dolphin == null) return;
            dolphin.snapTo(x + 0.5, y, z + 0.5, random.nextFloat() * 360.0F, 0.0F);
            dolphin.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), EntitySpawnReason.NATURAL, null);
            level.addFreshEntity(dolphin);
            return;
        }
    }

    // --- appearance ---------------------------------------------------------

    public int color() {
        return entityData.get(DATA_COLOR);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_COLOR, 0);
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        EntitySpawnReason reason, SpawnGroupData data) {
        entityData.set(DATA_COLOR, level.getRandom().nextInt(COLORS));
        // Only spawns from spawn items, commands and dispensers are made persistent; natural ones
        // stay subject to normal despawning.
        if (reason == EntitySpawnReason.SPAWN_ITEM_USE || reason == EntitySpawnReason.COMMAND
                || reason == EntitySpawnReason.DISPENSER) {
            this.setPersistenceRequired();
        }
        return super.finalizeSpawn(level, difficulty, reason, data);
    }

    // --- breathing ----------------------------------------------------------

    @Override
    public void baseTick() {
        // The air supply is refilled before super.baseTick, so its air handling always starts from
        // full.
        this.setAirSupply(this.getMaxAirSupply()); // never runs out of air
        super.baseTick();
    }

    /**
     * Keeps gravity off and fall distance cleared every tick.
     */
    @Override
    public void aiStep() {
        this.setNoGravity(true);
        this.resetFallDistance();
        super.aiStep();
    }

    // --- movement: short graceful glides over the fields --------------------

    @Override
    protected void customServerAiStep(ServerLevel level) {
        this.setNoGravity(true);

        // The decrement only runs when cruise is non-null, because of short-circuiting. A squared
        // distance under 2.0 means the dolphin is within about 1.41 blocks of the target.
        if (cruise == null || cruiseTicks-- <= 0 || this.position().distanceToSqr(cruise) < 2.0) {
            pickCruise(level);
        }

        Vec3 toward = cruise.subtract(this.position());
        // Returns early to avoid normalizing a near-zero vector.
        if (toward.lengthSqr() < 0.0001) return;
        Vec3 step = toward.normalize().scale(0.16);

        // Probes the block 5 steps ahead, which is 0.8 blocks along the path.
        BlockPos ahead = BlockPos.containing(this.position().add(step.scale(5.0)));
        if (!level.getBlockState(ahead).isAir()) {
            // Cuts horizontal speed to 30% and climbs at 0.12. Setting cruiseTicks to 0 makes the
            // next tick choose a new target.
            step = new Vec3(step.x * 0.3, 0.12, step.z * 0.3); // skim up over the block
            cruiseTicks = 0;
        }

        this.setDeltaMovement(step);
        // Converts atan2 into Minecraft yaw. A step straight along +z gives 90 - 90 = 0.
        float yaw = (float) (Mth.atan2(step.z, step.x) * (180.0F / (float) Math.PI)) - 90.0F;
        this.setYRot(yaw);
        this.setYBodyRot(yaw);
        this.setYHeadRot(yaw);
        double horizontal = Math.sqrt(step.x * step.x + step.z * step.z);
        // Pitch is negative while the step climbs and positive while it descends.
        this.setXRot((float) (-Mth.atan2(step.y, horizontal) * (180.0F / (float) Math.PI)));
    }

    @Override
    public void travel(Vec3 input) {
        // Clients move nothing here; they take positions from the server.
        if (this.level().isClientSide()) return;
        // The rider or AI input is ignored, and only the delta set by customServerAiStep is
        // applied.
        this.move(MoverType.SELF, this.getDeltaMovement());
    }

    public boolean canBreatheUnderwater() {
        return true;
    }

    public boolean isPushedByFluid() {
        return false;
    }

    protected int getBaseExperienceReward(ServerLevel level) {
        return 2;
    }

    protected SoundEvent getAmbientSound() {
        return SoundEvents.DOLPHIN_AMBIENT;
    }

    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.DOLPHIN_HURT;
    }

    protected SoundEvent getDeathSound() {
        return SoundEvents.DOLPHIN_DEATH;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt("Color", color());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // Out-of-range saved values are clamped, for example 9 becomes 4, and a missing tag reads
        // as 0.
        entityData.set(DATA_COLOR, Mth.clamp(input.getIntOr("Color", 0), 0, COLORS - 1));
    }

    /**
     * Picks a point 8 to 18 blocks away horizontally in a random direction and up to 4 blocks up
     * or down, kept 6 blocks inside the world's height limits. It also gives the dolphin 30 to 69
     * ticks to reach it.
     */
    private void pickCruise(ServerLevel level) {
        RandomSource random = this.getRandom();
        double angle = random.nextDouble() * Math.PI * 2.0;
        double distance = 8.0 + random.nextDouble() * 10.0;
        double y = Mth.clamp(this.getY() + (random.nextDouble() - 0.5) * 8.0,
                level.getMinY() + 6.0, level.getMaxY() - 6.0);
        cruise = new Vec3(this.getX() + Math.cos(angle) * distance,
                y,
                this.getZ() + Math.sin(angle) * distance);
        cruiseTicks = 30 + random.nextInt(40);
    }
}
