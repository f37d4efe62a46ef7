/*
 * Client screen for the enforcer menu, drawn without a texture. A translucent dark box goes behind
 * the normal render, with white title and inventory labels and grey "Armor" and "Hands" headings
 * at x 8 and x 98.
 */
package dev.anthony.mineversity.client.screen;

import dev.anthony.mineversity.menu.EnforcerMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public final class EnforcerScreen extends AbstractContainerScreen<EnforcerMenu> {
    public EnforcerScreen(EnforcerMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, 176, 214);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Drawn before the super call, so slots and items render on top of the box.
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xC0101010);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(font, title, titleLabelX, titleLabelY, 0xFFFFFFFF, false);
        graphics.text(font, Component.literal("Armor"), 8, 18, 0xFFAAAAAA, false);
        graphics.text(font, Component.literal("Hands"), 98, 18, 0xFFAAAAAA, false);
        // The inventory title is at a fixed y of 108, not worked out from the 214-pixel panel
        // height.
        graphics.text(font, playerInventoryTitle, 8, 108, 0xFFFFFFFF, false);
    }
}
