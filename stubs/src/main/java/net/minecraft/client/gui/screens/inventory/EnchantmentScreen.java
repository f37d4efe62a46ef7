// Stand-in for Minecraft's EnchantmentScreen: the enchanting table's screen; each offered row shows a made-up name under its cost.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.EnchantmentMenu;

public class EnchantmentScreen extends AbstractContainerScreen<EnchantmentMenu> {
    public EnchantmentScreen(EnchantmentMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, 176, 166);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        EnchantmentNames names = EnchantmentNames.getInstance();
        for (int row = 0; row < 3; row++) {
            if (menu.costs[row] == 0) continue;
            // Unlike the real screen, no seed from the menu is set before a name is picked, and
            // this stub's name is always empty.
            FormattedText name = names.getRandomName(font, 86);
            int y = topPos + 16 + 19 * row;
            for (FormattedCharSequence line : font.split(name, 86)) {
                graphics.text(font, line, leftPos + 80, y, 0xFF685E4A, false);
                y += font.lineHeight;
            }
        }
    }
}
