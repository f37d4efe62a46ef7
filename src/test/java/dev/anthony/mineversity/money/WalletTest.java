/*
 * Exercises /withdraw, /deposit and the daily debt rules through commands and server ticks. With a
 * credit card, a withdrawal beyond the bank balance goes onto debt, up to Wallet.DEBT_CAP. Without
 * a card, the tested withdrawals over 100 or over the balance are refused. A deposit takes whole
 * coins only. Debt puts lock stones in the hotbar from the right, and interest grows the debt each
 * day.
 */
package dev.anthony.mineversity.money;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.item.ModItems;
import dev.anthony.mineversity.lore.LoreData;
import dev.anthony.mineversity.lore.LoreService;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class WalletTest {
    @Test
    void creditCardWithdrawPutsTheShortfallOnDebtUpToTheCap() {
        ServerPlayer player = TestServer.player("CardHolder");
        player.getInventory().add(new ItemStack(ModItems.CREDIT_CARD));
        LoreService.save(player, LoreService.get(player).withMoney(30));

        // Money 30 covers part of the 100, so the balance drops to 0 and the shortfall of 70
        // becomes debt; the 100 is paid out as one COIN_100.
        TestServer.run(player, "/withdraw 100");
        LoreData data = LoreService.get(player);
        assertEquals(0, data.money());
        assertEquals(70, data.debt());
        assertEquals(1, TestServer.count(player, ModItems.COIN_100));

        // With debt at 70, 431 would bring it to 501 and is refused with the debt unchanged. 430
        // reaches exactly 500, the cap, after which even 1 more is refused.
        List<String> told = TestServer.run(player, "/withdraw 431");
        assertEquals(List.of("The card cannot charge more."), told);
        assertEquals(70, LoreService.get(player).debt());

        TestServer.run(player, "/withdraw 430");
        assertEquals(Wallet.DEBT_CAP, LoreService.get(player).debt());
        assertEquals(List.of("The card cannot charge more."), TestServer.run(player, "/withdraw 1"));
    }

    @Test
    void withoutACardLargeOrUncoveredWithdrawalsAreRefused() {
        ServerPlayer player = TestServer.player("NoCard");
        LoreService.save(player, LoreService.get(player).withMoney(150));
        // 101 is refused for lack of a card even though the balance of 150 covers it; 151 is
        // refused because of the balance. Neither refusal changes the balance or pays out coins.
        assertEquals(List.of("You need a credit card to withdraw."), TestServer.run(player, "/withdraw 101"));
        assertEquals(List.of("You don't have that much in the bank."), TestServer.run(player, "/withdraw 151"));
        assertEquals(150, LoreService.get(player).money());
        assertEquals(0, TestServer.count(player, ModItems.COIN_100));
    }

    @Test
    void depositOfAnAmountNeverBreaksACoin() {
        ServerPlayer player = TestServer.player("Changer");
        player.getInventory().add(new ItemStack(ModItems.COIN_100, 2));
        player.getInventory().add(new ItemStack(ModItems.COIN_5, 3));
        // Asked for 120 out of 2 × 100 + 3 × 5 = 215, the deposit takes one 100 and the three 5s,
        // 115 in all. It does not break the second 100 coin to make up the 5 still missing.
        assertEquals(List.of("Deposited $115. Bank balance: $115"), TestServer.run(player, "/deposit 120"));
        assertEquals(1, TestServer.count(player, ModItems.COIN_100));
        assertEquals(0, TestServer.count(player, ModItems.COIN_5));
    }

    @Test
    void debtStonesFillTheHotbarFromTheRightAndInterestGrowsTheDebtEachDay() {
        ServerPlayer player = TestServer.player("Debtor");
        player.getInventory().setItem(8, new ItemStack(Items.APPLE, 3));
        // A debt of 3000 puts lock stones in hotbar slots 8 and 7 on a single tick. The apple in
        // slot 8 is moved elsewhere rather than lost.
        LoreService.save(player, LoreService.get(player).withDebt(3000));
        TestServer.server().tickServer();

        assertTrue(DebtRules.isLock(player.getInventory().getItem(8)));
        assertTrue(DebtRules.isLock(player.getInventory().getItem(7)));
        assertFalse(DebtRules.isLock(player.getInventory().getItem(6)));
        assertEquals(3, TestServer.count(player, Items.APPLE), "the displaced item is kept");

        var overworld = TestServer.server().overworld();
        // Moving the day time forward 24000 ticks, one day, and ticking once adds interest: 3000
        // becomes 3075, which is 2.5%.
        overworld.setDayTime(overworld.getDayTime() + 24000L);
        TestServer.server().tickServer();
        assertEquals(3075, LoreService.get(player).debt());
    }

    @Test
    void aStoneDisplacingAnItemIntoAFullBackpackMovesItToTheHotbarNotTheArmor() {
        ServerPlayer player = TestServer.player("FullPacks");
        // Main inventory slots 9 to 35 are filled with dirt, so the apple displaced from slot 8
        // cannot go there. A debt of 2000 locks slot 8, and the apple must land in hotbar slot 0.
        for (int i = 9; i < 36; i++) player.getInventory().setItem(i, new ItemStack(Items.DIRT, 64));
        player.getInventory().setItem(8, new ItemStack(Items.APPLE, 3));
        LoreService.save(player, LoreService.get(player).withDebt(2000));
        TestServer.server().tickServer();

        assertTrue(DebtRules.isLock(player.getInventory().getItem(8)));
        assertTrue(player.getInventory().getItem(0).is(Items.APPLE), "the apple goes to the free hotbar slot");
        // Indices from 36 up are the armour and offhand slots; the displaced apple must not end up
        // in any of them.
        for (int i = 36; i < player.getInventory().getContainerSize(); i++)
            assertTrue(player.getInventory().getItem(i).isEmpty(), "armor and offhand stay empty");
    }
}
