/*
 * Uses up one holy paper to set a server player's stored faith from "evil" back to "divine", with
 * faith points reset to zero. For any other faith it sends an action-bar message and returns FAIL
 * without using the item.
 */
package dev.anthony.mineversity.item;

import dev.anthony.mineversity.lore.LoreData;
import dev.anthony.mineversity.lore.LoreService;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class HolyPaperItem extends Item {
    public HolyPaperItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The client side, and any player that is not a ServerPlayer, just report success; faith
        // is changed only on the server.
        if (level.isClientSide() || !(player instanceof ServerPlayer server)) return InteractionResult.SUCCESS;

        LoreData data = LoreService.get(server);
        // Comparing from the literal also covers a null faith, which counts as not evil and fails.
        if (!"evil".equals(data.faith())) {
            server.sendSystemMessage(Component.literal("Holy paper only turns Evil faith back to Divine."), true);
            return InteractionResult.FAIL;
        }

        // The lore data is saved before the paper is removed.
        LoreService.save(server, data.withFaith("divine").withFaithPoints(0.0D));
        stack.shrink(1);
        server.sendSystemMessage(Component.literal("Your faith is Divine again."), true);
        return InteractionResult.SUCCESS;
    }
}
