// Stand-in for Minecraft's AbstractContainerMenu: keeps its slots, data slots and the carried stack; moves stacks between slots.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    private final List<DataSlot> dataSlots = new ArrayList<>();
    protected MenuType<?> menuType;
    public final int containerId;
    private ItemStack carried = ItemStack.EMPTY;
    private final List<ItemStack> remoteSlots = new ArrayList<>();
    private final List<Integer> remoteDataSlots = new ArrayList<>();
    private ContainerSynchronizer synchronizer;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() { return menuType; }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    protected DataSlot addDataSlot(DataSlot slot) {
        dataSlots.add(slot);
        return slot;
    }

    protected void addDataSlots(ContainerData data) {
        for (int i = 0; i < data.getCount(); i++) addDataSlot(DataSlot.forContainer(data, i));
    }

    /** The player's 27 main slots at (x, y), then the 9 hotbar slots 58 pixels lower. */
    protected void addStandardInventorySlots(Container inventory, int x, int y) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(inventory, col + row * 9 + 9, x + col * 18, y + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inventory, col, x + col * 18, y + 58));
        }
    }

    public Slot getSlot(int index) { return slots.get(index); }

    public ItemStack getCarried() { return carried; }
    public void setCarried(ItemStack stack) { this.carried = stack; }

    public abstract boolean stillValid(Player player);

    public abstract ItemStack quickMoveStack(Player player, int index);

    public boolean clickMenuButton(Player player, int id) { return false; }

    /**
     * A click in the menu: PICKUP takes, places, merges or swaps with the carried stack (slot -999 drops it), QUICK_MOVE
     * moves the slot's stack and repeats while the slot shows the same item, SWAP trades with a hotbar slot (40 the
     * offhand), THROW drops one (button 0) or all (button 1) of the slot.
     */
    public void clicked(int slotId, int button, ContainerInput input, Player player) {
        Inventory inventory = player.getInventory();
        if (input == ContainerInput.PICKUP && slotId == -999) {
            if (!carried.isEmpty()) player.drop(button == 0 ? carried : carried.split(1), true);
            if (button == 0) carried = ItemStack.EMPTY;
            return;
        }
        if (slotId < 0 || slotId >= slots.size()) return;
        Slot slot = slots.get(slotId);
        // CLONE, QUICK_CRAFT and PICKUP_ALL clicks fall through every branch and do nothing;
        // Minecraft copies a stack in creative, spreads a drag across slots and gathers matching
        // stacks onto the cursor.
        if (input == ContainerInput.QUICK_MOVE) {
            if (!slot.mayPickup(player)) return;
            ItemStack moved = quickMoveStack(player, slotId);
            while (!moved.isEmpty() && slot.getItem().is(moved.getItem())) moved = quickMoveStack(player, slotId);
        } else if (input == ContainerInput.PICKUP) {
            ItemStack here = slot.getItem();
            if (here.isEmpty()) {
                if (!carried.isEmpty() && slot.mayPlace(carried)) {
                    int count = Math.min(button == 0 ? carried.getCount() : 1, slot.getMaxStackSize(carried));
                    slot.set(carried.split(count));
                }
            } else if (slot.mayPickup(player)) {
                if (carried.isEmpty()) {
                    ItemStack taken = slot.remove(button == 0 ? here.getCount() : (here.getCount() + 1) / 2);
                    carried = taken;
                    slot.onTake(player, taken);
                } else if (ItemStack.isSameItemSameComponents(here, carried) && slot.mayPlace(carried)) {
                    int count = Math.min(button == 0 ? carried.getCount() : 1, slot.getMaxStackSize(here) - here.getCount());
                    here.grow(Math.max(0, count));
                    carried.shrink(Math.max(0, count));
                    slot.setChanged();
                } else if (slot.mayPlace(carried) && carried.getCount() <= slot.getMaxStackSize(carried)) {
                    slot.set(carried);
                    carried = here;
                }
            }
        } else if (input == ContainerInput.SWAP && (button >= 0 && button < 9 || button == 40)) {
            ItemStack other = inventory.getItem(button);
            ItemStack here = slot.getItem();
            if (!here.isEmpty() && !slot.mayPickup(player) || !other.isEmpty() && !slot.mayPlace(other)) return;
            inventory.setItem(button, here);
            slot.set(other);
            if (!here.isEmpty()) slot.onTake(player, here);
        } else if (input == ContainerInput.THROW && carried.isEmpty() && slot.hasItem() && slot.mayPickup(player)) {
            ItemStack thrown = slot.remove(button == 0 ? 1 : slot.getItem().getCount());
            slot.onTake(player, thrown);
            player.drop(thrown, true);
        }
    }

    public void slotsChanged(Container container) { }

    /** Sends the slots and data slots that changed since the last sync to the synchronizer (the player's client). */
    public void broadcastChanges() {
        // The carried stack is never synced here, unlike Minecraft's menu, which also sends cursor
        // changes to the client.
        for (int i = 0; i < slots.size(); i++) {
            ItemStack now = slots.get(i).getItem();
            if (i >= remoteSlots.size()) remoteSlots.add(ItemStack.EMPTY);
            if (!ItemStack.matches(remoteSlots.get(i), now)) {
                remoteSlots.set(i, now.copy());
                if (synchronizer != null) synchronizer.sendSlotChange(this, i, now.copy());
            }
        }
        for (int i = 0; i < dataSlots.size(); i++) {
            int now = dataSlots.get(i).get();
            if (i >= remoteDataSlots.size()) remoteDataSlots.add(null);
            if (!Integer.valueOf(now).equals(remoteDataSlots.get(i))) {
                remoteDataSlots.set(i, now);
                if (synchronizer != null) synchronizer.sendDataChange(this, i, now);
            }
        }
    }

    /** Forgets what the remote side has, so the next broadcast sends every slot and data slot. */
    public void sendAllDataToRemote() {
        remoteSlots.clear();
        remoteDataSlots.clear();
        broadcastChanges();
    }

    public void setSynchronizer(ContainerSynchronizer synchronizer) {
        this.synchronizer = synchronizer;
        sendAllDataToRemote();
    }

    /** The client's side of a slot change from the server. */
    public void setItem(int slot, int stateId, ItemStack stack) {
        // stateId is ignored; Minecraft's menu stores it as its state id.
        if (slot >= 0 && slot < slots.size()) getSlot(slot).set(stack);
    }

    /** The client's side of a data slot change from the server. */
    public void setData(int index, int value) {
        if (index >= 0 && index < dataSlots.size()) dataSlots.get(index).set(value);
    }

    public void removed(Player player) {
        if (!carried.isEmpty()) {
            // Always tries the inventory; Minecraft's menu drops the stack instead when the player
            // is removed or disconnected, and does this only on the server.
            player.getInventory().add(carried);
            carried = ItemStack.EMPTY;
        }
    }

    /** Gives the container's stacks back to the player, dropping what the inventory cannot take. */
    protected void clearContainer(Player player, Container container) {
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack stack = container.removeItemNoUpdate(i);
            if (!stack.isEmpty() && !player.getInventory().add(stack)) player.drop(stack, false);
        }
    }

    /** Puts the stack into slots start..end-1 (backwards when reverse): first onto equal stacks, then into empty slots. */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.getMaxStackSize() > 1) {
            int i = reverse ? end - 1 : start;
            while (!stack.isEmpty() && (reverse ? i >= start : i < end)) {
                Slot slot = slots.get(i);
                ItemStack there = slot.getItem();
                if (!there.isEmpty() && ItemStack.isSameItemSameComponents(stack, there)) {
                    int max = slot.getMaxStackSize(there);
                    int total = there.getCount() + stack.getCount();
                    if (total <= max) {
                        stack.setCount(0);
                        there.setCount(total);
                        slot.setChanged();
                        moved = true;
                    } else if (there.getCount() < max) {
                        stack.shrink(max - there.getCount());
                        there.setCount(max);
                        slot.setChanged();
                        moved = true;
                    }
                }
                i += reverse ? -1 : 1;
            }
        }
        if (!stack.isEmpty()) {
            int i = reverse ? end - 1 : start;
            while (reverse ? i >= start : i < end) {
                Slot slot = slots.get(i);
                if (!slot.hasItem() && slot.mayPlace(stack)) {
                    int max = slot.getMaxStackSize(stack);
                    slot.set(stack.split(Math.min(stack.getCount(), max)));
                    slot.setChanged();
                    moved = true;
                    break;
                }
                i += reverse ? -1 : 1;
            }
        }
        return moved;
    }
}
