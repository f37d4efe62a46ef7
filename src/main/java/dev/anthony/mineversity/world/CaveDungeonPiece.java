/*
 * Holds one cave dungeon piece: its origin, a kind string and a story count. The constructor takes
 * its bounding box from CaveDungeons.box for that origin and story count. postProcess hands all
 * block placement to CaveDungeons.paintLevel, giving it the chunk box being generated.
 * addAdditionalSaveData writes the fields under the keys X, Y, Z, Kind and Stories. The tag
 * constructor reads them back, and each of the three load methods calls it with its own piece
 * type.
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
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

public final class CaveDungeonPiece extends StructurePiece {
    private final int originX;
    private final int originY;
    private final int originZ;
    private final String kind;
    private final int stories;

    public CaveDungeonPiece(StructurePieceType type, int x, int y, int z, String kind, int stories) {
        super(type, 0, CaveDungeons.box(x, y, z, stories));
        originX = x;
        originY = y;
        originZ = z;
        this.kind = kind;
        this.stories = stories;
    }

    public CaveDungeonPiece(StructurePieceType type, CompoundTag tag) {
        super(type, tag);
        // Missing keys fall back to origin 0, kind "ice" and one story; the kind is read from the
        // tag whatever piece type the loader passed.
        originX = tag.getIntOr("X", 0);
        originY = tag.getIntOr("Y", 0);
        originZ = tag.getIntOr("Z", 0);
        kind = tag.getStringOr("Kind", "ice");
        // Clamped so that a saved zero or negative story count reads back as 1.
        stories = Math.max(1, tag.getIntOr("Stories", 1));
    }

    /**
     * The context is not used; the three loaders differ only in the piece type the loaded piece
     * reports.
     */
    public static StructurePiece loadIce(StructurePieceSerializationContext context, CompoundTag tag) {
        return new CaveDungeonPiece(ModWorldgen.ICE_PIECE, tag);
    }

    public static StructurePiece loadMoss(StructurePieceSerializationContext context, CompoundTag tag) {
        return new CaveDungeonPiece(ModWorldgen.MOSS_PIECE, tag);
    }

    public static StructurePiece loadMagma(StructurePieceSerializationContext context, CompoundTag tag) {
        return new CaveDungeonPiece(ModWorldgen.MAGMA_PIECE, tag);
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
        // These keys must match those read by the tag constructor, or a reloaded piece falls back
        // to the defaults.
        tag.putInt("X", originX);
        tag.putInt("Y", originY);
        tag.putInt("Z", originZ);
        tag.putString("Kind", kind);
        tag.putInt("Stories", stories);
    }

    @Override
    public void postProcess(WorldGenLevel level, StructureManager manager, ChunkGenerator generator, RandomSource random, BoundingBox chunkBox, ChunkPos chunkPos, BlockPos reference) {
        // The random source, structure manager, generator and reference position are not used;
        // only the chunk box, chunk position and stored fields decide what is painted.
        CaveDungeons.paintLevel(level, chunkBox, chunkPos, originX, originY, originZ, kind, stories);
    }
}
