/*
 * Implements a weightless bubble projectile that traps the first living non-owner it hits. On a
 * server-side hit it applies levitation and the mod's drown effect, then tries to mount the target
 * on itself. If mounting works, the lift counter makes tick() push the bubble straight up for 100
 * ticks before discarding it; otherwise the bubble is discarded at once. While lift is running,
 * further entity and block hits do not end it.
 */
package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.effect.ModEffects;
import dev.anthony.mineversity.item.ModItems;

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

public final class BubbleShot extends ThrowableItemProjectile {

    private static final int LIFT_TICKS = 100;
    private static final double LIFT_SPEED = 0.1D;

    /**
     * Remaining ticks of the carry phase; zero means the bubble is still in flight.
     */
    private int lift;

    public BubbleShot(EntityType<BubbleShot> type, Level level) {
        super(type, level);
        setNoGravity(true);
    }

    public BubbleShot(EntityType<BubbleShot> type, LivingEntity shooter, Level level, ItemStack stack) {
        super(type, shooter, level, stack);
        setNoGravity(true);
    }

    @Override
    protected Item getDefaultItem() {
        // Uses a vanilla item as the rendered item when the mod item is not yet set.
        return ModItems.BUBBLE_GUN == null ? Items.HEART_OF_THE_SEA : ModItems.BUBBLE_GUN;
    }

    @Override
    protected double getDefaultGravity() {
        return 0.0D;
    }

    @Override
    protected boolean canAddPassenger(Entity passenger) {
        // Allows one passenger at a time, so only the first captured entity rides.
        return getPassengers().isEmpty();
    }

    @Override
    public void tick() {
        if (lift > 0) {
            // Motion is set before super.tick so the base movement uses the upward push: 0.1 per
            // tick over 100 ticks is about 10 blocks of rise.
            setDeltaMovement(0D, LIFT_SPEED, 0D);
            lift--;
            if (lift == 0 && !level().isClientSide()) discard();
        }
        super.tick();
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        super.onHitEntity(hit);
        if (level().isClientSide() || lift > 0) return;
        // Effects are added even when mounting fails; the owner and non-living targets skip
        // straight to discard.
        if (hit.getEntity() instanceof LivingEntity living && living != getOwner()) {
            living.addEffect(new MobEffectInstance(MobEffects.LEVITATION, LIFT_TICKS, 0));
            living.addEffect(new MobEffectInstance(ModEffects.DROWN, LIFT_TICKS, 0));
            if (living.startRiding(this)) {
                lift = LIFT_TICKS;
                setDeltaMovement(0D, LIFT_SPEED, 0D);
                return;
            }
        }
        discard();
    }

    @Override
    protected void onHitBlock(BlockHitResult hit) {
        super.onHitBlock(hit);
        if (lift == 0) discard();
    }
}
