/*
 * Checks the frontier quest board and quest progress. FrontierQuests opens the board as a ShopMenu
 * whose lines carry quest ids, and taking a line starts a quest in FrontierQuestState. Criterion
 * triggers or kills then advance the quest until completion pays cash and reputation. Separate
 * tests check that a vulture stays aloft and that reputation ranks follow the frontier rep
 * command.
 */
package dev.anthony.mineversity.frontier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.lore.LoreService;
import dev.anthony.mineversity.menu.ShopMenu;
import dev.anthony.mineversity.menu.TradeLine;

import java.util.List;

import net.minecraft.advancements.triggers.SimpleCriterionTrigger;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class FrontierQuestsTest {
    /**
     * Reads the lines of the player's open ShopMenu; the cast fails if another menu is open.
     */
    private static List<TradeLine> board(ServerPlayer player) {
        return ((ShopMenu) player.containerMenu).view().lines();
    }

    @Test
    void aQuestTakenFromTheBoardCountsItsTriggerUpToItsGoal() {
        ServerPlayer player = TestServer.player("Deputy");
        FrontierQuests.open(player, new BlockPos(-20500, 64, 0), false);
        List<TradeLine> offers = board(player);
        int line = -1;
        // Picks the first offer that is a quest needing more than one trigger with no bounty or
        // structure scope, so plain trigger calls can carry it to completion.
        for (int i = 0; i < offers.size() && line < 0; i++) {
            // Quest lines are prefixed "quest:", and substring(6) strips those six characters to
            // leave the quest id.
            FrontierQuestData.Quest quest = offers.get(i).item().startsWith("quest:")
                ? FrontierQuestData.get(offers.get(i).item().substring(6)) : null;
            if (quest != null && quest.count > 1 && quest.bountyId.isEmpty() && quest.structureScope.isEmpty()) line = i;
        }
        assertTrue(line >= 0, offers.toString());
        FrontierQuestData.Quest quest = FrontierQuestData.get(offers.get(line).item().substring(6));

        // Selecting the line and confirming with 400 takes the quest.
        player.containerMenu.clickMenuButton(player, line);
        player.containerMenu.clickMenuButton(player, 400);
        FrontierQuestState.Active active = FrontierQuestState.get(player).active().get(0);
        assertEquals(quest.id, active.quest());
        // Once taken, the board's first line shows the quest as active at 0 of its count.
        assertTrue(board(player).get(0).effect().contains("(0/" + quest.count + ", active)"), board(player).toString());

        SimpleCriterionTrigger<?> trigger = (SimpleCriterionTrigger<?>) quest.criterion.trigger();
        // A trigger whose predicate passes adds one, and one whose predicate fails adds nothing,
        // so progress is 1.
        FrontierQuests.onTrigger(player, trigger, instance -> true);
        FrontierQuests.onTrigger(player, trigger, instance -> false);
        assertEquals(1, FrontierQuestState.get(player).active().get(0).progress());

        int money = LoreService.get(player).money();
        // The remaining count minus one triggers finish it: the quest leaves the active list, its
        // rep is granted, and cash lands between cashMin and cashMax.
        for (int i = 1; i < quest.count; i++) FrontierQuests.onTrigger(player, trigger, instance -> true);
        assertTrue(FrontierQuestState.get(player).active().isEmpty());
        assertEquals(quest.rep, FrontierQuestState.get(player).rep());
        int paid = LoreService.get(player).money() - money;
        assertTrue(paid >= quest.cashMin && paid <= quest.cashMax, "paid " + paid);
    }

    @Test
    void vulturesKilledWithASwordCountForTheVultureQuestAndOtherKillsDoNot() {
        ServerLevel level = TestServer.server().overworld();
        ServerPlayer player = TestServer.player("VultureHunter");
        player.teleportTo(-20600.5, 64, 0.5);
        FrontierQuestState.Profile profile = FrontierQuestState.get(player);
        // The quest is made active directly, on today's day with zero progress, without using the
        // board.
        profile.active().add(new FrontierQuestState.Active("mineversity:kill_vultures", FrontierQuests.day(level), 0, 0, 0, 0, false));
        FrontierQuestState.save(player, profile);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.DIAMOND_SWORD));
        int vultures = 0;
        // The zombie comes first, so the progress check at the top of the next pass shows it
        // counted nothing; each vulture killed with the sword adds one.
        for (EntityType<?> type : List.of(EntityTypes.ZOMBIE, RemodelMobs.VULTURE, RemodelMobs.VULTURE, RemodelMobs.VULTURE)) {
            assertEquals(vultures, FrontierQuestState.get(player).active().get(0).progress());
            Entity prey = type.create(level, EntitySpawnReason.COMMAND);
            prey.snapTo(-20599.5, 64, 0.5, 0f, 0f);
            level.addFreshEntity(prey);
            while (prey.isAlive()) player.gameMode.attack(prey);
            if (type == RemodelMobs.VULTURE) vultures++;
        }
        // Three vultures complete the quest, which awards 5 reputation.
        assertTrue(FrontierQuestState.get(player).active().isEmpty());
        assertEquals(5, FrontierQuestState.get(player).rep());
    }

    @Test
    void aVultureSpawnedInTheAirStaysAloft() {
        Entity vulture = RemodelMobs.VULTURE.create(TestServer.server().overworld(), EntitySpawnReason.COMMAND);
        vulture.setPos(-20650.5, 70.0, 0.5);
        TestServer.server().overworld().addFreshEntity(vulture);
        // Forty ticks is two seconds; the vulture must still be above 68, two blocks below where
        // it spawned.
        TestServer.tick(40);
        assertTrue(vulture.getY() > 68.0, "it fell to y " + vulture.getY());
    }

    @Test
    void reputationRanksComeFromTheShippedReputationTable() {
        ServerPlayer player = TestServer.player("Marshal");
        // The rep subcommands need operator rights, so the player is opped first.
        TestServer.server().getPlayerList().op(player.getGameProfile());
        // 149 and 150 sit on either side of the trusted threshold.
        TestServer.run(player, "frontier rep set 149");
        assertEquals("regular", FrontierQuestState.get(player).rank());
        TestServer.run(player, "frontier rep set 150");
        assertEquals("trusted", FrontierQuestState.get(player).rank());
        assertEquals(0.1, FrontierQuestState.discount("trusted"));
        assertEquals(List.of("Reputation: 150", "trusted"), TestServer.run(player, "frontier rep get"));
    }
}
