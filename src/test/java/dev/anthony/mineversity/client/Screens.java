package dev.anthony.mineversity.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.MenuType;

/** The client's part around a screen: opening the bound screen on a menu, pressing its buttons, reading what it draws. */
final class Screens {
    private Screens() {
    }

    /** The screen the client opened when the server opened the player's menu of this type. */
    static Screen open(ServerPlayer player, MenuType<?> type) {
        Screen screen = Minecraft.getInstance().gui.screen();
        AbstractContainerScreen<?> menuScreen = assertInstanceOf(AbstractContainerScreen.class, screen);
        assertSame(type, menuScreen.getMenu().getType());
        assertEquals(player.containerMenu.containerId, menuScreen.getMenu().containerId);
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
