/*
 * Loads the gear gate arena in the tickfall dimension, places a gate block and three sockets, and
 * puts a different sigil in each socket as a player would. The test then waits 80 ticks and checks
 * that the arena's fight state, the level's gate flag and the gate block all show the gate open.
 * It also checks that both the progress message and the opening message reached the player.
 */
package dev.anthony.mineversity.tickfall;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.loam.LoamArena;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

import org.junit.jupiter.api.Test;

/** Tick::Fall's gear gate: three hourless sigils in its sockets open it and its gate blocks go. */
class GearGateTest {
    @Test
    void threeHourlessSigilsOpenTheGearGateAndRemoveItsGateBlocks() throws Exception {
        ServerLevel level = TestServer.server().getLevel(ResourceKey.create(Registries.DIMENSION, Mineversity.id("tickfall")));
        BlockPos controller = new BlockPos(-7400, 64, 0);
        LoamArena arena = TestServer.arena(level, controller, "tickfall/gear_gate");
        // The gate block stands at controller plus (3, 4, 0); the sockets sit at x offsets -2, 0
        // and 2, five blocks along z from the controller.
        BlockPos gate = controller.offset(3, 4, 0);
        level.setBlock(gate, TickfallBlocks.GATE.defaultBlockState(), Block.UPDATE_ALL);
        ServerPlayer player = TestServer.player("GearTurner");
        player.teleportTo(level, -7397.5, 64, 0.5, Set.of(), 0, 0, false);

        String[] sigils = {"sigil_pendulum", "sigil_chronophage", "sigil_echo_knight"};
        for (int i = 0; i < sigils.length; i++) {
            BlockPos socket = controller.offset(2 * i - 2, 0, 5);
            level.setBlock(socket, TickfallBlocks.SOCKET.defaultBlockState(), Block.UPDATE_ALL);
            ItemStack sigil = new ItemStack(BuiltInRegistries.ITEM.getValue(Mineversity.id(sigils[i])));
            // Each sigil is a different registry item, and each socket takes its sigil with
            // SUCCESS.
            assertEquals(InteractionResult.SUCCESS, ((TickfallBlocks.SocketBlock) TickfallBlocks.SOCKET).useItemOn(
                    sigil, level.getBlockState(socket), level, socket, player, InteractionHand.MAIN_HAND, null));
        }
        // On the way, the progress message counting 2 placed sigils has reached the player.
        assertTrue(player.getMessages().stream().map(Component::getString)
                .anyMatch("The gear gate needs more sigils (2 placed)."::equals));
        // Right after the third sigil the gate block is still there; it opens only with later
        // ticks.
        assertTrue(level.getBlockState(gate).is(TickfallBlocks.GATE));

        // Eighty ticks later the arena reports gate_open, the level flag agrees and the gate block
        // has turned to air.
        TestServer.tick(80);
        assertEquals("gate_open", arena.fightState());
        assertTrue(TickfallPlay.gateOpen(level));
        assertTrue(level.getBlockState(gate).isAir());
        assertTrue(player.getMessages().stream().map(Component::getString).anyMatch("The gear gate opens."::equals));
    }
}
