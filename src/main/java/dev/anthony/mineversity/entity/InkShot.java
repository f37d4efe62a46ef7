/*
 * Defines a light-gravity thrown projectile that hits living things hard and summons a squid where
 * they stand. Entity hits are handled only on the server, and the owner is skipped. The target
 * takes damage, is blinded, gets a squid at its position and shows an ink burst. A block hit only
 * sprays ink. Both hit paths end by discarding the projectile on either side.
 */
package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.item.ModItems;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.squid.Squid;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class InkShot extends ThrowableItemProjectile {
    public InkShot(EntityType<InkShot> type, Level level) {
        super(type, level);
    }

    public InkShot(EntityType<InkShot> type, LivingEntity thrower, Level level, ItemStack stack) {
        super(type, thrower, level, stack);
    }

    @Override
    protected Item getDefaultItem() {
        // Falls back to the ink sac while the mod's launcher item is still unset.
        return ModItems.SQUID_LAUNCHER != null ? ModItems.SQUID_LAUNCHER : Items.INK_SAC;
    }

    @Override
    protected double getDefaultGravity() {
        return 0.03D;
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);
        // Handled only on the server and never for the thrower. A hit on the owner still ends in
        // discard below.
        if (level() instanceof ServerLevel server && result.getEntity() instanceof LivingEntity living && living != getOwner()) {
            living.hurt(damageSources().thrown(this, getOwner()), 10.0F);
            // Blindness lasts 100 ticks at the lowest level.
            living.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 100, 0));
            Vec3 position = living.position();
            // create may return null, so the squid is only placed when one was made. It takes the
            // target's exact position and a random yaw from 0 to 360.
            Squid squid = EntityTypes.SQUID.create(server, EntitySpawnReason.EVENT);
            if (squid != null) {
                squid.snapTo(position.x, position.y, position.z, server.getRandom().nextFloat() * 360.0F, 0.0F);
                server.addFreshEntity(squid);
            }
            // Sixteen ink particles are spread around a point half a block above the target's
            // feet.
            server.sendParticles(ParticleTypes.SQUID_INK, position.x, position.y + 0.5D, position.z, 16, 0.3D, 0.3D, 0.3D, 0.02D);
        }
        discard();
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        super.onHitBlock(result);
        if (level() instanceof ServerLevel server) {
            Vec3 hit = result.getLocation();
            server.sendParticles(ParticleTypes.SQUID_INK, hit.x, hit.y, hit.z, 8, 0.2D, 0.2D, 0.2D, 0.01D);
        }
        discard();
    }
}
