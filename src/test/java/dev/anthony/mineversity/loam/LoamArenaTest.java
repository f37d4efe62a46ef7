/*
 * Tests Loamreach arena controllers built from a tag by the local arena helper. A controller stays
 * dormant until a player comes near, then spawns and tracks the named boss. On the kill it reaches
 * defeated and grants its advancement and a sigil item. A gate-bound controller also waits until
 * the root gate is opened by three distinct sigils in sockets. The last test checks that a
 * fractional radius survives loading.
 */
package dev.anthony.mineversity.loam;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.TestServer;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

import org.junit.jupiter.api.Test;

class LoamArenaTest {
    @Test
    void aControllerWakesWhenAPlayerComesNearAndPaysOmmusSigilOnTheKill() throws Exception {
        ServerLevel level = TestServer.server().overworld();
        BlockPos pos = new BlockPos(10600, 64, 0);
        LoamArena arena = arena(level, pos, false);
        ServerPlayer player = TestServer.player("OmmuHunter");
        // At 40 blocks east the player is out of the wake range; 4 blocks, in the next step, is
        // within it.
        player.teleportTo(pos.getX() + 40.5, 64, 0.5);
        TestServer.tick(10);
        assertEquals("dormant", arena.fightState(), "nobody within the radius");
        assertNull(arena.trackedBoss());

        player.teleportTo(pos.getX() + 4.5, 64, 0.5);
        TestServer.tick(10);
        assertEquals("active", arena.fightState());
        Entity boss = level.getEntity(arena.trackedBoss());
        assertNotNull(boss);
        assertEquals("mineversity:grovetender_ommu", BuiltInRegistries.ENTITY_TYPE.getKey(boss.getType()).toString());

        // The loop hits up to 100 times for 40 each and stops once the boss is dead.
        for (int i = 0; i < 100 && boss.isAlive(); i++) boss.hurtServer(level, level.damageSources().playerAttack(player), 40f);
        TestServer.tick(20);
        assertEquals("defeated", arena.fightState());
        assertTrue(LoamArena.has(player, "mineversity:loamreach/sigil_ommu"));
        assertEquals(1, TestServer.count(player, BuiltInRegistries.ITEM.getValue(Mineversity.id("sigil_grovetender_ommu"))));
    }

    @Test
    void threeDistinctSigilsOpenTheRootGateAndWakeTheGateBoundController() throws Exception {
        ServerLevel level = TestServer.server().overworld();
        BlockPos pos = new BlockPos(10700, 64, 0);
        LoamArena arena = arena(level, pos, true);
        ServerPlayer player = TestServer.player("GateOpener");
        player.teleportTo(pos.getX() + 2.5, 64, 0.5);
        TestServer.tick(20);
        assertEquals("dormant", arena.fightState(), "the root gate is still shut");

        // Sockets run east from six blocks south of the origin, and the root gate sits two above
        // the first socket.
        BlockPos socket = pos.south(6);
        BlockPos gate = socket.above(2);
        level.setBlock(gate, LoamBlocks.ROOT_GATE.defaultBlockState(), Block.UPDATE_ALL);
        String[] sigils = {"sigil_grovetender_ommu", "sigil_puffmother", "sigil_puffmother", "sigil_gnawroot"};
        InteractionResult[] results = new InteractionResult[4];
        for (int i = 0; i < 4; i++) {
            BlockPos at = socket.east(i);
            // Only air spots get a new socket, so a socket already there keeps its state.
            if (level.getBlockState(at).isAir()) level.setBlock(at, LoamBlocks.SIGIL_SOCKET.defaultBlockState(), Block.UPDATE_ALL);
            // useItemOn is called directly on the socket block with a fresh sigil stack each time
            // and a null hit result.
            results[i] = ((LoamBlocks.SocketBlock) LoamBlocks.SIGIL_SOCKET).useItemOn(
                    new ItemStack(BuiltInRegistries.ITEM.getValue(Mineversity.id(sigils[i]))), level.getBlockState(at), level, at,
                    player, InteractionHand.MAIN_HAND, null);
        }
        // The second puffmother sigil is refused as a repeat, so gnawroot, the fourth, is the
        // third distinct sigil that opens the gate.
        assertEquals(List.of(InteractionResult.SUCCESS, InteractionResult.SUCCESS, InteractionResult.FAIL, InteractionResult.SUCCESS),
                List.of(results), "the same sigil twice is refused");
        assertTrue(LoamGate.open(level));
        assertTrue(level.getBlockState(gate).isAir(), "the root gate is cleared");
        assertTrue(player.getMessages().stream().anyMatch(m -> m.getString().equals("The root gate opens.")));

        TestServer.tick(10);
        assertEquals("active", arena.fightState());
    }

    /**
     * Builds an arena tag that names the Ommu grove lair, its boss id and the advancement to
     * grant. The gate flag decides whether the controller waits for the root gate.
     */
    private static LoamArena arena(ServerLevel level, BlockPos pos, boolean gate) throws Exception {
        CompoundTag tag = new CompoundTag();
        tag.putString("lair", "loamreach/ommu_grove");
        tag.putString("boss", "mineversity:grovetender_ommu");
        tag.putString("advancement", "mineversity:loamreach/sigil_ommu");
        tag.putBoolean("requires_gate", gate);
        return TestServer.arena(level, pos, tag);
    }

    @Test
    void aLoadedArenaKeepsAFractionalRadius() throws Exception {
        CompoundTag tag = new CompoundTag();
        tag.putString("lair", "loam/lair_1");
        tag.putDouble("radius", 12.5);
        LoamArena arena = TestServer.arena(TestServer.server().overworld(), new BlockPos(34100, 64, 0), tag);
        assertEquals(12.5, arena.arenaRadius());
    }
}
