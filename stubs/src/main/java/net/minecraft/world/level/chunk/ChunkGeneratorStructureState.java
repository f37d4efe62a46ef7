// Stand-in for Minecraft's ChunkGeneratorStructureState: the level seed, random state and structure sets a generator places.
package net.minecraft.world.level.chunk;

import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;

public class ChunkGeneratorStructureState {
    private final long levelSeed;
    private final RandomState randomState;
    private final List<Holder<StructureSet>> possibleStructureSets;

    public ChunkGeneratorStructureState(long levelSeed) {
        this(levelSeed, RandomState.create(levelSeed), List.of());
    }

    public ChunkGeneratorStructureState(long levelSeed, RandomState randomState, List<Holder<StructureSet>> possibleStructureSets) {
        this.levelSeed = levelSeed;
        this.randomState = randomState;
        this.possibleStructureSets = possibleStructureSets;
    }

    public long getLevelSeed() {
        return levelSeed;
    }

    public RandomState randomState() {
        return randomState;
    }

    /** The sets with a structure that may stand in one of the generator's biomes. */
    public List<Holder<StructureSet>> possibleStructureSets() {
        return possibleStructureSets;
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
