// Stand-in for Minecraft's ServerChunkCache: a server level's chunks and its chunk generator.
package net.minecraft.server.level;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.RandomState;

public class ServerChunkCache extends ChunkSource {
    private final ServerLevel level;
    private final ChunkGenerator generator;
    private final RandomState randomState;
    private final ChunkGeneratorStructureState generatorState;

    public ServerChunkCache(ServerLevel level, ChunkGenerator generator) {
        super(level);
        this.level = level;
        this.generator = generator;
        this.randomState = RandomState.create(level.getSeed());
        this.generatorState = generator == null ? new ChunkGeneratorStructureState(level.getSeed())
                : generator.createState(level.registryAccess().lookupOrThrow(Registries.STRUCTURE_SET), randomState, level.getSeed());
    }

    public ChunkGenerator getGenerator() { return generator; }

    public RandomState randomState() { return randomState; }

    public ChunkGeneratorStructureState getGeneratorState() { return generatorState; }

    /**
     * The game gives null for a chunk that is not fully loaded, without loading it; this stub
     * calls the level's getChunk.
     */
    public LevelChunk getChunkNow(int x, int z) { return level.getChunk(x, z); }
}
