/*
 * Fires and flies a cobweb projectile for a tarantula. fire() builds it on the server, aimed at
 * the target's eyes, and each server tick afterward checks it for a hit. A snare of a player or
 * mob, more than 60 ticks alive, or a block collision ends it with a particle burst and removal.
 */
package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.particle.ContentParticles;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class TarantulaWeb extends ThrowableItemProjectile {
    private int life;

    public TarantulaWeb(EntityType<? extends TarantulaWeb> type, Level level) {
        super(type, level);
    }

    public static void fire(Tarantula tarantula, LivingEntity target) {
        // Does nothing on the client or when the projectile type is not registered.
        if (!(tarantula.level() instanceof ServerLevel level) || ModEntities.TARANTULA_WEB == null) return;
        TarantulaWeb web = new TarantulaWeb(ModEntities.TARANTULA_WEB, level);
        web.setOwner(tarantula);
        Vec3 eye = tarantula.getEyePosition();
        Vec3 aim = target.getEyePosition().subtract(eye);
        // Guards the normalize below: when the eyes are less than 0.01 blocks apart, the
        // tarantula's look direction replaces the near-zero vector.
        if (aim.lengthSqr() < 1.0E-4) aim = tarantula.getLookAngle();
        aim = aim.normalize();
        // Starting 0.8 blocks ahead of the eyes, the web travels along the aim at 1.15 blocks per
        // tick.
        Vec3 from = eye.add(aim.scale(0.8));
        web.setPos(from);
        web.setDeltaMovement(aim.scale(1.15));
        web.setYRot((float)(Math.atan2(aim.x, aim.z) * (180.0F / Math.PI)));
        level.addFreshEntity(web);
    }

    @Override
    protected Item getDefaultItem() {
        return Items.COBWEB;
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide() || !(level() instanceof ServerLevel level) || isRemoved()) return;
        life++;
        // life counts server ticks, so at 20 ticks per second an unblocked web lasts just over
        // three seconds.
        if (snare(level) || life > 60 || horizontalCollision || verticalCollision) {
            burst(level);
            discard();
        }
    }

    private boolean snare(ServerLevel level) {
        Entity owner = getOwner();
        AABB box = getBoundingBox().inflate(0.2D);
        // Only the first match is hit, for 2 damage and Slowness at amplifier 3 for 100 ticks. The
        // owner and other tarantulas are skipped, and so is any living entity that is neither a
        // player nor a Mob.
        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, box, e -> e.isAlive() && e != owner && !(e instanceof Tarantula) && (e instanceof Player || e instanceof Mob))) {
            LivingEntity source = owner instanceof LivingEntity attacker ? attacker : null;
            entity.hurtServer(level, level.damageSources().mobProjectile(this, source), 2.0F);
            entity.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 100, 3), source);
            return true;
        }
        return false;
    }

    private void burst(ServerLevel level) {
        if (ContentParticles.WEB_SNARE == null) return;
        level.sendParticles(ContentParticles.WEB_SNARE, getX(), getY(), getZ(), 10, 0.25D, 0.2D, 0.25D, 0.01D);
    }
}
