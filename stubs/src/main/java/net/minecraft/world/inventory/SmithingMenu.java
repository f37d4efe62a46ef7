// Stand-in for Minecraft's SmithingMenu: an item combiner with template, base and addition slots.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class SmithingMenu extends ItemCombinerMenu {
    public SmithingMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(null, containerId, inventory, access, 3);
    }

    @Override
    public void slotsChanged(Container container) {
        if (container == inputSlots) createResult();
    }

    /** The result of template, base and addition: the stand-in loads no smithing recipe, so there is none. */
    public void createResult() {
        resultSlots.setItem(0, ItemStack.EMPTY);
    }
}
