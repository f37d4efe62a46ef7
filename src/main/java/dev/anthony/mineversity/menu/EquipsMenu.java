/*
 * Holds a player's eight ring and trinket items in a container owned by the menu. On the server
 * that container is copied in from EquipSlots when the menu is built and handed to EquipSlots.save
 * when it is removed. The client builds the same slots empty and gets their contents through
 * normal menu syncing. Each slot holds one item that EquipSlots.accepts, and shift-clicks move
 * items between these slots and the player inventory.
 */
package dev.anthony.mineversity.menu;

import dev.anthony.mineversity.item.EquipSlots;

import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * The eight ring and trinket slots (0 to 7, two columns of four), then the player inventory.
 * The server fills them from the EQUIPS attachment and saves them back when the menu closes.
 */
public final class EquipsMenu extends AbstractContainerMenu {
    /**
     * This is the menu's own copy; changes reach the stored equipment only when removed saves
     * them.
     */
    private final SimpleContainer equips = new SimpleContainer(EquipSlots.COUNT);

    public EquipsMenu(int id, Inventory inventory, Integer data) {
        // The opening data is ignored, so both sides build the same layout.
        this(id, inventory);
    }

    public EquipsMenu(int id, Inventory inventory) {
        super(ModMenus.EQUIPS, id);
        // The stored items go through a NonNullList of exactly COUNT entries, so any position the
        // attachment leaves unset stays empty.
        if (inventory.player instanceof ServerPlayer owner) {
            NonNullList<ItemStack> worn = NonNullList.withSize(EquipSlots.COUNT, ItemStack.EMPTY);
            EquipSlots.contents(owner).copyInto(worn);
            for (int i = 0; i < EquipSlots.COUNT; i++) equips.setItem(i, worn.get(i));
        }
        // With 18-pixel cells, slot 5 lands in column 1, row 1, at x 26, y 36.
        for (int i = 0; i < EquipSlots.COUNT; i++) {
            // Matches EquipsScreen's frames: column i / 4, row i % 4.
            addSlot(new Slot(equips, i, 8 + (i / 4) * 18, 18 + (i % 4) * 18) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    return EquipSlots.accepts(stack);
                }

                @Override
                public int getMaxStackSize() {
                    // Only one item per slot, even for items that normally stack.
                    return 1;
                }
            });
        }
        // The inventory starts at y 102, below the four slot rows, which end at 18 + 4 * 18 = 90.
        addStandardInventorySlots(inventory, 8, 102);
    }

    @Override
    public void removed(Player player) {
        // The base removal runs first. The slots are then copied out in index order and saved; a
        // client-side close saves nothing.
        super.removed(player);
        if (player instanceof ServerPlayer owner) {
            NonNullList<ItemStack> items = NonNullList.withSize(EquipSlots.COUNT, ItemStack.EMPTY);
            for (int i = 0; i < EquipSlots.COUNT; i++) items.set(i, equips.getItem(i));
            EquipSlots.save(owner, items);
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (slot == null || !slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        // Inventory items that EquipSlots rejects are refused before any move is tried. Accepted
        // items go to the first slot that can take them, starting at 0.
        boolean moved = index < EquipSlots.COUNT
                ? moveItemStackTo(stack, EquipSlots.COUNT, slots.size(), true)
                : EquipSlots.accepts(stack) && moveItemStackTo(stack, 0, EquipSlots.COUNT, false);
        if (!moved) return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        // Always true, because the items live in the menu and not in a block or entity that could
        // go away.
        return true;
    }
}
