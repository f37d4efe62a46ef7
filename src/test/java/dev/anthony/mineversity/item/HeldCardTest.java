/*
 * Checks that after one tick with the credit card in the main hand, the player's last message
 * shows the balance and debt stored through LoreService.
 */
package dev.anthony.mineversity.item;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.lore.LoreService;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class HeldCardTest {
    @Test
    void holdingTheCreditCardShowsItsBalanceAndDebt() {
        ServerPlayer player = TestServer.player("CardHolder");
        // Money 42 and debt 7 set here come back as $42 and $7 in the message.
        LoreService.save(player, LoreService.get(player).withMoney(42).withDebt(7));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.CREDIT_CARD));
        TestServer.tick(1);
        assertEquals("Balance: $42  Debt  Money Owed: $7", TestServer.last(player));
    }
}
