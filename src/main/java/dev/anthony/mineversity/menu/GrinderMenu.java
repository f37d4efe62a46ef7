/*
 * Lets a player empty the mob grinder's four drop slots into the inventory but never put anything
 * back. The container is the MobGrinderBlockEntity at the opening position, or an empty four-slot
 * container when none is found there. The menu stays open only while that container's stillValid
 * allows it.
 */
package dev.anthony.mineversity.menu;

import dev.anthony.mineversity.block.MobGrinderBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** The mob grinder's four drop slots (0 to 3), then the player inventory. Drops can only be taken out. */
public final class GrinderMenu extends AbstractContainerMenu {
    /**
     * The number of drop slots, which is also the menu index where the player inventory begins.
     */
    private static final int SLOTS = 4;
    private final Container drops;

    public GrinderMenu(int id, Inventory inventory, BlockPos pos) {
        super(ModMenus.GRINDER, id);
        this.drops = inventory.player.level().getBlockEntity(pos) instanceof MobGrinderBlockEntity grinder
                ? grinder : new SimpleContainer(SLOTS);
        for (int i = 0; i < SLOTS; i++) {
            // A single row at y 35, with x running from 53 to 107 in steps of 18.
            addSlot(new Slot(drops, i, 53 + i * 18, 35) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    // Refuses all insertion, both by hand and by moveItemStackTo.
                    return false;
                }
            });
        }
        addStandardInventorySlots(inventory, 8, 84);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        // Only drop slots can be shift-clicked. An inventory index returns EMPTY at once, because
        // nothing may go into the grinder.
        if (index >= SLOTS || slot == null || !slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        // Drops go into the inventory from its end, so the hotbar fills first.
        if (!moveItemStackTo(stack, SLOTS, slots.size(), true)) return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        return drops.stillValid(player);
    }
}
