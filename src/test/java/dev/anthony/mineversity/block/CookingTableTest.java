/*
 * Drives the cooking table through its menu the way a player would. The open helper places the
 * block, puts a stack in the player's inventory, uses the main hand on the block's top face and
 * returns the menu that opened. The slotOf helper then finds that stack among the player's slots.
 * One test expects a single shift-click on the result to cook a whole stack, three tomatoes into
 * three salsa. The other expects an input with no recipe to leave the result empty and the input
 * in place, and expects button id 0 to be refused.
 */
package dev.anthony.mineversity.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.item.ModItems;
import dev.anthony.mineversity.menu.CookingTableMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class CookingTableTest {
    @Test
    void oneShiftClickOnTheResultCooksEveryTomatoPutThroughTheMenu() {
        ServerPlayer cook = TestServer.player("TableCook");
        BlockPos pos = new BlockPos(15000, 100, 0);
        // Each test uses its own x (15000 and 15010), so tables from different tests never share a
        // block.
        CookingTableMenu menu = open(cook, pos, new ItemStack(ModItems.BY_ID.get("tomato"), 3));

        // Shift-clicking the tomatoes out of the inventory moves all three into table slot 0; the
        // assertion reads that slot from the block entity, not the menu.
        menu.clicked(slotOf(menu, ModItems.BY_ID.get("tomato")), 0, ContainerInput.QUICK_MOVE, cook);
        CookingTableBlockEntity table = (CookingTableBlockEntity) cook.level().getBlockEntity(pos);
        assertEquals(3, table.getItem(0).getCount());

        // Slot 1 is the result slot. One quick move is expected to hand over all three salsa and
        // to empty the input.
        menu.clicked(1, 0, ContainerInput.QUICK_MOVE, cook);
        assertEquals(3, TestServer.count(cook, ModItems.BY_ID.get("salsa")));
        assertTrue(table.getItem(0).isEmpty());
    }

    @Test
    void inputWithoutRecipeCooksNothingAndUnknownOptionsAreRefused() {
        ServerPlayer cook = TestServer.player("TableIdle");
        BlockPos pos = new BlockPos(15010, 100, 0);
        CookingTableMenu menu = open(cook, pos, new ItemStack(Items.DIAMOND, 1));
        menu.clicked(slotOf(menu, Items.DIAMOND), 0, ContainerInput.QUICK_MOVE, cook);

        assertTrue(menu.getSlot(1).getItem().isEmpty());
        // Quick-moving an empty result must not use up the input, which stays as one diamond in
        // slot 0.
        menu.clicked(1, 0, ContainerInput.QUICK_MOVE, cook);
        assertEquals(1, menu.getSlot(0).getItem().getCount());
        assertFalse(menu.clickMenuButton(cook, 0));
    }

    private static CookingTableMenu open(ServerPlayer player, BlockPos pos, ItemStack carried) {
        ServerLevel level = player.level();
        level.setBlock(pos, ModBlocks.COOKING_TABLE.defaultBlockState(), Block.UPDATE_ALL);
        player.setPos(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 1.5);
        player.getInventory().add(carried);
        // The hit lands at the block's centre on its UP face. The resulting menu is read back from
        // player.containerMenu.
        player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        return assertInstanceOf(CookingTableMenu.class, player.containerMenu);
    }

    private static int slotOf(AbstractContainerMenu menu, Item item) {
        // The search starts at 2 because slots 0 and 1 are the table's input and result, so only
        // the player's slots are searched. The first match wins.
        for (int i = 2; i < menu.slots.size(); i++) if (menu.getSlot(i).getItem().is(item)) return i;
        throw new AssertionError("no " + item + " in the player's slots");
    }
}
