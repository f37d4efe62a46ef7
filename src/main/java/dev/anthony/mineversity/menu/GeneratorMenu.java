/*
 * Gives a player access to a PowerBlockEntity's single fuel slot and four synced integers, and
 * reads energy, capacity and burning state from those integers. The block entity serves as both
 * the slot container and the data source. When no PowerBlockEntity is at the position, a one-slot
 * SimpleContainer and four zeroed data values take its place. Fuel goes in only where the
 * machine's canPlaceItem allows it, whether it is placed by hand or shift-clicked.
 */
package dev.anthony.mineversity.menu;

import dev.anthony.mineversity.block.PowerBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * A generator's fuel slot (0) and its stored energy, capacity and burn time, synced as data
 * slots in PowerBlockEntity's order. Player inventory slots start at index 1.
 */
public final class GeneratorMenu extends AbstractContainerMenu {
    private final Container fuel;
    private final ContainerData data;

    public GeneratorMenu(int id, Inventory inventory, BlockPos pos) {
        // The machine is looked up at the opening position; a block entity of any other type
        // counts as missing.
        this(id, inventory, inventory.player.level().getBlockEntity(pos) instanceof PowerBlockEntity machine ? machine : null);
    }

    private GeneratorMenu(int id, Inventory inventory, PowerBlockEntity machine) {
        super(ModMenus.GENERATOR, id);
        // Both fields point at the same machine, which implements Container and ContainerData.
        this.fuel = machine != null ? machine : new SimpleContainer(1);
        this.data = machine != null ? machine : new SimpleContainerData(4);
        addSlot(new Slot(fuel, 0, 80, 35) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                // Uses the machine's own fuel check, so the menu and the block accept the same
                // items.
                return fuel.canPlaceItem(0, stack);
            }
        });
        addStandardInventorySlots(inventory, 8, 84);
        // Registers the four values for syncing, so data index 0 holds energy on both server and
        // client.
        addDataSlots(data);
    }

    public int energy() {
        return data.get(0);
    }

    public int capacity() {
        return data.get(1);
    }

    public boolean burning() {
        // Index 2 holds the burn time; any positive value counts as burning.
        return data.get(2) > 0;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (slot == null || !slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        // The fuel slot empties into the inventory, hotbar first. An inventory stack goes to slot
        // 0 only if the machine accepts it, otherwise nothing moves.
        if (index == 0) {
            if (!moveItemStackTo(stack, 1, slots.size(), true)) return ItemStack.EMPTY;
        } else if (!fuel.canPlaceItem(0, stack) || !moveItemStackTo(stack, 0, 1, false)) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        return fuel.stillValid(player);
    }
}
