/*
 * Runs a thrown dart that drops slightly each tick, and on the server deals 3 damage and applies
 * poison to any living entity it strikes other than its owner. The dart removes itself on any
 * entity or block hit, so each dart strikes at most once.
 */
package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.item.ModItems;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

/** A blow-gun dart: a light, poisoned jab of 3 damage. */
public final class DartShot extends ThrowableItemProjectile {
    public DartShot(EntityType<DartShot> type, Level level) {
        super(type, level);
    }

    public DartShot(EntityType<DartShot> type, LivingEntity owner, Level level, ItemStack stack) {
        super(type, owner, level, stack);
    }

    @Override
    protected Item getDefaultItem() {
        // Uses the vanilla arrow as the item while ModItems.DART is null.
        return ModItems.DART != null ? ModItems.DART : Items.ARROW;
    }

    @Override
    protected double getDefaultGravity() {
        return 0.02D;
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);
        Entity owner = getOwner();
        // Never hurts its shooter. The poison lasts 80 ticks.
        if (level() instanceof ServerLevel level && result.getEntity() instanceof LivingEntity living && living != owner) {
            // An owner that is not living is passed as null, and the damage still applies.
            living.hurtServer(level, level.damageSources().mobProjectile(this, owner instanceof LivingEntity l ? l : null), 3.0F);
            living.addEffect(new MobEffectInstance(MobEffects.POISON, 80, 0), owner);
        }
        // Runs for every entity hit, including the owner or a non-living entity, so the dart never
        // passes through.
        discard();
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        super.onHitBlock(result);
        // Removed with no item dropped.
        discard();
    }
}
