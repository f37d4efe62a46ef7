/*
 * Makes a drinkable chalice that is never used up. The first finished drink in the world records
 * the drinker as owner in world-wide YouthChaliceData and sets an immortal flag in that player's
 * LoreData, and a sneak-use clears the flag again. Drinking goes through the vanilla food path:
 * use defers to super.use when not sneaking, and finishUsingItem runs after the 1.6-second drink.
 * Flags read through LoreService.get must be written back with LoreService.save to persist.
 */
package dev.anthony.mineversity.item;

import dev.anthony.mineversity.lore.LoreData;
import dev.anthony.mineversity.lore.LoreService;
import dev.anthony.mineversity.lore.YouthChaliceData;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.level.Level;

/**
 * A drinkable chalice. The first player in the world to drink from it claims it and is flagged
 * immortal; later drinkers are told it is empty. Sneak-use gives the gift back.
 */
public final class YouthChaliceItem extends Item {

    public YouthChaliceItem(Properties props) {
        // Zero nutrition and saturation together with alwaysEdible let a player drink even with a
        // full hunger bar, and stacksTo(1) keeps one chalice per slot.
        super(props.stacksTo(1)
                .food(new FoodProperties.Builder()
                        .nutrition(0).saturationModifier(0).alwaysEdible().build(),
                        Consumable.builder()
                                .animation(ItemUseAnimation.DRINK)
                                .consumeSeconds(1.6F)
                                .build()));
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // shift click to return the gift
        if (player.isShiftKeyDown()) {
            if (!level.isClientSide() && player instanceof ServerPlayer sp) {
                LoreData data = LoreService.get(sp);
                // Only a set flag is cleared. The sneak path never touches the chalice owner, so
                // ownership stays claimed after the gift is returned.
                if (data.flags().getBooleanOr("immortal", false)) {
                    data.flags().putBoolean("immortal", false);
                    LoreService.save(sp, data);
                    level.playSound(null, sp.blockPosition(),
                            SoundEvents.GENERIC_DRINK.value(),
                            SoundSource.PLAYERS, 0.6F, 0.7F);
                    sp.sendSystemMessage(Component.literal(
                            "The chalice takes its gift back."), true);
                } else {
                    sp.sendSystemMessage(Component.literal("You are not immortal."), true);
                }
            }
            // Sneak-use returns SUCCESS on both sides without deferring to super.use, so no drink
            // starts.
            return InteractionResult.SUCCESS;
        }
        return super.use(level, player, hand);
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        if (!level.isClientSide() && entity instanceof ServerPlayer player) {
            level.playSound(null, player.blockPosition(),
                    SoundEvents.GENERIC_DRINK.value(),
                    SoundSource.PLAYERS, 1.0F, 1.0F);
            YouthChaliceData data = YouthChaliceData.get(player.level().getServer());

            // A null owner means nobody has claimed the chalice yet. When the owner drinks again,
            // neither branch runs beyond the sound, so a returned immortal flag is not set again.
            if (data.owner() == null) {
                // first drink in the whole world claims the chalice
                data.claim(player);
                LoreData loreData = LoreService.get(player);
                loreData.flags().putBoolean("immortal", true);
                LoreService.save(player, loreData);
            } else if (!data.owner().equals(player.getUUID())) {
                // already claimed by someone else
                player.sendSystemMessage(Component.literal("There is no water left in the Chalice"), true);
                // The owner's name comes from YouthChaliceData and is sent to chat rather than the
                // action bar.
                player.sendSystemMessage(Component.literal(data.ownerName() + " drank the chalice already"), false);
            }
        }

        // the chalice is never used up
        return stack;
    }
}
