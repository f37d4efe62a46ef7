/*
 * Shows a shop cart from the menu's view: balance and debt, one button per trade line, a total,
 * and checkout and cancel buttons. A citizenId of 0 or more marks a citizen shop, which adds buy
 * and sell tab buttons that push the list 32 px lower, plus a repair button on tab 0. Panel height
 * grows 16 px per line. Every button sends its id to the server menu through the game mode; lines
 * use their index, and the other buttons use constants from ShopMenu and TradeCheckout.
 */
package dev.anthony.mineversity.client.screen;

import dev.anthony.mineversity.menu.ShopMenu;
import dev.anthony.mineversity.menu.TradeCheckout;
import dev.anthony.mineversity.menu.TradeLine;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/** Shop cart; citizen shops add buy and sell tabs and, on the buy tab, a repair button. */
public final class ShopScreen extends AbstractContainerScreen<ShopMenu> {
    public ShopScreen(ShopMenu menu, Inventory inv, Component title) {
        // A base of 148 px plus 16 px per line, which leaves room for the repair row under the
        // checkout buttons.
        super(menu, inv, title, 230, 148 + menu.view().lines().size() * 16);
    }

    @Override
    protected void init() {
        super.init();
        int x = leftPos + 8;
        // Citizen status is read once per init; the tab and repair buttons only exist while it
        // holds.
        boolean citizen = menu.view().citizenId() >= 0;
        if (citizen) {
            addRenderableWidget(Button.builder(Component.translatable("mineversity.shop.buy"),
                            b -> click(ShopMenu.TAB_BUY))
                    .bounds(x, topPos + 46, 104, 18).build());
            addRenderableWidget(Button.builder(Component.translatable("mineversity.shop.sell"),
                            b -> click(ShopMenu.TAB_SELL))
                    .bounds(x + 108, topPos + 46, 104, 18).build());
        }

        List<TradeLine> lines = menu.view().lines();
        // Citizen shops start the lines at 68, below the tab buttons at 46; other shops start
        // right under the balance row at 36.
        int y = topPos + (citizen ? 68 : 36);
        for (int i = 0; i < lines.size(); i++) {
            final int id = i;
            addRenderableWidget(Button.builder(
                            Component.literal(CartLabels.row(lines.get(i))),
                            b -> click(id))
                    .bounds(x, y, 214, 16).build());
            y += 16;
        }

        // Checkout and Cancel sit 16 px below the last line row. For a citizen shop with two
        // lines, rows take 68 to 100, the total is drawn at 100, and the buttons sit at 116.
        addRenderableWidget(Button.builder(Component.literal("Checkout"),
                        b -> click(TradeCheckout.CHECKOUT))
                .bounds(x, y + 16, 104, 18).build());
        addRenderableWidget(Button.builder(Component.literal("Cancel"),
                        b -> click(TradeCheckout.CANCEL))
                .bounds(x + 108, y + 16, 104, 18).build());

        // Repair only appears on the buy tab (tab 0), 36 px below the list end. In the two-line
        // example it sits at 136, inside the 180 px panel.
        if (citizen && menu.view().tab() == 0) {
            addRenderableWidget(Button.builder(Component.translatable("mineversity.shop.repair"),
                            b -> click(ShopMenu.REPAIR))
                    .bounds(x, y + 36, 214, 16).build());
        }
    }

    private void click(int id) {
        if (minecraft != null && minecraft.gameMode != null) {
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY,
                                   float partialTick) {
        // The dark translucent backdrop goes down before super so the widgets render on top of it.
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xC0101010);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(font, title, titleLabelX, titleLabelY, 0xFFFFFFFF, false);
        // Balance is money minus debt, so it can go negative. Debt is also shown on its own, in
        // red when above 0 and grey otherwise.
        int wealth = menu.view().money() - menu.view().debt();
        graphics.text(font,
                Component.literal("Balance $" + wealth),
                8, 18, wealth < 0 ? 0xFFFF5555 : 0xFF55FF55, false);
        graphics.text(font, Component.literal("Debt $" + menu.view().debt()),
                120, 18, menu.view().debt() > 0 ? 0xFFFF5555 : 0xFFAAAAAA, false);
        // Mirrors the start row chosen in init so the total lands just under the last line button
        // and above Checkout.
        int y = (menu.view().citizenId() < 0 ? 36 : 68)
                + menu.view().lines().size() * 16;
        graphics.text(font, CartLabels.total(menu.view().lines()), 8, y, 0xFFFFD76A, false);
    }
}
