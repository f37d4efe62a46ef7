package dev.anthony.mineversity.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class WaterJobsTest {
    private static final ServerLevel LEVEL = TestServer.server().overworld();

    @Test
    void aSharkAtTheSurfaceLungesAtPreyOnTheBankButNotOnDryLand() {
        ServerPlayer prey = TestServer.player("WaterJobsPrey");
        prey.teleportTo(30013.5, 63.5, 0.5);
        LEVEL.setBlock(new BlockPos(30010, 62, 0), Blocks.WATER.defaultBlockState(), 3);
        Shark wet = shark(30010.5, prey);
        Shark dry = shark(30020.5, prey);
        prey.teleportTo(30013.5, 63.5, 0.5);

        wet.customServerAiStep(LEVEL);
        dry.customServerAiStep(LEVEL);
        assertTrue(wet.isInWater());
        assertEquals(0.62, wet.getDeltaMovement().y, 1.0E-6);
        assertTrue(dry.getDeltaMovement().y < 0.62);
    }

    private static Shark shark(double x, ServerPlayer prey) {
        Shark shark = ModEntities.SHARK.create(LEVEL, EntitySpawnReason.COMMAND);
        shark.setPos(x, 62.0, 0.5);
        LEVEL.addFreshEntity(shark);
        shark.setTarget(prey);
        return shark;
    }
}
