/*
 * Drives the cooking table screen. One input slot holds an ingredient, and a result slot shows the
 * output of the recipe currently chosen from those matching it. The chosen index lives in a synced
 * data slot: buttons set it, and a change of ingredient type resets it to zero. Taking the result
 * or shift-clicking it crafts through consumeOne, which spends one ingredient.
 */
package dev.anthony.mineversity.menu;

import dev.anthony.mineversity.block.CookingTableBlockEntity;
import dev.anthony.mineversity.block.CookingTableRecipes;
import dev.anthony.mineversity.block.ModBlocks;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class CookingTableMenu extends AbstractContainerMenu {

    /**
     * Slot indices in the order slots are added: input, result, then the player inventory from
     * index 2 to the end.
     */
    private static final int INPUT = 0;
    private static final int RESULT = 1;
    private static final int INVENTORY = 2;

    private final Container input;
    private final BlockPos pos;
    /**
     * Synced to the client through addDataSlots; holds the raw recipe index, which selectedIndex
     * clamps before use.
     */
    private final SimpleContainerData selected = new SimpleContainerData(1);
    /**
     * Last input item type seen, so slotsChanged resets the choice only when the item changes, not
     * when its count does.
     */
    private Item watched = Items.AIR;

    public CookingTableMenu(int containerId, Inventory inventory, BlockPos pos) {
        this(containerId, inventory, find(inventory, pos), pos);
    }

    public CookingTableMenu(int containerId, Inventory inventory, Container input, BlockPos pos) {
        super(ModMenus.COOKING_TABLE, containerId);
        this.input = input;
        this.pos = pos;

        addSlot(new Slot(input, INPUT, 26, 35));
        addSlot(new ResultSlot());
        addStandardInventorySlots(inventory, 8, 84);
        addDataSlots(selected);
        // Seeded from the current input, so opening over a filled table does not reset the choice
        // on the first change event.
        watched = input.getItem(INPUT).getItem();
    }

    private static Container find(Inventory inventory, BlockPos pos) {
        if (inventory.player.level().getBlockEntity(pos) instanceof CookingTableBlockEntity table) {
            return table;
        }
        // Without a cooking table block entity at pos, the menu works on a detached one-slot
        // container.
        return new SimpleContainer(1);
    }

    public List<CookingTableRecipes.Entry> options() {
        return CookingTableRecipes.matching(input.getItem(INPUT));
    }

    public int selectedIndex() {
        List<CookingTableRecipes.Entry> options = options();
        if (options.isEmpty()) {
            return 0;
        }
        // Clamps a stale index into range: a stored 5 with three matching recipes gives 2.
        return Math.max(0, Math.min(selected.get(0), options.size() - 1));
    }

    public CookingTableRecipes.Entry selection() {
        List<CookingTableRecipes.Entry> options = options();
        if (options.isEmpty()) {
            return null;
        }
        return options.get(selectedIndex());
    }

    public String optionKey() {
        return String.valueOf(BuiltInRegistries.ITEM.getKey(input.getItem(INPUT).getItem()));
    }

    public boolean consumeOne() {
        ItemStack stack = input.getItem(INPUT);
        // Refuses when no recipe matches, so an unmatched ingredient is never spent.
        if (stack.isEmpty() || selection() == null) {
            return false;
        }
        stack.shrink(1);
        // A depleted stack is replaced by EMPTY; otherwise setChanged marks the container changed
        // after the in-place shrink.
        if (stack.isEmpty()) {
            input.setItem(INPUT, ItemStack.EMPTY);
        } else {
            input.setChanged();
        }
        return true;
    }

    @Override
    public void slotsChanged(Container container) {
        super.slotsChanged(container);
        Item now = input.getItem(INPUT).getItem();
        if (now != watched) {
            watched = now;
            selected.set(0, 0);
        }
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Button ids double as recipe indices, and anything outside the current match list is
        // rejected.
        if (id >= 0 && id < options().size()) {
            selected.set(0, id);
            return true;
        }
        return false;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        if (index == RESULT) {
            CookingTableRecipes.Entry entry = selection();
            if (entry == null) {
                return ItemStack.EMPTY;
            }
            ItemStack crafted = entry.result();
            // Moves a copy, so the move cannot alter the stack entry.result() returned; true fills
            // the inventory from its last slot backwards.
            ItemStack moving = crafted.copy();
            if (moving.isEmpty() || !moveItemStackTo(moving, INVENTORY, slots.size(), true)) {
                return ItemStack.EMPTY;
            }
            // Nothing moved means no room, so no ingredient is spent.
            if (moving.getCount() == crafted.getCount()) {
                return ItemStack.EMPTY;
            }
            // A partial move still costs one ingredient, and the rest goes through
            // placeItemBackInInventory so the whole result reaches the player.
            consumeOne();
            if (!moving.isEmpty()) {
                player.getInventory().placeItemBackInInventory(moving);
            }
            // Returning a stack matching the result slot's item lets the shift-click loop in
            // AbstractContainerMenu repeat the craft until the input runs out, the inventory fills
            // or the recipe changes.
            return crafted;
        }

        Slot slot = slots.get(index);
        if (slot == null || !slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        if (index == INPUT) {
            if (!moveItemStackTo(stack, INVENTORY, slots.size(), true)) {
                return ItemStack.EMPTY;
            }
        } else if (!moveItemStackTo(stack, INPUT, RESULT, false)) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        if (player.level().getBlockState(pos).getBlock() != ModBlocks.COOKING_TABLE) {
            return false;
        }
        // 64 is eight blocks squared, measured from the block's centre.
        return player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0;
    }

    private final class ResultSlot extends Slot {

        private ResultSlot() {
            // The backing container is not read: getItem and set below override it to show the
            // current selection.
            super(new SimpleContainer(1), 0, 134, 35);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return false;
        }

        @Override
        public ItemStack getItem() {
            CookingTableRecipes.Entry entry = selection();
            return entry == null ? ItemStack.EMPTY : entry.result();
        }

        @Override
        public boolean hasItem() {
            return !getItem().isEmpty();
        }

        @Override
        public ItemStack remove(int amount) {
            if (amount <= 0 || getItem().isEmpty()) {
                return ItemStack.EMPTY;
            }
            ItemStack crafted = getItem().copy();
            // Taking spends one ingredient and returns a copy of the whole result, whatever amount
            // was asked.
            if (!consumeOne()) {
                return ItemStack.EMPTY;
            }
            return crafted;
        }

        /**
         * Ignores writes so slot handling cannot overwrite or clear the displayed result.
         */
        @Override
        public void set(ItemStack stack) {
        }
    }
}
