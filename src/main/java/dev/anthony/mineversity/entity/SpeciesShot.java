/*
 * A projectile fired by a SpeciesHostile whose effect on impact depends on an integer style, which
 * is synced to clients. Both sides move it by its velocity each tick with physics turned off. The
 * server ends it after 50 ticks or once it sits in a non-air block; otherwise it hits the first
 * living, non-spectator entity that is not its owner and touches its slightly enlarged box. A hit
 * deals the stored damage if positive, then applies the style's extra effect. Style, age, damage,
 * curse flag and owner are all saved and restored.
 */
package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.effect.ModEffects;

import java.util.UUID;

import net.minecraft.core.BlockPos;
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

public final class SpeciesShot extends Entity {
    /**
     * Style ids stored in DATA_STYLE. HAMMER, SPIKE and STAR reach the switch's default branch and
     * get no extra effect beyond damage.
     */
    public static final int HEART = 0;
    public static final int HAMMER = 1;
    public static final int SPIKE = 2;
    public static final int STAR = 3;
    public static final int BARREL = 4;
    public static final int VOID = 5;
    public static final int MAGUS = 6;

    /**
     * Synced entity data, so style() returns the server-set value on clients as well.
     */
    private static final EntityDataAccessor<Integer> DATA_STYLE =
            SynchedEntityData.defineId(SpeciesShot.class, EntityDataSerializers.INT);
    private UUID ownerId;
    /**
     * Saved as tenths, so precision beyond one decimal is lost on reload.
     */
    private float damage;
    private int life;
    private boolean curse;

    public SpeciesShot(EntityType<? extends SpeciesShot> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    public static void launch(SpeciesHostile owner, int style, Vec3 direction, double speed, float damage) {
        // Overload that always fires without the curse flag.
        launch(owner, style, direction, speed, damage, false);
    }

    public static void launch(SpeciesHostile owner, int style, Vec3 direction, double speed, float damage, boolean curse) {
        // A near-zero direction cannot be normalised into a heading, so nothing is created.
        if (direction.lengthSqr() < 1.0E-4) return;
        SpeciesShot shot = new SpeciesShot(HostileSpecies.SHOT, owner.level());
        // Starts exactly at the owner's eyes. canHit keeps the owner from being struck at once.
        shot.setPos(owner.getEyePosition());
        shot.ownerId = owner.getUUID();
        shot.damage = damage;
        shot.curse = curse;
        shot.entityData.set(DATA_STYLE, style);
        // For example, direction (3, 0, 4) with speed 0.5 gives a velocity of (0.3, 0, 0.4) per
        // tick.
        shot.setDeltaMovement(direction.normalize().scale(speed));
        owner.level().addFreshEntity(shot);
    }

    public int style() {
        return this.entityData.get(DATA_STYLE);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder data) {
        data.define(DATA_STYLE, HEART);
    }

    @Override
    public void tick() {
        super.tick();
        // Counted on both sides, but only the server acts on it.
        this.life++;
        if (this.level().isClientSide()) {
            this.setPos(this.position().add(this.getDeltaMovement()));
            return;
        }
        if (!(this.level() instanceof ServerLevel server)) return;
        // The server moves first, then tests the block now occupied. Expiry and block hits call
        // impact with null, which only discards the shot.
        this.setPos(this.position().add(this.getDeltaMovement()));
        if (this.life > 50 || this.hitBlock(server)) {
            this.impact(server, null);
            return;
        }
        // The box is grown by 0.3 blocks, and only the first match is hit.
        for (LivingEntity target : server.getEntitiesOfClass(LivingEntity.class, this.getBoundingBox().inflate(0.3), this::canHit)) {
            this.impact(server, target);
            return;
        }
    }

    private void impact(ServerLevel level, LivingEntity direct) {
        if (direct != null) {
            // Zero or negative damage skips the hurt call, but style effects still apply. An
            // unloaded owner gives a damage source with no attacker.
            if (this.damage > 0.0F) {
                Entity owner = this.owner(level);
                direct.hurtServer(level, this.damageSources().mobProjectile(this, owner instanceof LivingEntity living ? living : null), this.damage);
            }
            switch (this.style()) {
                // Sets 60 fire ticks, replacing any fire time already on the target.
                case BARREL -> direct.setRemainingFireTicks(60);
                case VOID -> this.blink(level, direct);
                case MAGUS -> {
                    // Magus shots add DIZZY and BLIND for 40 ticks only when fired with the curse
                    // flag.
                    if (this.curse) {
                        direct.addEffect(new MobEffectInstance(ModEffects.DIZZY, 40, 0));
                        direct.addEffect(new MobEffectInstance(ModEffects.BLIND, 40, 0));
                    }
                }
                default -> {
                }
            }
            // HEART falls through the switch's default branch, and its 80-tick TRUE_LOVE is
            // applied here instead.
            if (this.style() == HEART) {
                direct.addEffect(new MobEffectInstance(ModEffects.TRUE_LOVE, 80, 0));
            }
        }
        this.discard();
    }

    private void blink(ServerLevel level, LivingEntity living) {
        // Tries up to 8 random points on a 4-block circle around the target at its current y. For
        // example, angle 0 lands 4 blocks along +x. If every try fails, the target stays put.
        for (int i = 0; i < 8; i++) {
            double angle = this.getRandom().nextDouble() * Math.PI * 2.0;
            double x = living.getX() + Math.cos(angle) * 4.0;
            double z = living.getZ() + Math.sin(angle) * 4.0;
            double y = living.getY();
            // Heights within 2 blocks of the world's bottom or top are rejected.
            if (y < level.getMinY() + 2 || y > level.getMaxY() - 2) continue;
            BlockPos destination = BlockPos.containing(x, y, z);
            if (!level.getBlockState(destination).isAir() || !level.getBlockState(destination.above()).isAir()) continue;
            living.teleportTo(x, y, z);
            living.setDeltaMovement(Vec3.ZERO);
            // Zeroes the target's motion and flags it for syncing so the client does not keep the
            // old velocity.
            living.syncVelocity = true;
            return;
        }
    }

    private boolean hitBlock(ServerLevel level) {
        // Any non-air block counts, including ones with no collision shape.
        return !level.getBlockState(this.blockPosition()).isAir();
    }

    private boolean canHit(LivingEntity living) {
        return living.isAlive()
                && !living.isSpectator()
                && (this.ownerId == null || !this.ownerId.equals(living.getUUID()));
    }

    private Entity owner(ServerLevel level) {
        return this.ownerId == null ? null : level.getEntity(this.ownerId);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putInt("Style", this.style());
        output.putInt("Life", this.life);
        // For example, a damage of 2.25 is stored as 23 and read back as 2.3.
        output.putInt("Damage", Math.round(this.damage * 10.0F));
        output.putInt("Curse", this.curse ? 1 : 0);
        // The owner is written only when set. Reading treats a missing or empty value as no owner.
        if (this.ownerId != null) output.putString("Owner", this.ownerId.toString());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        this.entityData.set(DATA_STYLE, input.getIntOr("Style", HEART));
        this.life = input.getIntOr("Life", 0);
        this.damage = input.getIntOr("Damage", 0) / 10.0F;
        this.curse = input.getIntOr("Curse", 0) != 0;
        String owner = input.getStringOr("Owner", "");
        // UUID.fromString throws if the stored text is not a valid UUID.
        if (!owner.isEmpty()) this.ownerId = UUID.fromString(owner);
    }
}
