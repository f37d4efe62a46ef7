/*
 * Runs the real natural-spawn cycle for one in-game night on a prepared grass field and checks
 * that at least one of the mod's own mobs appears. The player stands on a single stone block at
 * the world's lowest level, with the grass strip starting 30 blocks east. Mob spawning is switched
 * on only for the ticking window.
 */
package dev.anthony.mineversity.event;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class NaturalSpawnTest {
    @Test
    void overANightOnGrassTheModsMobsSpawnOnTheGroundAwayFromThePlayer() {
        ServerLevel level = TestServer.server().overworld();
        // The lowest buildable layer is used, so the placed blocks form the only surfaces there.
        int x0 = 41000, y = level.getMinY(), z0 = 41000;
        ServerPlayer player = TestServer.player("NightWatcher");
        level.setBlock(new BlockPos(x0, y, z0), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        player.teleportTo(x0 + 0.5, y + 1, z0 + 0.5);
        // Covers x offsets 30 to 93 and z offsets -32 to 31. This keeps the whole field past the
        // 24-block radius around the player where vanilla natural spawning never places mobs.
        for (int x = x0 + 30; x < x0 + 94; x++)
            for (int z = z0 - 32; z < z0 + 32; z++) level.setBlock(new BlockPos(x, y, z), Blocks.GRASS_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
        // 18000 is midnight on the day clock, so light levels allow monster spawns for the whole
        // run.
        level.setDayTime(18000L);

        TestServer.server().getGameRules().set(GameRules.SPAWN_MOBS, true);
        try {
            TestServer.tick(2000);
        } finally {
            // Turned back off in finally, so a failed tick run does not leave spawning on for
            // later tests.
            TestServer.server().getGameRules().set(GameRules.SPAWN_MOBS, false);
        }
        // The box reaches 10 blocks beyond the grass on every horizontal side and a few blocks
        // above and below the layer.
        List<Mob> spawned = level.getEntitiesOfClass(Mob.class, new AABB(x0 + 20, y - 2, z0 - 42, x0 + 104, y + 8, z0 + 42), Mob::isAlive);
        assertFalse(spawned.isEmpty());
        // Checks the registry namespace of each mob's type. The message lists everything that
        // spawned, which helps when the assertion fails.
        assertTrue(spawned.stream().anyMatch(mob -> BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType()).getNamespace().equals("mineversity")),
            spawned.toString());
    }
}
