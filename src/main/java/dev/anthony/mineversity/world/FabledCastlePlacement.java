/*
 * Decides which chunks may start a castle. A chunk qualifies only when both of its coordinates are
 * 7 more than a multiple of 15. It must also map to a layout cell whose centre lies inside the
 * layout and has the plains kind. The placement has no settings, so one shared instance serves as
 * its codec value.
 */
package dev.anthony.mineversity.world;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;

public final class FabledCastlePlacement implements StructurePlacement {
    /**
     * A unit codec encodes no fields and always decodes to this same instance.
     */
    public static final MapCodec<FabledCastlePlacement> CODEC = MapCodec.unit(new FabledCastlePlacement());

    private FabledCastlePlacement() {}

    @Override
    public boolean isStructureChunk(ChunkGeneratorStructureState state, int chunkX, int chunkZ) {
        // The layout is seeded with this world's seed before any query below, even for chunks that
        // the grid test then rejects.
        FabledLayout.seed(state.getLevelSeed());
        if (Math.floorMod(chunkX - 7, 15) != 0 || Math.floorMod(chunkZ - 7, 15) != 0) {
            return false;
        }

        // Only chunks on the grid reach this point, so the division is exact: chunk 22 gives cell
        // 1, and chunk -8 gives cell -1.
        int cellX = Math.floorDiv(chunkX - 7, 15);
        int cellZ = Math.floorDiv(chunkZ - 7, 15);
        int x = cellX * FabledLayout.CELL + FabledLayout.CELL / 2;
        int z = cellZ * FabledLayout.CELL + FabledLayout.CELL / 2;
        return FabledLayout.kind(x, z) == FabledLayout.Kind.PLAINS && FabledLayout.inside(x, z);
    }

    @Override
    public MapCodec<? extends StructurePlacement> codec() {
        return CODEC;
    }
}
