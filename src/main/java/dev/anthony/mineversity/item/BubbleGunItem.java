/*
 * Fires a bubble from the gun. It uses no ammo and no durability and is limited only by a
 * one-second cooldown. The server spawns a BubbleShot carrying a copy of this item and plays a pop
 * sound.
 */
package dev.anthony.mineversity.item;

import dev.anthony.mineversity.entity.BubbleShot;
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

/** Blows a {@link BubbleShot} that traps the first creature it touches and floats it upward. */
public final class BubbleGunItem extends Item {
    public BubbleGunItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // FAIL while cooling down or when the bubble entity type was never registered.
        if (player.getCooldowns().isOnCooldown(stack) || ModEntities.BUBBLE_SHOT == null) return InteractionResult.FAIL;
        if (level instanceof ServerLevel server) {
            // The shot carries a new stack of this gun item, not the stack in the player's hand.
            BubbleShot bubble = new BubbleShot(ModEntities.BUBBLE_SHOT, player, server, new ItemStack(this));
            // Speed 0.8 with inaccuracy 1.0, a slow and loose arc compared with the blowgun.
            bubble.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0F, 0.8F, 1.0F);
            server.addFreshEntity(bubble);
            server.playSound(null, player.blockPosition(), SoundEvents.BUBBLE_COLUMN_BUBBLE_POP, SoundSource.PLAYERS, 1.0F, 1.2F);
        }
        // One bubble a second.
        player.getCooldowns().addCooldown(stack, 20);
        return InteractionResult.SUCCESS;
    }
}
