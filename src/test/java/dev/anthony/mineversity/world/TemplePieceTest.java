/*
 * Tests two generated structures built straight into the overworld. The temple piece is rebuilt
 * from a tag through its registered piece type, then post-processed with a box that is one chunk
 * wide, and the test checks blocks both inside and past that chunk. The facility test calls the
 * room placer directly with a box and a centre, then checks the openings between the hall and its
 * rooms and the ladder in the shaft.
 */
package dev.anthony.mineversity.world;

import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.block.DeeperCavesBlocks;
import dev.anthony.mineversity.block.FacilityAndTempleBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;

import org.junit.jupiter.api.Test;

/** The mossing ancient temple piece, read back through its registered piece type and placed one chunk at a time, and the oilsteel facility's rooms. */
class TemplePieceTest {
    @Test
    void aTemplePieceBuildsItsHallInTheChunkBeingGeneratedAndNothingBeyondIt() {
        ServerLevel level = TestServer.server().overworld();
        // x -9000 and z -9008 both fall in chunk -563, which covers -9008 to -8993 on each axis,
        // so the piece origin is 8 blocks in on x and on the north edge on z.
        int x = -9000, y = 40, z = -9008;
        CompoundTag tag = new CompoundTag();
        tag.putInt("X", x);
        tag.putInt("Y", y);
        tag.putInt("Z", z);
        // The piece type reads only the X, Y and Z keys from the tag here; no context is passed.
        StructurePiece piece = BuiltInRegistries.STRUCTURE_PIECE.getValue(Mineversity.id("mossing_ancient_temple")).load(null, tag);
        ChunkPos chunk = new ChunkPos(x >> 4, z >> 4);
        // The chunk's full column from the world's lowest to highest y; postProcess may only build
        // inside this box.
        BoundingBox chunkBox = new BoundingBox(chunk.getMinBlockX(), level.getMinY(), chunk.getMinBlockZ(),
                chunk.getMinBlockX() + 15, level.getMaxY(), chunk.getMinBlockZ() + 15);
        // Tuff is set where the hall wall goes, to check that the piece overwrites blocks already
        // there.
        BlockPos tuff = new BlockPos(x, y + 14, z + 5);
        level.setBlock(tuff, Blocks.TUFF.defaultBlockState(), Block.UPDATE_ALL);

        // Seed 1 keeps any random choices the same each run.
        piece.postProcess(level, level.structureManager(), null, RandomSource.create(1), chunkBox, chunk, BlockPos.ZERO);

        Block floor = DeeperCavesBlocks.MOSSY_ANCIENT_ROCK, wall = FacilityAndTempleBlocks.MOSSY_BRICKS_VINES;
        assertTrue(level.getBlockState(new BlockPos(x + 1, y, z + 3)).is(floor));
        assertTrue(level.getBlockState(new BlockPos(x - 6, y + 3, z + 3)).is(wall));
        assertTrue(level.getBlockState(new BlockPos(x, y + 3, z)).is(wall));
        assertTrue(level.getBlockState(new BlockPos(x + 1, y + 3, z + 3)).isAir());
        assertTrue(level.getBlockState(new BlockPos(x, y + 7, z + 4)).is(Blocks.GLOWSTONE));
        // x - 3 = -9003 and z + 8 = -9000 lie inside the chunk, so the spawner must be there.
        assertTrue(level.getBlockState(new BlockPos(x - 3, y + 1, z + 8)).is(Blocks.SPAWNER));
        // z + 12 = -8996 is still inside the chunk's z range.
        assertTrue(level.getBlockState(new BlockPos(x + 2, y + 1, z + 12)).is(Blocks.CHEST));
        assertTrue(level.getBlockState(tuff).is(wall));
        // the hall runs on past this chunk, but only the next chunk's pass may build there
        assertTrue(level.getBlockState(new BlockPos(x + 1, y, z + 20)).isAir());
    }

    @Test
    void theOilsteelFacilityHallOpensIntoItsRoomsAndItsShaftLadderRunsThroughTheDeck() {
        ServerLevel level = TestServer.server().overworld();
        int x = -9400, y = 46, z = -9400;
        // The box reaches 20 blocks east and west, 12 below, 10 above, 14 north and 26 south of
        // the centre, wide enough for the hall and every room checked.
        FacilityRooms.place(level, new BoundingBox(x - 20, y - 12, z - 14, x + 20, y + 10, z + 26), x, y, z, RandomSource.create(1));
        assertTrue(level.getBlockState(new BlockPos(x - 2, y + 2, z)).isAir()); // through the hall's wall into the west room
        assertTrue(level.getBlockState(new BlockPos(x, y + 2, z - 3)).isAir()); // through the north room's wall
        // The ladder at the centre on the deck's own y shows that the shaft runs through the deck.
        assertTrue(level.getBlockState(new BlockPos(x, y, z)).is(FacilityAndTempleBlocks.FACILITY_LADDER));
    }
}
