/*
 * Covers the client-to-server direction. Each test sets a player's lore data through LoreService
 * and sends a payload with ClientPlayNetworking. It then checks the server side at once: the open
 * container menu, the stored active skill or the last message. No tick sits between send and
 * assertion, so the tests rely on the server receiver having run by the time send returns.
 */
package dev.anthony.mineversity.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.lore.LoreService;
import dev.anthony.mineversity.menu.LoreMenu;
import dev.anthony.mineversity.menu.MagicStorageMenu;
import dev.anthony.mineversity.skill.FaithSkills;

import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** Payloads the client sends: each reaches the server receiver ModPayloads registered, as the sending player. */
class ServerboundPayloadsTest {
    @Test
    void theSkillKeyUsesTheBoundSkill() {
        ServerPlayer player = TestServer.player("SkillKey");
        // Granting adds the skill to the list, and the save below binds it as the active skill
        // that the use key fires.
        LoreService.grantSkill(player, FaithSkills.MAGIC_STORAGE);
        List<String> skills = LoreService.get(player).skillList();
        LoreService.save(player, LoreService.get(player).withSkills(skills, FaithSkills.MAGIC_STORAGE));

        ClientPlayNetworking.send(new UseSkillPayload());
        assertInstanceOf(MagicStorageMenu.class, player.containerMenu);
    }

    @Test
    void theSkillKeyWithNoBoundSkillSaysSo() {
        ServerPlayer player = TestServer.player("NoSkillKey");
        // An empty active skill stands for no bound skill.
        LoreService.save(player, LoreService.get(player).withSkills(LoreService.get(player).skillList(), ""));

        ClientPlayNetworking.send(new UseSkillPayload());
        assertEquals("No skill selected.", TestServer.last(player));
        // The container menu still being the player's own inventory shows that no menu was opened.
        assertSame(player.inventoryMenu, player.containerMenu);
    }

    @Test
    void theLoreKeysOpenTheSheetAndStepTheActiveSkill() {
        ServerPlayer player = TestServer.player("LoreKeys");
        ClientPlayNetworking.send(new LoreKeyPayload(0));
        LoreMenu sheet = assertInstanceOf(LoreMenu.class, player.containerMenu);
        List<String> skills = LoreService.get(player).skillList();
        String before = LoreService.get(player).activeSkill();

        // Key 2 moves to the next skill and wraps at the end: with skills [a, b, c] and c active,
        // (2 + 1) % 3 = 0 selects a.
        ClientPlayNetworking.send(new LoreKeyPayload(2));
        String after = LoreService.get(player).activeSkill();
        assertEquals(skills.get((skills.indexOf(before) + 1) % skills.size()), after);
        LoreMenu reopened = assertInstanceOf(LoreMenu.class, player.containerMenu);
        assertNotSame(sheet, reopened, "the sheet is reopened to show the new skill");
    }
}
