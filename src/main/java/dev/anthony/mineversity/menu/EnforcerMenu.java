/*
 * Shows a hired enforcer's armour and hands as six menu slots above the player inventory, and each
 * gear slot writes straight into the mob's equipment. The server builds the menu through open,
 * which sends the mob's entity id as opening data. The client constructor looks that id up and
 * uses empty one-slot containers when no Mob is found. Shift-clicks move items between the six
 * gear slots and the inventory. The menu stays open only while the enforcer is alive and within
 * eight blocks.
 */
package dev.anthony.mineversity.menu;

import dev.anthony.mineversity.entity.AdvancedCitizen;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * A hired enforcer's gear: his four armour slots (0 to 3, head to feet) and his two hands (4
 * and 5), then the player inventory. The slots are the enforcer's own equipment.
 */
public final class EnforcerMenu extends AbstractContainerMenu {
    /**
     * This order fixes menu slots 0 to 3, and each armour slot's y: 28 + i * 18 gives 28, 46, 64
     * and 82.
     */
    private static final EquipmentSlot[] ARMOR = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
    /**
     * Menu indices below this are gear and the player inventory starts at 6; quickMoveStack uses
     * this to choose the direction of a move.
     */
    private static final int GEAR = 6;

    private final Mob enforcer;

    /** Client side: the enforcer is found by the entity id sent as opening data. */
    public EnforcerMenu(int id, Inventory inventory, Integer entityId) {
        this(id, inventory, inventory.player.level().getEntity(entityId) instanceof Mob mob ? mob : null);
    }

    public EnforcerMenu(int id, Inventory inventory, Mob enforcer) {
        super(ModMenus.ENFORCER, id);
        this.enforcer = enforcer;
        for (int i = 0; i < ARMOR.length; i++) {
            addSlot(gear(ARMOR[i], 8, 28 + i * 18));
        }
        // The hands sit in a second column at x 98, level with the helmet and chestplate, as menu
        // slots 4 and 5.
        addSlot(gear(EquipmentSlot.MAINHAND, 98, 28));
        addSlot(gear(EquipmentSlot.OFFHAND, 98, 46));
        addStandardInventorySlots(inventory, 8, 120);
    }

    /** A slot over one equipment slot of the enforcer; an empty stand-in when he is not here. */
    private Slot gear(EquipmentSlot equipment, int x, int y) {
        // Without an enforcer the six slots are still added, so the layout and slot count match
        // what the server built.
        if (enforcer == null) return new Slot(new SimpleContainer(1), 0, x, y);
        return new Slot(enforcer.createEquipmentSlotContainer(equipment), 0, x, y) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                // An armour slot takes only items whose equipment slot is that exact slot, so a
                // helmet fits slot 0 alone; both hands take anything.
                return !equipment.isArmor() || enforcer.getEquipmentSlotForItem(stack) == equipment;
            }

            /** Menu slots 0 to 5 are his gear slots 0 to 5. */
            @Override
            public void set(ItemStack stack) {
                if (!(enforcer instanceof AdvancedCitizen citizen)) super.set(stack);
                else citizen.setGear(index, stack);
            }
        };
    }

    public static void open(ServerPlayer player, AdvancedCitizen enforcer) {
        player.openMenu(new ExtendedMenuProvider<Integer>() {
            @Override public Integer getScreenOpeningData(ServerPlayer p) {
                // The client's Integer constructor reads this id back to find the same mob.
                return enforcer.getId();
            }

            @Override public Component getDisplayName() {
                return enforcer.getDisplayName();
            }

            @Override public AbstractContainerMenu createMenu(int id, Inventory inv, Player pl) {
                return new EnforcerMenu(id, inv, enforcer);
            }

            @Override public boolean shouldCloseCurrentScreen() {
                return true;
            }
        });
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (slot == null || !slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        // Gear goes into the inventory from its end, so the hotbar fills first. Inventory items
        // try gear slots 0 to 5 in order, and mayPlace steers them: a chestplate lands in slot 1,
        // and a sword skips the armour slots and goes to the main hand if that hand is free.
        boolean moved = index < GEAR
                ? moveItemStackTo(stack, GEAR, slots.size(), true)
                : moveItemStackTo(stack, 0, GEAR, false);
        // Returning the copy taken before the move tells the caller that something moved. An
        // emptied stack is cleared through set, which writes the empty stack into the enforcer's
        // equipment.
        if (!moved) return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        // 64.0 is a squared distance, so the limit is 8 blocks. A missing enforcer closes the
        // menu.
        return enforcer != null && enforcer.isAlive() && player.distanceToSqr(enforcer) <= 64.0;
    }
}
