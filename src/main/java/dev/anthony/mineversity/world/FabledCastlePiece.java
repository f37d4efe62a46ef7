/*
 * Marks the space a castle occupies: a fixed box around a centre block, 48 blocks each way on x
 * and z, 12 below and 30 above. The coordinate constructor builds a fresh piece, and the tag
 * constructor, reached through load, rebuilds a piece from a saved tag. Neither save nor
 * postProcess adds anything beyond what the base piece holds.
 */
package dev.anthony.mineversity.world;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;

public final class FabledCastlePiece extends StructurePiece {
    public FabledCastlePiece(int x, int y, int z) {
        // Box corners are inclusive, so a centre of (100, 64, 0) gives x 52..148, y 52..94 and z
        // -48..48, which is 97 blocks across.
        super(ModWorldgen.CASTLE_PIECE, 0, new BoundingBox(
                x - 48, y - 12, z - 48,
                x + 48, y + 30, z + 48));
    }

    public FabledCastlePiece(CompoundTag tag) {
        super(ModWorldgen.CASTLE_PIECE, tag);
    }

    /**
     * Its signature matches what a piece-type loader expects; the context is not needed because
     * the tag alone restores the piece.
     */
    public static StructurePiece load(StructurePieceSerializationContext context, CompoundTag tag) {
        return new FabledCastlePiece(tag);
    }

    /**
     * The piece has no fields of its own, so nothing is written beyond what the base class saves.
     */
    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
    }

    @Override
    public void postProcess(WorldGenLevel level, StructureManager manager, ChunkGenerator generator,
                            RandomSource random, BoundingBox chunk, ChunkPos localChunk, BlockPos reference) {
    }
}
