/*
 * Throws an ender pearl from the staff without consuming pearls. The pearl entity is spawned and
 * launched on the server, which also plays the throw sound and takes one durability from the
 * staff. The 20-tick cooldown is set on both sides.
 */
package dev.anthony.mineversity.item;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownEnderpearl;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/** A staff that throws ender pearls without using any: one durability and a second's cooldown per throw. */
public final class EnderpearlStaffItem extends Item {
    public EnderpearlStaffItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // FAIL while cooling down, so the throw stops before any pearl or cooldown.
        if (player.getCooldowns().isOnCooldown(stack)) return InteractionResult.FAIL;
        if (level instanceof ServerLevel server) {
            // The pearl is built from a new ender pearl stack, so nothing is taken from the
            // inventory.
            ThrownEnderpearl pearl = new ThrownEnderpearl(server, player, new ItemStack(Items.ENDER_PEARL));
            // Speed 1.5 and inaccuracy 1.0.
            pearl.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0F, 1.5F, 1.0F);
            server.addFreshEntity(pearl);
            server.playSound(null, player.blockPosition(), SoundEvents.ENDER_PEARL_THROW, SoundSource.PLAYERS, 0.5F, 0.8F);
            stack.hurtAndBreak(1, player, hand);
        }
        // 20 ticks is one second between throws.
        player.getCooldowns().addCooldown(stack, 20);
        return InteractionResult.SUCCESS;
    }
}
