/*
 * Shows the pure magic container as a grid of buttons, one per entry in PureMagicMenu.ASPECTS,
 * drawn over a panel made from the vanilla chest texture. Each button's label is built from
 * menu.level and rebuilt on every container tick. A click sends the aspect's index as the button
 * id to the server through the game mode, so the button order follows the order of ASPECTS.
 */
package dev.anthony.mineversity.client.screen;

import dev.anthony.mineversity.menu.PureMagicMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/** Pure magic screen: one button per aspect showing its cost and level. */
public final class PureMagicScreen extends AbstractContainerScreen<PureMagicMenu> {
    private static final Identifier TEXTURE =
            Identifier.withDefaultNamespace("textures/gui/container/generic_54.png");
    private static final Identifier SLOT =
            Identifier.withDefaultNamespace("container/slot");
    /**
     * Numerals indexed by level, so label expects a level from 0 to 3.
     */
    private static final String[] ROMAN = {"", "I", "II", "III"};

    private final Button[] offers = new Button[PureMagicMenu.ASPECTS.length];

    public PureMagicScreen(PureMagicMenu menu, Inventory inv, Component title) {
        super(menu, inv, title, 176, 188);
        this.inventoryLabelY = 96;
    }

    @Override
    protected void init() {
        super.init();
        // Lays the buttons out two per row, with columns 82 px apart and rows 20 px apart; aspect
        // 3 lands in column 1, row 1, at leftPos + 90, topPos + 78.
        for (int i = 0; i < offers.length; i++) {
            final int id = i;
            int col = i % 2;
            int row = i / 2;
            offers[i] = addRenderableWidget(Button.builder(label(i), button -> {
                        if (minecraft != null && minecraft.gameMode != null) {
                            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
                        }
                    })
                    .bounds(leftPos + 8 + col * 82, topPos + 58 + row * 20, 78, 18)
                    .build());
        }
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // Rebuilds every label on each tick so a level change reported by the menu shows without
        // reopening the screen.
        for (int i = 0; i < offers.length; i++) {
            offers[i].setMessage(label(i));
        }
    }

    private Component label(int aspect) {
        int level = menu.level(aspect);
        return Component.literal(level + " ")
                .append(Component.translatable(
                        "enchantment.mineversity." + PureMagicMenu.ASPECTS[aspect]))
                .append(" " + ROMAN[level]);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY,
                                  float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        int x = leftPos;
        int y = topPos;
        // Copies the 17 px title strip of the texture, paints the middle band flat gray instead of
        // chest rows, then copies the player inventory section from texture row 126 so it sits at
        // y + 96.
        graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, x, y, 0, 0, 176, 17,
                256, 256);
        graphics.fill(x, y + 17, x + 176, y + 96, 0xFFC6C6C6);
        graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, x, y + 96, 0, 126,
                176, 96, 256, 256);
        for (Slot slot : menu.slots) {
            // Only slots 0 and 1 get a frame; the 18 px sprite is shifted one pixel up and left so
            // it borders the 16 px item area.
            if (slot.index != 0 && slot.index != 1) {
                continue;
            }
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED, SLOT,
                    x + slot.x - 1, y + slot.y - 1, 18, 18);
        }
    }

    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(font, title, titleLabelX, titleLabelY, 0xFF404040, false);
        graphics.text(font, playerInventoryTitle, 8, inventoryLabelY, 0xFF404040, false);
    }
}
