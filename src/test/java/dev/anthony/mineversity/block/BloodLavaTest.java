/*
 * Checks two ways that lava meeting the mod's blood fluid becomes crimson obsidian, in the
 * overworld of the shared test server. A stone floor goes down first. Lava placed beside a blood
 * source is expected to solidify at once. A lava source set above a blood pool is expected to turn
 * the blood block itself, but only after the server has ticked.
 */
package dev.anthony.mineversity.block;

import static org.junit.jupiter.api.Assertions.assertSame;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.fluid.ModFluids;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class BloodLavaTest {
    @Test
    void lavaBesideBloodSolidifiesAndALavaSourceFallingIntoBloodTurnsItToCrimsonObsidian() {
        ServerLevel level = TestServer.server().overworld();
        // The floor covers x 15900 to 15930 at y 68, so both setups at y 69 stand on stone: the
        // blood at x 15905 and the pool at x 15925.
        for (BlockPos floor : BlockPos.betweenClosed(15900, 68, -8, 15930, 68, 8)) level.setBlock(floor, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        BlockPos blood = new BlockPos(15905, 69, 0);
        level.setBlock(blood, ModFluids.BLOOD.getSource(false).createLegacyBlock(), Block.UPDATE_ALL);
        level.setBlock(blood.east(), Blocks.LAVA.defaultBlockState(), Block.UPDATE_ALL);
        // No ticks run before this check, so the change must come from the placement update alone.
        assertSame(SkyGrassAndBloodBlocks.CRIMSON_OBSIDIAN, level.getBlockState(blood.east()).getBlock());

        BlockPos pool = new BlockPos(15925, 69, 0);
        level.setBlock(pool, ModFluids.BLOOD.getSource(false).createLegacyBlock(), Block.UPDATE_ALL);
        level.setBlock(pool.above(), Blocks.LAVA.defaultBlockState(), Block.UPDATE_ALL);
        // The falling case is read only after 31 server ticks, so it depends on ticked fluid
        // behaviour rather than the placement update.
        TestServer.tick(31);
        assertSame(SkyGrassAndBloodBlocks.CRIMSON_OBSIDIAN, level.getBlockState(pool).getBlock());
    }
}
