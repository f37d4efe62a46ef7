/*
 * Builds a 176 by 166 chest-style panel for the offering menu. The title strip and the player
 * inventory section are cut from the vanilla generic_54 texture, with a flat fill between them
 * where the offering slots and the Offer button sit. The Offer button sends
 * OfferingMenu.BUTTON_OFFER to the server menu, and slot frames are drawn only for slots whose
 * index is below OfferingMenu.INPUTS.
 */
package dev.anthony.mineversity.client.screen;

import dev.anthony.mineversity.menu.OfferingMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/** Offering screen: four offering slots above the player inventory, with an Offer button. */
public final class OfferingScreen extends AbstractContainerScreen<OfferingMenu> {
    private static final Identifier TEXTURE =
            Identifier.withDefaultNamespace("textures/gui/container/generic_54.png");
    private static final Identifier SLOT = Identifier.withDefaultNamespace("container/slot");

    public OfferingScreen(OfferingMenu menu, Inventory inventory, Component title) {
        // The panel is 176 by 166, the same size as the texture pieces joined in
        // extractBackground.
        super(menu, inventory, title, 176, 166);
    }

    @Override
    protected void init() {
        super.init();
        this.addRenderableWidget(Button.builder(Component.literal("Offer"), button -> {
                    if (this.minecraft != null && this.minecraft.gameMode != null) {
                        this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, OfferingMenu.BUTTON_OFFER);
                    }
                })
                .bounds(this.leftPos + 62, this.topPos + 50, 52, 18)
                .build());
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        int x = this.leftPos;
        int y = this.topPos;
        // Only the top 17 texture rows are copied here; the flat fill below covers y 17 to 70 in
        // their place.
        graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, x, y, 0.0F, 0.0F, 176, 17, 256, 256);
        graphics.fill(x, y + 17, x + 176, y + 70, 0xFFC6C6C6);
        // The 96 rows starting at texture v 126 are drawn at y 70, and 70 + 96 = 166 ends exactly
        // at imageHeight.
        graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, x, y + 70, 0.0F, 126.0F, 176, 96, 256, 256);
        // Slot frames for the offering slots only.
        for (Slot slot : this.menu.slots) {
            // Only slots below OfferingMenu.INPUTS get a frame, because the player inventory slots
            // use the frames within the texture region drawn above.
            if (slot.index < OfferingMenu.INPUTS) {
                // The frame starts 1 pixel up and left of the slot position and is 18 pixels
                // square, so it surrounds the 16-pixel item.
                graphics.blitSprite(RenderPipelines.GUI_TEXTURED, SLOT,
                        x + slot.x - 1, y + slot.y - 1, 18, 18);
            }
        }
    }

    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(this.font, this.title, this.titleLabelX, this.titleLabelY, 0xFF404040, false);
        // imageHeight - 94 = 72 places the inventory caption just below the join at y 70.
        graphics.text(this.font, this.playerInventoryTitle, 8, this.imageHeight - 94, 0xFF404040, false);
    }
}
