/*
 * Fires a poisoned dart from the blowgun and spends ammo. Each use first checks the cooldown and
 * whether the dart entity type is registered, then checks for ammo. On the server it removes a
 * dart, spawns and launches a DartShot, plays a sound and wears the blowgun. The cooldown is set
 * on both client and server.
 */
package dev.anthony.mineversity.item;

import dev.anthony.mineversity.entity.DartShot;
import dev.anthony.mineversity.entity.ModEntities;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * A blowgun: each use spends one dart from the inventory (none in creative) and fires a poisoned
 * {@link DartShot}. Citizens armed with it fire without ammo.
 */
public final class BlowDartItem extends Item {
    public BlowDartItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // FAIL comes back while the gun is cooling down or when the dart entity type was never
        // registered.
        if (player.getCooldowns().isOnCooldown(stack) || ModEntities.DART_SHOT == null) return InteractionResult.FAIL;
        if (!WeaponHits.has(player, ModItems.DART)) {
            // With no dart, WeaponHits.empty is called and the use fails before any cooldown is
            // set.
            WeaponHits.empty(player);
            return InteractionResult.FAIL;
        }
        if (level instanceof ServerLevel server) {
            WeaponHits.take(player, ModItems.DART);
            DartShot dart = new DartShot(ModEntities.DART_SHOT, player, server, new ItemStack(ModItems.DART));
            // Zero roll offset, speed 2.4 and inaccuracy 0.5, a fast and fairly tight shot.
            dart.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0F, 2.4F, 0.5F);
            server.addFreshEntity(dart);
            // Passing a null player sends the sound to everyone nearby, shooter included.
            server.playSound(null, player.blockPosition(), SoundEvents.ARROW_SHOOT, SoundSource.PLAYERS, 0.8F, 1.4F);
            // Each shot costs one durability point.
            stack.hurtAndBreak(1, player, hand);
        }
        // 15 ticks is three quarters of a second between shots.
        player.getCooldowns().addCooldown(stack, 15);
        return InteractionResult.SUCCESS;
    }
}
