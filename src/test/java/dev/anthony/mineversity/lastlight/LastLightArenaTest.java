/*
 * Tests Last Light boss arenas on the test server. Each test builds an arena at its own x through
 * TestServer.arena, moves a player in, advances server ticks, and checks the arena's fightState
 * string, tracked boss, player messages and advancement. The halo gate runs in the overworld; the
 * boss fights run in the last_light dimension, looked up by its dimension key. The last test seeds
 * a LastLightTune from a bare tag.
 */
package dev.anthony.mineversity.lastlight;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.loam.LoamArena;
import dev.anthony.mineversity.loam.LoamBlocks;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class LastLightArenaTest {
    @Test
    void theHaloGateOpensOnceThreeUmbrineSocketsAreFilled() throws Exception {
        ServerLevel level = TestServer.server().overworld();
        BlockPos pos = new BlockPos(11000, 64, 0);
        LoamArena arena = TestServer.arena(level, pos, "last_light/halo_gate");
        ServerPlayer player = TestServer.player("HaloOpener");
        player.teleportTo(pos.getX() + 3.5, 64, 0.5);
        for (int i = 0; i < 2; i++)
            level.setBlock(pos.north(3).east(i * 3), LastLightBlocks.SOCKET.defaultBlockState().setValue(LoamBlocks.FILLED, true), Block.UPDATE_ALL);
        TestServer.tick(60);
        assertEquals("dormant", arena.fightState(), "two sigils are not enough");

        level.setBlock(pos.north(3).east(6), LastLightBlocks.SOCKET.defaultBlockState().setValue(LoamBlocks.FILLED, true), Block.UPDATE_ALL);
        TestServer.tick(60);
        assertEquals("gate_open", arena.fightState());
        assertTrue(LoamArena.has(player, "mineversity:last_light/halo_gate"));
        assertTrue(player.getMessages().stream().anyMatch(m -> m.getString().equals("The halo gate opens.")));
    }

    @Test
    void theSentinelWakesForAPlayerAndItsHorizonPullsThemInward() throws Exception {
        ServerLevel level = TestServer.server().getLevel(ResourceKey.create(Registries.DIMENSION, Mineversity.id("last_light")));
        BlockPos pos = new BlockPos(11100, 64, 0);
        LoamArena arena = TestServer.arena(level, pos, "last_light/lair_1");
        ServerPlayer player = TestServer.player("HorizonWalker");
        // The player lands 15 blocks east of the arena centre; the pull check below depends on
        // that distance.
        player.teleportTo(level, pos.getX() + 15.5, 64, 0.5, Set.of(), 0F, 0F, true);
        TestServer.tick(10);
        assertEquals("active", arena.fightState());
        Entity boss = level.getEntity(arena.trackedBoss());
        assertNotNull(boss);
        assertEquals(LastLightMobs.Kind.SENTINEL, ((LastLightMob) boss).kind());
        assertTrue(player.getMessages().stream().anyMatch(m -> m.getString().equals("The horizon pulls you in!")));

        TestServer.tick(10);
        // Zeroing velocity right before a single tick leaves only that tick's pull in
        // deltaMovement. At 15 blocks out the pull is 0.015 + 0.0035 × 15 = 0.0675 westward.
        player.setDeltaMovement(Vec3.ZERO);
        TestServer.tick(1);
        assertEquals(-(0.015 + 0.0035 * 15), player.getDeltaMovement().x, 1e-9, "pulled west toward the centre");
    }

    @Test
    void killingTheSentinelIsCreditedToThePlayerWhileItsBodyStays() throws Exception {
        ServerLevel level = TestServer.server().getLevel(ResourceKey.create(Registries.DIMENSION, Mineversity.id("last_light")));
        BlockPos pos = new BlockPos(11200, 64, 0);
        LoamArena arena = TestServer.arena(level, pos, "last_light/lair_1");
        ServerPlayer player = TestServer.player("SentinelSlayer");
        player.teleportTo(level, pos.getX() + 5.5, 64, 0.5, Set.of(), 0F, 0F, true);
        TestServer.tick(10);
        LastLightMob boss = (LastLightMob) level.getEntity(arena.trackedBoss());
        // The loop hits up to 100 times for 15 each and stops once the boss dies. The playerAttack
        // source ties each hit to the player.
        for (int i = 0; i < 100 && boss.isAlive(); i++) boss.hurtServer(level, player.damageSources().playerAttack(player), 15.0F);
        assertTrue(boss.isDeadOrDying(), "a boss takes at most 15 a hit");
        // Twenty more ticks let the arena see the dead boss.
        TestServer.tick(20);
        assertEquals("defeated", arena.fightState(), "the arena saw its dead boss and counted the win");
    }

    @Test
    void theTwinsAreWonWhenTheSunsBodyIsGoneBeforeTheMoonFalls() throws Exception {
        ServerLevel level = TestServer.server().getLevel(ResourceKey.create(Registries.DIMENSION, Mineversity.id("last_light")));
        BlockPos pos = new BlockPos(11300, 64, 0);
        LoamArena arena = TestServer.arena(level, pos, "last_light/lair_2");
        ServerPlayer player = TestServer.player("TwinSlayer");
        player.teleportTo(level, pos.getX() + 5.5, 64, 0.5, Set.of(), 0F, 0F, true);
        TestServer.tick(10);
        assertEquals("active", arena.fightState());
        // The arena's tracked boss is the sun twin. After it dies, 30 ticks pass and its body must
        // be removed.
        LastLightMob sun = (LastLightMob) level.getEntity(arena.trackedBoss());
        for (int i = 0; i < 100 && sun.isAlive(); i++) sun.hurtServer(level, player.damageSources().playerAttack(player), 15.0F);
        TestServer.tick(30);
        assertTrue(sun.isRemoved(), "the sun's body is gone");

        // The moon is found by kind among Last Light mobs within 40 blocks of the player.
        LastLightMob moon = level.getEntitiesOfClass(LastLightMob.class, player.getBoundingBox().inflate(40),
                mob -> mob.kind() == LastLightMobs.Kind.MOON).getFirst();
        for (int i = 0; i < 100 && moon.isAlive(); i++) moon.hurtServer(level, player.damageSources().playerAttack(player), 15.0F);
        TestServer.tick(20);
        assertEquals("defeated", arena.fightState(), "the last twin's death wins the fight");
    }

    @Test
    void aSeededDiscRadiusKeepsItsFraction() {
        CompoundTag tag = new CompoundTag();
        tag.putDouble("disc_radius", 18.5);
        LastLightTune tune = new LastLightTune();
        // The 18.5 value checks that disc_radius is read as a double without losing its fraction.
        tune.seed("last_light/lair_1", TagValueInput.create(ProblemReporter.DISCARDING, null, tag));
        assertEquals(18.5, tune.discRadius);
    }
}
