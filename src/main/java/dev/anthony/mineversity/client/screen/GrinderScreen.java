/*
 * Draws a grinder menu on the same 176 by 166 chest-style panel. It adds a slot frame behind each
 * slot whose index is below 4.
 */
package dev.anthony.mineversity.client.screen;

import dev.anthony.mineversity.menu.GrinderMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

public final class GrinderScreen extends AbstractContainerScreen<GrinderMenu> {
    private static final Identifier TEXTURE =
            Identifier.withDefaultNamespace("textures/gui/container/generic_54.png");
    private static final Identifier SLOT =
            Identifier.withDefaultNamespace("container/slot");

    public GrinderScreen(GrinderMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, 176, 166);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        int x = leftPos;
        int y = topPos;
        // The header strip comes from the texture, then a flat grey body from 17 to 70, then the
        // player inventory section from texture row 126.
        graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, x, y, 0.0F, 0.0F, 176, 17, 256, 256);
        graphics.fill(x, y + 17, x + 176, y + 70, 0xFFC6C6C6);
        graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, x, y + 70, 0.0F, 126.0F, 176, 96, 256, 256);
        for (Slot slot : menu.slots) {
            // A slot's x and y mark its 16-pixel item area. The 18-pixel frame therefore starts
            // one pixel up and to the left.
            if (slot.index < 4) {
                graphics.blitSprite(RenderPipelines.GUI_TEXTURED, SLOT, x + slot.x - 1, y + slot.y - 1, 18, 18);
            }
        }
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(font, title, titleLabelX, titleLabelY, 0xFF404040, false);
        // The inventory label sits at 72, the top of the inventory band.
        graphics.text(font, playerInventoryTitle, 8, imageHeight - 94, 0xFF404040, false);
    }
}
