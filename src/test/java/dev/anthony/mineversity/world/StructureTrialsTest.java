/*
 * Checks that a trial spawner set up through the mod stays idle with no player near and then
 * spawns zombies, one or two at once, when a player comes within range.
 */
package dev.anthony.mineversity.world;

import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class StructureTrialsTest {
    @Test
    void aTrialSpawnerTheModSetsUpSpawnsItsMobWhenAPlayerComesNear() {
        ServerLevel level = TestServer.server().overworld();
        BlockPos spawner = new BlockPos(16400, 70, 0);
        // A 13 by 13 stone floor one block below the spawner gives spawned mobs ground.
        for (BlockPos floor : BlockPos.betweenClosed(spawner.offset(-6, -1, -6), spawner.offset(6, -1, 6))) level.setBlock(floor, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        StructureTrials.trial(level.getChunk(spawner), spawner.getX(), spawner.getY(), spawner.getZ(), EntityTypes.ZOMBIE);
        // Five ticks without a player; no zombie is expected within the box.
        TestServer.tick(5);
        // Inflating by 16 gives a box 33 blocks wide centred on the spawner.
        AABB around = new AABB(spawner).inflate(16);
        assertTrue(level.getEntitiesOfClass(Zombie.class, around).isEmpty(), "no player near");

        ServerPlayer player = TestServer.player("TrialGoer");
        // Eight and a half blocks south of the spawner, close enough to activate it.
        player.teleportTo(spawner.getX() + 0.5, 70, spawner.getZ() + 8.5);
        TestServer.tick(60);
        // Up to two at a time; a zombie that has already burned in the daylight is not counted.
        int zombies = level.getEntitiesOfClass(Zombie.class, around).size();
        // The message reports the count so a failure shows how far off it was.
        assertTrue(zombies >= 1 && zombies <= 2, "two at a time at most, got " + zombies);
    }
}
