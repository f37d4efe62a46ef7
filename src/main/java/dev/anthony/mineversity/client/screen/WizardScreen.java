/*
 * Client screen for a trade cart: each cart line becomes a clickable row, followed by the cart
 * total and Checkout, Cancel and Repair buttons. Labels show the balance and two fixed hint lines.
 * All text and layout are recomputed from menu.view(), with row and total text built by
 * CartLabels. Every click only forwards an id to the server through the open container.
 */
package dev.anthony.mineversity.client.screen;

import dev.anthony.mineversity.menu.TradeCheckout;
import dev.anthony.mineversity.menu.TradeLine;
import dev.anthony.mineversity.menu.WizardMenu;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public final class WizardScreen extends AbstractContainerScreen<WizardMenu> {
    public WizardScreen(WizardMenu menu, Inventory inventory, Component title) {
        // Height grows by 16 per line. The 128 base leaves room for the header, the total row and
        // the action buttons, so 3 lines give 176.
        super(menu, inventory, title, 240, 128 + menu.view().lines().size() * 16);
    }

    @Override
    protected void init() {
        super.init();
        int x = leftPos + 8;
        int y = topPos + 58;
        List<TradeLine> lines = menu.view().lines();
        // Row buttons send their line index; the action buttons use ids 400 to 402.
        for (int i = 0; i < lines.size(); i++) {
            // Copied into an effectively final local so each lambda captures its own index.
            int id = i;
            addRenderableWidget(Button.builder(Component.literal(CartLabels.row(lines.get(i))), button -> click(id))
                    .bounds(x, y, 224, 16)
                    .build());
            y += 16;
        }
        // Action buttons sit one row below the last line, which leaves that row for the total. At
        // 72 wide with 4-pixel gaps they cover x 8 to 232 of the 240-wide panel.
        addRenderableWidget(Button.builder(Component.literal("Checkout"), button -> click(TradeCheckout.CHECKOUT))
                .bounds(x, y + 16, 72, 18)
                .build());
        addRenderableWidget(Button.builder(Component.literal("Cancel"), button -> click(TradeCheckout.CANCEL))
                .bounds(x + 76, y + 16, 72, 18)
                .build());
        addRenderableWidget(Button.builder(Component.literal("Repair"), button -> click(WizardMenu.REPAIR))
                .bounds(x + 152, y + 16, 72, 18)
                .build());
    }

    private void click(int id) {
        if (minecraft != null && minecraft.gameMode != null) {
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // The translucent dark backdrop is filled before super so buttons and labels draw over it.
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xC0101010);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(font, title, titleLabelX, titleLabelY, 0xFFFFFFFF, false);
        // Balance is money minus debt, shown red when negative and green at zero or above; money
        // 50 with debt 80 shows "Balance $-30" in red.
        int balance = menu.view().money() - menu.view().debt();
        graphics.text(font, Component.literal("Balance $" + balance), 8, 16, balance < 0 ? 0xFFFF5555 : 0xFF55FF55, false);
        graphics.text(font, "5 levels mend half the wear. I never finish it.", 8, 28, 0xFFD7A6FF, false);
        graphics.text(font, "Hold the item. Potions cost mana crystals.", 8, 40, 0xFFD7A6FF, false);
        // The same row the action buttons skip, just under the last cart line.
        int y = 58 + menu.view().lines().size() * 16;
        graphics.text(font, CartLabels.total(menu.view().lines()), 8, y, 0xFFFFD76A, false);
    }
}
