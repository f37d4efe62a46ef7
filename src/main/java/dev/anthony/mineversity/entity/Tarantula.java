package dev.anthony.mineversity.entity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.monster.spider.Spider;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/** A spider that fires a sticky web at targets in range. */
public class Tarantula extends Spider {
    /** Synced to clients so the web pose can show even though the cooldown counter is server-side. */
    private static final EntityDataAccessor<Integer> DATA_WEB = SynchedEntityData.defineId(Tarantula.class, EntityDataSerializers.INT);
    /** Server-only cooldown between web shots. */
    private int webCooldown;
    private boolean tuned;

    /** True while the client-visible "fire a web" pose should be held. */
    public boolean webPose() {
        return entityData.get(DATA_WEB) > 0;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_WEB, 0);
    }

    public Tarantula(EntityType<? extends Tarantula> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Spider.createAttributes();
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // The tuned flag is passed in and the result stored back. The same call runs in
        // finalizeSpawn.
        tuned = MobTune.apply(this, tuned, 24.0, 0.28, 4.0);
        if (this.level().isClientSide()) return;
        // The pose value counts down once per tick, so the pose holds for 10 ticks after a shot.
        if (entityData.get(DATA_WEB) > 0) entityData.set(DATA_WEB, entityData.get(DATA_WEB) - 1);
        if (webCooldown > 0) webCooldown--;

        LivingEntity target = this.getTarget();
        if (target == null || !target.isAlive() || webCooldown > 0) return;
        // Only snare at range it can actually hit: not point-blank, not across the map, and not through a wall.
        double distance = this.distanceTo(target);
        // Fires only between 2.5 and 14 blocks with line of sight. The cooldown check above
        // returns earlier.
        if (distance < 2.5 || distance > 14.0 || !this.hasLineOfSight(target)) return;

        TarantulaWeb.fire(this, target);
        webCooldown = 600; // ~30s before it can web again
        entityData.set(DATA_WEB, 10);
    }

    /** A natural spawn has a 1 in 20 chance to come with a Bogged riding it. */
    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, EntitySpawnReason reason, SpawnGroupData data) {
        SpawnGroupData spawnData = super.finalizeSpawn(level, difficulty, reason, data);
        tuned = MobTune.apply(this, tuned, 24.0, 0.28, 4.0);

        // Only natural spawns with no rider yet. nextInt(20) == 0 gives the 1 in 20 chance.
        if (reason == EntitySpawnReason.NATURAL && this.getPassengers().isEmpty() && this.random.nextInt(20) == 0) {
            // When create returns null, no jockey is added.
            Entity jockey = EntityTypes.BOGGED.create(level.getLevel(), EntitySpawnReason.JOCKEY);
            if (jockey != null) {
                // Placed on the spider and finalized, then mounted; it enters the world together
                // with the spider.
                jockey.snapTo(this.getX(), this.getY(), this.getZ(), this.getYRot(), 0.0F);
                if (jockey instanceof Mob mob) mob.finalizeSpawn(level, difficulty, EntitySpawnReason.JOCKEY, null);
                jockey.startRiding(this);
            }
        }
        return spawnData;
    }
}
