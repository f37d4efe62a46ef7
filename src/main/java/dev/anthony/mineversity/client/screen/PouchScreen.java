/*
 * Draws the screen for PouchMenu by stacking two strips of the vanilla 54-slot container texture
 * into a 176 by 150 panel, then draws the menu title and the player inventory label over it.
 */
package dev.anthony.mineversity.client.screen;

import dev.anthony.mineversity.menu.PouchMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;

public final class PouchScreen extends AbstractContainerScreen<PouchMenu> {
    private static final Identifier TEXTURE = Identifier.withDefaultNamespace(
            "textures/gui/container/generic_54.png");

    public PouchScreen(PouchMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, 176, 150);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // The screen background is drawn first; slots and items render on top of the texture afterwards.
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        // The 53-pixel top strip and the 96-pixel strip taken from texture row 126 are stacked
        // with no gap, covering 149 of the 150 image rows.
        graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, leftPos, topPos,
                0, 0, 176, 53, 256, 256);
        graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, leftPos, topPos + 53,
                0, 126, 176, 96, 256, 256);
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(font, title, titleLabelX, titleLabelY, 0xFF404040, false);
        // The inventory label sits 94 pixels above the image bottom, at y 56 for this 150-pixel
        // image, just below the first strip.
        graphics.text(font, playerInventoryTitle, 8, imageHeight - 94, 0xFF404040, false);
    }
}
