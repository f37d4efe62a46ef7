/*
 * Drives the loreadmin command as an operator and reads the results back through LoreService. Race
 * names are checked and stored in lower case, and a faith must suit the race. Setting mana also
 * sets the capacity, and a value above 500 is refused with no change. Further tests show that a
 * namespaced skill id is granted and that a grant with an empty skill argument fails when parsed.
 * They also show that a non-operator's command leaves the race at human.
 */
package dev.anthony.mineversity.lore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class LoreAdminCommandTest {
    @Test
    void loreadminSetsRaceFaithAndManaWithinTheRules() {
        ServerPlayer admin = TestServer.player("LoreAdmin");
        TestServer.server().getPlayerList().op(admin.getGameProfile());
        ServerPlayer target = TestServer.player("LoreTarget");

        // TestServer.run returns the replies sent to the command's sender, so a refused value
        // shows up as that list.
        assertEquals(List.of("Unknown race."), TestServer.run(admin, "loreadmin set LoreTarget race goblin"));
        TestServer.run(admin, "loreadmin set LoreTarget race ORC");
        assertEquals("orc", LoreService.get(target).race());

        // The target is an orc by now; science is refused for that race while evil is accepted.
        assertEquals(List.of("Your race cannot follow that faith."), TestServer.run(admin, "loreadmin set LoreTarget faith science"));
        TestServer.run(admin, "loreadmin set LoreTarget faith evil");
        assertEquals("evil", LoreService.get(target).faith());

        // Setting mana to 450 also raises the capacity to 450. Then 501 fails the argument's upper
        // bound of 500, and the stored 450 is untouched.
        TestServer.run(admin, "loreadmin set LoreTarget mana 450");
        assertEquals(450.0, LoreService.get(target).mana());
        assertEquals(450, LoreService.get(target).manaCapacity());
        assertTrue(TestServer.run(admin, "loreadmin set LoreTarget mana 501").get(0).contains("must not be more than 500"));
        assertEquals(450.0, LoreService.get(target).mana());
    }

    @Test
    void loreadminGrantsASkillTypedAsItsSuggestionOffersIt() {
        ServerPlayer admin = TestServer.player("SkillGiver");
        TestServer.server().getPlayerList().op(admin.getGameProfile());
        ServerPlayer target = TestServer.player("Player");
        TestServer.run(admin, "/loreadmin grant Player mineversity:meditate");
        assertTrue(LoreService.get(target).knows("mineversity:meditate"));
    }

    @Test
    void aGrantEndingInASpaceIsRefusedAndGrantsNothing() {
        ServerPlayer admin = TestServer.player("BlankGiver");
        TestServer.server().getPlayerList().op(admin.getGameProfile());
        ServerPlayer target = TestServer.player("BlankTaker");
        // Position 26 is the length of "loreadmin grant BlankTaker", not counting the slash. The
        // parser therefore stops at the trailing space where the skill argument should begin, and
        // nothing reaches the grant.
        assertEquals(List.of("Incorrect argument for command at position 26: ...BlankTaker<--[HERE]"),
                TestServer.run(admin, "/loreadmin grant BlankTaker "));
        assertFalse(LoreService.get(target).knows(""));
    }

    @Test
    void onlyGamemastersMaySetLore() {
        ServerPlayer player = TestServer.player("LoreCheater");
        TestServer.run(player, "loreadmin set LoreCheater race angel");
        // The unprivileged player's own command changes nothing, so the default race, human,
        // remains.
        assertEquals("human", LoreService.get(player).race());
    }
}
