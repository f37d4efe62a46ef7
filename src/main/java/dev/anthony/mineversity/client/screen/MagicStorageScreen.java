package dev.anthony.mineversity.client.screen;

import dev.anthony.mineversity.menu.MagicStorageMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;

/**
 * Magic storage: three chest rows over the player inventory, drawn from two slices of the vanilla
 * chest texture.
 */
public final class MagicStorageScreen extends AbstractContainerScreen<MagicStorageMenu> {
    private static final Identifier TEXTURE = Identifier.withDefaultNamespace(
            "textures/gui/container/generic_54.png");

    public MagicStorageScreen(MagicStorageMenu menu, Inventory inventory, Component title) {
        // 71 px of chest (17 + 3 rows of 18) and 96 px of inventory; the menu's inventory slots
        // start at y 84, 13 px into the second slice.
        super(menu, inventory, title, 176, 167);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // The screen background is drawn first; slots and items render on top of the texture afterwards.
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, leftPos, topPos,
                0, 0, 176, 71, 256, 256);
        graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, leftPos, topPos + 71,
                0, 126, 176, 96, 256, 256);
    }
}
