/*
 * Throws a love splash entity from the server carrying a one-item copy of the held potion, then
 * uses up one potion on both sides.
 */
package dev.anthony.mineversity.item;

import dev.anthony.mineversity.entity.LoveSplash;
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

/** A thrown love potion: it bursts as a {@link LoveSplash}, leaving everything near in true love. */
public final class LovePotionItem extends Item {
    public LovePotionItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Without the registered entity type nothing is thrown and the potion is kept.
        if (ModEntities.LOVE_SPLASH == null) return InteractionResult.PASS;
        if (level instanceof ServerLevel server) {
            // The splash carries its own single-count copy, so shrinking the held stack below does
            // not change it.
            LoveSplash splash = new LoveSplash(ModEntities.LOVE_SPLASH, player, server, stack.copyWithCount(1));
            // Thrown like a splash potion: 20 degrees up, at 0.5.
            splash.shootFromRotation(player, player.getXRot(), player.getYRot(), -20.0F, 0.5F, 1.0F);
            server.addFreshEntity(splash);
            server.playSound(null, player.blockPosition(), SoundEvents.SNOWBALL_THROW, SoundSource.PLAYERS, 0.5F, 0.6F);
        }
        // Runs outside the server check so the client's held stack shrinks too.
        stack.consume(1, player);
        return InteractionResult.SUCCESS;
    }
}
