// Stand-in for Minecraft's RandomSpreadStructurePlacement: one start per grid cell of spacing chunks, at a seeded spot at least separation chunks from the cell edge.
package net.minecraft.world.level.levelgen.structure.placement;

import com.mojang.serialization.MapCodec;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;

public class RandomSpreadStructurePlacement implements StructurePlacement {
    /**
     * Ignores its input and always gives spacing 32, separation 8, salt 0, unlike Minecraft's
     * codec.
     */
    public static final MapCodec<RandomSpreadStructurePlacement> CODEC = MapCodec.unit(new RandomSpreadStructurePlacement(32, 8, 0));
    private final int spacing;
    private final int separation;
    private final int salt;

    public RandomSpreadStructurePlacement(int spacing, int separation, int salt) {
        this.spacing = spacing;
        this.separation = separation;
        this.salt = salt;
    }

    public int spacing() { return spacing; }
    public int separation() { return separation; }
    public int salt() { return salt; }

    public ChunkPos getPotentialStructureChunk(long seed, int chunkX, int chunkZ) {
        int cellX = Math.floorDiv(chunkX, spacing), cellZ = Math.floorDiv(chunkZ, spacing);
        java.util.Random random = new java.util.Random(cellX * 341873128712L + cellZ * 132897987541L + seed + salt);
        int range = Math.max(1, spacing - separation);
        return new ChunkPos(cellX * spacing + random.nextInt(range), cellZ * spacing + random.nextInt(range));
    }

    @Override
    public boolean isStructureChunk(ChunkGeneratorStructureState state, int chunkX, int chunkZ) {
        ChunkPos pos = getPotentialStructureChunk(state.getLevelSeed(), chunkX, chunkZ);
        // Only the grid spot is checked, while Minecraft also applies frequency and exclusion
        // rules.
        return pos.x() == chunkX && pos.z() == chunkZ;
    }

    @Override
    public MapCodec<? extends StructurePlacement> codec() {
        return CODEC;
    }
}
