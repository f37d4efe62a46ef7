/*
 * Tests note-block puzzles driven by real block use. play() sets a note block one pitch below the
 * wanted note and clicks it through the player's game mode, so the game's own click steps it up
 * before the puzzle hears it. The overture gate opens on 6, 13, 18, removing a gate block in reach
 * and leaving one 20 blocks out. The amphitheater puzzle wants five notes played west to east and
 * reports a wrong order.
 */
package dev.anthony.mineversity.cantara;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.loam.LoamArena;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.NoteBlock;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class CantaraGateTest {
    @Test
    void playingTheOverturePhraseOnNoteBlocksOpensTheChordGate() throws Exception {
        ServerLevel level = TestServer.server().overworld();
        BlockPos controller = new BlockPos(24500, 64, 0);
        // This overload builds the controller from the lair name alone.
        LoamArena arena = TestServer.arena(level, controller, "cantara/overture_gate");
        BlockPos gate = controller.offset(0, 1, 5);
        // The far gate, 20 blocks along z, checks how far the opening reaches.
        BlockPos farGate = controller.offset(0, 1, 20);
        level.setBlock(gate, CantaraBlocks.GATE.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(farGate, CantaraBlocks.GATE.defaultBlockState(), Block.UPDATE_ALL);
        ServerPlayer player = TestServer.player("Overture");
        player.teleportTo(24502.5, 64, 0.5);

        // A sneaking click does not step the pitch, so it is not heard.
        player.setShiftKeyDown(true);
        play(level, player, controller.offset(1, 0, 2), 0);
        player.setShiftKeyDown(false);
        TestServer.tick(10);
        // No "Wrong note." shows that the sneaking click was ignored, not counted as a miss.
        assertFalse(TestServer.texts(player).contains("Wrong note."));

        // The click is heard at the pitch it steps to: 5 -> 6, 12 -> 13, 17 -> 18.
        play(level, player, controller.offset(1, 0, 2), 5);
        play(level, player, controller.offset(2, 0, 2), 12);
        play(level, player, controller.offset(3, 0, 2), 17);
        TestServer.tick(10);
        // The gate opens within ten ticks of the last note.
        assertEquals("gate_open", arena.fightState());
        assertTrue(level.getBlockState(gate).isAir());
        assertTrue(level.getBlockState(farGate).is(CantaraBlocks.GATE), "beyond the gate reach");
        assertTrue(TestServer.texts(player).contains("The chord gate opens."));
    }

    @Test
    void theAmphitheaterPuzzleWantsItsPhraseWalkedEastward() throws Exception {
        ServerLevel level = TestServer.server().overworld();
        BlockPos controller = new BlockPos(24600, 64, 0);
        LoamArena arena = TestServer.arena(level, controller, "cantara/amphitheater_puzzle");
        ServerPlayer player = TestServer.player("Amphitheater");
        player.teleportTo(24600.5, 64, 2.5);
        // Set before each click, so heard as 6, 10, 13, 18, 22.
        int[] before = { 5, 9, 12, 17, 21 };

        // x offsets 4, 2, 0, -2, -4 walk the phrase from east to west.
        for (int i = 0; i < before.length; i++) play(level, player, controller.offset(4 - 2 * i, 0, 3), before[i]);
        TestServer.tick(10);
        assertTrue(TestServer.texts(player).contains("Wrong note."), "right notes, westward order");
        // A wrong order leaves the puzzle dormant, so it can be tried again.
        assertEquals("dormant", arena.fightState());

        TestServer.tick(5);
        // x offsets -4 to 4 play the same notes from west to east.
        for (int i = 0; i < before.length; i++) play(level, player, controller.offset(2 * i - 4, 0, 3), before[i]);
        TestServer.tick(10);
        // A solved puzzle reports "defeated", not "gate_open".
        assertEquals("defeated", arena.fightState());
        assertTrue(TestServer.texts(player).contains("The puzzle is solved."));
    }

    /** Clicks a note block set to the given note, the way the game fires block use. */
    private static void play(ServerLevel level, ServerPlayer player, BlockPos pos, int note) {
        // setBlock replaces whatever is at pos, so a spot can be replayed with a new note.
        level.setBlock(pos, Blocks.NOTE_BLOCK.defaultBlockState().setValue(NoteBlock.NOTE, note), Block.UPDATE_ALL);
        player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }
}
