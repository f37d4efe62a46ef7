/*
 * Shows the player's perks as a grid of item icons, parsing the menu view's perk string with
 * PlayerPerks.parse on every label pass. The hovered perk's item name is drawn next to the cursor
 * in the color PlayerPerks gives its rarity. Item ids that cannot be resolved show a honeycomb
 * icon and their raw id. The Back button sends PerksMenu.BUTTON_BACK to the server menu through
 * the game mode, and the panel itself is plain nested fills.
 */
package dev.anthony.mineversity.client.screen;

import dev.anthony.mineversity.lore.PlayerPerks;
import dev.anthony.mineversity.menu.PerksMenu;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Grid of permanent perks granted by used items. */
public final class PerksScreen extends AbstractContainerScreen<PerksMenu> {
    public PerksScreen(PerksMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, 220, 240);
        // The inventory caption is moved far off the panel so it stays out of view.
        this.inventoryLabelY = -1000;
    }

    @Override
    protected void init() {
        super.init();
        this.addRenderableWidget(Button.builder(Component.translatable("lore.gui.back"),
                        button -> this.click(PerksMenu.BUTTON_BACK))
                .bounds(this.leftPos + 24, this.topPos + this.imageHeight - 28, 172, 20)
                .build());
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        int x = this.leftPos;
        int y = this.topPos;
        graphics.fill(x, y, x + this.imageWidth, y + this.imageHeight, 0xFF8A8A8A);
        graphics.fill(x + 2, y + 2, x + this.imageWidth - 2, y + this.imageHeight - 2, 0xFF3A3A3A);
        graphics.fill(x + 4, y + 4, x + this.imageWidth - 4, y + this.imageHeight - 4, 0xFF1A1A1A);
    }

    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(this.font, this.title, this.titleLabelX, this.titleLabelY, 0xFFFFFFFF, false);
        graphics.text(this.font, "Permanent bonuses from items you used.", 16, 24, 0xFFE0E0E0, false);
        List<PlayerPerks.Perk> perks = PlayerPerks.parse(this.menu.view().perks());
        int shown = 0;
        PlayerPerks.Perk hovered = null;
        // The mouse is made panel-relative so it can be compared with the icon positions, which
        // use the same origin.
        int mx = mouseX - this.leftPos;
        int my = mouseY - this.topPos;
        // Up to 40 icons, 8 per row.
        for (PlayerPerks.Perk perk : perks) {
            int serial = shown;
            // Cells are 22 pixels apart: the tenth perk (shown = 9) lands in column 1, row 1, at x
            // 38 and y 66.
            int x = 16 + (shown % 8) * 22;
            int y = 44 + (shown / 8) * 22;
            ItemStack stack = icon(perk.itemId());
            graphics.item(stack, x, y);
            // The hover box is the 16-pixel icon, so the 6-pixel gaps between cells match no perk.
            if (mx >= x && mx < x + 16 && my >= y && my < y + 16) {
                hovered = perk;
            }
            shown = serial + 1;
            // The loop stops after 40 icons, which is 5 full rows of 8, and perks after the
            // fortieth are neither drawn nor hoverable.
            if (shown >= 40) {
                break;
            }
        }
        if (perks.isEmpty()) {
            graphics.text(this.font, "No perks yet.", 16, 48, 0xFFAAAAAA, false);
        }
        if (hovered != null) {
            // Draw the item name next to the cursor in its rarity color; ids
            // unknown on the client show the raw id.
            ItemStack stack = icon(hovered.itemId());
            // icon() returns a honeycomb for any id it cannot resolve, so a honeycomb stack whose
            // id is not the real honeycomb shows the raw id instead of the item name.
            String name = stack.getItem() == Items.HONEYCOMB
                    && !hovered.itemId().equals("minecraft:honeycomb")
                    ? hovered.itemId() : stack.getHoverName().getString();
            int rarityColor = PlayerPerks.color(hovered.rarity());
            graphics.text(this.font, name, mx + 8, my - 10, rarityColor, true);
        }
    }

    /** Falls back to a honeycomb icon when the id is unknown on the client. */
    private static ItemStack icon(String itemId) {
        try {
            // A malformed id makes parsing throw, and the catch below turns that into the
            // placeholder.
            Identifier id = Identifier.parse(itemId);
            if (BuiltInRegistries.ITEM.containsKey(id)) {
                Item item = BuiltInRegistries.ITEM.getValue(id);
                // An id that resolves to air is treated as unknown, since an air stack would show
                // no icon.
                if (item != null && item != Items.AIR) {
                    return new ItemStack(item);
                }
            }
        } catch (RuntimeException ignored) {
            // Malformed ids fall back to the placeholder icon.
        }
        return new ItemStack(Items.HONEYCOMB);
    }

    private void click(int button) {
        // With no client or game mode the click is dropped; otherwise the server-side menu for
        // this containerId handles the button id.
        if (this.minecraft != null && this.minecraft.gameMode != null) {
            this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, button);
        }
    }
}
