/*
 * Defines a thrown love potion that gives every living entity within four blocks of its landing
 * point a long TRUE_LOVE effect. Any hit callback leads to burst. The spent flag makes burst run
 * its effects once even when several callbacks fire for one impact. The effects, particles and
 * sound happen only on the server, and the projectile is discarded in every case.
 */
package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.effect.ModEffects;
import dev.anthony.mineversity.item.ModItems;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

public final class LoveSplash extends ThrowableItemProjectile {
    /**
     * At 20 ticks per second, 72000 ticks is one hour.
     */
    public static final int TRUE_LOVE_TICKS = 72000;

    /**
     * Guards burst, because the superclass onHit itself dispatches to onHitEntity or onHitBlock,
     * so one impact reaches burst twice.
     */
    private boolean spent;

    public LoveSplash(EntityType<LoveSplash> type, Level level) { super(type, level); }
    public LoveSplash(EntityType<LoveSplash> type, LivingEntity thrower, Level level, ItemStack stack) { super(type, thrower, level, stack); }

    @Override
    protected Item getDefaultItem() {
        Item item = ModItems.BY_ID.get("love_potion");
        // Uses the registered love_potion item, or the vanilla splash potion if that id is not in
        // ModItems.BY_ID.
        return item != null ? item : Items.SPLASH_POTION;
    }

    @Override
    protected double getDefaultGravity() { return 0.05D; }

    @Override
    protected void onHit(HitResult result) {
        super.onHit(result);
        burst();
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);
        burst();
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        super.onHitBlock(result);
        burst();
    }

    private void burst() {
        if (spent) return;
        spent = true;
        if (level() instanceof ServerLevel level) {
            for (LivingEntity entity : level.getEntitiesOfClass(
                LivingEntity.class, getBoundingBox().inflate(4.0D, 2.0D, 4.0D), this::caught)) {
                entity.addEffect(new MobEffectInstance(ModEffects.TRUE_LOVE, TRUE_LOVE_TICKS, 0));
            }
            level.sendParticles(ParticleTypes.HEART, getX(), getY(), getZ(), 16, 0.6D, 0.4D, 0.6D, 0.02D);
            level.playSound(null, blockPosition(), SoundEvents.SPLASH_POTION_BREAK, SoundSource.NEUTRAL, 1.0F, 1.1F);
        }
        discard();
    }

    private boolean caught(LivingEntity entity) {
        // An entity 3 blocks away horizontally and 2 up has a squared distance of 9+4=13 and is
        // caught. One 4 away and 1 up scores 17 and is left out. Armor stands and spectators are
        // always excluded.
        return entity.isAlive() && !entity.isSpectator()
            && !(entity instanceof ArmorStand)
            && entity.distanceToSqr(this) <= 16.0D;
    }
}
