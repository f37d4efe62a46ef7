/*
 * Defines a gravity-free projectile that draws a dust trail and does beam damage to the first
 * living thing it hits. Each tick it records its position before and after the superclass moves
 * it, then lays particles evenly along that segment on the server. An entity hit other than the
 * owner takes 3 damage from the WeaponHits.beam source. Any hit ends the bolt.
 */
package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.item.ModItems;
import dev.anthony.mineversity.item.WeaponHits;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class LaserBolt extends ThrowableItemProjectile {
    /**
     * Dust of size 1.15 in the colour given by the constant, shared by every bolt.
     */
    private static final DustParticleOptions TRAIL = new DustParticleOptions(0xFFFF3030, 1.15F);

    public LaserBolt(EntityType<LaserBolt> type, Level level) {
        super(type, level);
        // Both constructors turn off gravity, and getDefaultGravity also returns zero.
        setNoGravity(true);
    }

    public LaserBolt(EntityType<LaserBolt> type, LivingEntity owner, Level level, ItemStack stack) {
        super(type, owner, level, stack);
        setNoGravity(true);
    }

    @Override
    protected Item getDefaultItem() {
        return ModItems.LASER_BOLT;
    }

    @Override
    protected double getDefaultGravity() {
        return 0.0D;
    }

    @Override
    public void tick() {
        Vec3 old = position();
        super.tick();
        if (!(level() instanceof ServerLevel level)) return;
        Vec3 now = position();
        Vec3 delta = now.subtract(old);
        // No trail is drawn when the bolt moved less than 0.01 blocks this tick, since the squared
        // length is compared with 0.0001.
        if (delta.lengthSqr() < 0.0001D) return;
        // Starting at 1 skips the old position, which the previous tick already marked as its last
        // point. For a 1.6-block move the particles sit 0.2 blocks apart, ending exactly at the
        // new position.
        for (int i = 1; i <= 8; i++) {
            Vec3 point = old.add(delta.scale(i / 8.0D));
            level.sendParticles(TRAIL, point.x, point.y, point.z, 1, 0.012D, 0.012D, 0.012D, 0.0D);
        }
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);
        if (level() instanceof ServerLevel level && result.getEntity() instanceof LivingEntity living && living != getOwner()) living.hurt(WeaponHits.beam(level, getOwner(), this), 3.0F);
        discard();
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        super.onHitBlock(result);
        discard();
    }
}
