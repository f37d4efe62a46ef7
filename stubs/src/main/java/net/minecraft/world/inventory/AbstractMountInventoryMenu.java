// Stand-in for Minecraft's AbstractMountInventoryMenu: a menu over a mount's storage and the player's inventory.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractMountInventoryMenu extends AbstractContainerMenu {
    protected final Container mountContainer;
    protected final LivingEntity mount;

    protected AbstractMountInventoryMenu(int containerId, Inventory inventory, Container mountContainer, LivingEntity mount) {
        super(null, containerId);
        this.mountContainer = mountContainer;
        this.mount = mount;
    }

    protected abstract LivingEntity mount();

    protected abstract boolean hasInventoryChanged(Container container);

    /**
     * Checks only life and distance; Minecraft's menu also requires the container's own stillValid
     * and no change reported by hasInventoryChanged.
     */
    @Override
    public boolean stillValid(Player player) {
        return mount.isAlive() && player.distanceTo(mount) < 8.0F;
    }

    /** Moves a stack between the mount's slots (those before the player's 36) and the player's inventory. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        int mountSlots = slots.size() - 36;
        boolean moved = index < mountSlots
                ? moveItemStackTo(stack, mountSlots, slots.size(), true)
                : moveItemStackTo(stack, 0, mountSlots, false);
        if (!moved) return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();
        return original;
    }
}
