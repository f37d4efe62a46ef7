/*
 * Checks job posts giving work to nearby citizens. Each citizen is spawned on its own 49 by 49
 * stone floor, and the server is ticked to the next game time that is a multiple of 200. A farm
 * post is expected to give a citizen three blocks away its position and duty 3. Using the post is
 * expected to write "Farm" and "1 working" on the sign above it, and removing the post is expected
 * to clear the citizen's post and set duty 0. A station post with two citizens is expected to take
 * exactly one, with role 2. Citizens are discarded in finally.
 */
package dev.anthony.mineversity.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.entity.AdvancedCitizen;
import dev.anthony.mineversity.entity.ModEntities;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignTextSlot;

import org.junit.jupiter.api.Test;

class JobPostTest {
    @Test
    void farmPostHandsANearbyCitizenItsJobAndLetsItGoWhenBroken() {
        ServerLevel level = TestServer.server().overworld();
        BlockPos post = new BlockPos(15300, 100, 0);
        level.setBlock(post, ModBlocks.JOB_FARM.defaultBlockState(), Block.UPDATE_ALL);
        AdvancedCitizen farmer = citizen(level, post.offset(3, 0, 0));
        try {
            untilClaimTick(level);
            assertEquals(post, farmer.post());
            assertEquals(3, farmer.duty());

            ((JobPostBlock) ModBlocks.JOB_FARM).useWithoutItem(level.getBlockState(post), level, post, null, null);
            SignBlockEntity sign = (SignBlockEntity) level.getBlockEntity(post.above());
            // Only the first two sign lines are compared, read unfiltered.
            assertEquals(List.of("Farm", "1 working"), sign.getText(SignTextSlot.FRONT).getMessages(false).stream()
                    .limit(2).map(line -> line.getString()).toList());

            // The post is replaced with air through setBlock rather than broken, and the citizen
            // is still expected to let go.
            level.setBlock(post, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            assertNull(farmer.post());
            assertEquals(0, farmer.duty());
        } finally {
            farmer.discard();
        }
    }

    @Test
    void stationPostTakesOnlyOneWorker() {
        ServerLevel level = TestServer.server().overworld();
        BlockPos post = new BlockPos(15380, 100, 0);
        level.setBlock(post, ModBlocks.JOB_STATION.defaultBlockState(), Block.UPDATE_ALL);
        AdvancedCitizen near = citizen(level, post.offset(2, 0, 0));
        AdvancedCitizen far = citizen(level, post.offset(6, 0, 0));
        try {
            untilClaimTick(level);
            // Both mill about until the claim, so either may be the nearer one by then.
            AdvancedCitizen worker = post.equals(near.post()) ? near : far;
            assertEquals(post, worker.post());
            assertEquals(2, worker.role());
            assertNull((worker == near ? far : near).post());
        } finally {
            near.discard();
            far.discard();
            // The station post is removed here as well, so no post is left behind in the shared
            // world.
            level.setBlock(post, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }
    }

    private static AdvancedCitizen citizen(ServerLevel level, BlockPos at) {
        AdvancedCitizen citizen = ModEntities.ADVANCED_CITIZEN.create(level, EntitySpawnReason.MOB_SUMMONED);
        citizen.setPos(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
        // Ground to stand on.
        for (BlockPos floor : BlockPos.betweenClosed(at.offset(-24, -1, -24), at.offset(24, -1, 24))) level.setBlock(floor, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        level.addFreshEntity(citizen);
        return citizen;
    }

    /** Ticks the server through the next tick on which posts claim workers (every 200 ticks). */
    private static void untilClaimTick(ServerLevel level) {
        // The do-while always ticks at least once, so if game time is already a multiple of 200 it
        // runs on to the next one.
        do TestServer.server().tickServer(); while (level.getGameTime() % 200L != 0L);
    }
}
