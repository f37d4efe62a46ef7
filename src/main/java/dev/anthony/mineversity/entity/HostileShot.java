/*
 * Runs a hostile projectile on the server. launch places it at a FamilyHostile's eyes with a fixed
 * velocity. Each server tick then moves it, checks its lifetime and any block, and scans for
 * living targets. A synced style integer decides what impact does: SPLASH applies three mod
 * effects around it, DISC strikes and then flies back to its owner, and the other styles strike
 * and vanish. Clients only extrapolate position, so hits, damage and discards all happen
 * server-side.
 */
package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.effect.ModEffects;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public final class HostileShot extends Entity {

    /**
     * Only DISC and SPLASH get special handling in impact, so PELLET, SPARK or any other value
     * strikes once and vanishes.
     */
    public static final int DISC = 0;
    public static final int PELLET = 1;
    public static final int SPLASH = 2;
    public static final int SPARK = 3;

    private static final EntityDataAccessor<Integer> DATA_STYLE = SynchedEntityData.defineId(HostileShot.class, EntityDataSerializers.INT);
    /**
     * The owner is kept as a UUID and resolved through the level on each use, so it survives
     * saving; null lets the shot hit any living target.
     */
    private UUID ownerId;
    private float damage;
    private boolean returning;
    /**
     * Counts ticks since spawn and is kept across saves; past 50 the outbound flight ends, and
     * past 80 the return leg ends.
     */
    private int life;

    public HostileShot(EntityType<? extends HostileShot> type, Level level) {
        super(type, level);
        // Positions change only through setPos, so blocks never stop the shot; hitBlock looks for
        // them instead.
        this.noPhysics = true;
    }

    public static void launch(FamilyHostile owner, int style, Vec3 direction, double speed, float damage) {
        HostileShot shot = new HostileShot(HostileFamilies.SHOT, owner.level());
        shot.setPos(owner.getEyePosition());
        shot.ownerId = owner.getUUID();
        shot.damage = damage;
        shot.entityData.set(DATA_STYLE, style);
        // A near-zero direction cannot be normalized, so the shot is built but never added to the
        // level.
        if (direction.lengthSqr() < 0.0001D) {
            return;
        }
        // Velocity is speed blocks per tick, e.g. direction (3,0,4) at speed 0.5 gives
        // (0.3,0,0.4).
        shot.setDeltaMovement(direction.normalize().scale(speed));
        owner.level().addFreshEntity(shot);
    }

    public int style() {
        return entityData.get(DATA_STYLE);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_STYLE, DISC);
    }

    @Override
    public void tick() {
        super.tick();
        life++;
        // Clients just advance by the synced velocity and never collide or hit.
        if (level().isClientSide()) {
            setPos(position().add(getDeltaMovement()));
            return;
        }

        if (!(level() instanceof ServerLevel level)) {
            return;
        }

        if (returning) {
            flyHome(level);
            return;
        }

        Vec3 next = position().add(getDeltaMovement());
        setPos(next);
        // A timeout counts as an impact with no target, so a DISC still turns back after 50 ticks
        // and other styles vanish.
        if (life > 50 || hitBlock(level)) {
            impact(level);
            return;
        }

        // Only the first entity in the list is struck, even when several overlap the enlarged box.
        List<LivingEntity> hits = level.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(0.25D), this::canHit);
        if (!hits.isEmpty()) {
            impact(level, hits.iterator().next());
        }
    }

    private void flyHome(ServerLevel level) {
        Entity entity = ownerId == null ? null : level.getEntity(ownerId);
        // Ends the return if the owner cannot be resolved, is dead, or total life has passed 80
        // ticks.
        if (!(entity instanceof LivingEntity owner) || !owner.isAlive() || life > 80) {
            discard();
            return;
        }
        Vec3 to = owner.getEyePosition().subtract(position());
        // A squared distance of 1.2 is about 1.1 blocks from the owner's eyes, where the disc
        // counts as caught.
        if (to.lengthSqr() < 1.2D) {
            discard();
            return;
        }
        // Re-aimed every tick, so the disc follows a moving owner at 0.55 blocks per tick.
        setDeltaMovement(to.normalize().scale(0.55D));
        setPos(position().add(getDeltaMovement()));
    }

    private void impact(ServerLevel level) {
        impact(level, null);
    }

    private void impact(ServerLevel level, LivingEntity direct) {
        // SPLASH deals no damage, even to the direct target; every hittable entity within 2.5
        // blocks of the box gets each effect for 40 ticks.
        if (style() == SPLASH) {
            for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(2.5D), this::canHit)) {
                target.addEffect(new MobEffectInstance(ModEffects.BLIND, 40, 0));
                target.addEffect(new MobEffectInstance(ModEffects.LUST, 40, 0));
                target.addEffect(new MobEffectInstance(ModEffects.DIZZY, 40, 0));
            }
            discard();
            return;
        }
        // The attacker is the owner only while it resolves to a living entity; otherwise it is
        // null.
        if (direct != null && damage > 0) {
            Entity owner = owner(level);
            direct.hurtServer(level, damageSources().mobProjectile(this, owner instanceof LivingEntity living ? living : null), damage);
        }
        if (style() == DISC) {
            returning = true;
            return;
        }
        discard();
    }

    private boolean hitBlock(ServerLevel level) {
        return !level.getBlockState(blockPosition()).isAir();
    }

    private boolean canHit(LivingEntity living) {
        return living.isAlive() && !living.isSpectator() && (ownerId == null || !ownerId.equals(living.getUUID()));
    }

    private Entity owner(ServerLevel level) {
        return ownerId == null ? null : level.getEntity(ownerId);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putInt("Style", style());
        output.putInt("Life", life);
        // Damage is saved in tenths, e.g. 2.45 becomes 25 and reloads as 2.5; a missing key
        // reloads as 2.0.
        output.putInt("Damage", Math.round(damage * 10.0F));
        if (ownerId != null) {
            output.putString("Owner", ownerId.toString());
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        entityData.set(DATA_STYLE, input.getIntOr("Style", DISC));
        life = input.getIntOr("Life", 0);
        damage = input.getIntOr("Damage", 20) / 10.0F;
        String owner = input.getStringOr("Owner", "");
        if (!owner.isEmpty()) {
            ownerId = UUID.fromString(owner);
        }
    }
}
