/*
 * Opens the altar and the offering pedestal by calling useWithoutItem, fills them by
 * shift-clicking stacks from the player's inventory and presses their menu buttons. On the altar,
 * blood is expected in its vessel and rotten flesh in its ingredient list. Pressing curse while
 * the altar is not ready is expected only to send a message and to leave both untouched. On the
 * pedestal, offering with no faith is expected to be ignored. After faith is set to divine, the
 * same offer is expected to turn 10 gold and 3 diamonds into 16 faith points and to leave the
 * flesh in slot 2. The told helper collects the chat messages sent during an action.
 */
package dev.anthony.mineversity.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.item.ModItems;
import dev.anthony.mineversity.lore.LoreService;
import dev.anthony.mineversity.menu.AltarMenu;
import dev.anthony.mineversity.menu.OfferingMenu;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;

import org.junit.jupiter.api.Test;

class OfferingBlocksTest {
    @Test
    void altarHoldsBloodInItsVesselAndOfferingsOnItsBoardUntilACurseTakesThem() {
        ServerPlayer caster = TestServer.player("AltarCaster");
        ServerLevel level = caster.level();
        BlockPos pos = new BlockPos(15500, 100, 0);
        level.setBlock(pos, ModBlocks.ALTAR.defaultBlockState(), Block.UPDATE_ALL);
        caster.setPos(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 1.5);
        ((AltarBlock) ModBlocks.ALTAR).useWithoutItem(level.getBlockState(pos), level, pos, caster, null);
        AltarMenu menu = assertInstanceOf(AltarMenu.class, caster.containerMenu);

        // For the altar the player's slots start at menu slot 5, so the search skips the altar's
        // own slots.
        shiftClick(menu, caster, new ItemStack(ModItems.BLOOD, 2), 5);
        shiftClick(menu, caster, new ItemStack(Items.ROTTEN_FLESH, 3), 5);
        AltarBlockEntity altar = (AltarBlockEntity) level.getBlockEntity(pos);
        assertTrue(altar.bloodStack().is(ModItems.BLOOD));
        assertEquals(2, altar.bloodStack().getCount());
        // One ingredient entry means the three flesh are kept as a single stack.
        assertEquals(1, altar.ingredients().size());
        assertTrue(altar.ingredients().get(0).is(Items.ROTTEN_FLESH));

        // The curse button id comes from AltarMenu, and only messages sent during this click are
        // returned.
        List<String> told = told(caster, () -> menu.clickMenuButton(caster, AltarMenu.BUTTON_CURSE));
        assertEquals(List.of("The altar is not ready."), told);
        assertEquals(2, altar.bloodStack().getCount());
        // After the refused curse both the blood and the flesh keep their full counts.
        assertEquals(3, altar.ingredients().get(0).getCount());
    }

    @Test
    void pedestalTurnsGoldAndGemsIntoFaithForTheDivineOnly() {
        ServerPlayer pilgrim = TestServer.player("Pilgrim");
        ServerLevel level = pilgrim.level();
        BlockPos pos = new BlockPos(15510, 100, 0);
        level.setBlock(pos, ModBlocks.OFFERING_PEDESTAL.defaultBlockState(), Block.UPDATE_ALL);
        pilgrim.setPos(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 1.5);
        ((OfferingPedestalBlock) ModBlocks.OFFERING_PEDESTAL).useWithoutItem(level.getBlockState(pos), level, pos, pilgrim, null);
        OfferingMenu menu = assertInstanceOf(OfferingMenu.class, pilgrim.containerMenu);
        shiftClick(menu, pilgrim, new ItemStack(Items.GOLD_INGOT, 10), OfferingMenu.INPUTS);
        shiftClick(menu, pilgrim, new ItemStack(Items.DIAMOND, 3), OfferingMenu.INPUTS);
        // Rotten flesh is not turned into faith; it is expected to end in pedestal slot 2.
        shiftClick(menu, pilgrim, new ItemStack(Items.ROTTEN_FLESH, 1), OfferingMenu.INPUTS);
        OfferingPedestalBlockEntity pedestal = (OfferingPedestalBlockEntity) level.getBlockEntity(pos);

        assertEquals(List.of("The gods ignore you."), told(pilgrim, () -> menu.clickMenuButton(pilgrim, OfferingMenu.BUTTON_OFFER)));
        // The refused offer keeps all 10 gold in slot 0.
        assertEquals(10, pedestal.getItem(0).getCount());

        // Faith is saved through LoreService before the offer, and the offer button is then
        // expected to see it.
        LoreService.save(pilgrim, LoreService.get(pilgrim).withFaith("divine"));
        menu.clickMenuButton(pilgrim, OfferingMenu.BUTTON_OFFER);
        // The 16 points come from the 10 gold and 3 diamonds together; this test does not fix how
        // much each one gives.
        assertEquals(16.0, LoreService.get(pilgrim).faithPoints(), 1e-9);
        assertTrue(pedestal.getItem(0).isEmpty());
        assertTrue(pedestal.getItem(2).is(Items.ROTTEN_FLESH));
    }

    /** Gives the player the stack and shift-clicks it from the inventory into the block's slots. */
    private static void shiftClick(AbstractContainerMenu menu, ServerPlayer player, ItemStack stack, int firstInventorySlot) {
        Item item = stack.getItem();
        // add may merge the stack into one already in the inventory.
        player.getInventory().add(stack);
        // Only the first matching slot is clicked, so one quick move is made per call.
        for (int i = firstInventorySlot; i < menu.slots.size(); i++) {
            if (menu.getSlot(i).getItem().is(item)) {
                menu.clicked(i, 0, ContainerInput.QUICK_MOVE, player);
                return;
            }
        }
        throw new AssertionError("no " + item + " in the inventory");
    }

    private static List<String> told(ServerPlayer player, Runnable action) {
        // The message count is taken first, so only messages added by the action are returned,
        // mapped to plain strings.
        int seen = player.getMessages().size();
        action.run();
        return player.getMessages().subList(seen, player.getMessages().size()).stream().map(m -> m.getString()).toList();
    }
}
