// Stand-in for Minecraft's InventoryScreen: only its entity preview is used; drawing does nothing.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.entity.LivingEntity;

public class InventoryScreen {
    public static void extractEntityInInventoryFollowsMouse(GuiGraphicsExtractor graphics, int x0, int y0, int x1,
            int y1, int size, float offsetY, int mouseX, int mouseY, LivingEntity entity) {
    }
}
