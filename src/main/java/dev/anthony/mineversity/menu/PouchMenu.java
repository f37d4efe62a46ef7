package dev.anthony.mineversity.menu;

import dev.anthony.mineversity.item.PouchItem;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;

/**
 * An essence pouch's 18 slots (0 to 17, two chest rows), then the player inventory. The pouch
 * itself, at inventory index {@code slot}, stays put, no pouch goes into a pouch, and the
 * contents are written back to the pouch's CONTAINER component whenever they change.
 */
public final class PouchMenu extends AbstractContainerMenu {
    private final Container contents;
    private final Inventory inventory;
    private final int slot;

    public PouchMenu(int id, Inventory inventory, Integer slot) {
        this(id, inventory, new SimpleContainer(PouchItem.SLOTS), slot);
    }

    public PouchMenu(int id, Inventory inventory, Container contents, int slot) {
        super(ModMenus.POUCH, id);
        this.contents = contents;
        this.inventory = inventory;
        this.slot = slot;
        for (int i = 0; i < PouchItem.SLOTS; i++) {
            addSlot(new Slot(contents, i, 8 + (i % 9) * 18, 18 + (i / 9) * 18) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    return !(stack.getItem() instanceof PouchItem);
                }
            });
        }
        // The player inventory: three rows from y 68, then the hotbar at y 126.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(locked(9 + row * 9 + col, 8 + col * 18, 68 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(locked(col, 8 + col * 18, 126));
        }
    }

    /** An inventory slot that cannot be picked up while it holds the open pouch. */
    private Slot locked(int inventoryIndex, int x, int y) {
        return new Slot(inventory, inventoryIndex, x, y) {
            @Override
            public boolean mayPickup(Player player) {
                return inventoryIndex != PouchMenu.this.slot;
            }
        };
    }

    /** A number-key swap with the pouch's own inventory index would move the pouch, so it is ignored. */
    @Override
    public void clicked(int slotId, int button, ContainerInput input, Player player) {
        if (input == ContainerInput.SWAP && button == slot) return;
        super.clicked(slotId, button, input, player);
    }

    @Override
    public void slotsChanged(Container container) {
        super.slotsChanged(container);
        save();
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        save();
    }

    /** Writes the slots back into the pouch on the server; the client's copy is never written. */
    private void save() {
        if (inventory.player.level().isClientSide()) return;
        ItemStack pouch = inventory.getItem(slot);
        if (!(pouch.getItem() instanceof PouchItem)) return;
        java.util.List<ItemStack> items = new java.util.ArrayList<>();
        for (int i = 0; i < PouchItem.SLOTS; i++) items.add(contents.getItem(i).copy());
        pouch.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(items));
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot from = slots.get(index);
        if (from == null || !from.hasItem() || !from.mayPickup(player)) return ItemStack.EMPTY;
        ItemStack stack = from.getItem();
        ItemStack original = stack.copy();
        boolean moved = index < PouchItem.SLOTS
                ? moveItemStackTo(stack, PouchItem.SLOTS, slots.size(), true)
                : !(stack.getItem() instanceof PouchItem) && moveItemStackTo(stack, 0, PouchItem.SLOTS, false);
        if (!moved) return ItemStack.EMPTY;
        if (stack.isEmpty()) from.set(ItemStack.EMPTY);
        else from.setChanged();
        save();
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        return inventory.getItem(slot).getItem() instanceof PouchItem;
    }
}
