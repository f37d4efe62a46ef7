/*
 * Places tropical grass with a palm sapling on top in the test server's overworld, then drives
 * growth by hand through advanceTree rather than waiting on random ticks. It checks that the
 * sapling can survive on that soil, is still a sapling after the first call, and is a palm trunk
 * after the second.
 */
package dev.anthony.mineversity.block;

import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;

import org.junit.jupiter.api.Test;

class PalmSaplingTest {
    @Test
    void palmSaplingTakesToTropicalGrassAndGrowsIntoAPalmInTwoSteps() {
        ServerLevel level = TestServer.server().overworld();
        BlockPos pos = new BlockPos(16800, 100, 0);
        // The grass goes in before the sapling, so the canSurvive check below sees it as the block
        // underneath.
        level.setBlock(pos.below(), ModBlocks.TROPICAL_GRASS.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(pos, ModBlocks.PALM_SAPLING.defaultBlockState(), Block.UPDATE_ALL);
        PalmSaplingBlock sapling = (PalmSaplingBlock) ModBlocks.PALM_SAPLING;
        assertTrue(level.getBlockState(pos).canSurvive(level, pos));

        // The state is read fresh before each call because the first call may change the sapling's
        // state while it stays the same block.
        sapling.advanceTree(level, pos, level.getBlockState(pos), level.getRandom());
        assertTrue(level.getBlockState(pos).is(ModBlocks.PALM_SAPLING));
        sapling.advanceTree(level, pos, level.getBlockState(pos), level.getRandom());
        assertTrue(level.getBlockState(pos).is(ModBlocks.PALM_LOG));
        // The trunk reaches at least pos.above(4), the fifth block up counting the sapling's own
        // spot.
        assertTrue(level.getBlockState(pos.above(4)).is(ModBlocks.PALM_LOG));
    }
}
