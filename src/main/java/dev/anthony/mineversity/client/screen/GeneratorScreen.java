/*
 * Draws a generator menu on a 176 by 166 chest-style panel with one slot, a power bar and a
 * burning note. The energy, capacity and burning state are read from the menu on every frame.
 */
package dev.anthony.mineversity.client.screen;

import dev.anthony.mineversity.menu.GeneratorMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;

public final class GeneratorScreen extends AbstractContainerScreen<GeneratorMenu> {
    private static final Identifier TEXTURE =
            Identifier.withDefaultNamespace("textures/gui/container/generic_54.png");
    private static final Identifier SLOT =
            Identifier.withDefaultNamespace("container/slot");

    public GeneratorScreen(GeneratorMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, 176, 166);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        int x = leftPos;
        int y = topPos;
        // The panel is built from three bands. The texture's 17-pixel header comes first, then a
        // flat grey body from 17 to 70, then the texture's 96-pixel player inventory section taken
        // from v 126. Together they make 166 pixels.
        graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, x, y, 0.0F, 0.0F, 176, 17, 256, 256);
        graphics.fill(x, y + 17, x + 176, y + 70, 0xFFC6C6C6);
        graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, x, y + 70, 0.0F, 126.0F, 176, 96, 256, 256);
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, SLOT, x + 79, y + 34, 18, 18);

        int stored = menu.energy();
        // Capacity is held at 1 or more so the division below never divides by zero. The label
        // shows this clamped value, so a capacity of 0 prints as "/ 1".
        int cap = Math.max(1, menu.capacity());
        // The bar is 120 pixels wide, so 500 of 1000 fills 60 pixels, and a store above capacity
        // stops at 120.
        int fill = Math.min(120, stored * 120 / cap);
        graphics.fill(x + 28, y + 54, x + 148, y + 62, 0xFF3A3A3A);
        graphics.fill(x + 28, y + 54, x + 28 + fill, y + 62, 0xFFE2B04A);
        graphics.text(font, "Power " + stored + " / " + cap, x + 28, y + 20, 0xFF2A2418, false);

        if (menu.burning()) {
            graphics.text(font, "Burning", x + 104, y + 38, 0xFFB85A12, false);
        }
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(font, title, titleLabelX, titleLabelY, 0xFF404040, false);
        // imageHeight - 94 places the inventory label at 72, just above the inventory band.
        graphics.text(font, playerInventoryTitle, 8, imageHeight - 94, 0xFF404040, false);
    }
}
