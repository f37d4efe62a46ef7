/*
 * Runs the offering pedestal screen: four pedestal slots above the player inventory, plus one
 * button that turns certain items into faith. The menu works on the block entity at the given
 * position, or on a four-slot placeholder when none is found. Pressing the button on the server
 * checks the player's faith, adds up item values, removes the items that have a value, and passes
 * the total to FaithPoints.offer. The menu stays open only while the pedestal block exists and the
 * player is within 8 blocks of it.
 */
package dev.anthony.mineversity.menu;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;

/** Offering pedestal — 4 input slots and an offer button that burns gold/gems into faith. */
public final class OfferingMenu extends AbstractContainerMenu {
    /**
     * Button id the client sends through clickMenuButton. Any other id is rejected.
     */
    public static final int BUTTON_OFFER = 0;
    public static final int INPUTS = 4;

    /**
     * Slots 0 to 3 of the menu belong to this container, and player inventory slots follow from
     * index INPUTS.
     */
    private final Container pedestal;
    private final BlockPos pos;

    /**
     * Constructor used by the registered menu type: it resolves the container from the position.
     */
    public OfferingMenu(int id, Inventory inventory, BlockPos pos) {
        this(id, inventory, find(inventory, pos), pos);
    }

    public OfferingMenu(int id, Inventory inventory, Container pedestal, BlockPos pos) {
        super(ModMenus.OFFERING, id);
        this.pedestal = pedestal;
        this.pos = pos;
        for (int i = 0; i < INPUTS; i++) {
            // Slots sit at x 53, 71, 89 and 107 on row y 32.
            this.addSlot(new Slot(pedestal, i, 53 + i * 18, 32));
        }
        this.addStandardInventorySlots(inventory, 8, 84);
    }

    private static Container find(Inventory inventory, BlockPos pos) {
        if (inventory.player.level().getBlockEntity(pos) instanceof dev.anthony.mineversity.block.OfferingPedestalBlockEntity pedestal) {
            return pedestal;
        }
        // When the block entity is missing or of another type, a detached 4-slot container keeps
        // the slot count correct, but its items belong to no block.
        return new net.minecraft.world.SimpleContainer(INPUTS);
    }

    @Override
    public boolean clickMenuButton(Player player, int buttonId) {
        // Only the server acts on the button. On the client, and for unknown ids, the method
        // returns false.
        if (buttonId != BUTTON_OFFER || !(player instanceof net.minecraft.server.level.ServerPlayer sp)) {
            return false;
        }
        dev.anthony.mineversity.lore.LoreData data = dev.anthony.mineversity.lore.LoreService.get(sp);
        // Players whose faith is not "divine" get an action-bar message and nothing is consumed.
        // The method still returns true.
        if (!"divine".equals(data.faith())) {
            sp.sendSystemMessage(net.minecraft.network.chat.Component.literal("The gods ignore you."), true);
            return true;
        }
        // Each valued stack adds its per-item value times its count. For example, 3 gold, 2
        // diamonds and 4 emeralds give 3 + 4 + 2 = 9. Only those slots are emptied, and items
        // worth 0 stay in place.
        double value = 0;
        for (int i = 0; i < INPUTS; i++) {
            net.minecraft.world.item.ItemStack stack = this.slots.get(i).getItem();
            double v = value(stack);
            if (v <= 0) {
                continue;
            }
            value += v * stack.getCount();
            this.slots.get(i).set(net.minecraft.world.item.ItemStack.EMPTY);
        }
        // Nothing is offered when no slot held a valued item.
        if (value > 0) {
            dev.anthony.mineversity.lore.FaithPoints.offer(sp, value);
        }
        return true;
    }

    /** Faith value per item. Gold 1, diamond 2, emerald 0.5. */
    private static double value(net.minecraft.world.item.ItemStack stack) {
        if (stack.is(net.minecraft.world.item.Items.GOLD_INGOT)) {
            return 1;
        }

        if (stack.is(net.minecraft.world.item.Items.DIAMOND)) {
            return 2;
        }

        if (stack.is(net.minecraft.world.item.Items.EMERALD)) {
            return 0.5;
        }

        // Any other item is worth 0, so the offer loop skips it.
        return 0;
    }

    @Override
    public net.minecraft.world.item.ItemStack quickMoveStack(Player player, int index) {
        // Shift-click moves items from a pedestal slot into the player inventory, filling from the
        // last slot first. It moves items from the player inventory into the four pedestal slots.
        // When nothing can move, it returns EMPTY.
        Slot slot = this.slots.get(index);
        if (slot == null || !slot.hasItem()) {
            return net.minecraft.world.item.ItemStack.EMPTY;
        }
        net.minecraft.world.item.ItemStack stack = slot.getItem();
        net.minecraft.world.item.ItemStack copy = stack.copy();
        if (index < INPUTS) {
            if (!this.moveItemStackTo(stack, INPUTS, this.slots.size(), true)) {
                return net.minecraft.world.item.ItemStack.EMPTY;
            }
        } else if (!this.moveItemStackTo(stack, 0, INPUTS, false)) {
            return net.minecraft.world.item.ItemStack.EMPTY;
        }
        // A source stack that was moved completely is cleared. A partial move only marks the slot
        // changed.
        if (stack.isEmpty()) {
            slot.set(net.minecraft.world.item.ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return copy;
    }

    @Override
    public boolean stillValid(Player player) {
        // The menu closes once the pedestal is broken or replaced. The 64 limit is 8 squared, so
        // the player must stay within 8 blocks of the block's centre.
        if (player.level().getBlockState(pos).getBlock() != dev.anthony.mineversity.block.ModBlocks.OFFERING_PEDESTAL) {
            return false;
        }

        return player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64;
    }
}
