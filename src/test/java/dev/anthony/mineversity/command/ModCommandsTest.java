/*
 * Runs the bank commands as a player. Deposit turns held coins into balance, withdraw pays a sum
 * back in coins, and a withdraw of 0 is refused by the argument's lower bound.
 */
package dev.anthony.mineversity.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.item.ModItems;
import dev.anthony.mineversity.lore.LoreService;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class ModCommandsTest {
    @Test
    void depositTurnsCoinsIntoTheBankBalanceAndWithdrawGivesThemBack() {
        ServerPlayer player = TestServer.player("Banker");
        player.getInventory().add(new ItemStack(ModItems.COIN_20, 2));
        player.getInventory().add(new ItemStack(ModItems.COIN_5, 1));
        List<String> told = TestServer.run(player, "/deposit");
        // Two 20 coins and one 5 coin make 20 + 20 + 5 = 45.
        assertEquals(45, LoreService.get(player).money(), String.join("\n", told));
        assertEquals(0, TestServer.count(player, ModItems.COIN_20));

        TestServer.run(player, "withdraw 25");
        // 45 - 25 leaves 20, and the 25 comes back as one 20 coin and one 5 coin.
        assertEquals(20, LoreService.get(player).money());
        assertEquals(1, TestServer.count(player, ModItems.COIN_20));
        assertEquals(1, TestServer.count(player, ModItems.COIN_5));
    }

    @Test
    void withdrawBelowOneIsRejectedByTheArgumentBounds() {
        ServerPlayer player = TestServer.player("Zero");
        List<String> told = TestServer.run(player, "withdraw 0");
        // Only the first message is checked for the bound error.
        assertTrue(told.get(0).contains("must not be less than 1"), told.toString());
    }
}
