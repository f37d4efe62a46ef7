/*
 * Opens the lore sheet with /lore and presses its equips button to reach the EquipsMenu. A ring
 * shift-clicked in from the hotbar is still worn after closing, while stone is refused. A worn
 * chronobauble shortens the dash cooldown. An operator viewing another player's sheet cannot open
 * that player's equips.
 */
package dev.anthony.mineversity.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.item.EquipSlots;
import dev.anthony.mineversity.item.ModItems;
import dev.anthony.mineversity.lore.LoreService;
import dev.anthony.mineversity.network.UseSkillPayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class EquipsMenuTest {
    /**
     * The equip slots come first in the menu, then the 27 main inventory slots, so HOTBAR is the
     * menu index of hotbar slot 0.
     */
    private static final int HOTBAR = EquipSlots.COUNT + 27;

    @Test
    void theLoreSheetsEquipsButtonOpensTheRingSlotsAndAWornRingIsKept() {
        ServerPlayer player = TestServer.player("Ringbearer");
        player.getInventory().setItem(0, new ItemStack(ModItems.LUCK_RING));
        player.getInventory().setItem(1, new ItemStack(Items.STONE));
        TestServer.run(player, "/lore");

        // clickMenuButton returns true when the sheet handles the press, and it swaps the open
        // menu for the equips menu.
        assertTrue(player.containerMenu.clickMenuButton(player, LoreMenu.BUTTON_EQUIPS));
        EquipsMenu menu = assertInstanceOf(EquipsMenu.class, player.containerMenu);
        menu.clicked(HOTBAR, 0, ContainerInput.QUICK_MOVE, player);
        menu.clicked(HOTBAR + 1, 0, ContainerInput.QUICK_MOVE, player);
        // The menu is closed before the checks, so wearing reports what the player keeps after
        // closing.
        player.closeContainer();

        assertTrue(EquipSlots.wearing(player, ModItems.LUCK_RING));
        assertFalse(EquipSlots.wearing(player, Items.STONE));
        assertTrue(player.getInventory().getItem(1).is(Items.STONE), "stone is no ring and stays in the inventory");
    }

    @Test
    void aChronobaubleGoesIntoAnEquipSlotAndShortensSkillCooldowns() {
        ServerPlayer player = TestServer.player("Timekeeper");
        player.getInventory().setItem(0, new ItemStack(ModItems.CHRONOBAUBLE));
        TestServer.run(player, "/lore");
        player.containerMenu.clickMenuButton(player, LoreMenu.BUTTON_EQUIPS);
        player.containerMenu.clicked(HOTBAR, 0, ContainerInput.QUICK_MOVE, player);
        player.closeContainer();
        assertTrue(EquipSlots.wearing(player, ModItems.CHRONOBAUBLE));

        // Capacity and mana are both set to 100, so the skill use is not refused for lack of mana.
        // The last message then names the cooldown left, 18s with the bauble worn.
        LoreService.save(player, LoreService.get(player).withCapacity(100).withMana(100));
        ClientPlayNetworking.send(new UseSkillPayload());
        assertEquals("Dash ready in 18s", TestServer.last(player));
    }

    @Test
    void onlyTheOwnerMayOpenTheEquipsFromALoreSheet() {
        ServerPlayer owner = TestServer.player("SheetOwner");
        ServerPlayer viewer = TestServer.player("SheetViewer");
        // The viewer is made an operator so that /lore with another player's name opens that
        // sheet. Even so, the button press returns false and the lore menu stays open.
        TestServer.server().getPlayerList().op(viewer.getGameProfile());
        TestServer.run(viewer, "/lore SheetOwner");

        assertInstanceOf(LoreMenu.class, viewer.containerMenu);
        assertFalse(viewer.containerMenu.clickMenuButton(viewer, LoreMenu.BUTTON_EQUIPS));
        assertInstanceOf(LoreMenu.class, viewer.containerMenu);
    }
}
