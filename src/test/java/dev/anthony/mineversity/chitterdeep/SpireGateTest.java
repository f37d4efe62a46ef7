/*
 * Builds the spire gate arena in the chitterdeep dimension and adds one brood seal and three
 * sockets. It then sets the three sigils one by one by calling SocketBlock.useItemOn directly.
 * After each of the first two sigils, 80 ticks pass and the seal must still stand. Only after the
 * third do the arena's fight state, ChitterdeepPlay.gateOpen, the seal block and the player's chat
 * all report the gate open.
 */
package dev.anthony.mineversity.chitterdeep;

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

/** Chitterdeep's spire gate: three carapace sigils in its sockets part the brood seals. */
class SpireGateTest {
    @Test
    void threeCarapaceSigilsPartTheSpireGateAndItsBroodSealsGo() throws Exception {
        ServerLevel level = TestServer.server().getLevel(ResourceKey.create(Registries.DIMENSION, Mineversity.id("chitterdeep")));
        BlockPos controller = new BlockPos(-6000, 64, 300);
        LoamArena arena = TestServer.arena(level, controller, "chitterdeep/spire_gate");
        // The seal sits 3 blocks east of the controller and 4 blocks up.
        BlockPos seal = controller.offset(3, 4, 0);
        level.setBlock(seal, ChitterdeepBlocks.SEAL.defaultBlockState(), Block.UPDATE_ALL);
        ServerPlayer player = TestServer.player("SpireClimber");
        player.teleportTo(level, -5997.5, 64, 300.5, Set.of(), 0, 0, false);

        String[] sigils = {"sigil_hollow_excavator", "sigil_nest_sentinel_thrax", "sigil_vesper_the_pheromancer"};
        for (int i = 0; i < sigils.length; i++) {
            // The offset 2*i-2 gives x -2, 0 and 2 from the controller, so the sockets stand at x
            // -6002, -6000 and -5998, all at z 305.
            BlockPos socket = controller.offset(2 * i - 2, 0, 5);
            level.setBlock(socket, ChitterdeepBlocks.SOCKET.defaultBlockState(), Block.UPDATE_ALL);
            ItemStack sigil = new ItemStack(BuiltInRegistries.ITEM.getValue(Mineversity.id(sigils[i])));
            // Calls the socket's item use directly with a null hit result and expects SUCCESS for
            // each sigil.
            assertEquals(InteractionResult.SUCCESS, ((ChitterdeepBlocks.SocketBlock) ChitterdeepBlocks.SOCKET).useItemOn(
                    sigil, level.getBlockState(socket), level, socket, player, InteractionHand.MAIN_HAND, null));
            if (i < 2) {
                TestServer.tick(80);
                // The message counts the sigils set so far: 1 after the first, 2 after the second.
                assertTrue(level.getBlockState(seal).is(ChitterdeepBlocks.SEAL), (i + 1) + " sigils are not enough");
            }
        }
        // The last 80 ticks let the third sigil take effect before the arena, the seal and the
        // chat are checked.
        TestServer.tick(80);
        assertEquals("gate_open", arena.fightState());
        assertTrue(ChitterdeepPlay.gateOpen(level));
        assertTrue(level.getBlockState(seal).isAir());
        assertTrue(player.getMessages().stream().map(Component::getString).anyMatch("The spire gate opens."::equals));
    }
}
