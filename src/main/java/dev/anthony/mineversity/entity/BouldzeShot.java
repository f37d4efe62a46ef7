/*
 * Moves a projectile entity by hand, adding its velocity to its position every tick because
 * physics is off. The client only advances the position. The server ages the shot, leaves a gravel
 * trail, and removes it when it hits a solid block or exceeds its lifetime. It then looks for the
 * first living entity near the shot, other than the owner or any Bouldze. That entity takes
 * damage, gets Heavy and is knocked upward, after which the shot is removed.
 */
package dev.anthony.mineversity.entity;

import java.util.UUID;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Bouldze's boulder shot. A slow straight projectile, not gravity-driven, that on contact
 * damages the target, applies Heavy and launches it upward.
 */
public final class BouldzeShot extends Entity {

    /**
     * The shooter's UUID, resolved every tick with level.getEntity. If it cannot be resolved, no
     * entity is excluded except Bouldze mobs, and the damage has no attacker.
     */
    private UUID ownerId;
    /**
     * Server ticks since launch. Past 48 the shot is removed, so at 0.36 blocks per tick it
     * travels about 17 blocks.
     */
    private int life;

    public BouldzeShot(EntityType<? extends BouldzeShot> type, Level level) {
        super(type, level);
        this.noPhysics = true; // straight movement; we detect hits manually
    }

    public static void launch(Mob shooter) {
        if (ModEntities.BOULDZE_SHOT == null) return;
        Vec3 dir = shooter.getLookAngle();
        // A near-zero look vector has no direction to normalize, so nothing is launched.
        if (dir.lengthSqr() < 1.0e-4) return;
        BouldzeShot shot = new BouldzeShot(ModEntities.BOULDZE_SHOT, shooter.level());
        // Starts 0.8 blocks ahead of the shooter's eyes so it does not immediately overlap the
        // shooter.
        shot.setPos(shooter.getEyePosition().add(dir.scale(0.8)));
        shot.ownerId = shooter.getUUID();
        shot.setDeltaMovement(dir.normalize().scale(0.36));
        shooter.level().addFreshEntity(shot);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Returning false means attacks neither damage nor remove the shot.
        return false; // the boulder isn't destroyed by attacks
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    @Override
    public void tick() {
        super.tick();
        Vec3 next = this.position().add(this.getDeltaMovement());
        if (this.level().isClientSide()) {
            // The client moves the shot by the same step the server uses, but runs no collision or
            // hit logic.
            this.setPos(next);
            return;
        }
        if (!(this.level() instanceof ServerLevel level)) return;
        this.life++;

        // Gravel trail behind the boulder.
        if (this.tickCount % 2 == 0) {
            level.sendParticles(
                    new net.minecraft.core.particles.BlockParticleOption(
                            net.minecraft.core.particles.ParticleTypes.BLOCK,
                            net.minecraft.world.level.block.Blocks.GRAVEL.defaultBlockState()),
                    this.getX(), this.getY(), this.getZ(), 2, 0.05, 0.05, 0.05, 0.01);
        }

        // Block impact or lifetime over: remove the boulder.
        net.minecraft.core.BlockPos at = net.minecraft.core.BlockPos.containing(next);
        // The block check looks at the next position before moving, so the shot is removed before
        // it enters a solid block.
        if (this.life > 48 || !level.getBlockState(at).getCollisionShape(level, at).isEmpty()) {
            this.discard();
            return;
        }
        this.setPos(next);

        // Hit the first living entity other than the owner or a Bouldze, then pop.
        Entity owner = this.ownerId == null ? null : level.getEntity(this.ownerId);
        AABB box = this.getBoundingBox().inflate(0.3);
        // Only the first matching entity is hit, so one shot affects at most one target.
        LivingEntity hit = level.getEntitiesOfClass(LivingEntity.class, box,
                e -> e != owner && e.isAlive() && !(e instanceof Bouldze)).stream().findFirst().orElse(null);
        if (hit == null) return;

        // When the owner is missing or not living, the projectile damage is recorded without an
        // attacker.
        DamageSource src = level.damageSources().mobProjectile(this,
                owner instanceof LivingEntity le ? le : null);
        hit.hurtServer(level, src, 4.0f);
        // Heavy for 80 ticks plus a forced upward launch.
        hit.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                dev.anthony.mineversity.effect.ModEffects.HEAVY, 80, 0));
        Vec3 m = hit.getDeltaMovement();
        // Downward motion is cancelled before the lift is added. For example, a vertical speed of
        // -0.3 becomes 0 + 0.45 = 0.45, while horizontal speed drops to 70%.
        hit.setDeltaMovement(m.x * 0.7, Math.max(m.y, 0.0) + 0.45, m.z * 0.7);
        // Marks the changed velocity to be sent to clients, so a player actually gets launched.
        hit.syncVelocity = true;

        // Boulder-shatter burst on impact: gravel + dirt shower at the target.
        level.sendParticles(
                new net.minecraft.core.particles.BlockParticleOption(
                        net.minecraft.core.particles.ParticleTypes.BLOCK,
                        net.minecraft.world.level.block.Blocks.GRAVEL.defaultBlockState()),
                hit.getX(), hit.getY() + 0.3, hit.getZ(), 8, 0.3, 0.15, 0.3, 0.04);
        level.sendParticles(
                new net.minecraft.core.particles.BlockParticleOption(
                        net.minecraft.core.particles.ParticleTypes.BLOCK,
                        net.minecraft.world.level.block.Blocks.DIRT.defaultBlockState()),
                hit.getX(), hit.getY() + 0.2, hit.getZ(), 6, 0.25, 0.1, 0.25, 0.03);
        // The shot is removed right after its first hit.
        this.discard();
    }

    @Override
    protected void readAdditionalSaveData(net.minecraft.world.level.storage.ValueInput input) {}

    @Override
    protected void addAdditionalSaveData(net.minecraft.world.level.storage.ValueOutput output) {}
}
