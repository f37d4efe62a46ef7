// Stand-in for Minecraft's ChunkSource: the chunks of a level; every chunk of an in-memory level is there.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.Level;

public class ChunkSource {
    private final Level level;

    public ChunkSource(Level level) {
        this.level = level;
    }

    public boolean hasChunk(int x, int z) {
        return true;
    }

    public LevelChunk getChunk(int x, int z, boolean load) {
        return level.getChunk(x, z);
    }

    public LevelChunk getChunkNow(int x, int z) {
        return level.getChunk(x, z);
    }

    /** The generator of the level's chunks; none for a plain level. */
    public ChunkGenerator getGenerator() {
        return null;
    }

    public Level getLevel() {
        return level;
    }
}
