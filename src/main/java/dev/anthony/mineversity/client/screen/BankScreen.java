/*
 * Client screen for a paged bank container. It draws a six-row chest background above the player
 * inventory. The < and > buttons send BankMenu.PREV or BankMenu.NEXT as button clicks, so the menu
 * does the page change. Page, balance and debt are read from the menu's view on each label pass,
 * so they show whatever the menu reports at that moment.
 */
package dev.anthony.mineversity.client.screen;

import dev.anthony.mineversity.menu.BankMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;

public final class BankScreen extends AbstractContainerScreen<BankMenu> {
    private static final Identifier TEXTURE =
            Identifier.withDefaultNamespace("textures/gui/container/generic_54.png");
    private static final int ROWS = 6;

    public BankScreen(BankMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, 176, 222);
    }

    @Override
    protected void init() {
        super.init();
        // Both page buttons are small 16x12 buttons in the title bar, at x 118 and 152. The page
        // text sits at x 78, to their left.
        addRenderableWidget(Button.builder(Component.literal("<"), button -> click(BankMenu.PREV))
                .bounds(leftPos + 118, topPos + 3, 16, 12).build());
        addRenderableWidget(Button.builder(Component.literal(">"), button -> click(BankMenu.NEXT))
                .bounds(leftPos + 152, topPos + 3, 16, 12).build());
    }

    private void click(int id) {
        if (minecraft != null && minecraft.gameMode != null) {
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
        }
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        int x = leftPos;
        int y = topPos;
        // 17 + 6 * 18 = 125 texture rows: the header and six chest rows, copied in one piece.
        int topHeight = 17 + ROWS * 18;
        graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, x, y, 0, 0, imageWidth, topHeight, 256, 256);
        // Player inventory strip: 96 texture rows starting at texture row 126, placed directly
        // under the chest rows at y + 125.
        graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, x, y + topHeight, 0, 126, imageWidth, 96, 256, 256);
    }

    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(font, title, titleLabelX, titleLabelY, 0xFF404040, false);
        // Page is zero-based in the view and shown one-based against a fixed total of 3, so page 0
        // reads "1/3".
        String page = (menu.view().page() + 1) + "/3";
        graphics.text(font, page, 78, 6, 0xFF404040, false);
        // Balance is money minus debt. Money 100 and debt 40 shows "Balance $60" in dark green;
        // any negative result is red.
        int balance = menu.view().money() - menu.view().debt();
        // The balance and debt lines both sit at y 118 (222 - 104), ten pixels above the inventory
        // title at y 128.
        graphics.text(font, "Balance $" + balance, 8, imageHeight - 104,
                balance < 0 ? 0xFFFF5555 : 0xFF205020, false);
        graphics.text(font, "Debt $" + menu.view().debt(), 96, imageHeight - 104,
                menu.view().debt() > 0 ? 0xFFFF5555 : 0xFF404040, false);
        graphics.text(font, playerInventoryTitle, 8, imageHeight - 94, 0xFF404040, false);
    }
}
