/*
 * Checks two station screens through the client. The bank fee prompt either closes at no cost or
 * charges $50 and opens the bank, whose page counter moves forward with > and stops at the first
 * page going back with <. The cooking table lists no cut until its input slot holds an item, then
 * shows that item's cut. Server state is read from the player's menu and money, client state from
 * button labels and drawn text.
 */
package dev.anthony.mineversity.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.block.ModBlocks;
import dev.anthony.mineversity.item.ModItems;
import dev.anthony.mineversity.lore.LoreService;
import dev.anthony.mineversity.menu.BankFeeMenu;
import dev.anthony.mineversity.menu.BankMenu;
import dev.anthony.mineversity.menu.CookingTableMenu;
import dev.anthony.mineversity.menu.ModMenus;

import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class StationScreensTest {
    @Test
    void bankFeeScreenPaysToOpenTheBankWhosePagesTurnWithinThree() {
        ServerPlayer player = TestServer.player("BankScreenUser");
        // With $80, paying the $50 fee leaves $30, the balance the bank then draws.
        LoreService.save(player, LoreService.get(player).withMoney(80));
        ClientSide.joinAs(player);
        BankFeeMenu.open(player, 4242);
        Screens.press(Screens.open(player, ModMenus.BANK_FEE), "Cancel");
        assertSame(player.inventoryMenu, player.containerMenu);
        // Cancel charges nothing and closes back to the inventory menu.
        assertEquals(80, LoreService.get(player).money());

        BankFeeMenu.open(player, 4242);
        Screens.press(Screens.open(player, ModMenus.BANK_FEE),
                "Yes, pay $50");
        assertEquals(30, LoreService.get(player).money());
        Screen bank = Screens.open(player, ModMenus.BANK);
        // The page counter is drawn as page + 1 over the page count, so page 0 reads 1/3.
        assertTrue(Screens.drawn(bank).containsAll(List.of("1/3", "Balance $30")), Screens.drawn(bank).toString());
        Screens.press(bank, ">");
        bank = Screens.open(player, ModMenus.BANK);
        assertTrue(Screens.drawn(bank).contains("2/3"));
        Screens.press(bank, "<");
        // From page 1 (shown as 2/3) the first < reaches page 0, and this second one leaves it
        // there.
        Screens.press(Screens.open(player, ModMenus.BANK), "<");
        assertEquals(0, ((BankMenu) player.containerMenu).view().page(), "the first page is as far back as it goes");
    }

    @Test
    void cookingTableScreenListsTheCutsOfTheInputOnceItArrives() {
        ServerPlayer cook = TestServer.player("TableScreenCook");
        ServerLevel level = cook.level();
        BlockPos pos = new BlockPos(28500, 100, 0);
        level.setBlock(pos, ModBlocks.COOKING_TABLE.defaultBlockState(), Block.UPDATE_ALL);
        // The cook stands one block up and one block south of the table.
        cook.setPos(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 1.5);
        ClientSide.joinAs(cook);
        level.getBlockState(pos).useWithoutItem(level, cook,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        assertInstanceOf(CookingTableMenu.class, cook.containerMenu);
        Screen screen = Screens.open(cook, ModMenus.COOKING_TABLE);
        // With an empty input there are no cut buttons, and the notice is drawn instead.
        assertEquals(List.of(), Screens.labels(screen));
        assertTrue(Screens.drawn(screen).contains("No cut for this item"));

        // The input slot's contents as the server syncs them to the client's menu.
        ((CookingTableMenu) ((net.minecraft.client.gui.screens.inventory.AbstractContainerScreen<?>) screen).getMenu())
                .getSlot(0).set(new ItemStack(ModItems.BY_ID.get("tomato")));
        // The Salsa button is expected only after this tick, once the screen has read the new
        // input.
        screen.tick();
        assertEquals(List.of("Salsa"), Screens.labels(screen));
    }
}
