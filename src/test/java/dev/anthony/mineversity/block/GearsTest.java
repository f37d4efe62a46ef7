/*
 * Lays out a row on stone, from west to east: a television, a copper generator, a steel gear
 * facing east and a copper gear facing south, with a second copper gear south of the first one
 * facing east. A viewer holding a phone stands nearby. With no fuel the first copper gear reads
 * power 0. After coal goes into the generator's slot 0, the first copper gear reads 14 and the
 * next one 13, one less per copper gear. The gear helper marks a gear's output face.
 */
package dev.anthony.mineversity.block;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.item.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

class GearsTest {
    @Test
    void steelGearOnALiveGridDrivesCopperGearsEachOneWeaker() {
        ServerPlayer viewer = TestServer.player("GearViewer");
        ServerLevel level = viewer.level();
        BlockPos tv = new BlockPos(16500, 100, 0);
        BlockPos generator = tv.east();
        BlockPos steel = generator.east();
        BlockPos first = steel.east();
        BlockPos second = first.south();
        for (BlockPos pos : new BlockPos[]{tv, generator, steel, first, second}) level.setBlock(pos.below(), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(tv, ModBlocks.TELEVISION.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(generator, ModBlocks.COPPER_GENERATOR.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(steel, gear(ModBlocks.STEEL_GEAR, Direction.EAST), Block.UPDATE_ALL);
        level.setBlock(first, gear(ModBlocks.COPPER_GEAR, Direction.SOUTH), Block.UPDATE_ALL);
        level.setBlock(second, gear(ModBlocks.COPPER_GEAR, Direction.EAST), Block.UPDATE_ALL);
        viewer.setPos(tv.getX() + 0.5, tv.getY(), tv.getZ() - 2.5);
        viewer.getInventory().add(new ItemStack(ModItems.BY_ID.get("phone")));
        // Three ticks let power spread along the row before it is read.
        TestServer.tick(3);
        assertEquals(0, level.getBlockState(first).getValue(CopperGearBlock.POWER), "no fuel, no power");

        ((PowerBlockEntity) level.getBlockEntity(generator)).setItem(0, new ItemStack(Items.COAL));
        TestServer.tick(3);
        assertEquals(14, level.getBlockState(first).getValue(CopperGearBlock.POWER));
        assertEquals(13, level.getBlockState(second).getValue(CopperGearBlock.POWER));
    }

    private static BlockState gear(Block block, Direction output) {
        // Gears use the vanilla vine per-face boolean properties for their output side; setValue
        // fails if the block lacks that property.
        return block.defaultBlockState().setValue(VineBlock.getPropertyForFace(output), true);
    }
}
