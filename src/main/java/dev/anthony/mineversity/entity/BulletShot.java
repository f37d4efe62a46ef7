/*
 * Implements a straight-flying projectile whose hit payload is set by arm(): damage, knockback
 * level and fire. It has no gravity and is discarded after 40 ticks of flight, or on its first
 * entity or block hit. Damage, knockback and fire are applied only on the server, only to living
 * targets other than the owner, using a damage source built by WeaponHits.beam.
 */
package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.item.TropicalItems;
import dev.anthony.mineversity.item.WeaponHits;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

public final class BulletShot extends ThrowableItemProjectile {

    private static final int BEAM_LIFE = 40;

    /**
     * Defaults to 7 damage when arm() is never called.
     */
    private float damage = 7.0F;
    private int punch;
    private boolean flame;

    public BulletShot(EntityType<BulletShot> type, Level level) {
        super(type, level);
    }

    public BulletShot(EntityType<BulletShot> type, LivingEntity shooter, Level level, ItemStack stack) {
        super(type, shooter, level, stack);
    }

    /**
     * Call after construction and before the shot is added to the world so the hit uses these
     * values.
     */
    public void arm(float damage, int punch, boolean flame) {
        this.damage = damage;
        this.punch = punch;
        this.flame = flame;
    }

    @Override
    protected Item getDefaultItem() {
        return TropicalItems.BULLET == null ? Items.IRON_NUGGET : TropicalItems.BULLET;
    }

    @Override
    protected double getDefaultGravity() {
        return 0.0D;
    }

    @Override
    public void tick() {
        super.tick();
        // Discarded on the first tick where the age exceeds 40, i.e. tick 41, which limits range.
        if (tickCount > BEAM_LIFE) discard();
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        super.onHitEntity(hit);
        if (level() instanceof ServerLevel serverLevel && hit.getEntity() instanceof LivingEntity living && living != getOwner()) {
            DamageSource source = WeaponHits.beam(serverLevel, getOwner(), this);
            living.hurt(source, damage);
            if (punch > 0) {
                double dx = living.getX() - getX();
                double dz = living.getZ() - getZ();
                // Strength scales as 0.4 per level, e.g. punch 2 gives 0.8; the direction is given
                // as bullet position minus target position.
                living.knockback(0.4D * punch, -dx, -dz, source, 0.0F);
            }
            if (flame) {
                // 100 fire ticks is 5 seconds of burning.
                living.setRemainingFireTicks(100);
            }
        }
        // Any entity hit ends the shot, including the owner or a hit seen on the client.
        discard();
    }

    @Override
    protected void onHitBlock(BlockHitResult hit) {
        super.onHitBlock(hit);
        discard();
    }
}
