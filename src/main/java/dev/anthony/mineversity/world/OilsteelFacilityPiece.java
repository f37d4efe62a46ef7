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

/**
 * Single piece of the oilsteel facility. Stores its origin and delegates block placement to
 * {@link FacilityRooms}, clipped to the chunk being generated.
 */
public final class OilsteelFacilityPiece extends StructurePiece {

    private final int originX;
    private final int originY;
    private final int originZ;

    public OilsteelFacilityPiece(int originX, int originY, int originZ) {
        super(ModWorldgen.FACILITY_PIECE, 0, boxFor(originX, originY, originZ));
        this.originX = originX;
        this.originY = originY;
        this.originZ = originZ;
    }

    /** Box from the origin-relative bounds {minX, minY, minZ, maxX, maxY, maxZ} given by {@link FacilityRooms}. */
    private static BoundingBox boxFor(int originX, int originY, int originZ) {
        // bounds takes only X and Z, so the box's shape can vary with horizontal position while
        // originY only shifts it up or down.
        int[] fb = FacilityRooms.bounds(originX, originZ);
        return new BoundingBox(originX + fb[0], originY + fb[1], originZ + fb[2],
                originX + fb[3], originY + fb[4], originZ + fb[5]);
    }

    /**
     * Rebuilds a saved piece. The box is not recomputed here; the superclass constructor reads it
     * from the tag. The keys must match addAdditionalSaveData, and a missing key reads as 0.
     */
    public OilsteelFacilityPiece(CompoundTag tag) {
        super(ModWorldgen.FACILITY_PIECE, tag);
        this.originX = tag.getIntOr("X", 0);
        this.originY = tag.getIntOr("Y", 0);
        this.originZ = tag.getIntOr("Z", 0);
    }

    public static StructurePiece load(StructurePieceSerializationContext context, CompoundTag tag) {
        return new OilsteelFacilityPiece(tag);
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
        tag.putInt("X", this.originX);
        tag.putInt("Y", this.originY);
        tag.putInt("Z", this.originZ);
    }

    @Override
    public void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
            RandomSource random, BoundingBox chunkBox, ChunkPos chunkPos, BlockPos sphereCenter) {
        // Runs once for each chunk the box overlaps. Every call uses the same stored origin so the
        // parts line up, and chunkBox limits the writes to the current chunk.
        FacilityRooms.place(level, chunkBox, originX, originY, originZ, random);
        // Second pass over the same chunk area once the rooms are placed.
        FacilityRooms.stripShell(level, chunkBox, originX, originY, originZ);
    }
}
