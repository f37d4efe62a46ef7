/*
 * Client screen for the cooking table. It lists up to four recipe options from the menu as
 * buttons, highlights the selected one, and frames the slots at x 26 and x 134. Clicking an option
 * sends its list index as an inventory button click. The option list can change while the screen
 * is open, so each tick compares the menu's option key with the key the buttons were built from
 * and rebuilds the widgets when the two differ.
 */
package dev.anthony.mineversity.client.screen;

import dev.anthony.mineversity.block.CookingTableRecipes;
import dev.anthony.mineversity.menu.CookingTableMenu;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

public final class CookingTableScreen extends AbstractContainerScreen<CookingTableMenu> {
    private static final Identifier TEXTURE =
            Identifier.withDefaultNamespace("textures/gui/container/generic_54.png");
    private static final Identifier SLOT =
            Identifier.withDefaultNamespace("container/slot");
    /**
     * Key of the option list the current buttons were built from; set in addRecipeButtons and
     * compared on every tick.
     */
    private String shown = "";

    public CookingTableScreen(CookingTableMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, 176, 166);
    }

    @Override
    protected void init() {
        super.init();
        addRecipeButtons();
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        String next = menu.optionKey();
        if (!next.equals(shown)) {
            // rebuildWidgets clears the widgets and runs init again. That calls addRecipeButtons,
            // which updates shown, so each change causes one rebuild.
            rebuildWidgets();
        }
    }

    private void addRecipeButtons() {
        // Stored before the buttons are made, so the next tick treats them as current.
        shown = menu.optionKey();
        List<CookingTableRecipes.Entry> options = menu.options();
        // At most four buttons are made, and later options get none. Rows step down 16 pixels
        // each, so option 2 sits at topPos + 50.
        for (int i = 0; i < options.size() && i < 4; i++) {
            // A separate local per pass, so each lambda sends its own index.
            int id = i;
            String name = options.get(i).result().getHoverName().getString();
            addRenderableWidget(Button.builder(Component.literal(name), button -> pick(id))
                    .bounds(leftPos + 46, topPos + 18 + i * 16, 86, 14).build());
        }
    }

    private void pick(int id) {
        if (minecraft != null && minecraft.gameMode != null) {
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
        }
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        int x = leftPos;
        int y = topPos;
        graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, x, y, 0, 0, imageWidth, 17, 256, 256);
        graphics.fill(x, y + 17, x + imageWidth, y + 70, 0xFFC6C6C6);
        graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, x, y + 70, 0, 126, imageWidth, 96, 256, 256);
        List<CookingTableRecipes.Entry> options = menu.options();
        if (!options.isEmpty()) {
            int row = menu.selectedIndex();
            // The highlight covers the button's box, x 46 to 132 and 14 pixels tall, at the same
            // 16-pixel row step. Selected index 1 fills y 34 to 48 relative to the panel.
            graphics.fill(x + 46, y + 18 + row * 16, x + 132, y + 32 + row * 16, 0xFFD8C48A);
        }
        for (Slot slot : menu.slots) {
            // Slots are chosen by x position, not by index: only slots at x 26 or x 134 get a
            // frame.
            if (slot.x != 26 && slot.x != 134) {
                continue;
            }
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED,SLOT, x + slot.x - 1, y + slot.y - 1, 18, 18);
        }
    }

    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(font, title, titleLabelX, titleLabelY, 0xFF404040, false);
        graphics.text(font, playerInventoryTitle, 8, imageHeight - 94, 0xFF404040, false);
        // With no options there are no buttons, so this text is shown where they would be.
        if (menu.options().isEmpty()) {
            graphics.text(font, "No cut for this item", 46, 28, 0xFF555555, false);
        }
    }
}
