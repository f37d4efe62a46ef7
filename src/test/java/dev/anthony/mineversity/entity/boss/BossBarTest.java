/*
 * Checks who is on Bilgemaw's boss bar. The test reads the private bar field by reflection and
 * ticks the server one tick at a time. A player 10 blocks away is on the bar and one 500 blocks
 * away is not. Walking the near player out empties the bar, and discarding the boss also leaves
 * the bar empty.
 */
package dev.anthony.mineversity.entity.boss;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.entity.ModEntities;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;

import org.junit.jupiter.api.Test;

class BossBarTest {
    @Test
    void aPlayerNearBilgemawSeesItsBarUntilHeWalksAwayAndItGoesWhenTheBossIsGone() throws Exception {
        ServerLevel level = TestServer.server().overworld();
        Bilgemaw boss = ModEntities.BILGEMAW.create(level, EntitySpawnReason.MOB_SUMMONED);
        boss.setPos(32200.5, 64, 0.5);
        level.addFreshEntity(boss);
        ServerPlayer near = TestServer.player("BarWatcher");
        near.teleportTo(32210.5, 64, 0.5);
        ServerPlayer far = TestServer.player("BarMissed");
        far.teleportTo(32700.5, 64, 0.5);
        // The bar is private to Bilgemaw, so it is read through reflection and cast to
        // ServerBossEvent.
        Field field = Bilgemaw.class.getDeclaredField("bar");
        field.setAccessible(true);
        ServerBossEvent bar = (ServerBossEvent) field.get(boss);

        TestServer.tick(1);
        assertEquals(List.of(near), List.copyOf(bar.getPlayers()));
        near.teleportTo(32700.5, 64, 0.5);
        TestServer.tick(1);
        assertTrue(bar.getPlayers().isEmpty());
        near.teleportTo(32210.5, 64, 0.5);
        TestServer.tick(1);
        // The check runs right after discard with no tick in between, so discard alone has to
        // clear the bar's players.
        boss.discard();
        assertTrue(bar.getPlayers().isEmpty());
    }
}
