/*
 * Checks the frontier debt mechanics: what debt collectors take when they kill a debtor, the
 * notice and grace window given on respawn, and the admin ambush command. The first test tags a
 * plain zombie as an ambush mob and fires the Fabric death and respawn events directly. The others
 * go through the frontieradmin command as an operator and inspect the bandits it spawns, or the
 * reason it gives for refusing.
 */
package dev.anthony.mineversity.frontier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.lore.LoreService;
import dev.anthony.mineversity.mixin.FrontierTargetAccess;

import java.util.List;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.zombie.Zombie;

import org.junit.jupiter.api.Test;

class FrontierAmbushTest {
    @Test
    void collectorsWhoKillADebtorTakeATenthOfTheirCashAndSayHowMuchOnRespawn() {
        ServerPlayer debtor = TestServer.player("CollectedDebtor");
        ServerLevel level = debtor.level();
        // $95 in cash and $800 of debt. A tenth of 95 is 9.5, and the test expects 9 taken, so the
        // amount is rounded down.
        LoreService.save(debtor, LoreService.get(debtor).withMoney(95).withDebt(800));
        Zombie collector = EntityTypes.ZOMBIE.create(level, EntitySpawnReason.MOB_SUMMONED);
        collector.setPos(10600.5, 100, 40.5);
        level.addFreshEntity(collector);
        // Tagging the zombie as an AMBUSH frontier mob is what makes its kill count as a
        // collection.
        FrontierState.setMob(collector, FrontierState.FrontierMob.create("ambush:test", "AMBUSH"));
        try {
            ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(debtor, level.damageSources().mobAttack(collector));
            // The 9 taken from cash also comes off the debt, from 800 down to 791.
            assertEquals(86, LoreService.get(debtor).money());
            assertEquals(791, LoreService.get(debtor).debt());

            // Only messages that arrive after this index are read, so earlier chat cannot satisfy
            // the check.
            int seen = debtor.getMessages().size();
            ServerPlayerEvents.AFTER_RESPAWN.invoker().afterRespawn(debtor, debtor, false);
            List<String> told = debtor.getMessages().subList(seen, debtor.getMessages().size()).stream().map(Component::getString).toList();
            assertTrue(told.contains("Debt collectors took $9."), told.toString());
            // Once the respawn message has been shown, the stored collected amount is cleared to
            // 0, so it is not repeated.
            assertEquals(0, FrontierState.player(debtor).collectedNotice());
            assertTrue(FrontierState.player(debtor).ambushGraceUntil() > level.getGameTime(), "a respawn starts a grace window");
        } finally {
            // The collector is discarded in finally, so a failed assertion does not leave the
            // zombie in the shared world.
            collector.discard();
        }
    }

    @Test
    void anAmbushedDebtorMeetsBanditsThatSpawnWithTheirTargetGoals() {
        ServerPlayer admin = TestServer.player("AmbushCaller");
        // Operator status is needed to run the frontieradmin command.
        TestServer.server().getPlayerList().op(admin.getGameProfile());
        ServerPlayer debtor = TestServer.player("AmbushedDebtor");
        debtor.setPos(-9000.5, 100, 9000.5);
        LoreService.save(debtor, LoreService.get(debtor).withDebt(800));
        assertEquals(List.of("Done."), TestServer.run(admin, "frontieradmin ambush AmbushedDebtor 1"));
        // A wide, tall box around the debtor, filtered to frontier mobs whose target is this
        // debtor's UUID. This keeps other tests' mobs out of the count.
        List<Mob> bandits = debtor.level().getEntitiesOfClass(Mob.class, debtor.getBoundingBox().inflate(64, 384, 64),
                mob -> FrontierState.mob(mob) != null && debtor.getStringUUID().equals(FrontierState.mob(mob).targetPlayer()));
        assertFalse(bandits.isEmpty());
        for (Mob bandit : bandits) {
            // The mixin accessor exposes the mob's target goal selector. Each bandit must already
            // carry the frontier attitude goal when spawned.
            assertTrue(((FrontierTargetAccess) bandit).mineversity$targets().getAvailableGoals().stream()
                    .anyMatch(goal -> goal.getGoal() instanceof FrontierGoals.FrontierAttitudeTargetGoal));
            bandit.discard();
        }
    }

    @Test
    void anAdminAmbushOnAClearPlayerIsRefusedWithItsReason() {
        ServerPlayer admin = TestServer.player("AmbushAdmin");
        TestServer.server().getPlayerList().op(admin.getGameProfile());
        TestServer.player("ClearTraveller");
        assertEquals(List.of("Not in debt."), TestServer.run(admin, "frontieradmin ambush ClearTraveller"));
        // A tier of 5 is answered with text naming 4, the top of the allowed range.
        assertTrue(TestServer.run(admin, "frontieradmin ambush ClearTraveller 5").get(0).contains("4"),
                "the tier is bounded to 0..4");
    }
}
