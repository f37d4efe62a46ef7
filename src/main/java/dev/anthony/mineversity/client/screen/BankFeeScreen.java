/*
 * Client dialog that confirms a bank fee. It shows balance and debt from the menu's view and
 * offers a pay button and a cancel button. Each button sends its id, BankFeeMenu.YES or
 * BankFeeMenu.NO, as an inventory button click for this container, so the result is left to the
 * menu. No texture is used: the panel is a translucent dark fill drawn before the normal screen
 * render.
 */
package dev.anthony.mineversity.client.screen;

import dev.anthony.mineversity.menu.BankFeeMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public final class BankFeeScreen extends AbstractContainerScreen<BankFeeMenu> {
    public BankFeeScreen(BankFeeMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, 176, 96);
        // Moves the inventory label position far off the panel.
        inventoryLabelY = -1000;
    }

    @Override
    protected void init() {
        super.init();
        int x = leftPos + 8;
        // The two 78-pixel buttons sit side by side with a 4-pixel gap: x + 78 + 4 = x + 82.
        addRenderableWidget(Button.builder(Component.literal("Yes, pay $50"), button -> click(BankFeeMenu.YES))
                .bounds(x, topPos + 58, 78, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Cancel"), button -> click(BankFeeMenu.NO))
                .bounds(x + 82, topPos + 58, 78, 20).build());
    }

    private void click(int id) {
        if (minecraft != null && minecraft.gameMode != null) {
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Filling before the super call puts the dark box behind everything the base screen draws
        // afterwards.
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xC0101010);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        BankFeeMenu.FeeView view = menu.view();
        // Balance is money minus debt. Money 30 and debt 50 shows "Balance $-20" in red; zero or
        // above shows in green.
        int balance = view.money() - view.debt();
        graphics.text(font, title, 8, 8, 0xFFFFFFFF, false);
        graphics.text(font, Component.literal("Balance $" + balance), 8, 28,
                balance < 0 ? 0xFFFF5555 : 0xFF55FF55, false);
        // Debt is red only while it is above zero, and grey at zero.
        graphics.text(font, Component.literal("Debt $" + view.debt()), 8, 40,
                view.debt() > 0 ? 0xFFFF5555 : 0xFFAAAAAA, false);
    }
}
