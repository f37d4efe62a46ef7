/*
 * Client screen for the altar menu. It draws a panel shaped like a chest with a flat grey middle
 * band, puts frames around the first five menu slots, and shows a line of preview text built from
 * whatever is in the input slots. The Curse button sends AltarMenu.BUTTON_CURSE with this menu's
 * container id through the client game mode, so the outcome is left to the menu. The preview is
 * rebuilt from the current slot contents on every label pass, so it follows item moves without any
 * cached state.
 */
package dev.anthony.mineversity.client.screen;

import dev.anthony.mineversity.block.AltarCurses;
import dev.anthony.mineversity.menu.AltarMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public final class AltarScreen extends AbstractContainerScreen<AltarMenu> {
    private static final Identifier TEXTURE =
            Identifier.withDefaultNamespace("textures/gui/container/generic_54.png");
    private static final Identifier SLOT =
            Identifier.withDefaultNamespace("container/slot");

    public AltarScreen(AltarMenu menu, Inventory inventory, Component title) {
        // The 166-pixel height matches the three background strips drawn below: 17 + 53 + 96 =
        // 166.
        super(menu, inventory, title, 176, 166);
    }

    @Override
    protected void init() {
        super.init();
        addRenderableWidget(Button.builder(Component.literal("Curse"), button -> {
            // This check stops the click from throwing when there is no client or no game mode.
            if (minecraft != null && minecraft.gameMode != null) {
                minecraft.gameMode.handleInventoryButtonClick(menu.containerId, AltarMenu.BUTTON_CURSE);
            }
        }).bounds(leftPos + 62, topPos + 50, 52, 18).build());
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        int x = leftPos;
        int y = topPos;
        // Takes the top 17 rows of the 256x256 chest texture for the title area. The chest rows
        // under them are not copied; a flat grey fill covers that band instead.
        graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, x, y, 0, 0, imageWidth, 17, 256, 256);
        graphics.fill(x, y + 17, x + imageWidth, y + 70, 0xFFC6C6C6);
        // Copies 96 texture rows, starting at row 126, to y + 70, directly under the grey band.
        graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, x, y + 70, 0, 126, imageWidth, 96, 256, 256);
        for (Slot slot : menu.slots) {
            // Only slots with index below 5 get a frame. The -1 offset and 18-pixel size put one
            // pixel of border around each 16-pixel item.
            if (slot.index < 5) {
                graphics.blitSprite(RenderPipelines.GUI_TEXTURED,SLOT, x + slot.x - 1, y + slot.y - 1, 18, 18);
            }
        }
    }

    /**
     * The inventory title sits at imageHeight - 94, which is y 72 for this 166-high panel. The
     * preview line goes at y 20, above the Curse button at y 50.
     */
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(font, title, titleLabelX, titleLabelY, 0xFF404040, false);
        graphics.text(font, "Blood", 140, 22, 0xFF404040, false);
        graphics.text(font, playerInventoryTitle, 8, imageHeight - 94, 0xFF404040, false);
        String info = preview();
        // An empty preview string means not ready, shown as grey fallback text; any other string
        // is drawn in dark purple.
        graphics.text(font, info.isEmpty() ? "The altar is not ready." : info, 8, 20,
                info.isEmpty() ? 0xFF555555 : 0xFF3A1A5C, false);
    }

    /**
     * Collects the non-empty stacks from slots 0 to AltarMenu.INPUTS - 1 in slot order, skipping
     * gaps, and passes them to AltarCurses.preview. With all inputs empty, it passes an empty
     * list.
     */
    private String preview() {
        List<ItemStack> present = new ArrayList<>();
        for (int slot = 0; slot < AltarMenu.INPUTS; slot++) {
            ItemStack stack = menu.getSlot(slot).getItem();
            if (!stack.isEmpty()) {
                present.add(stack);
            }
        }
        return AltarCurses.preview(present);
    }
}
