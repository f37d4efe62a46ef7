/*
 * Tests the stove through direct calls to its block methods. In the first test, an empty-hand use
 * lights the stove, one beef goes on top from a held stack, and after 600 server ticks a second
 * empty-hand use hands back cooked beef while the flame stays lit. In the second test, the stove
 * is never lit: a diamond is refused, only four beef are taken from five tries, and 601 direct
 * serverTick calls leave the beef raw and the stove unlit.
 */
package dev.anthony.mineversity.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;

import org.junit.jupiter.api.Test;

class StoveTest {
    @Test
    void litStoveCooksFoodOnItsTopAndAnEmptyHandTakesItBack() {
        ServerPlayer cook = TestServer.player("StoveCook");
        ServerLevel level = cook.level();
        BlockPos pos = new BlockPos(15100, 100, 0);
        level.setBlock(pos, ModBlocks.STOVE.defaultBlockState(), Block.UPDATE_ALL);

        // On an empty unlit stove, an empty-hand use lights it.
        stove().useWithoutItem(level.getBlockState(pos), level, pos, cook, null);
        assertTrue(level.getBlockState(pos).getValue(PowerBlocks.LIT));
        ItemStack beef = new ItemStack(Items.BEEF, 2);
        // Each accepted useItemOn takes one item off the held stack, here 2 to 1.
        stove().useItemOn(beef, level.getBlockState(pos), level, pos, cook, InteractionHand.MAIN_HAND, null);
        assertEquals(1, beef.getCount());

        // Six hundred full server ticks, within which one cook finishes, as the cooked beef below
        // shows.
        for (int i = 0; i < 600; i++) TestServer.server().tickServer();
        // With food on top, the empty-hand use takes the food back rather than turning the flame
        // off, since LIT is still true after it.
        stove().useWithoutItem(level.getBlockState(pos), level, pos, cook, null);
        // The taken food lands in inventory slot 0 of a player who started with nothing.
        assertTrue(cook.getInventory().getItem(0).is(Items.COOKED_BEEF));
        assertTrue(level.getBlockState(pos).getValue(PowerBlocks.LIT));
    }

    @Test
    void coldStoveCooksNothingTakesOnlyFoodAndHoldsFour() {
        ServerPlayer cook = TestServer.player("StoveCold");
        ServerLevel level = cook.level();
        BlockPos pos = new BlockPos(15110, 100, 0);
        level.setBlock(pos, ModBlocks.STOVE.defaultBlockState(), Block.UPDATE_ALL);
        StoveBlockEntity stove = (StoveBlockEntity) level.getBlockEntity(pos);

        // A non-food item is refused with TRY_WITH_EMPTY_HAND and its stack is left alone.
        assertEquals(InteractionResult.TRY_WITH_EMPTY_HAND,
                stove().useItemOn(new ItemStack(Items.DIAMOND), level.getBlockState(pos), level, pos, cook, InteractionHand.MAIN_HAND, null));
        ItemStack beef = new ItemStack(Items.BEEF, 5);
        // Five tries from a stack of 5 leave 1: four pieces go on and the fifth try is refused.
        for (int i = 0; i < 5; i++) stove().useItemOn(beef, level.getBlockState(pos), level, pos, cook, InteractionHand.MAIN_HAND, null);
        assertEquals(1, beef.getCount());

        // Calling the block entity's serverTick directly advances only this stove, without ticking
        // the server; one call more than the lit test's 600 still leaves raw beef, because the
        // stove is cold.
        for (int i = 0; i < 601; i++) StoveBlockEntity.serverTick(level, pos, level.getBlockState(pos), stove);
        // The fourth piece sits in slot 3 and is still raw.
        assertTrue(stove.getItem(3).is(Items.BEEF));
        // Ticking alone never lights the stove.
        assertFalse(level.getBlockState(pos).getValue(PowerBlocks.LIT));
    }

    private static StoveBlock stove() {
        return (StoveBlock) ModBlocks.STOVE;
    }
}
