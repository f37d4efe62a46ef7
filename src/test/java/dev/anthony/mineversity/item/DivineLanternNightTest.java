/*
 * Checks that at night, under open sky, a player carrying the divine lantern and torches gets a
 * torch placed at their feet within ten server ticks. The level's day time is forced to night and
 * then restored in a finally block, so the changed time does not outlast this test even when the
 * assertion fails.
 */
package dev.anthony.mineversity.item;

import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class DivineLanternNightTest {
    @Test
    void underTheOpenNightSkyTheDivineLanternLightsTheDarkFeetWithATorch() {
        ServerPlayer walker = TestServer.player("NightLanternWalker");
        ServerLevel level = walker.level();
        long day = level.getDayTime();
        // 18000 is the middle of the night in the vanilla day cycle, so open sky no longer makes
        // the spot bright.
        level.setDayTime(18000L);
        try {
            // This x keeps the test's blocks and entities apart from those of tests that share the
            // server.
            walker.setPos(40400.5, 64.0, 0.5);
            BlockPos feet = walker.blockPosition();
            // Stone below the feet gives the block at the feet a solid floor for a torch to stand
            // on.
            level.setBlock(feet.below(), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
            walker.getInventory().add(new ItemStack(ModItems.BY_ID.get("divine_lantern")));
            walker.getInventory().add(new ItemStack(Items.TORCH, 3));
            TestServer.tick(10);
            assertTrue(level.getBlockState(feet).is(Blocks.TORCH));
        } finally {
            level.setDayTime(day);
        }
    }
}
