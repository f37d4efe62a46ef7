/*
 * Fires an ink projectile on the server when the launcher is used, gated by its cooldown and by
 * whether the ink entity type exists.
 */
package dev.anthony.mineversity.item;

import dev.anthony.mineversity.entity.InkShot;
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

/** Fires an {@link InkShot}; one durability and a 15-tick cooldown per shot. */
public final class SquidLauncherItem extends Item {
    public SquidLauncherItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Either case fails before any shot, damage or cooldown.
        if (player.getCooldowns().isOnCooldown(stack) || ModEntities.INK_SHOT == null) return InteractionResult.FAIL;
        if (level instanceof ServerLevel server) {
            // The projectile gets a fresh one-item stack of this launcher, not the held stack with
            // its damage.
            InkShot ink = new InkShot(ModEntities.INK_SHOT, player, server, new ItemStack(this));
            // Aimed along the player's look at speed 1.6 with spread 1.0.
            ink.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0F, 1.6F, 1.0F);
            server.addFreshEntity(ink);
            server.playSound(null, player.blockPosition(), SoundEvents.GLOW_SQUID_SQUIRT, SoundSource.PLAYERS, 1.0F, 1.0F);
            stack.hurtAndBreak(1, player, hand);
        }
        // Set outside the server check so both sides see the cooldown.
        player.getCooldowns().addCooldown(stack, 15);
        return InteractionResult.SUCCESS;
    }
}
