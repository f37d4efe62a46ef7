/*
 * Projectile fired as a bolt of water that flies with almost no drop and ends on its first hit.
 * When it strikes a living entity other than its owner on the server, it deals 5 projectile
 * damage, applies the WET effect for 100 ticks and puts out the target's fire. Entity hits and
 * block hits both route through splash(), which shows splash particles on the server and removes
 * the bolt.
 */
package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.effect.ModEffects;
import dev.anthony.mineversity.item.ModItems;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

/**
 * A bolt of sea water from the ocean staff: 5 damage, soaks the target and puts out fire.
 * ElementStrike counts its hits as the water element.
 */
public final class WaterShot extends ThrowableItemProjectile {
    public WaterShot(EntityType<WaterShot> type, Level level) {
        super(type, level);
    }

    @Override
    protected Item getDefaultItem() {
        // When BY_ID has no water_essence entry, the heart of the sea is shown instead, so this
        // method never returns null.
        Item essence = ModItems.BY_ID.get("water_essence");
        return essence != null ? essence : Items.HEART_OF_THE_SEA;
    }

    @Override
    protected double getDefaultGravity() {
        // Pull of 0.01 per tick, so the path stays close to a straight line over typical
        // distances.
        return 0.01D;
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);
        Entity owner = getOwner();
        // The owner check keeps the caster from hitting itself, and the ServerLevel pattern keeps
        // damage and effects off the client.
        if (level() instanceof ServerLevel level && result.getEntity() instanceof LivingEntity living && living != owner) {
            // A non-living owner, or no owner at all, leaves the damage with no attacker, so kill
            // credit goes to nobody.
            living.hurtServer(level, level.damageSources().mobProjectile(this, owner instanceof LivingEntity l ? l : null), 5.0F);
            // Amplifier 0 is the first effect level; the owner is passed as the effect's source
            // entity.
            living.addEffect(new MobEffectInstance(ModEffects.WET, 100, 0), owner);
            living.clearFire();
        }
        // Runs for every entity hit, including the owner and non-living targets, so the bolt never
        // passes through anything.
        splash();
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        super.onHitBlock(result);
        splash();
    }

    private void splash() {
        if (level() instanceof ServerLevel level) {
            level.sendParticles(ParticleTypes.SPLASH, getX(), getY(), getZ(), 12, 0.3D, 0.2D, 0.3D, 0.1D);
        }
        // Runs on both sides, while particles are only sent from the server.
        discard();
    }
}
