/*
 * Builds the altar's container menu: four input slots that refuse blood, one slot at container
 * index 4 that takes only blood, and then the player's inventory. The menu button casts
 * AltarCurses on the server, using the altar block entity at the stored position. If no altar
 * block entity exists when the menu is built, an unattached five-slot container backs the slots,
 * so the layout stays the same.
 */
package dev.anthony.mineversity.menu;

import dev.anthony.mineversity.block.AltarBlockEntity;
import dev.anthony.mineversity.block.AltarCurses;
import dev.anthony.mineversity.block.ModBlocks;
import dev.anthony.mineversity.item.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public final class AltarMenu extends AbstractContainerMenu {
    public static final int BUTTON_CURSE = 0;
    /**
     * Menu slots 0 to 3 are inputs and slot 4 is blood, so player slots begin at INPUTS + 1 = 5.
     * BLOOD is also the container index of the blood slot.
     */
    public static final int INPUTS = 4;
    public static final int BLOOD = 4;
    private final Container altar;
    private final BlockPos pos;

    public AltarMenu(int id, Inventory inventory, BlockPos pos) {
        this(id, inventory, find(inventory, pos), pos);
    }

    public AltarMenu(int id, Inventory inventory, Container altar, BlockPos pos) {
        super(ModMenus.ALTAR, id);
        this.altar = altar;
        this.pos = pos;
        for (int i = 0; i < INPUTS; i++) {
            // Input slots are 18 pixels apart starting at x = 44, so slot 3 sits at x = 98, left
            // of the blood slot at 116.
            addSlot(new Slot(altar, i, 44 + i * 18, 32) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    return !stack.is(ModItems.BLOOD);
                }
            });
        }
        addSlot(new Slot(altar, BLOOD, 116, 32) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return stack.is(ModItems.BLOOD);
            }
        });
        addStandardInventorySlots(inventory, 8, 84);
    }

    private static Container find(Inventory inventory, BlockPos pos) {
        if (inventory.player.level().getBlockEntity(pos) instanceof AltarBlockEntity altar) {
            return altar;
        }
        // Size 5 covers the four inputs plus the blood slot, so every container index the
        // constructor uses is valid.
        return new SimpleContainer(5);
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (id != BUTTON_CURSE) {
            return false;
        }
        // Curses are cast only on the server; the client's copy of the menu returns false.
        if (!(player instanceof ServerPlayer serverPlayer) || !(serverPlayer.level() instanceof ServerLevel level)) {
            return false;
        }
        // The block entity is looked up again at click time, so the click fails if the altar has
        // been removed while the menu is open.
        if (level.getBlockEntity(pos) instanceof AltarBlockEntity altar) {
            AltarCurses.cast(level, serverPlayer, altar);
            return true;
        }
        return false;
    }

    // This is the function that runs when Shift-Clicking an item
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);
        if (slot == null || !slot.hasItem()) return ItemStack.EMPTY;

        ItemStack stackInSlot = slot.getItem();
        ItemStack stackToMove = stackInSlot.copy();

        // If clicking from the Altar (Slots 0-4)
        if (index < INPUTS + 1) {
            // Items leaving the altar go into the player section and fill it from the end (reverse
            // = true).
            if (!this.moveItemStackTo(stackInSlot, INPUTS + 1, this.slots.size(), true)) return ItemStack.EMPTY;
        }
        // If clicking from Player Inventory
        else {
            // If it's blood, try moving it to blood slot (Slot 4)
            if (stackInSlot.is(ModItems.BLOOD)) {
                // Blood can only go into slot 4; if that slot is full, nothing moves and the
                // shift-click returns EMPTY.
                if (!this.moveItemStackTo(stackInSlot, BLOOD, BLOOD + 1, false)) return ItemStack.EMPTY;
            }
            // Otherwise move it to standard input slots (0-3)
            else if (!this.moveItemStackTo(stackInSlot, 0, INPUTS, false)) return ItemStack.EMPTY;
        }

        // An emptied source slot is cleared; otherwise setChanged reports the smaller count to the
        // container.
        if (stackInSlot.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }

        // Returning the copy taken before the move tells the caller that something moved.
        return stackToMove;
    }

    @Override
    public boolean stillValid(Player player) {
        // The menu closes as soon as the block at pos is no longer the altar.
        if (player.level().getBlockState(pos).getBlock() != ModBlocks.ALTAR) {
            return false;
        }
        // 64.0 is 8 blocks squared, measured from the centre of the altar block.
        return player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0;
    }
}
