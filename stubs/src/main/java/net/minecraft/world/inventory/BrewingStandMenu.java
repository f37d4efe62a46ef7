// Stand-in for Minecraft's BrewingStandMenu: the brewing stand's five slots over the player's inventory.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class BrewingStandMenu extends AbstractContainerMenu {
    private final Container brewingStand;

    public BrewingStandMenu(int containerId, Inventory inventory, Container brewingStand) {
        super(null, containerId);
        this.brewingStand = brewingStand;
        for (int i = 0; i < brewingStand.getContainerSize(); i++) addSlot(new Slot(brewingStand, i, 56 + i * 18, 51));
        addStandardInventorySlots(inventory, 8, 84);
    }

    @Override
    public boolean stillValid(Player player) { return brewingStand.stillValid(player); }

    /**
     * Moves nothing on shift-click; Minecraft's menu sorts potions, ingredient and fuel into their
     * slots.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }
}
