/*
 * Checks hiring frontier help: the hire menu FrontierHiring opens, the per-mob contract record
 * held in FrontierState, and how use, ticking, death and damage change that record. The hire
 * helper sets up a contract without the menu. It spawns a zombie, attaches a HIRE record naming
 * the boss as employer with a role, mode and expiry tick, adds the mob's UUID to the boss's hire
 * list, and stands the boss two blocks away. Each test spawns at its own x coordinate and discards
 * its mob in finally, so hires do not carry over into other tests on the shared server.
 */
package dev.anthony.mineversity.frontier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.lore.LoreService;
import dev.anthony.mineversity.menu.ShopMenu;
import dev.anthony.mineversity.menu.TradeLine;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.monster.zombie.Zombie;

import org.junit.jupiter.api.Test;

class FrontierHiringTest {
    @Test
    void theHireLedgerPricesRolesPerPrepaidDaysAndRefusesShortCash() {
        ServerPlayer boss = TestServer.player("HireBoss");
        LoreService.save(boss, LoreService.get(boss).withMoney(20));
        FrontierHiring.openHireMenu(boss, null);
        List<TradeLine> lines = ((ShopMenu) boss.containerMenu).view().lines();
        // Three prepaid days at 8 and 12 a day give prices of 24 and 36.
        assertEquals(List.of(24, 36), lines.stream().map(TradeLine::price).toList(), "8 and 12 a day for 3 days");

        // Button 0 picks the first line and button 400 confirms, the same pair the other menu
        // tests use to buy.
        boss.containerMenu.clickMenuButton(boss, 0);
        int seen = boss.getMessages().size();
        boss.containerMenu.clickMenuButton(boss, 400);
        // With 20 money the 24 price is refused, and neither the money nor the hire list changes.
        assertEquals(List.of("You can't afford that."), texts(boss, seen));
        assertEquals(20, LoreService.get(boss).money());
        assertTrue(FrontierState.player(boss).hires().isEmpty());

        // At 300 rep the 10% discount turns 8 a day into 7 after rounding, so three days cost 21;
        // the menu is reopened so prices are rebuilt.
        FrontierState.player(boss).frontierRep(300);
        FrontierHiring.openHireMenu(boss, null);
        assertEquals(21, ((ShopMenu) boss.containerMenu).view().lines().get(0).price(), "10% off at 300 rep: 7 a day");
    }

    @Test
    void nobodyHiresOutToADebtor() {
        ServerPlayer boss = TestServer.player("DebtorBoss");
        // A debt of 600 is enough for the refusal: the player gets the message and no ShopMenu
        // opens.
        LoreService.save(boss, LoreService.get(boss).withDebt(600));
        int seen = boss.getMessages().size();
        FrontierHiring.openHireMenu(boss, null);
        assertEquals(List.of("No one will work for someone in debt."), texts(boss, seen));
        assertFalse(boss.containerMenu instanceof ShopMenu);
    }

    @Test
    void usingAHireCyclesFollowGuardDismissForItsEmployerOnly() {
        ServerPlayer boss = TestServer.player("OrderBoss");
        ServerPlayer stranger = TestServer.player("OrderStranger");
        Zombie hire = hire(boss, 10400.5, 1000L);
        try {
            // A player who is not the employer gets PASS, and the boss's next use still moves
            // follow to guard, so the stranger's use changed nothing.
            assertEquals(InteractionResult.PASS, use(stranger, hire));
            assertEquals(InteractionResult.SUCCESS, use(boss, hire));
            assertEquals("guard", FrontierState.mob(hire).mode());
            use(boss, hire);
            assertEquals("dismiss", FrontierState.mob(hire).mode());
            // Dismiss does not wrap back to follow: later uses pass and the mode stays put.
            assertEquals(InteractionResult.PASS, use(boss, hire), "dismissal is final");
            assertEquals("dismiss", FrontierState.mob(hire).mode());
        } finally {
            hire.discard();
        }
    }

    @Test
    void aContractRunsOutAtItsExpiryTick() {
        ServerPlayer boss = TestServer.player("ExpiryBoss");
        ServerLevel level = boss.level();
        Zombie hire = hire(boss, 10420.5, level.getGameTime() + 100);
        try {
            // With expiry 100 ticks away, a tick leaves the hire following.
            FrontierHiring.tick(boss);
            assertEquals("follow", FrontierState.mob(hire).mode());
            // The custom name is the one quoted in the end-of-contract message.
            hire.setCustomName(Component.literal("Slim"));
            FrontierState.FrontierMob data = FrontierState.mob(hire);
            // An expiry equal to the current game time already counts as run out.
            data.expires(level.getGameTime());
            // The edited record is written back with setMob, as the helper does after building
            // one.
            FrontierState.setMob(hire, data);
            int seen = boss.getMessages().size();
            FrontierHiring.tick(boss);
            assertEquals(List.of("Slim's contract has ended."), texts(boss, seen));
            assertEquals("leaving", FrontierState.mob(hire).mode());
        } finally {
            hire.discard();
        }
    }

    @Test
    void aHireWhoseChunkUnloadedStaysHeldToItsContractUntilItDies() {
        ServerPlayer boss = TestServer.player("AwayBoss");
        ServerLevel level = boss.level();
        // Expiry is the current time, so this contract is already due while the mob is away.
        Zombie hire = hire(boss, 10460.5, level.getGameTime());
        try {
            level.removeEntity(hire); // its chunk unloads
            FrontierHiring.tick(boss);
            level.addFreshEntity(hire); // and loads again
            // Once the mob is back, the next tick still ends the overdue contract, so the hire
            // entry survived the first tick while the mob was absent.
            FrontierHiring.tick(boss);
            assertEquals("leaving", FrontierState.mob(hire).mode());
            // Lethal magic damage kills the hire, and that death removes it from the boss's hire
            // list.
            hire.hurtServer(level, level.damageSources().magic(), 100f);
            assertTrue(FrontierState.player(boss).hires().isEmpty());
        } finally {
            hire.discard();
        }
    }

    @Test
    void strikingYourOwnHireBreaksTheContractForAFine() {
        ServerPlayer boss = TestServer.player("TraitorBoss");
        Zombie hire = hire(boss, 10440.5, boss.level().getGameTime() + 24000L);
        try {
            int seen = boss.getMessages().size();
            // One point of player-attack damage from the employer marks the hire betrayed and adds
            // a 25 fine to the boss's debt.
            hire.hurtServer(boss.level(), boss.level().damageSources().playerAttack(boss), 1f);
            assertTrue(FrontierState.mob(hire).betrayed());
            assertEquals(25, LoreService.get(boss).debt());
            assertTrue(texts(boss, seen).contains("You attacked your hire! Fined $25."), texts(boss, seen).toString());
            assertEquals(InteractionResult.PASS, use(boss, hire), "a betrayed hire takes no more orders");
        } finally {
            hire.discard();
        }
    }

    /**
     * Builds a live hire for the boss without going through the hire menu; callers pick an x
     * coordinate and expiry tick.
     */
    private static Zombie hire(ServerPlayer boss, double x, long expires) {
        ServerLevel level = boss.level();
        Zombie mob = EntityTypes.ZOMBIE.create(level, EntitySpawnReason.MOB_SUMMONED);
        mob.setPos(x, 100, 0.5);
        level.addFreshEntity(mob);
        FrontierState.FrontierMob data = FrontierState.FrontierMob.create("hire:" + mob.getStringUUID(), "HIRE");
        data.employer(boss.getStringUUID());
        data.role("deputy");
        data.mode("follow");
        data.expires(expires);
        // The seen day is the overworld clock time divided by 24000 ticks per day.
        data.seenDay((int) (level.getOverworldClockTime() / 24000L));
        FrontierState.setMob(mob, data);
        FrontierState.player(boss).hires().add(mob.getStringUUID());
        // Standing the boss two blocks off keeps the hire in reach for the use calls.
        boss.setPos(x + 2, 100, 0.5);
        return mob;
    }

    private static InteractionResult use(ServerPlayer player, Zombie mob) {
        // Uses the mob with the main hand at the mob's own position and returns the server's
        // result, so tests can check PASS or SUCCESS.
        return player.gameMode.interact(mob, InteractionHand.MAIN_HAND, mob.position());
    }

    private static List<String> texts(ServerPlayer player, int from) {
        // Returns the text of the messages the player got from index from onward.
        return player.getMessages().subList(from, player.getMessages().size()).stream().map(Component::getString).toList();
    }
}
