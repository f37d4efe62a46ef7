/*
 * Drives the station's reader, airlock and teleporter blocks by calling their use methods directly
 * on a test player, then reads back block states, chat messages, position and dropped items. Each
 * test sets its blocks at its own x position, 20 blocks from the next, and casts the registered
 * block to its own class to reach the use method. A blue reader two blocks west of a blast door
 * refuses a red card and opens the door for a blue one, while a gold reader with no powered
 * station around it leaves the door shut.
 */
package dev.anthony.mineversity.station;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.item.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class StationBlocksTest {
    @Test
    void matchingKeycardOnAReaderOpensTheBlastDoorsAroundIt() {
        ServerPlayer crew = TestServer.player("KeycardCrew");
        ServerLevel level = crew.level();
        BlockPos reader = new BlockPos(15900, 100, 0);
        BlockPos door = reader.east(2);
        level.setBlock(reader, StationBlocks.READER_BLUE.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(door, StationBlocks.BLAST_DOOR.defaultBlockState(), Block.UPDATE_ALL);
        // The registered block is cast to its class so useItemOn can be called without a real
        // click; the hit result passed is null.
        StationBlocks.ReaderBlock block = (StationBlocks.ReaderBlock) StationBlocks.READER_BLUE;

        // A red card on the blue reader gives TRY_WITH_EMPTY_HAND, which in vanilla passes the
        // click on to the empty-hand use, and the door two blocks east stays closed.
        assertEquals(InteractionResult.TRY_WITH_EMPTY_HAND, block.useItemOn(new ItemStack(ModItems.BY_ID.get("keycard_red")),
                level.getBlockState(reader), level, reader, crew, InteractionHand.MAIN_HAND, null));
        assertFalse(level.getBlockState(door).getValue(StationBlocks.BlastDoorBlock.OPEN));

        assertEquals(InteractionResult.SUCCESS, block.useItemOn(new ItemStack(ModItems.BY_ID.get("keycard_blue")),
                level.getBlockState(reader), level, reader, crew, InteractionHand.MAIN_HAND, null));
        assertTrue(level.getBlockState(door).getValue(StationBlocks.BlastDoorBlock.OPEN));
    }

    @Test
    void goldReaderOutsideAPoweredStationAndTheAirlockForTheUnprovenStayShut() {
        ServerPlayer crew = TestServer.player("AirlockCrew");
        ServerLevel level = crew.level();
        BlockPos reader = new BlockPos(15920, 100, 0);
        BlockPos door = reader.east(2);
        level.setBlock(reader, StationBlocks.READER_GOLD.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(door, StationBlocks.BLAST_DOOR.defaultBlockState(), Block.UPDATE_ALL);
        ((StationBlocks.ReaderBlock) StationBlocks.READER_GOLD).useItemOn(new ItemStack(ModItems.BY_ID.get("keycard_gold")),
                level.getBlockState(reader), level, reader, crew, InteractionHand.MAIN_HAND, null);
        // No station structure surrounds this reader, so the gold card leaves the door closed;
        // StationPlayTest shows the same reader opening the door inside a powered station.
        assertFalse(level.getBlockState(door).getValue(StationBlocks.BlastDoorBlock.OPEN));

        BlockPos airlock = reader.south(4);
        level.setBlock(airlock, StationBlocks.SEALED_AIRLOCK.defaultBlockState(), Block.UPDATE_ALL);
        // The player stands at the centre of the block just north of the airlock, and the use
        // below hits the airlock's north face.
        crew.setPos(airlock.getX() + 0.5, airlock.getY(), airlock.getZ() - 0.5);
        // Messages already received are counted so only the ones this use adds are compared.
        int seen = crew.getMessages().size();
        assertEquals(InteractionResult.FAIL, ((StationBlocks.AirlockBlock) StationBlocks.SEALED_AIRLOCK).useWithoutItem(
                level.getBlockState(airlock), level, airlock, crew, new BlockHitResult(Vec3.atCenterOf(airlock), Direction.NORTH, airlock, false)));
        assertEquals(List.of("The airlock stays sealed."), crew.getMessages().subList(seen, crew.getMessages().size())
                .stream().map(m -> m.getString()).toList());
        // After the refused use the player's z is unchanged, still in the block north of the
        // airlock.
        assertEquals(airlock.getZ() - 0.5, crew.getZ(), 1e-9);
    }

    @Test
    void takingTheRingOutWithAFullInventoryDropsItAtThePlayer() {
        ServerPlayer crew = TestServer.player("RingCrew");
        ServerLevel level = crew.level();
        BlockPos pad = new BlockPos(15940, 100, 0);
        // The player stands at the centre of the block east of the pad.
        crew.teleportTo(15941.5, 100, 0.5);
        // The pad is placed with its RING property set and its block entity is also told it holds
        // the ring, so state and machine agree before the take-out.
        level.setBlock(pad, ShipBlocks.TELEPORTER.defaultBlockState().setValue(ShipBlocks.TeleporterBlock.RING, true), Block.UPDATE_ALL);
        ((ShipBlocks.TeleporterBlock.Machine) level.getBlockEntity(pad)).setRing(true);
        // Slots 0 to 35 are the hotbar and main inventory; 64 dirt in each leaves no room for the
        // ring.
        for (int i = 0; i < 36; i++) crew.getInventory().setItem(i, new ItemStack(Items.DIRT, 64));
        crew.setShiftKeyDown(true);

        ((ShipBlocks.TeleporterBlock) ShipBlocks.TELEPORTER).useWithoutItem(level.getBlockState(pad), level, pad, crew, null);
        // With no free slot the ring has to come out as an item entity; exactly one octave ring is
        // expected within two blocks of the player's box.
        assertEquals(1, level.getEntitiesOfClass(ItemEntity.class, crew.getBoundingBox().inflate(2),
                e -> e.getItem().is(ModItems.BY_ID.get("octave_ring"))).size());
    }
}
