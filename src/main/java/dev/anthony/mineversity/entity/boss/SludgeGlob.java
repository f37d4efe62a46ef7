/*
 * A slime-ball projectile with light gravity. On the server it damages, poisons and slows any
 * living entity it hits except a Bilgemaw. On any impact it leaves a short poison cloud and
 * removes itself. onHit calls the superclass first, which routes entity hits to onHitEntity, so
 * direct damage lands before the cloud appears.
 */
package dev.anthony.mineversity.entity.boss;

import dev.anthony.mineversity.entity.ModEntities;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

public class SludgeGlob extends ThrowableItemProjectile {

    public SludgeGlob(EntityType<? extends SludgeGlob> type, Level level) {
        super(type, level);
    }

    /**
     * Creates the projectile as the registered sludge glob type, owned by the thrower and shown as
     * a slime ball.
     */
    public SludgeGlob(Level level, LivingEntity owner) {
        super(ModEntities.SLUDGE_GLOB, owner, level, new ItemStack(Items.SLIME_BALL));
    }

    @Override
    protected Item getDefaultItem() {
        return Items.SLIME_BALL;
    }

    @Override
    protected double getDefaultGravity() {
        // Lower than the usual thrown-item pull, so the glob arcs less.
        return 0.05;
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        // Damage and effects are server-side only.
        if (!(level() instanceof ServerLevel level)) return;
        // A Bilgemaw takes no direct damage or effects. The impact cloud still poisons whatever
        // stands in it.
        if (hit.getEntity() instanceof LivingEntity living && !(living instanceof Bilgemaw)) {
            // A thrown damage source credits the owner for the hit.
            living.hurtServer(level, damageSources().thrown(this, getOwner()), 4.0f);
            living.addEffect(new MobEffectInstance(MobEffects.POISON, 80, 0));
            living.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 60, 0));
        }
    }

    @Override
    protected void onHit(HitResult hit) {
        super.onHit(hit);
        // Skips the cloud if the projectile was already removed, so one glob makes at most one
        // cloud.
        if (!(level() instanceof ServerLevel level) || isRemoved()) return;

        AreaEffectCloud cloud = new AreaEffectCloud(EntityTypes.AREA_EFFECT_CLOUD, level);
        cloud.setPos(getX(), getY(), getZ());
        cloud.setRadius(1.5f);
        cloud.setDuration(60);
        // The radius stays fixed at 1.5 for the cloud's 60 ticks, and the cloud applies poison
        // from its first tick.
        cloud.setRadiusPerTick(0.0f);
        cloud.setWaitTime(0);
        cloud.setCustomParticle(new DustParticleOptions(0x6E8C3C, 1.2f));
        cloud.addEffect(new MobEffectInstance(MobEffects.POISON, 60, 0));
        // The owner is attached only when it is a living entity.
        if (getOwner() instanceof LivingEntity owner) cloud.setOwner(owner);
        level.addFreshEntity(cloud);
        // Removed after any hit, whether it struck a block or an entity.
        discard();
    }
}
