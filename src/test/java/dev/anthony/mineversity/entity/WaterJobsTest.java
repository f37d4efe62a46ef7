/*
 * Checks two water-related behaviours in the shared overworld. The first is a shark's surface
 * lunge, compared between one shark sitting in a single water block and one on dry ground, with
 * both targeting the same player on the bank. The second feeds cod to two otters on a stone pad
 * and ticks the server until exactly one pup exists.
 */
package dev.anthony.mineversity.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class WaterJobsTest {
    private static final ServerLevel LEVEL = TestServer.server().overworld();

    @Test
    void aSharkAtTheSurfaceLungesAtPreyOnTheBankButNotOnDryLand() {
        ServerPlayer prey = TestServer.player("WaterJobsPrey");
        prey.teleportTo(30013.5, 63.5, 0.5);
        // Only this one block at y 62 is water. The wet shark is placed in it, and the dry shark
        // ten blocks east has none.
        LEVEL.setBlock(new BlockPos(30010, 62, 0), Blocks.WATER.defaultBlockState(), Block.UPDATE_ALL);
        Shark wet = shark(30010.5, prey);
        Shark dry = shark(30020.5, prey);
        // The prey is set back at the bank spot after both sharks are spawned and before their AI
        // steps run.
        prey.teleportTo(30013.5, 63.5, 0.5);

        wet.customServerAiStep(LEVEL);
        dry.customServerAiStep(LEVEL);
        assertTrue(wet.isInWater());
        // The wet shark's single step sets an upward speed of exactly 0.62. The dry shark ends up
        // below that.
        assertEquals(0.62, wet.getDeltaMovement().y, 1.0E-6);
        assertTrue(dry.getDeltaMovement().y < 0.62);
    }

    @Test
    void twoRiverOttersFedFishHaveOnePup() {
        // A 9 by 9 stone pad at y 63 gives both otters and the keeper a floor.
        for (int x = -4; x <= 4; x++) for (int z = -4; z <= 4; z++) LEVEL.setBlockAndUpdate(new BlockPos(30040 + x, 63, z), Blocks.STONE.defaultBlockState());
        ServerPlayer keeper = TestServer.player("OtterKeeper");
        keeper.teleportTo(30040.5, 64.0, 3.5);
        // Two cod are enough for one feeding per otter, and each interact uses one.
        keeper.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.COD, 2));
        for (double x : new double[] {30039.5, 30041.5}) {
            RiverOtter otter = ModEntities.RIVER_OTTER.create(LEVEL, EntitySpawnReason.COMMAND);
            otter.snapTo(x, 64.0, 0.5, 0f, 0f);
            LEVEL.addFreshEntity(otter);
            keeper.gameMode.interact(otter, InteractionHand.MAIN_HAND, otter.position());
        }
        AABB pen = new AABB(30030, 0, -10, 30050, 70, 10);
        // The server ticks for up to 200 ticks until any baby shows up in the pen. The extra 40
        // ticks then make sure that a second pup would have appeared if one were going to.
        for (int i = 0; i < 200 && LEVEL.getEntitiesOfClass(RiverOtter.class, pen, RiverOtter::isBaby).isEmpty(); i++) TestServer.tick(1);
        TestServer.tick(40);
        assertEquals(1, LEVEL.getEntitiesOfClass(RiverOtter.class, pen, RiverOtter::isBaby).size());
    }

    /**
     * The shark is added at y 62, the water block's height, and given the prey as its target
     * before any AI step runs.
     */
    private static Shark shark(double x, ServerPlayer prey) {
        Shark shark = ModEntities.SHARK.create(LEVEL, EntitySpawnReason.COMMAND);
        shark.setPos(x, 62.0, 0.5);
        LEVEL.addFreshEntity(shark);
        shark.setTarget(prey);
        return shark;
    }
}
