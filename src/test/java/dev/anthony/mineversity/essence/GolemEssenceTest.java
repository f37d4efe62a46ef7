/*
 * Builds iron golems out of blocks next to a player, as in normal play, and checks that at least
 * one build pays robotics essence. Each attempt uses a fresh site 10 blocks further along x, and
 * the loop stops as soon as any essence is in the inventory.
 */
package dev.anthony.mineversity.essence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.item.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class GolemEssenceTest {
    @Test
    void buildingIronGolemsBesideAPlayerSometimesGivesRoboticsEssence() {
        ServerLevel level = TestServer.server().overworld();
        ServerPlayer player = TestServer.player("GolemBuilder");
        // One build in three pays; thirty builds all missing is a chance of about 1 in 200,000.
        for (int i = 0; i < 30 && TestServer.count(player, ModItems.ROBOTICS_ESSENCE) == 0; i++) {
            // The legs block goes down first, then a body block with arms to the east and west,
            // and the carved pumpkin last, which completes the pattern; exactly one golem must
            // appear within a block of the legs, and the blocks must be used up.
            BlockPos legs = new BlockPos(3300 + 10 * i, 70, 0);
            // The player stands 3.5 blocks east of the legs at the same height, close to the
            // build.
            player.teleportTo(legs.getX() + 3.5, 70, 0.5);
            level.setBlock(legs, Blocks.IRON_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
            level.setBlock(legs.above(), Blocks.IRON_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
            level.setBlock(legs.above().east(), Blocks.IRON_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
            level.setBlock(legs.above().west(), Blocks.IRON_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
            level.setBlock(legs.above(2), Blocks.CARVED_PUMPKIN.defaultBlockState(), Block.UPDATE_ALL);

            List<IronGolem> golems = level.getEntitiesOfClass(IronGolem.class, new AABB(legs).inflate(1));
            assertEquals(1, golems.size());
            assertTrue(level.getBlockState(legs.above()).isAir());
        }
        assertTrue(TestServer.count(player, ModItems.ROBOTICS_ESSENCE) > 0);
    }
}
