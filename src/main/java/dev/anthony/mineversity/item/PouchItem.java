/*
 * Opens an 18-slot container screen filled from the pouch stack's CONTAINER component when a
 * player right-clicks it on the server. The inventory slot holding the pouch goes to PouchMenu and
 * is sent to the client as opening data; this class itself writes nothing back to the stack.
 */
package dev.anthony.mineversity.item;

import dev.anthony.mineversity.menu.PouchMenu;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuProvider;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.Level;

/** Essence pouch: an 18-slot bag stored in the item's CONTAINER component, opened on
 *  right-click from either hand. The holding slot is sent to the client as screen data. */
public final class PouchItem extends Item {
    public static final int SLOTS = 18;

    public PouchItem(Properties properties) {
        // Every pouch stacks to 1 and starts with an empty CONTAINER component.
        super(properties.stacksTo(1).component(DataComponents.CONTAINER, ItemContainerContents.EMPTY));
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (player instanceof ServerPlayer sp) {
            ItemStack pouch = player.getItemInHand(hand);
            // The main hand maps to the selected hotbar slot and the off hand to the fixed
            // off-hand slot index.
            int slot = hand == InteractionHand.MAIN_HAND
                    ? sp.getInventory().getSelectedSlot()
                    : Inventory.SLOT_OFFHAND;
            SimpleContainer contents = new SimpleContainer(SLOTS);
            // A list of exactly SLOTS entries, pre-filled with EMPTY, receives the stored items,
            // so any unfilled slot stays empty.
            NonNullList<ItemStack> stored = NonNullList.withSize(SLOTS, ItemStack.EMPTY);
            pouch.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY).copyInto(stored);
            // The container holds the items as read here; nothing in this method writes container
            // changes back to the pouch.
            for (int i = 0; i < SLOTS; i++) contents.setItem(i, stored.get(i));
            sp.openMenu(new ExtendedMenuProvider<Integer>() {
                // The holding slot is the data the client receives when the screen opens.
                @Override public Integer getScreenOpeningData(ServerPlayer p) { return slot; }
                @Override public Component getDisplayName() {
                    return Component.translatable("item.mineversity.pouch_essence");
                }
                @Override public AbstractContainerMenu createMenu(int id, Inventory inv, Player p) {
                    return new PouchMenu(id, inv, contents, slot);
                }
                // Any screen already open is closed before the pouch screen opens.
                @Override public boolean shouldCloseCurrentScreen() { return true; }
            });
        }
        // Returns SUCCESS on both sides, while only the server opens the menu.
        return InteractionResult.SUCCESS;
    }
}
