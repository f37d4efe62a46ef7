// Stand-in for Minecraft's StructureManager: finds structure starts through the references chunks keep.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import it.unimi.dsi.fastutil.longs.LongSet;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class StructureManager {
    private final LevelAccessor level;

    public StructureManager(LevelAccessor level) {
        this.level = level;
    }

    public StructureStart getStartForStructure(Structure structure, ChunkAccess chunk) {
        return chunk.getStartForStructure(structure);
    }

    public void setStartForStructure(Structure structure, StructureStart start, ChunkAccess chunk) {
        chunk.setStartForStructure(structure, start);
    }

    /** Marks every chunk the start's box covers as referring to the start's chunk. */
    public void addReference(StructureStart start) {
        BoundingBox box = start.getBoundingBox();
        long ref = start.getChunkPos().pack();
        for (int cx = box.minX() >> 4; cx <= box.maxX() >> 4; cx++)
            for (int cz = box.minZ() >> 4; cz <= box.maxZ() >> 4; cz++) {
                // In this stub, chunks that getChunk gives as null are skipped and keep no
                // reference, while Minecraft fetches each covered chunk at the
                // structure-references status.
                ChunkAccess chunk = level.getChunk(cx, cz);
                if (chunk != null) chunk.addReferenceForStructure(start.getStructure(), ref);
            }
        start.addReference();
    }

    public List<StructureStart> startsForStructure(ChunkPos pos, Predicate<Structure> matches) {
        List<StructureStart> out = new ArrayList<>();
        ChunkAccess chunk = level.getChunk(pos.x(), pos.z());
        if (chunk == null) return out;
        for (Map.Entry<Structure, LongSet> e : chunk.getAllReferences().entrySet()) {
            if (!matches.test(e.getKey())) continue;
            for (long ref : e.getValue()) {
                ChunkAccess home = level.getChunk(ChunkPos.getX(ref), ChunkPos.getZ(ref), ChunkStatus.STRUCTURE_STARTS, true);
                StructureStart start = home == null ? null : home.getStartForStructure(e.getKey());
                if (start != null && start.isValid()) out.add(start);
            }
        }
        return out;
    }

    public StructureStart getStructureAt(BlockPos pos, Structure structure) {
        for (StructureStart start : startsForStructure(new ChunkPos(pos), s -> s == structure))
            if (start.getBoundingBox().isInside(pos)) return start;
        return StructureStart.INVALID_START;
    }

    public StructureStart getStructureWithPieceAt(BlockPos pos, Predicate<Structure> matches) {
        for (StructureStart start : startsForStructure(new ChunkPos(pos), matches))
            for (StructurePiece piece : start.getPieces())
                if (piece.getBoundingBox().isInside(pos)) return start;
        return StructureStart.INVALID_START;
    }

    public StructureStart getStructureWithPieceAt(BlockPos pos, Structure structure) {
        return getStructureWithPieceAt(pos, s -> s == structure);
    }

    public StructureStart getStructureWithPieceAt(BlockPos pos, TagKey<Structure> tag) {
        Registry<Structure> structures = level.registryAccess().lookupOrThrow(Registries.STRUCTURE);
        return getStructureWithPieceAt(pos, s -> structures.wrapAsHolder(s).is(tag));
    }

    public StructureStart getStructureWithPieceAt(BlockPos pos, ResourceKey<Structure> key) {
        Registry<Structure> structures = level.registryAccess().lookupOrThrow(Registries.STRUCTURE);
        return getStructureWithPieceAt(pos, s -> structures.wrapAsHolder(s).is(key));
    }
}
