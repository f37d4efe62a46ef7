/*
 * Deposits a stack of coins into the player's money balance kept in lore data. On use on the
 * server, count times coin value is added to the balance, the balance is capped at
 * Integer.MAX_VALUE, the whole stack is consumed, and an action-bar message reports the amount.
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

/**
 * A coin with a fixed value. Using it deposits the whole stack: the stack is destroyed and
 * its total value is added to the player's money balance.
 */
public final class CoinItem extends Item {
	private final int value;

	public CoinItem(int value, Properties properties) {
		super(properties);
		this.value = value;
	}

	@Override
	public InteractionResult use(Level level, Player player, InteractionHand hand) {
		if (level.isClientSide() || !(player instanceof ServerPlayer serverPlayer)) {
			return InteractionResult.SUCCESS;
		}
		ItemStack stack = player.getItemInHand(hand);
		int count = stack.getCount();
		if (count <= 0 || value <= 0) {
			return InteractionResult.PASS;
		}
		LoreData data = LoreService.get(serverPlayer);
		// The sum is computed in long so it cannot overflow; for example, a balance of
		// 2,147,483,000 plus 64 coins worth 100 becomes 2,147,489,400 and is capped to
		// 2,147,483,647.
		long updated = data.money() + (long) value * (long) count;
		int clamped = (int) Math.min(Integer.MAX_VALUE, updated);
		LoreService.save(serverPlayer, data.withMoney(clamped));
		stack.shrink(count);
		// The reported amount is capped on its own, so it can exceed what the balance actually
		// gained when the cap was hit.
		int added = (int) Math.min(Integer.MAX_VALUE, (long) value * count);
		serverPlayer.sendSystemMessage(Component.literal("+$" + added + " deposited. Balance $" + clamped), true);
		return InteractionResult.SUCCESS;
	}
}
