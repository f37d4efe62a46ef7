/*
 * Checks two ways vanilla items feed mod machines. A lava bucket set into a copper generator's
 * slot 0 gives energy within three ticks and leaves an empty bucket in that slot. A redstone block
 * set beside the west end of two conveyor rails powers the east rail at once, through the rail
 * between them.
 */
package dev.anthony.mineversity.block;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class VanillaFuelAndSignalTest {
    @Test
    void aLavaBucketFuelsAGeneratorAndHandsTheBucketBack() {
        ServerLevel level = TestServer.server().overworld();
        BlockPos pos = new BlockPos(15300, 100, 0);
        level.setBlock(pos, ModBlocks.COPPER_GENERATOR.defaultBlockState(), Block.UPDATE_ALL);
        PowerBlockEntity generator = (PowerBlockEntity) level.getBlockEntity(pos);
        // The lava bucket goes straight into slot 0, the fuel slot the menu's quick move fills in
        // the power grid test.
        generator.setItem(0, new ItemStack(Items.LAVA_BUCKET));

        TestServer.tick(3);
        assertTrue(generator.energy() > 0);
        // Only the lava is used up; the slot is left holding an empty bucket.
        assertTrue(generator.getItem(0).is(Items.BUCKET));
    }

    @Test
    void aRedstoneBlockPowersTheConveyorRunBesideIt() {
        ServerLevel level = TestServer.server().overworld();
        BlockPos conveyor = new BlockPos(15310, 100, 0);
        level.setBlock(conveyor, ModBlocks.CONVEYOR_RAIL.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(conveyor.east(), ModBlocks.CONVEYOR_RAIL.defaultBlockState(), Block.UPDATE_ALL);
        // Before any signal, the east rail, which touches no power source, is unpowered.
        assertFalse(level.getBlockState(conveyor.east()).getValue(ConveyorRailBlock.POWERED));

        // The redstone block touches only the west rail, yet the east rail is POWERED right after
        // setBlock with UPDATE_ALL and no ticks, so power runs along the rail run.
        level.setBlock(conveyor.west(), Blocks.REDSTONE_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
        assertTrue(level.getBlockState(conveyor.east()).getValue(ConveyorRailBlock.POWERED));
    }
}
