// Stand-in for Minecraft's ChunkGeneratorStructureState: the level seed and structure sets a generator places.
package net.minecraft.world.level.chunk;

import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;

public class ChunkGeneratorStructureState {
    private final long levelSeed;

    public ChunkGeneratorStructureState(long levelSeed) {
        this.levelSeed = levelSeed;
    }

    public long getLevelSeed() {
        return levelSeed;
    }

    /** Whether the set may start in a chunk within the range (on either axis) of the given chunk. */
    public boolean hasStructureChunkInRange(Holder<StructureSet> set, int chunkX, int chunkZ, int range) {
        StructurePlacement placement = set.value().placement();
        for (int x = chunkX - range; x <= chunkX + range; x++)
            for (int z = chunkZ - range; z <= chunkZ + range; z++)
                if (placement.isStructureChunk(this, x, z)) return true;
        return false;
    }
}
