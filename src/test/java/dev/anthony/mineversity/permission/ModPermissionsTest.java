/*
 * Checks who may open another player's lore sheet with the /lore command. An operator gets a
 * LoreMenu whose view belongs to the named player. A plain player gets only the permission
 * message, and anyone may open their own sheet by name. TestServer.run returns the messages the
 * command sent.
 */
package dev.anthony.mineversity.permission;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.menu.LoreMenu;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class ModPermissionsTest {
    @Test
    void anOperatorMayOpenAnotherPlayersLoreAndOthersMayNot() {
        ServerPlayer subject = TestServer.player("LoreSubject");
        ServerPlayer op = TestServer.player("LoreOp");
        ServerPlayer plain = TestServer.player("LorePlain");
        // Opping goes through the server's player list, so the command's permission check sees the
        // operator status.
        TestServer.server().getPlayerList().op(op.getGameProfile());

        TestServer.run(op, "/lore LoreSubject");
        LoreMenu sheet = assertInstanceOf(LoreMenu.class, op.containerMenu);
        assertEquals(subject.getUUID(), sheet.view().ownerId());

        List<String> told = TestServer.run(plain, "/lore LoreSubject");
        assertEquals(List.of("You don't have permission to do that."), told);
        // The plain player's menu staying at the inventory shows that the refused command opened
        // nothing.
        assertSame(plain.inventoryMenu, plain.containerMenu);
    }

    @Test
    void anyoneMayOpenTheirOwnLoreByName() {
        ServerPlayer plain = TestServer.player("LoreSelf");
        // The name is typed in lower case, so the player lookup must ignore case.
        TestServer.run(plain, "/lore loreself");
        assertEquals(plain.getUUID(), assertInstanceOf(LoreMenu.class, plain.containerMenu).view().ownerId());
    }
}
