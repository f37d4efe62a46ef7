/*
 * Opens a pouch held in hotbar slot 0 by calling the item's use and checks the PouchMenu. An item
 * shift-clicked in is written into the pouch stack's container component and is shown when the
 * pouch opens again. The open pouch cannot be moved by shift-click or by a number-key swap. A
 * second pouch cannot go inside.
 */
package dev.anthony.mineversity.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.item.ModItems;
import dev.anthony.mineversity.item.PouchItem;

import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemContainerContents;

import org.junit.jupiter.api.Test;

class PouchMenuTest {
    /**
     * The pouch's own slots come first, then the 27 main inventory slots, so HOTBAR is the menu
     * index of hotbar slot 0.
     */
    private static final int HOTBAR = PouchItem.SLOTS + 27;

    @Test
    void whatGoesIntoAnOpenedPouchIsWrittenIntoThePouchAndShownWhenItOpensAgain() {
        ServerPlayer player = TestServer.player("PouchUser");
        ItemStack pouch = new ItemStack(ModItems.POUCH);
        player.getInventory().setItem(0, pouch);
        player.getInventory().setItem(2, new ItemStack(Items.APPLE, 3));

        // use is called on the item with the main hand, which holds the pouch because it sits in
        // hotbar slot 0.
        ModItems.POUCH.use(player.level(), player, InteractionHand.MAIN_HAND);
        PouchMenu menu = assertInstanceOf(PouchMenu.class, player.containerMenu);
        menu.clicked(HOTBAR + 2, 0, ContainerInput.QUICK_MOVE, player);

        // Reads the container component from the same stack object before the menu closes, into a
        // list sized to the pouch; missing contents read as empty. The apples being there shows
        // the menu writes into the pouch as items arrive.
        NonNullList<ItemStack> stored = NonNullList.withSize(PouchItem.SLOTS, ItemStack.EMPTY);
        pouch.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY).copyInto(stored);
        assertTrue(stored.get(0).is(Items.APPLE));
        assertEquals(3, stored.get(0).getCount());

        player.closeContainer();
        ModItems.POUCH.use(player.level(), player, InteractionHand.MAIN_HAND);
        assertTrue(player.containerMenu.getSlot(0).getItem().is(Items.APPLE), "the pouch opens with what it holds");
    }

    @Test
    void theOpenPouchStaysPutAndNoPouchGoesIntoAPouch() {
        ServerPlayer player = TestServer.player("PouchKeeper");
        ItemStack pouch = new ItemStack(ModItems.POUCH);
        player.getInventory().setItem(0, pouch);
        player.getInventory().setItem(1, new ItemStack(ModItems.POUCH));

        ModItems.POUCH.use(player.level(), player, InteractionHand.MAIN_HAND);
        PouchMenu menu = assertInstanceOf(PouchMenu.class, player.containerMenu);
        // Hotbar slot 0 is the open pouch itself and hotbar slot 1 is a second pouch; neither
        // shift-click may move anything.
        menu.clicked(HOTBAR, 0, ContainerInput.QUICK_MOVE, player);
        menu.clicked(HOTBAR + 1, 0, ContainerInput.QUICK_MOVE, player);

        // Reference equality checks that the very same stack is still in slot 0, not a copy of it.
        assertTrue(player.getInventory().getItem(0) == pouch, "the open pouch is not moved");
        assertTrue(player.getInventory().getItem(1).is(ModItems.POUCH), "the other pouch stays in the inventory");
        assertTrue(menu.getSlot(0).getItem().isEmpty());
    }

    @Test
    void theOpenPouchsNumberKeyDoesNotMoveItIntoAnotherSlot() {
        ServerPlayer player = TestServer.player("PouchSwapper");
        ItemStack pouch = new ItemStack(ModItems.POUCH);
        player.getInventory().setItem(0, pouch);

        ModItems.POUCH.use(player.level(), player, InteractionHand.MAIN_HAND);
        PouchMenu menu = assertInstanceOf(PouchMenu.class, player.containerMenu);
        // SWAP on hotbar slot 4 with button 0 asks to exchange slot 4 with hotbar slot 0, which
        // holds the open pouch. Slot 4 staying empty and the pouch staying put show the swap was
        // refused.
        menu.clicked(HOTBAR + 4, 0, ContainerInput.SWAP, player);

        assertTrue(player.getInventory().getItem(0) == pouch, "the open pouch is not moved");
        assertTrue(player.getInventory().getItem(4).isEmpty());
    }
}
