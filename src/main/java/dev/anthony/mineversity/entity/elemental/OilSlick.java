/*
 * Runs a short-lived, stationary burning patch that lives only on the server. Each server tick
 * counts its life down, spawns flame and smoke particles, and burns every living entity in its
 * box, stretched 0.6 up and down, except CorsairDrakes. Fire on each victim is kept at 60 ticks or
 * more, and 1.0 fire damage lands every tenth tick. The remaining life is saved under "Life", and
 * the slick cannot be damaged.
 */
package dev.anthony.mineversity.entity.elemental;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * A burning patch left where an {@link OilGlob} lands. Sets fire to and damages anything
 * in its bounding box except {@link CorsairDrake}s, for 100 ticks (~5 s). Server-only mechanics.
 */
public class OilSlick extends Entity {

    /**
     * Counted down on the server; the slick is removed on the tick this reaches zero, so it has 99
     * active ticks from a fresh 100.
     */
    private int life = 100;

    public OilSlick(EntityType<?> type, Level level) {
        super(type, level);
        // noPhysics keeps collisions from moving the slick.
        this.noPhysics = true;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public void tick() {
        super.tick();
        if (!(level() instanceof ServerLevel server)) {
            return;
        }
        if (--life <= 0) {
            discard();
            return;
        }
        // Flames across the surface, with occasional smoke.
        for (int i = 0; i < 6; i++) {
            // Offsets fall within plus or minus 1.2 blocks of the center.
            double dx = (random.nextDouble() - 0.5D) * 2.4D;
            double dz = (random.nextDouble() - 0.5D) * 2.4D;
            server.sendParticles(ParticleTypes.FLAME, getX() + dx, getY() + 0.1D, getZ() + dz, 1,
                    0.0D, 0.05D, 0.0D, 0.01D);
        }
        if (tickCount % 3 == 0) {
            server.sendParticles(ParticleTypes.LARGE_SMOKE, getX(), getY() + 0.3D, getZ(), 2,
                    0.8D, 0.1D, 0.8D, 0.01D);
        }

        // Ignite anything in the (vertically widened) box except drakes; damage every 10 ticks.
        java.util.List<LivingEntity> victims = server.getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(0.0D, 0.6D, 0.0D),
                e -> !(e instanceof dev.anthony.mineversity.entity.elemental.CorsairDrake));
        for (LivingEntity victim : victims) {
            // Taking the max means a longer existing burn is never shortened.
            victim.setRemainingFireTicks(Math.max(victim.getRemainingFireTicks(), 60));
            // The timing follows the slick's own tickCount, so a victim standing in it for its
            // whole life takes about ten hits.
            if (tickCount % 10 == 0) {
                victim.hurtServer(server, server.damageSources().onFire(), 1.0F);
            }
        }
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Slicks can't be damaged.
        return false;
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        // Defaults to a full 100 ticks when the key is missing.
        life = input.getIntOr("Life", 100);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putInt("Life", life);
    }
}
