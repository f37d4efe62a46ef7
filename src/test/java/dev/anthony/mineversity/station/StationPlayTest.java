/*
 * Records a space station structure start by hand in the space level and checks that power sockets
 * inside it count power cells, that the gold reader opens a blast door only once three cells are
 * in, and that a socket outside any station refuses a cell. A second test checks that a vent grate
 * near a player in space lets them breathe. The station helper stores a start and a reference in
 * the level's structure manager as world generation would, so blocks can be tested inside and
 * outside its box.
 */
package dev.anthony.mineversity.station;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.item.ModItems;
import dev.anthony.mineversity.loam.LoamBlocks;
import dev.anthony.mineversity.world.Space;

import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.pools.SinglePoolElement;

import org.junit.jupiter.api.Test;

class StationPlayTest {
    @Test
    void threePowerCellsInItsSocketsLetTheGoldReaderOpenTheStationDoors() {
        ServerLevel level = TestServer.server().getLevel(Space.LEVEL);
        ServerPlayer crew = TestServer.player("CellCrew");
        BlockPos origin = new BlockPos(12000, 64, 0);
        // The box spans x 12000 to 12031, y 60 to 80 and z 0 to 31, so the reader at x 12010, the
        // door at 12012 and the sockets at 12004 to 12008 all lie inside it.
        station(level, origin, new BoundingBox(12000, 60, 0, 12031, 80, 31));
        // The finally block below moves the player out to x 12500.5 afterwards, so they no longer
        // stand inside this station.
        crew.teleportTo(level, 12010.5, 64, 10.5, Set.of(), 0F, 0F, true);
        try {
            BlockPos reader = origin.offset(10, 0, 20);
            BlockPos door = reader.east(2);
            level.setBlock(reader, StationBlocks.READER_GOLD.defaultBlockState(), Block.UPDATE_ALL);
            level.setBlock(door, StationBlocks.BLAST_DOOR.defaultBlockState(), Block.UPDATE_ALL);
            ItemStack gold = new ItemStack(ModItems.BY_ID.get("keycard_gold"));
            ((StationBlocks.ReaderBlock) StationBlocks.READER_GOLD).useItemOn(gold, level.getBlockState(reader), level, reader, crew,
                    InteractionHand.MAIN_HAND, null);
            // Before any cell is in, the gold card leaves the door shut.
            assertFalse(level.getBlockState(door).getValue(StationBlocks.BlastDoorBlock.OPEN), "an unpowered station");

            BlockPos socket = origin.offset(4, 0, 4);
            level.setBlock(socket, StationBlocks.POWER_SOCKET.defaultBlockState(), Block.UPDATE_ALL);
            // A diamond is not a power cell, so the socket returns TRY_WITH_EMPTY_HAND and takes
            // nothing.
            assertEquals(InteractionResult.TRY_WITH_EMPTY_HAND, use(crew, socket, new ItemStack(Items.DIAMOND)));
            // One stack of three cells feeds all three sockets, each use taking one, so the count
            // ends at 0.
            ItemStack cells = new ItemStack(ModItems.BY_ID.get("power_cell"), 3);
            int seen = crew.getMessages().size();
            for (int i = 0; i < 3; i++) {
                // Sockets sit at x 12004, 12006 and 12008; the first one replaces the socket
                // placed above with a fresh one.
                BlockPos at = socket.east(i * 2);
                level.setBlock(at, StationBlocks.POWER_SOCKET.defaultBlockState(), Block.UPDATE_ALL);
                assertEquals(InteractionResult.SUCCESS, use(crew, at, cells));
                // A socket holding a cell shows it through the FILLED property from the loam
                // blocks.
                assertTrue(level.getBlockState(at).getValue(LoamBlocks.FILLED));
            }
            assertEquals(0, cells.getCount());
            // The tally runs across the station's sockets, one message per cell: 1, then 2, then 3
            // of 3.
            assertEquals(List.of("Power cells: 1 / 3", "Power cells: 2 / 3", "Power cells: 3 / 3"),
                    crew.getMessages().subList(seen, crew.getMessages().size()).stream().map(Component::getString).toList());

            ((StationBlocks.ReaderBlock) StationBlocks.READER_GOLD).useItemOn(gold, level.getBlockState(reader), level, reader, crew,
                    InteractionHand.MAIN_HAND, null);
            // With three cells in, the same gold card now opens the door.
            assertTrue(level.getBlockState(door).getValue(StationBlocks.BlastDoorBlock.OPEN));

            BlockPos outside = origin.offset(-20, 0, 0);
            level.setBlock(outside, StationBlocks.POWER_SOCKET.defaultBlockState(), Block.UPDATE_ALL);
            // At x 11980, twenty blocks west of the box, the socket returns FAIL for a cell.
            assertEquals(InteractionResult.FAIL, use(crew, outside, new ItemStack(ModItems.BY_ID.get("power_cell"))),
                    "a socket outside any station takes no cell");
        } finally {
            crew.teleportTo(level, 12500.5, 64, 0.5, Set.of(), 0F, 0F, true);
        }
    }

    @Test
    void aVentGrateGivesAirInSpace() {
        ServerLevel level = TestServer.server().getLevel(Space.LEVEL);
        ServerPlayer crew = TestServer.player("VentCrew");
        crew.teleportTo(level, 12200.5, 64, 0.5, Set.of(), 0F, 0F, true);
        // One server tick runs before the first check; with no grate nearby the player in space is
        // not breathing.
        TestServer.server().tickServer();
        assertFalse(StationPlay.breathing(crew));
        // The grate sits two blocks east of the player at head height, and one more tick lets
        // breathing turn on.
        level.setBlock(new BlockPos(12202, 65, 0), StationBlocks.VENT_GRATE.defaultBlockState(), Block.UPDATE_ALL);
        TestServer.server().tickServer();
        assertTrue(StationPlay.breathing(crew));
    }

    /** Lays down a station structure start with one hall piece over the box, as world generation records it. */
    private static void station(ServerLevel level, BlockPos origin, BoundingBox box) {
        Structure structure = level.registryAccess().lookupOrThrow(Registries.STRUCTURE).getValue(Mineversity.id("space_station"));
        PoolElementStructurePiece hall = new PoolElementStructurePiece(null,
                new SinglePoolElement(Mineversity.id("station/hall"), null), origin, box);
        // The start belongs to the chunk holding the origin, with a reference count of 0 and the
        // single hall piece.
        StructureStart start = new StructureStart(structure, new ChunkPos(origin), 0, List.of(hall));
        level.structureManager().setStartForStructure(structure, start, level.getChunk(origin));
        // setStartForStructure stores the start on the chunk, and addReference records it so
        // lookups that follow structure references reach it.
        level.structureManager().addReference(start);
    }

    /**
     * Uses the power socket at pos with the stack in the main hand and no hit result, and returns
     * the socket's result.
     */
    private static InteractionResult use(ServerPlayer player, BlockPos pos, ItemStack stack) {
        ServerLevel level = player.level();
        return ((StationBlocks.SocketBlock) StationBlocks.POWER_SOCKET).useItemOn(stack, level.getBlockState(pos), level, pos, player,
                InteractionHand.MAIN_HAND, null);
    }
}
