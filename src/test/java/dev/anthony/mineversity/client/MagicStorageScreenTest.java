/*
 * Checks that the magic storage menu type is bound to MagicStorageScreen on the client. The server
 * opens the menu, and the test then builds the client's copy the way the open packet would, with
 * the same container id. The screen is created through the registered constructor, shown and
 * rendered once. Its menu must be the very instance passed in, and it must hold the storage slots
 * plus the player inventory.
 */
package dev.anthony.mineversity.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.client.screen.MagicStorageScreen;
import dev.anthony.mineversity.menu.MagicStorage;
import dev.anthony.mineversity.menu.MagicStorageMenu;
import dev.anthony.mineversity.menu.ModMenus;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class MagicStorageScreenTest {
    @Test
    void magicStorageScreenOpensOnItsMenu() {
        ServerPlayer player = TestServer.player("StorageOpener");
        Minecraft client = ClientSide.joinAs(player);
        MagicStorage.open(player);
        assertSame(ModMenus.MAGIC_STORAGE, player.containerMenu.getType());
        // As the client does on the open packet: its copy of the menu from the opening data, then the bound screen.
        MagicStorageMenu menu = ModMenus.MAGIC_STORAGE.create(player.containerMenu.containerId,
                client.player.getInventory(), 0);
        Screen screen = MenuScreens.getConstructor(ModMenus.MAGIC_STORAGE)
                .create(menu, client.player.getInventory(), Component.literal("Magic Storage"));
        client.setScreenAndShow(screen);
        // Extracts the render state once into a 320 x 240 extractor; the test fails if this
        // throws.
        screen.extractRenderState(new GuiGraphicsExtractor(320, 240), 0, 0, 0.0F);

        MagicStorageScreen shown = (MagicStorageScreen) client.gui.screen();
        assertSame(menu, shown.getMenu());
        // The 36 extra slots are the player's 27 main inventory slots and 9 hotbar slots, which
        // the menu adds after the storage.
        assertEquals(MagicStorage.SLOTS + 36, shown.getMenu().slots.size());
        client.setScreenAndShow(null);
    }
}
