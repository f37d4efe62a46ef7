/*
 * A timed charge that falls under its own gravity, sinking more slowly in water, and detonates
 * when its fuse runs out. Detonation plays an explosion that breaks no blocks, then damages and
 * slows the mining of every living entity within 3 blocks except OilsteelBoss instances. The owner
 * is stored as a UUID and resolved only at detonation to attribute the damage. The fuse and owner
 * are saved, so a reloaded charge keeps counting down.
 */
package dev.anthony.mineversity.entity.boss;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class DepthCharge extends Entity {
    private UUID ownerId;
    /**
     * Server ticks left before detonation.
     */
    private int fuse = 40;

    public DepthCharge(EntityType<? extends DepthCharge> type, Level level) {
        super(type, level);
    }

    public void setOwner(Entity owner) {
        this.ownerId = owner == null ? null : owner.getUUID();
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource damage, float amount) {
        // Refuses all damage, so the charge cannot be destroyed before it goes off.
        return false;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public void tick() {
        super.tick();
        // Downward acceleration per tick is 0.04 in air and half that in water.
        double gravity = this.isInWater() ? -0.02 : -0.04;
        Vec3 motion = this.getDeltaMovement().add(0.0, gravity, 0.0);
        this.setDeltaMovement(motion);
        this.move(MoverType.SELF, motion);

        if (!(this.level() instanceof ServerLevel level)) return;
        level.sendParticles(ParticleTypes.BUBBLE_COLUMN_UP, this.getX(), this.getY() + 0.3, this.getZ(), 2, 0.1, 0.1, 0.1, 0.02);

        // Counts down only on the server: from 40, the 40th tick reaches 0 and detonates.
        if (--this.fuse > 0) return;

        Entity owner = this.ownerId == null ? null : level.getEntity(this.ownerId);
        // Power 0 with ExplosionInteraction.NONE gives the explosion effect without breaking
        // blocks; the real damage is dealt below.
        level.explode(owner, this.getX(), this.getY(), this.getZ(), 0.0F, false, Level.ExplosionInteraction.NONE);
        // Falls back to magic damage if the owner is missing or not a living entity.
        DamageSource damage = owner instanceof LivingEntity living
                ? this.damageSources().mobAttack(living)
                : this.damageSources().magic();
        // A zero-size box at the charge's position, grown by 3 in each direction, forms a 6-block
        // cube.
        AABB area = new AABB(this.getX(), this.getY(), this.getZ(), this.getX(), this.getY(), this.getZ()).inflate(3.0);
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, area, entity -> !(entity instanceof OilsteelBoss))) {
            target.hurtServer(level, damage, 10.0F);
            // Mining Fatigue lasts 100 ticks.
            target.addEffect(new MobEffectInstance(MobEffects.MINING_FATIGUE, 100));
        }
        this.discard();
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putInt("Fuse", this.fuse);
        if (this.ownerId != null) output.putString("Owner", this.ownerId.toString());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        // Missing data loads as a full 40-tick fuse with no owner.
        this.fuse = input.getIntOr("Fuse", 40);
        String owner = input.getStringOr("Owner", "");
        if (!owner.isEmpty()) this.ownerId = UUID.fromString(owner);
    }
}
