/*
 * Builds a row made of a copper generator, two wires and a television with line(), then checks
 * when power reaches the screen. The first test opens the generator's menu by using the block,
 * shift-clicks coal from the player's inventory into slot 0, ticks the server three times, and
 * expects the TV on with a battery of 100, its block LIT and the menu burning. The second test
 * ticks an unfuelled row and a fuelled row whose wires differ in colour, and expects both screens
 * dark.
 */
package dev.anthony.mineversity.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.item.ModItems;
import dev.anthony.mineversity.menu.GeneratorMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class PowerGridTest {
    @Test
    void coalInAGeneratorPowersAWatchedTelevisionThroughAWire() {
        ServerPlayer viewer = TestServer.player("TvViewer");
        BlockPos generator = new BlockPos(15200, 100, 0);
        // Both wires are red, so the whole run is one colour.
        PowerBlockEntity tv = line(viewer, generator, ModBlocks.WIRE_RED, ModBlocks.WIRE_RED);

        ((PowerMachineBlock) ModBlocks.COPPER_GENERATOR).useWithoutItem(viewer.level().getBlockState(generator),
                viewer.level(), generator, viewer, null);
        // Using the generator with an empty hand opens its menu for the viewer; assertInstanceOf
        // checks the type and casts it in one step.
        GeneratorMenu menu = assertInstanceOf(GeneratorMenu.class, viewer.containerMenu);
        viewer.getInventory().add(new ItemStack(Items.COAL, 1));
        // The loop starts at 1 and shift-clicks any slot holding coal, so the coal moves out of
        // the player's part of the menu; the assertion after it expects the coal in slot 0.
        for (int i = 1; i < menu.slots.size(); i++) {
            if (menu.getSlot(i).getItem().is(Items.COAL)) menu.clicked(i, 0, ContainerInput.QUICK_MOVE, viewer);
        }
        assertTrue(menu.getSlot(0).getItem().is(Items.COAL));

        // Three ticks are enough, by these assertions, for the generator to burn and for power to
        // cross two wires and fill the TV's battery to 100.
        TestServer.tick(3);
        assertTrue(tv.screenOn());
        assertEquals(100, tv.battery());
        // The TV's block state shows the screen as LIT, matching screenOn.
        assertTrue(viewer.level().getBlockState(tv.getBlockPos()).getValue(PowerBlocks.LIT));
        assertTrue(menu.burning());
    }

    @Test
    void televisionStaysDarkWithoutFuelOrAcrossWiresOfAnotherColour() {
        ServerPlayer viewer = TestServer.player("TvDark");
        // This row gets no fuel at all.
        PowerBlockEntity unfuelled = line(viewer, new BlockPos(15220, 100, 0), ModBlocks.WIRE_RED, ModBlocks.WIRE_RED);
        // Six blocks along z keeps this second row clear of the first, whose viewer stands 2.5
        // blocks along z from the TV.
        BlockPos split = new BlockPos(15220, 100, 6);
        // Red then blue: the run changes colour between the two wires.
        PowerBlockEntity mixed = line(viewer, split, ModBlocks.WIRE_RED, ModBlocks.WIRE_BLUE);
        ((PowerBlockEntity) viewer.level().getBlockEntity(split)).setItem(0, new ItemStack(Items.COAL, 1));

        TestServer.tick(3);
        assertFalse(unfuelled.screenOn());
        assertFalse(mixed.screenOn());
        // The dark mixed TV reports -1 from show().
        assertEquals(-1, mixed.show());
    }

    /** A copper generator, two wires and a television in a row on a stone floor, the viewer beside it with a phone. */
    private static PowerBlockEntity line(ServerPlayer viewer, BlockPos generator, Block first, Block second) {
        ServerLevel level = viewer.level();
        // Stone lies under all four blocks of the row, from the generator at dx 0 to the TV at dx
        // 3.
        for (int dx = 0; dx < 4; dx++) level.setBlock(generator.offset(dx, -1, 0), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(generator, ModBlocks.COPPER_GENERATOR.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(generator.east(), first.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(generator.east(2), second.defaultBlockState(), Block.UPDATE_ALL);
        BlockPos tv = generator.east(3);
        level.setBlock(tv, ModBlocks.TELEVISION.defaultBlockState(), Block.UPDATE_ALL);
        // The viewer stands at the TV's x centre, 2.5 blocks further along z.
        viewer.setPos(tv.getX() + 0.5, tv.getY(), tv.getZ() + 2.5);
        // A phone is added only when slot 0 doesn't already hold one, so a second call for the
        // same viewer, as in the second test, doesn't add another phone once the first sits in
        // slot 0.
        if (!viewer.getInventory().getItem(0).is(ModItems.BY_ID.get("phone"))) viewer.getInventory().add(new ItemStack(ModItems.BY_ID.get("phone")));
        // The TV's block entity is returned because the tests read screenOn, battery and show from
        // it.
        return (PowerBlockEntity) level.getBlockEntity(tv);
    }
}
