/*
 * Drives the mod's key bindings on the in-process client and checks how the server reacts. The
 * skill key casts the bound skill, and the lore key opens the lore menu only when no screen is
 * open. KeyMapping.click records a press, and the next client tick handles it.
 */
package dev.anthony.mineversity.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.client.screen.GuideBookScreen;
import dev.anthony.mineversity.menu.LoreMenu;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class ClientKeysTest {
    @Test
    void skillKeyPressReachesTheServerAsUseSkill() {
        ServerPlayer player = TestServer.player("SkillKeyPresser");
        Minecraft client = ClientSide.joinAs(player);
        // Clicks key code 82; the following tick turns the press into a skill use on the server.
        KeyMapping.click(82);
        ClientSide.tick(client);
        // The chat must hold exactly this one line, so any extra message fails the test.
        List<String> told = player.getMessages().stream().map(Component::getString).toList();
        // A new player's bound skill is Dash: the server casts it and starts its cooldown.
        assertEquals(List.of("Dash ready in 20s"), told);
    }

    @Test
    void loreKeyOpensTheLoreMenuButIsDroppedWhileAScreenIsOpen() {
        ServerPlayer player = TestServer.player("LoreKeyPresser");
        Minecraft client = ClientSide.joinAs(player);
        client.setScreenAndShow(new GuideBookScreen());
        // The press is made while the guide book is open. Closing the book and ticking again must
        // not replay the press.
        KeyMapping.click(89);
        ClientSide.tick(client);
        client.setScreenAndShow(null);
        ClientSide.tick(client);
        assertFalse(player.containerMenu instanceof LoreMenu, "a press made while a screen was open is dropped");

        // The same key pressed with no screen open must leave the player in a LoreMenu.
        KeyMapping.click(89);
        ClientSide.tick(client);
        assertInstanceOf(LoreMenu.class, player.containerMenu);
    }
}
