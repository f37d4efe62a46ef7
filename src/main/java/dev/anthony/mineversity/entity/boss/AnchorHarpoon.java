/*
 * A homing harpoon projectile that an OilsteelBoss fires at a living target. While in flight it
 * turns toward the target's eyes on every server tick at a fixed speed of 1.8, and it expires
 * after 60 ticks or when it strikes a block. Hitting a living entity that is not a boss deals 8
 * damage, records the victim and sets the synced HOOKED flag. From then on tick hands control to
 * reel instead of normal projectile motion. Reeling drags the victim toward a point in front of
 * the boss for 20 ticks, then lets the boss land a melee hit and removes the harpoon. Losing the
 * victim, the boss or line of sight ends the reel early.
 */
package dev.anthony.mineversity.entity.boss;

import dev.anthony.mineversity.entity.ModEntities;

import java.util.UUID;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public class AnchorHarpoon extends Projectile {
    /**
     * Synced entity data, so clients see the same hooked state that the server sets in
     * onHitEntity.
     */
    private static final EntityDataAccessor<Boolean> HOOKED = SynchedEntityData.defineId(AnchorHarpoon.class, EntityDataSerializers.BOOLEAN);

    /**
     * The entity chased in flight, kept as a UUID and looked up again each tick, so a target that
     * unloads or dies simply stops the homing.
     */
    private UUID aimId;
    /**
     * The victim after a hit; it stays null until onHitEntity stores it, and reel discards the
     * harpoon while it is null.
     */
    private UUID hookedId;
    /**
     * Reel ticks left, set to 20 on a hit and counted down once per reel call.
     */
    private int reelTicks;

    public AnchorHarpoon(EntityType<? extends AnchorHarpoon> type, Level level) {
        super(type, level);
        // Without gravity the harpoon moves only along the velocity set here and in tick, so its
        // path is a straight line toward the target.
        this.setNoGravity(true);
    }

    public AnchorHarpoon(ServerLevel level, OilsteelBoss boss, LivingEntity aim) {
        this(ModEntities.ANCHOR_HARPOON, level);
        this.setOwner(boss);
        this.aimId = aim.getUUID();
        Vec3 origin = boss.getEyePosition();
        this.setPos(origin);
        Vec3 toward = aim.getEyePosition().subtract(origin);
        // If the target's eyes are within 0.01 blocks of the boss's eyes (squared length under
        // 1.0E-4), the direction is unusable, so the boss's look vector is used instead.
        if (toward.lengthSqr() < 1.0E-4) toward = boss.getLookAngle();
        this.setDeltaMovement(toward.normalize().scale(1.8));
    }

    public boolean hooked() {
        return Boolean.TRUE.equals(this.entityData.get(HOOKED));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(HOOKED, false);
    }

    @Override
    public void tick() {
        // A hooked harpoon skips super.tick entirely, so it has no own movement or collision; reel
        // sets its position instead.
        if (this.hooked()) {
            this.reel();
            return;
        }
        // The lifetime check applies only in flight, so an unhooked harpoon is removed after 60
        // ticks.
        if (this.tickCount > 60) {
            this.discard();
            return;
        }
        if (this.level() instanceof ServerLevel level && this.aimId != null) {
            Entity aim = level.getEntity(this.aimId);
            if (aim instanceof LivingEntity target && target.isAlive()) {
                Vec3 toward = target.getEyePosition().subtract(this.position());
                // Because the velocity is recomputed every tick, the speed stays 1.8 blocks per
                // tick while only the direction tracks the target.
                if (toward.lengthSqr() > 1.0E-4) this.setDeltaMovement(toward.normalize().scale(1.8));
            }
        }
        super.tick();
    }

    @Override
    protected boolean canHitEntity(Entity entity) {
        // Excludes the owner and every OilsteelBoss, so a boss never harpoons itself or another
        // boss.
        return super.canHitEntity(entity) && entity != this.getOwner() && !(entity instanceof OilsteelBoss);
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        // A harpoon that already holds a victim ignores further entity hits, so hookedId is never
        // replaced.
        if (this.hooked()) return;
        if (!(hit.getEntity() instanceof LivingEntity target) || target instanceof OilsteelBoss) return;
        if (!(this.level() instanceof ServerLevel level)) return;
        // Damage is attributed to the owner as a thrown hit.
        target.hurtServer(level, this.damageSources().thrown(this, this.getOwner()), 8.0F);
        this.hookedId = target.getUUID();
        this.reelTicks = 20;
        // Setting HOOKED makes the next tick call reel. Zeroing the velocity stops the harpoon
        // from drifting.
        this.entityData.set(HOOKED, true);
        this.setDeltaMovement(Vec3.ZERO);
    }

    @Override
    protected void onHitBlock(BlockHitResult hit) {
        // Block hits end only a flying harpoon; a hooked one follows its victim through reel.
        if (!this.hooked()) this.discard();
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource damage, float amount) {
        // Any damage removes the harpoon, which lets players break the line.
        this.discard();
        return true;
    }

    private void reel() {
        if (!(this.level() instanceof ServerLevel level)) return;
        OilsteelBoss boss = this.getOwner() instanceof OilsteelBoss owner ? owner : null;
        Entity caught = this.hookedId == null ? null : level.getEntity(this.hookedId);
        // The reel ends if the victim is gone or dead, if the owner is not a living OilsteelBoss,
        // or if the boss cannot see the victim.
        if (!(caught instanceof LivingEntity target) || !target.isAlive() || boss == null
                || !boss.isAlive() || !boss.hasLineOfSight(target)) {
            this.discard();
            return;
        }
        // The pull point lies 3 blocks ahead of the boss's feet along its look direction.
        Vec3 jaw = boss.position().add(boss.getLookAngle().scale(3.0));
        Vec3 pull = jaw.subtract(target.position());
        if (pull.lengthSqr() > 1.0E-4) {
            // Sets a fixed 0.6 blocks per tick toward that point; syncVelocity flags the new
            // motion so it is sent to clients, including a hooked player.
            target.setDeltaMovement(pull.normalize().scale(0.6));
            target.syncVelocity = true;
        }
        // Keeps the harpoon at the victim's mid-height, so it visibly stays attached.
        this.setPos(target.getX(), target.getY() + target.getBbHeight() * 0.5, target.getZ());
        // With reelTicks at 20, the twentieth reel call reaches 0, and the boss then strikes and
        // the harpoon is removed. A reload that restores a hook without "Reel" starts at 0, so it
        // strikes on the first call.
        if (--this.reelTicks <= 0) {
            boss.doHurtTarget(level, target);
            this.discard();
        }
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("Hooked", this.hooked());
        output.putInt("Reel", this.reelTicks);
        if (this.hookedId != null) output.putString("HookedId", this.hookedId.toString());
        if (this.aimId != null) output.putString("AimId", this.aimId.toString());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // Missing keys load as not hooked with a reel count of 0; the UUIDs are set only when
        // their strings are present.
        this.entityData.set(HOOKED, input.getBooleanOr("Hooked", false));
        this.reelTicks = input.getIntOr("Reel", 0);
        String hooked = input.getStringOr("HookedId", "");
        String aim = input.getStringOr("AimId", "");
        if (!hooked.isEmpty()) this.hookedId = UUID.fromString(hooked);
        if (!aim.isEmpty()) this.aimId = UUID.fromString(aim);
    }
}
