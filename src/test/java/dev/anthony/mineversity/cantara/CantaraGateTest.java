package dev.anthony.mineversity.cantara;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.loam.LoamArena;
import dev.anthony.mineversity.loam.LoamBlocks;

import java.lang.reflect.Method;
import java.util.List;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.NoteBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class CantaraGateTest {
    @Test
    void playingTheOverturePhraseOnNoteBlocksOpensTheChordGate() throws Exception {
        ServerLevel level = TestServer.server().overworld();
        BlockPos controller = new BlockPos(24500, 64, 0);
        LoamArena arena = arena(level, controller, "cantara/overture_gate");
        BlockPos gate = controller.offset(0, 1, 5);
        BlockPos farGate = controller.offset(0, 1, 20);
        level.setBlock(gate, CantaraBlocks.GATE.defaultBlockState(), 3);
        level.setBlock(farGate, CantaraBlocks.GATE.defaultBlockState(), 3);
        ServerPlayer player = TestServer.player("Overture");
        player.teleportTo(24502.5, 64, 0.5);

        // A sneaking click does not step the pitch, so it is not heard.
        player.setShiftKeyDown(true);
        play(level, player, controller.offset(1, 0, 2), 0);
        player.setShiftKeyDown(false);
        tick(10);
        assertFalse(texts(player).contains("Wrong note."));

        // The click is heard at the pitch it steps to: 5 -> 6, 12 -> 13, 17 -> 18.
        play(level, player, controller.offset(1, 0, 2), 5);
        play(level, player, controller.offset(2, 0, 2), 12);
        play(level, player, controller.offset(3, 0, 2), 17);
        tick(10);
        assertEquals("gate_open", arena.fightState());
        assertTrue(level.getBlockState(gate).isAir());
        assertTrue(level.getBlockState(farGate).is(CantaraBlocks.GATE), "beyond the gate reach");
        assertTrue(texts(player).contains("The chord gate opens."));
    }

    @Test
    void theAmphitheaterPuzzleWantsItsPhraseWalkedEastward() throws Exception {
        ServerLevel level = TestServer.server().overworld();
        BlockPos controller = new BlockPos(24600, 64, 0);
        LoamArena arena = arena(level, controller, "cantara/amphitheater_puzzle");
        ServerPlayer player = TestServer.player("Amphitheater");
        player.teleportTo(24600.5, 64, 2.5);
        int[] before = { 5, 9, 12, 17, 21 };

        for (int i = 0; i < before.length; i++) play(level, player, controller.offset(4 - 2 * i, 0, 3), before[i]);
        tick(10);
        assertTrue(texts(player).contains("Wrong note."), "right notes, westward order");
        assertEquals("dormant", arena.fightState());

        tick(5);
        for (int i = 0; i < before.length; i++) play(level, player, controller.offset(2 * i - 4, 0, 3), before[i]);
        tick(10);
        assertEquals("defeated", arena.fightState());
        assertTrue(texts(player).contains("The puzzle is solved."));
    }

    /** Clicks a note block set to the given note, the way the game fires block use. */
    private static void play(ServerLevel level, ServerPlayer player, BlockPos pos, int note) {
        level.setBlock(pos, Blocks.NOTE_BLOCK.defaultBlockState().setValue(NoteBlock.NOTE, note), 3);
        UseBlockCallback.EVENT.invoker().interact(player, level, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    /** Lays the arena data into the controller the way a structure's block entity data does. */
    private static LoamArena arena(ServerLevel level, BlockPos pos, String lair) throws Exception {
        level.setBlock(pos, LoamBlocks.BOSS_ARENA.defaultBlockState(), 3);
        LoamArena arena = (LoamArena) level.getBlockEntity(pos);
        CompoundTag tag = new CompoundTag();
        tag.putString("lair", lair);
        Method load = BlockEntity.class.getDeclaredMethod("loadAdditional", ValueInput.class);
        load.setAccessible(true);
        load.invoke(arena, TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), tag));
        return arena;
    }

    private static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) TestServer.server().tickServer();
    }

    private static List<String> texts(ServerPlayer player) {
        return player.getMessages().stream().map(Component::getString).toList();
    }
}
