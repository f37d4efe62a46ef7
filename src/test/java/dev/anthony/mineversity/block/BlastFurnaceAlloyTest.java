/*
 * Places a blast furnace and a plain furnace side by side and fuels each with coal. The blast
 * furnace holds iron ingots in slots 0 and 3; the furnace holds beef in slot 0. After 201 ticks
 * the test expects raw steel in the blast furnace's output slot 2 and cooked beef in the furnace's
 * slot 2.
 */
package dev.anthony.mineversity.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.item.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;

import org.junit.jupiter.api.Test;

class BlastFurnaceAlloyTest {
    @Test
    void aBlastFurnaceAlloysIronWithIronIntoRawSteelWhileAFurnaceCooksBeef() {
        ServerLevel level = TestServer.server().overworld();
        BlockPos blast = new BlockPos(23300, 100, 0);
        level.setBlock(blast, Blocks.BLAST_FURNACE.defaultBlockState(), Block.UPDATE_ALL);
        AbstractFurnaceBlockEntity alloyer = (AbstractFurnaceBlockEntity) level.getBlockEntity(blast);
        // The blast furnace exposes four slots, and slot 3 holds the second iron ingot that the
        // alloy needs.
        assertEquals(4, alloyer.getContainerSize());
        alloyer.setItem(0, new ItemStack(Items.IRON_INGOT));
        alloyer.setItem(3, new ItemStack(Items.IRON_INGOT));
        alloyer.setItem(1, new ItemStack(Items.COAL));
        BlockPos furnace = blast.east(2);
        level.setBlock(furnace, Blocks.FURNACE.defaultBlockState(), Block.UPDATE_ALL);
        AbstractFurnaceBlockEntity cooker = (AbstractFurnaceBlockEntity) level.getBlockEntity(furnace);
        cooker.setItem(0, new ItemStack(Items.BEEF));
        cooker.setItem(1, new ItemStack(Items.COAL));

        // 201 ticks is all the time the test allows both furnaces to finish. Output is read from
        // slot 2 in each.
        TestServer.tick(201);
        assertSame(ModItems.BY_ID.get("raw_steel"), alloyer.getItem(2).getItem());
        assertSame(Items.COOKED_BEEF, cooker.getItem(2).getItem());
    }
}
