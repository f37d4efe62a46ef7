/*
 * Defines a projectile that flies in a straight line with no gravity. When it hits a living entity
 * on the server, it calls TinyLevels.stack on that entity, unless the entity is its own thrower.
 * Hitting any entity or block removes it.
 */
package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.effect.TinyLevels;
import dev.anthony.mineversity.item.ModItems;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

/** A shrink ball in flight: whatever living thing it strikes shrinks by one level. */
public final class ShrinkBolt extends ThrowableItemProjectile {
    public ShrinkBolt(EntityType<ShrinkBolt> type, Level level) {
        super(type, level);
        // Both constructors disable gravity, and getDefaultGravity also returns zero, so the shot
        // never drops.
        setNoGravity(true);
    }

    public ShrinkBolt(EntityType<ShrinkBolt> type, LivingEntity owner, Level level, ItemStack stack) {
        super(type, owner, level, stack);
        setNoGravity(true);
    }

    @Override
    protected Item getDefaultItem() {
        // The shrink ball is the item shown when the projectile was given no stack.
        return ModItems.SHRINK_BALL;
    }

    @Override
    protected double getDefaultGravity() {
        return 0.0D;
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);
        // The server-only check applies the shrink once rather than also on clients. Discard still
        // runs when the struck entity is the owner or not living.
        if (!level().isClientSide() && result.getEntity() instanceof LivingEntity living && living != getOwner()) {
            TinyLevels.stack(living);
        }
        discard();
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        super.onHitBlock(result);
        discard();
    }
}
