/*
 * A short-lived projectile entity fired by a mob along its look direction, moving a fixed step
 * each tick with physics turned off. The server moves it and discards it after 30 ticks, or before
 * it would enter a block that has a collision shape. On touching a living entity other than its
 * owner, it damages that entity, applies effects and knockback, then removes itself. The client
 * only moves it and spawns trail particles. The ice or pollen behaviour is chosen by comparing the
 * entity type with the ice bolt type.
 */
package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.effect.ModEffects;
import dev.anthony.mineversity.particle.ElementalParticles;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class ElementalBolt extends Entity {
    private UUID ownerId;
    /**
     * Counts server ticks only. Moves happen while life is 1 to 30, and tick 31 discards, so at
     * 0.85 per tick the bolt travels at most about 25.5 blocks.
     */
    private int life;

    public ElementalBolt(EntityType<? extends ElementalBolt> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    public static void launch(Mob owner, EntityType<ElementalBolt> type) {
        ElementalBolt bolt = new ElementalBolt(type, owner.level());
        Vec3 look = owner.getLookAngle();
        // A look vector shorter than 0.01 gives no usable direction, so the bolt built above is
        // dropped without ever being added to the level.
        if (look.lengthSqr() < 1.0E-4) return;
        bolt.setPos(owner.getEyePosition().add(look.scale(0.6)));
        bolt.ownerId = owner.getUUID();
        // Velocity is the unit look direction times 0.85 blocks per tick, and it never changes
        // after launch.
        bolt.setDeltaMovement(look.normalize().scale(0.85));
        owner.level().addFreshEntity(bolt);
    }

    public boolean ice() {
        return this.getType() == ElementalMobs.ICE_BOLT;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Refusing all damage means attacks never hurt or destroy the bolt.
        return false;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder data) {
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level().isClientSide()) {
            SimpleParticleType particle = this.ice() ? ElementalParticles.ICE_SHARD : ElementalParticles.PETAL_POLLEN;
            // The particle type can be null, in which case the client only moves the bolt.
            // Otherwise one particle is added on every even tickCount.
            if (particle != null && this.tickCount % 2 == 0) {
                this.level().addParticle(particle, this.getX(), this.getY(), this.getZ(), 0.0, 0.01, 0.0);
            }
            // The client applies the same velocity with no block or entity checks; removal comes
            // from the server.
            this.setPos(this.position().add(this.getDeltaMovement()));
            return;
        }
        if (!(this.level() instanceof ServerLevel level)) return;
        this.life++;
        Vec3 next = this.position().add(this.getDeltaMovement());
        BlockPos at = BlockPos.containing(next);
        // The collision test uses the position the bolt is about to move to, so it is discarded
        // before entering a solid block. Blocks without a collision shape do not stop it.
        if (this.life > 30 || !level.getBlockState(at).getCollisionShape(level, at).isEmpty()) {
            this.discard();
            return;
        }
        this.setPos(next);
        // The owner is looked up again each tick. If the id is unset or the entity is not loaded,
        // owner is null, and the filter below excludes nothing.
        Entity owner = this.ownerId == null ? null : level.getEntity(this.ownerId);
        AABB box = this.getBoundingBox().inflate(0.25);
        // The loop returns on its first target, so at most one entity is struck per bolt.
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, box, entity -> entity != owner && entity.isAlive())) {
            this.strike(level, target, owner instanceof LivingEntity attacker ? attacker : null);
            this.discard();
            return;
        }
    }

    /**
     * Ice bolts deal 3 damage and add ICY plus Slowness for 40 ticks. Others deal 2 damage and add
     * ROOTED for 40 ticks. The result of hurtServer is not checked, so the effects and knockback
     * apply even when no damage lands.
     */
    private void strike(ServerLevel level, LivingEntity living, LivingEntity attacker) {
        DamageSource source = level.damageSources().mobProjectile(this, attacker);
        living.hurtServer(level, source, this.ice() ? 3.0F : 2.0F);
        if (this.ice()) {
            living.addEffect(new MobEffectInstance(ModEffects.ICY, 40, 0));
            living.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 40, 0));
        } else {
            living.addEffect(new MobEffectInstance(ModEffects.ROOTED, 40, 0));
        }
        // Passing the bolt-minus-target offset makes knockback push the target away from the bolt
        // horizontally, with strength 0.45.
        living.knockback(0.45, this.getX() - living.getX(), this.getZ() - living.getZ(), source, 0.0F);
    }

    /**
     * Nothing is read or written, so after a reload ownerId is null and life starts again from
     * zero.
     */
    @Override
    protected void readAdditionalSaveData(ValueInput input) {
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
    }
}
