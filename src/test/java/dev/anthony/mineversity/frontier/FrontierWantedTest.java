/*
 * Checks wanted stars and the frontier admin commands. FrontierWanted keeps a star count per
 * player, which admin commands, daily decay and sheriff bail change, and the frontier command
 * reports it alongside debt. Tests that move the overworld clock or spawn a sheriff restore the
 * time and discard the mob in finally, so later tests on the shared server start from the same
 * state.
 */
package dev.anthony.mineversity.frontier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.lore.LoreService;
import dev.anthony.mineversity.menu.ShopMenu;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.Mob;

import org.junit.jupiter.api.Test;

class FrontierWantedTest {
    @Test
    void adminSetsWantedStarsAndFrontierStatusReportsThem() {
        ServerPlayer admin = TestServer.player("WantedAdmin");
        TestServer.server().getPlayerList().op(admin.getGameProfile());
        ServerPlayer outlaw = TestServer.player("WantedOutlaw");
        // After the opped admin sets 3 stars, the status lists debt, stars, grudges, hires out of
        // 3 and reputation in that order.
        assertEquals(List.of("Done."), TestServer.run(admin, "frontieradmin wanted set WantedOutlaw 3"));
        assertEquals(List.of("Frontier status", "Debt: Clean ($0)", "Wanted: 3 stars", "Grudges: none", "Hires: 0/3",
                "Reputation: 0"), TestServer.run(outlaw, "frontier"));
        // Run by a non-operator, the admin command is rejected as unknown and the stars stay at 3.
        assertTrue(TestServer.run(outlaw, "frontieradmin wanted set WantedOutlaw 0").get(0).contains("Unknown"),
                "a non-operator may not use /frontieradmin");
        assertEquals(3, FrontierWanted.stars(outlaw));
    }

    @Test
    void adminTierReportsATargetsDebtAndLedgerActionsNeedALedgerUnderfoot() {
        ServerPlayer admin = TestServer.player("LedgerAdmin");
        TestServer.server().getPlayerList().op(admin.getGameProfile());
        ServerPlayer debtor = TestServer.player("TierTarget");
        // With 1600 debt and 100 money the tier line reports Delinquent at 1500, which is the debt
        // minus the money.
        LoreService.save(debtor, LoreService.get(debtor).withDebt(1600).withMoney(100));
        assertEquals(List.of("Debt: Delinquent ($1500)"), TestServer.run(admin, "frontieradmin tier TierTarget"));
        // There is no ledger block under this spot, so the refill is refused.
        admin.teleportTo(10350.5, 100, 0.5);
        assertEquals(List.of("No ledger here."), TestServer.run(admin, "frontieradmin ledger refill"));
    }

    @Test
    void starsAreClampedAndDecayOneADayAfterTheClockStarts() {
        ServerPlayer outlaw = TestServer.player("DecayOutlaw");
        // Stars are clamped at 3: adding 2 and then 5 gives 3, not 7.
        FrontierWanted.add(outlaw, 2);
        FrontierWanted.add(outlaw, 5);
        assertEquals(3, FrontierWanted.stars(outlaw));

        ServerLevel level = outlaw.level();
        long time = level.getDayTime();
        try {
            level.setDayTime(10 * 24000L);
            FrontierWanted.decay(outlaw, level);
            assertEquals(3, FrontierWanted.stars(outlaw), "the first call only starts the clock");
            // Two days later, at day 12 plus 100 ticks, two stars go, leaving 1.
            level.setDayTime(12 * 24000L + 100);
            FrontierWanted.decay(outlaw, level);
            assertEquals(1, FrontierWanted.stars(outlaw));
            // By day 15 the last star is gone.
            level.setDayTime(15 * 24000L);
            FrontierWanted.decay(outlaw, level);
            assertEquals(0, FrontierWanted.stars(outlaw));
        } finally {
            level.setDayTime(time);
        }
    }

    @Test
    void aSheriffArrestsTwoStarsAndBailClearsThemForMoney() {
        ServerPlayer outlaw = TestServer.player("BailOutlaw");
        ServerLevel level = outlaw.level();
        Mob sheriff = (Mob) FrontierMobs.type("mineversity:sheriff").orElseThrow().create(level, EntitySpawnReason.MOB_SUMMONED);
        sheriff.setPos(10300.5, 100, 0.5);
        level.addFreshEntity(sheriff);
        try {
            // With no stars the sheriff ignores the player.
            assertEquals(InteractionResult.PASS, use(outlaw, sheriff), "a clean player is not arrested");
            // At one star the sheriff answers SUCCESS but only sends a refusal.
            FrontierWanted.set(outlaw, 1);
            int seen = outlaw.getMessages().size();
            assertEquals(InteractionResult.SUCCESS, use(outlaw, sheriff));
            assertEquals("The law won't deal with you.", outlaw.getMessages().get(seen).getString());

            // At two stars the sheriff offers bail and a cell; bail costs 40, taking money from
            // 100 to 60, and clears all stars.
            FrontierWanted.set(outlaw, 2);
            LoreService.save(outlaw, LoreService.get(outlaw).withMoney(100));
            assertEquals(InteractionResult.SUCCESS, use(outlaw, sheriff));
            ShopMenu menu = (ShopMenu) outlaw.containerMenu;
            assertEquals(List.of("frontier:bail", "frontier:cell"), menu.view().lines().stream().map(l -> l.item()).toList());
            menu.clickMenuButton(outlaw, 0);
            outlaw.containerMenu.clickMenuButton(outlaw, 400);
            assertEquals(60, LoreService.get(outlaw).money());
            assertEquals(0, FrontierWanted.stars(outlaw));
        } finally {
            sheriff.discard();
        }
    }

    private static InteractionResult use(ServerPlayer player, Mob mob) {
        return player.gameMode.interact(mob, InteractionHand.MAIN_HAND, mob.position());
    }
}
