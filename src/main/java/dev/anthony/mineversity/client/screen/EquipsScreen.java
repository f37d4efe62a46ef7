/*
 * Client screen for the equips menu. It paints a flat grey panel with a darker block on the left
 * holding eight slot frames in two columns of four, and puts a ghost icon in each empty frame.
 * Only menu slots 0 to 7 get frames here, and the inventory title is moved to y 90.
 */
package dev.anthony.mineversity.client.screen;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.menu.EquipsMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;

public final class EquipsScreen extends AbstractContainerScreen<EquipsMenu> {
    private static final Identifier GHOST = Mineversity.id("textures/gui/equip_slot_ghost.png");

    public EquipsScreen(EquipsMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, 176, 184);
        inventoryLabelY = 90;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        int x = leftPos;
        int y = topPos;
        // A plain fill covers the whole panel in place of a texture.
        graphics.fill(x, y, x + imageWidth, y + imageHeight, 0xFFC6C6C6);
        // The darker block runs from x 4 to 48 and y 14 to 92, three pixels around the 36x72 frame
        // grid.
        graphics.fill(x + 4, y + 14, x + 48, y + 92, 0xFF8B8B8B);
        for (int slot = 0; slot < 8; slot++) {
            // Slots fill each column top to bottom first: slot 5 is column 1, row 1, at x + 25 and
            // y + 35.
            int column = slot / 4;
            int row = slot % 4;
            int sx = x + 7 + column * 18;
            int sy = y + 17 + row * 18;
            graphics.fill(sx, sy, sx + 18, sy + 18, 0xFF8B8B8B);
            // An outer light 18-pixel square with a dark 16-pixel inside leaves a one-pixel
            // border.
            graphics.fill(sx + 1, sy + 1, sx + 17, sy + 17, 0xFF373737);
            // Menu slot i is read for frame i, and the ghost is drawn only when that slot is
            // empty, so it never shows under an item.
            if (!menu.getSlot(slot).hasItem()) {
                graphics.blit(RenderPipelines.GUI_TEXTURED, GHOST, sx + 1, sy + 1, 0, 0, 16, 16, 16, 16);
            }
        }
    }
}
