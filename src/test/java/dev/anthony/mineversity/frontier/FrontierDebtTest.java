/*
 * Checks the debt rules end to end on the shared test server. Money and debt are written through
 * LoreService, and charges and payments go through FrontierDebt. The resulting tier and ambush
 * grace are then read from FrontierState after server ticks. The first test depends on the tier
 * being rechecked during ticking, so it records the message count before a tick and looks only at
 * messages sent after it.
 */
package dev.anthony.mineversity.frontier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.lore.LoreService;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class FrontierDebtTest {
    @Test
    void payingDownATierIsAnnouncedOnTheNextSecondTick() {
        ServerPlayer debtor = TestServer.player("TierDebtor");
        LoreService.save(debtor, LoreService.get(debtor).withDebt(2000));
        // Twenty ticks is one second, enough for the periodic check to record the starting tier; a
        // debt of 2000 falls in tier 2 by the table asserted at the end.
        TestServer.tick(20);
        assertEquals(2, FrontierState.player(debtor).lastTier());

        LoreService.save(debtor, LoreService.get(debtor).withMoney(1500));
        // Paying 1500 of 2000 leaves 500 owed, which tierFor maps to tier 1, so the next second
        // tick must announce the drop.
        assertEquals(1500, FrontierDebt.pay(debtor, 1500, "frontier_teller"));
        int seen = debtor.getMessages().size();
        TestServer.tick(20);
        List<String> told = debtor.getMessages().subList(seen, debtor.getMessages().size()).stream().map(Component::getString).toList();
        assertTrue(told.containsAll(List.of("Debt standing: Behind ($500 owed)", "The collectors give you some breathing room.")), told.toString());
        assertEquals(1, FrontierState.player(debtor).lastTier());
        // Dropping a tier grants an ambush grace window that is still in the future right after
        // the tick.
        assertTrue(FrontierState.player(debtor).ambushGraceUntil() > debtor.level().getGameTime());
    }

    @Test
    void chargesAndPaymentsFollowTheirCaps() {
        ServerPlayer debtor = TestServer.player("CapDebtor");
        // An 80 charge is capped at 30 for a saloon tab, and the negative fine adds nothing, so
        // debt ends at 30.
        FrontierDebt.charge(debtor, 80, "saloon_tab");
        FrontierDebt.charge(debtor, -5, "hire_breach_fine");
        assertEquals(30, LoreService.get(debtor).debt(), "a saloon tab charges at most 30");

        LoreService.save(debtor, LoreService.get(debtor).withMoney(5000).withDebt(3000));
        // With 5000 money and 3000 debt, a payment of 19 is refused; the ledger's 1500 is capped
        // at 1000, leaving 2000 owed and 4000 cash; the teller's 9000 is capped at the 2000 still
        // owed, ending at 2000 cash and no debt.
        assertEquals(0, FrontierDebt.pay(debtor, 19, "frontier_teller"), "the teller takes 20 or more");
        assertEquals(1000, FrontierDebt.pay(debtor, 1500, "kingpins_ledger"));
        assertEquals(0, FrontierDebt.pay(debtor, 500, "kingpins_ledger"), "the ledger is paid only once");
        assertEquals(2000, FrontierDebt.pay(debtor, 9000, "frontier_teller"), "never more than the debt");
        assertEquals(2000, LoreService.get(debtor).money());
        assertEquals(0, LoreService.get(debtor).debt());
    }

    @Test
    void debtTiersComeFromTheShippedTable() {
        // Tier boundaries: below 500 is 0, 500 is 1, 2000 is 2, 3000 is 3, and 6000 is 4.
        assertEquals(List.of(0, 1, 2, 3, 4), List.of(FrontierDebt.tierFor(499), FrontierDebt.tierFor(500),
                FrontierDebt.tierFor(2000), FrontierDebt.tierFor(3000), FrontierDebt.tierFor(6000)));
    }
}
