/*
 * Shows the Scientist's trade cart from the menu's view: a header with faith or intelligence,
 * balance and a note, one button per trade line, a total, and checkout and cancel buttons. Panel
 * height grows by 16 px per line, and the constructor, init and extractLabels each use the same
 * row pitch and offset of 62. Each line button sends its index as the button id, and the last two
 * buttons send the TradeCheckout constants, all through the game mode to the server menu.
 */
package dev.anthony.mineversity.client.screen;

import dev.anthony.mineversity.menu.ScientistMenu;
import dev.anthony.mineversity.menu.TradeCheckout;
import dev.anthony.mineversity.menu.TradeLine;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * The Scientist's cart: one button per trade line, then checkout or cancel.
 */
public final class ScientistScreen extends AbstractContainerScreen<ScientistMenu> {
    public ScientistScreen(ScientistMenu menu, Inventory inv, Component title) {
        super(menu, inv, title, 230,
                112 + menu.view().lines().size() * 16);
    }

    @Override
    protected void init() {
        super.init();
        int x = leftPos + 8;
        List<TradeLine> lines = menu.view().lines();
        // Line rows start 62 px down, below the header text drawn in extractLabels at 16, 28 and
        // 42.
        int y = topPos + 62;
        for (int i = 0; i < lines.size(); i++) {
            final int id = i;
            addRenderableWidget(Button.builder(
                            Component.literal(CartLabels.row(lines.get(i))),
                            b -> click(id))
                    .bounds(x, y, 214, 16).build());
            y += 16;
        }

        // Checkout and Cancel sit 14 px below the last row; this leaves the gap where
        // extractLabels draws the total.
        addRenderableWidget(Button.builder(Component.literal("Checkout"),
                        b -> click(TradeCheckout.CHECKOUT))
                .bounds(x, y + 14, 104, 18).build());
        addRenderableWidget(Button.builder(Component.literal("Cancel"),
                        b -> click(TradeCheckout.CANCEL))
                .bounds(x + 108, y + 14, 104, 18).build());
    }

    private void click(int id) {
        if (minecraft != null && minecraft.gameMode != null) {
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY,
                                   float partialTick) {
        // The translucent backdrop is filled before super so the widgets and labels draw over it.
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xC0101010);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(font, title, titleLabelX, titleLabelY, 0xFFFFFFFF, false);

        // Shown balance is money minus debt, and it turns red when negative; money 50 with debt 80
        // reads "Balance $-30".
        int wealth = menu.view().money() - menu.view().debt();
        // Science followers see their points as Intelligence with two decimals (case-insensitive
        // match). Any other faith is printed by name.
        String faith = "science".equalsIgnoreCase(menu.view().faith())
                ? "Intelligence " + String.format(Locale.ROOT, "%.2f",
                        menu.view().points())
                : "Faith: " + menu.view().faith();
        graphics.text(font, Component.literal(faith), 8, 16, 0xFF5555FF, false);
        graphics.text(font,
                Component.literal("Balance $" + wealth),
                8, 28, wealth < 0 ? 0xFFFF5555 : 0xFF55FF55, false);
        graphics.text(font, menu.view().note(), 8, 42, 0xFFAAAAFF, false);

        // Same row the line loop in init ends on; with three lines the total sits at 110 and the
        // buttons at 124.
        int y = 62 + menu.view().lines().size() * 16;
        graphics.text(font, CartLabels.total(menu.view().lines()), 8, y, 0xFFFFD76A, false);
    }
}
