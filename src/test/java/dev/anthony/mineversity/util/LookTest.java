/*
 * Checks Look's view-cone targeting and forward blink with a player facing +z in the overworld.
 * Targeting picks a mob ahead within range and otherwise returns the caster. The blink moves the
 * player only where both the feet and head blocks at the landing spot are free.
 */
package dev.anthony.mineversity.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class LookTest {
    @Test
    void aimPicksTheMobInTheViewConeAndFallsBackToTheCaster() {
        ServerLevel level = TestServer.server().overworld();
        ServerPlayer player = TestServer.player("Aimer");
        player.teleportTo(24900.5, 64, 0.5);
        player.setYRot(0f); // looking toward +z
        player.setXRot(0f);
        zombie(level, 24904.5, 0.5); // beside, out of the cone
        // With no mob in the cone, targetOrSelf gives back the player.
        assertSame(player, Look.targetOrSelf(player, 6.0));
        LivingEntity ahead = zombie(level, 24900.5, 4.5);
        assertSame(ahead, Look.lookTarget(player, 6.0));
        // The zombie four blocks ahead is past a range of 2.
        assertSame(player, Look.targetOrSelf(player, 2.0), "beyond the range");
    }

    @Test
    void aForwardBlinkLandsOnlyWhereFeetAndHeadAreFree() {
        ServerLevel level = TestServer.server().overworld();
        ServerPlayer player = TestServer.player("Blinker");
        player.teleportTo(24950.5, 64, 0.5);
        player.setYRot(0f);
        player.setXRot(0f);
        // Stone at y 65 sits at head height in block z 8, where an eight-block blink from z 0.5
        // would land.
        level.setBlock(new BlockPos(24950, 65, 8), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        assertFalse(Look.teleportForward(player, 8.0), "head in stone");
        // A refused blink leaves the player at z 0.5.
        assertEquals(0.5, player.getZ(), 1e-9);
        assertTrue(Look.teleportForward(player, 4.0));
        // Four blocks from z 0.5 lands at 4.5, where both blocks are air.
        assertEquals(4.5, player.getZ(), 1e-9);
    }

    private static LivingEntity zombie(ServerLevel level, double x, double z) {
        LivingEntity zombie = EntityTypes.ZOMBIE.create(level, EntitySpawnReason.MOB_SUMMONED);
        zombie.snapTo(x, 64, z, 0f, 0f);
        level.addFreshEntity(zombie);
        return zombie;
    }
}
