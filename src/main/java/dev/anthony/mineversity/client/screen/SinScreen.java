/*
 * Client screen showing the player's sin: a framed 220×240 panel with the sin's item icon, its
 * capitalized name in red, a short wrapped description and one back button. All content is read
 * from menu.view() each time the panel is drawn, so the screen keeps no state of its own. The back
 * button only forwards SinMenu.BUTTON_BACK to the server through the open container's button-click
 * path.
 */
package dev.anthony.mineversity.client.screen;

import dev.anthony.mineversity.item.ModItems;
import dev.anthony.mineversity.menu.LoreView;
import dev.anthony.mineversity.menu.SinMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public final class SinScreen extends AbstractContainerScreen<SinMenu> {
    public SinScreen(SinMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, 220, 240);
        // Puts the inventory label 1000 pixels above the panel so it never appears inside it.
        this.inventoryLabelY = -1000;
    }

    @Override
    protected void init() {
        super.init();
        // The back button spans x 24 to 196 of the 220-wide panel and y 212 to 232, ending 8
        // pixels above the bottom edge.
        addRenderableWidget(Button.builder(Component.translatable("lore.gui.back"), button -> click(SinMenu.BUTTON_BACK))
                .bounds(leftPos + 24, topPos + imageHeight - 28, 172, 20)
                .build());
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        int left = leftPos;
        int top = topPos;
        // Three nested fills inset by 0, 2 and 4 pixels leave a 2-pixel light rim, a 2-pixel
        // mid-grey band and a dark interior, all drawn after the base background so they cover it.
        graphics.fill(left, top, left + imageWidth, top + imageHeight, 0xFF8A8A8A);
        graphics.fill(left + 2, top + 2, left + imageWidth - 2, top + imageHeight - 2, 0xFF3A3A3A);
        graphics.fill(left + 4, top + 4, left + imageWidth - 4, top + imageHeight - 4, 0xFF1A1A1A);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        // Drawn after super so the icon lands on top of the panel, to the left of the name at
        // label x 36.
        graphics.item(new ItemStack(ModItems.sinIcon(menu.view().sin())), leftPos + 12, topPos + 38);
    }

    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(font, title, titleLabelX, titleLabelY, 0xFFFFFFFF, false);
        LoreView view = menu.view();
        // A null or empty sin falls back to "pure", which also guarantees that charAt(0) below has
        // a character; for example, null gives "Pure" and the default blurb.
        String sin = view.sin() != null && !view.sin().isEmpty() ? view.sin() : "pure";
        String capitalized = Character.toUpperCase(sin.charAt(0)) + sin.substring(1);
        graphics.text(font, capitalized, 36, 28, 0xFFFF5555, false);
        paragraph(graphics, blurb(sin), 36, 48, 168);
    }

    private void paragraph(GuiGraphicsExtractor graphics, String text, int x, int y, int width) {
        String line = "";
        int drawY = y;
        for (String word : text.split(" ")) {
            String next = line.isEmpty() ? word : line + " " + word;
            if (font.width(next) > width && !line.isEmpty()) {
                graphics.text(font, line, x, drawY, 0xFFE0E0E0, false);
                drawY += 10;
                line = word;
            } else {
                line = next;
            }
        }
        // The final line is drawn only above imageHeight - 40 (200 here), which keeps it clear of
        // the back button at 212.
        if (!line.isEmpty() && drawY < imageHeight - 40) {
            graphics.text(font, line, x, drawY, 0xFFE0E0E0, false);
        }
    }

    private static String blurb(String sin) {
        // Unknown keys, including "pure", take the default text.
        return switch (sin) {
            case "pride" -> "Pride wants to be seen above everyone else.";
            case "greed" -> "Greed keeps what it can hold.";
            case "lust" -> "Lust chases what it wants.";
            case "gluttony" -> "Gluttony never leaves the table empty.";
            case "envy" -> "Envy measures itself against someone else.";
            case "sloth" -> "Sloth waits instead of moving.";
            case "wrath" -> "Wrath answers with force.";
            default -> "Pure carries none of the seven.";
        };
    }

    private void click(int buttonId) {
        // Forwards the id together with this container's id, and does nothing while there is no
        // client or game mode.
        if (minecraft != null && minecraft.gameMode != null) {
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, buttonId);
        }
    }
}
