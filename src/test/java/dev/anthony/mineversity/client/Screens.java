package dev.anthony.mineversity.client;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;

/** The client's part around a screen: opening the bound screen on a menu, pressing its buttons, reading what it draws. */
final class Screens {
    private Screens() {
    }

    /**
     * As the client does on the server's open-menu packet: its copy of the menu from the opening data and the bound
     * screen, with a game mode that hands button clicks to the player's open menu on the server.
     */
    static <M extends AbstractContainerMenu, D> Screen open(ServerPlayer player, ExtendedMenuType<M, D> type, D data) {
        Minecraft client = Minecraft.getInstance();
        client.gameMode = new MultiPlayerGameMode((containerId, button) -> {
            if (player.containerMenu.containerId == containerId) player.containerMenu.clickMenuButton(player, button);
        });
        M menu = type.create(player.containerMenu.containerId, client.player.getInventory(), data);
        Screen screen = MenuScreens.getConstructor(type).create(menu, client.player.getInventory(),
                Component.literal("Menu"));
        client.setScreenAndShow(screen);
        return screen;
    }

    static List<String> labels(Screen screen) {
        return screen.children().stream().map(widget -> widget.getMessage().getString()).toList();
    }

    /** Presses the first button whose label is the given text. */
    static void press(Screen screen, String label) {
        for (AbstractWidget widget : screen.children()) {
            if (widget instanceof Button button && label.equals(button.getMessage().getString())) {
                button.onPress();
                return;
            }
        }
        throw new AssertionError("no button " + label + " in " + labels(screen));
    }

    /** The plain texts the screen draws in one frame. */
    static List<String> drawn(Screen screen) {
        return drawn(screen, 0, 0);
    }

    /** The plain texts the screen draws in one frame with the mouse at the given point. */
    static List<String> drawn(Screen screen, int mouseX, int mouseY) {
        List<String> texts = new ArrayList<>();
        screen.extractRenderState(new GuiGraphicsExtractor(screen.width, screen.height) {
            @Override
            public void text(Font font, String text, int x, int y, int color, boolean shadow) {
                texts.add(text);
            }

            @Override
            public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
                texts.add(text.getString());
            }
        }, mouseX, mouseY, 0.0F);
        return texts;
    }
}
