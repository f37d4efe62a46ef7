/*
 * Gives a player a personal 27-slot store kept in MagicStorage and shown as three chest rows. On
 * the server the items are copied from MagicStorage into a container owned by the menu when the
 * menu is built, and written back through MagicStorage.save when it is removed. The client starts
 * empty and receives the contents through menu sync. Any item may go in, so shift-clicks move
 * items freely both ways.
 */
package dev.anthony.mineversity.menu;

import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * The player's magic storage: 27 slots (0 to 26) in three chest rows, then the player
 * inventory. The server fills them from the MAGIC_STORAGE attachment and saves them back when
 * the menu closes.
 */
public final class MagicStorageMenu extends AbstractContainerMenu {
    /**
     * This is the menu's own copy; edits reach the stored items only when removed saves them.
     */
    private final SimpleContainer storage = new SimpleContainer(MagicStorage.SLOTS);

    public MagicStorageMenu(int id, Inventory inventory, Integer data) {
        // The opening data is ignored.
        this(id, inventory);
    }

    public MagicStorageMenu(int id, Inventory inventory) {
        super(ModMenus.MAGIC_STORAGE, id);
        if (inventory.player instanceof ServerPlayer owner) {
            NonNullList<ItemStack> stored = NonNullList.withSize(MagicStorage.SLOTS, ItemStack.EMPTY);
            MagicStorage.contents(owner).copyInto(stored);
            for (int i = 0; i < MagicStorage.SLOTS; i++) storage.setItem(i, stored.get(i));
        }
        for (int i = 0; i < MagicStorage.SLOTS; i++) {
            // Nine slots per row: slot 10 sits in column 1, row 1, at x 26, y 36.
            addSlot(new Slot(storage, i, 8 + (i % 9) * 18, 18 + (i / 9) * 18));
        }
        // The inventory starts at y 84, clear of the third storage row at y 54.
        addStandardInventorySlots(inventory, 8, 84);
    }

    @Override
    public void removed(Player player) {
        // Saves after the base removal, in slot order. A client-side close skips the save.
        super.removed(player);
        if (player instanceof ServerPlayer owner) {
            NonNullList<ItemStack> items = NonNullList.withSize(MagicStorage.SLOTS, ItemStack.EMPTY);
            for (int i = 0; i < MagicStorage.SLOTS; i++) items.set(i, storage.getItem(i));
            MagicStorage.save(owner, items);
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (slot == null || !slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        // Storage slots go to the inventory (hotbar first) and inventory slots into the storage.
        boolean moved = index < MagicStorage.SLOTS
                ? moveItemStackTo(stack, MagicStorage.SLOTS, slots.size(), true)
                : moveItemStackTo(stack, 0, MagicStorage.SLOTS, false);
        if (!moved) return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        // No block or entity backs the store, so nothing can make the menu invalid.
        return true;
    }
}
