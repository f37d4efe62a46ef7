/*
 * Generates a dimension's terrain from the Purgatory helper functions rather than from noise.
 * buildTerrain fills every block of each column in a chunk from Purgatory.column, then may add one
 * demon fire block just above the height from Purgatory.surface when Purgatory.fireColumn allows
 * it. getBaseHeight and getBaseColumn answer height and column queries with the same functions and
 * seed, so their answers match the built blocks. The seed comes from the biome source when it is a
 * PurgatoryBiomeSource, otherwise 0.
 */
package dev.anthony.mineversity.world;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.anthony.mineversity.block.PurgatoryBlocks;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.densityfunction.SamplerContext;

public final class PurgatoryGenerator extends ChunkGenerator {
    /**
     * Only the biome source is serialized; the seed is read back through that source, so nothing
     * else needs saving.
     */
    public static final MapCodec<PurgatoryGenerator> CODEC = RecordCodecBuilder.mapCodec(instance -> instance
            .group(BiomeSource.CODEC.fieldOf("biome_source").forGetter(ChunkGenerator::getBiomeSource))
            .apply(instance, PurgatoryGenerator::new));

    public PurgatoryGenerator(BiomeSource biomeSource) {
        super(biomeSource);
    }

    private long seed() {
        // Any other biome source type makes every call use seed 0.
        return getBiomeSource() instanceof PurgatoryBiomeSource source ? source.seed() : 0L;
    }

    @Override
    protected MapCodec<? extends ChunkGenerator> codec() {
        return CODEC;
    }

    @Override
    public CompletableFuture<ChunkAccess> buildTerrain(ChunkAccess chunk, Blender blender, RandomState randomState,
                                                       StructureManager structureManager, BiomeManager biomeManager,
                                                       WorldGenRegion region, Set<Holder<Biome>> biomes) {
        long seed = seed();
        ChunkPos pos = chunk.getPos();
        int minY = chunk.getMinY();
        int maxY = minY + chunk.getHeight();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // Chunk-local x and z in 0..15 become world coordinates; for example, ChunkPos(2, -1)
        // gives an origin of 32, -16 and covers x 32..47 and z -16..-1.
        int originX = pos.getMinBlockX();
        int originZ = pos.getMinBlockZ();
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                int worldX = originX + x;
                int worldZ = originZ + z;
                int surface = Purgatory.surface(seed, worldX, worldZ);
                // Whatever Purgatory.column returns is written at every y in the chunk's range, so
                // the column is fully overwritten.
                for (int y = minY; y < maxY; y++) {
                    chunk.setBlockState(cursor.set(worldX, y, worldZ), Purgatory.column(seed, worldX, y, worldZ), 0);
                }
                int flame = surface + 1;
                // The fire goes one block above the surface and is skipped when that position
                // falls outside the chunk's vertical range, such as a surface at the top build
                // height.
                if (flame > minY && flame < maxY && Purgatory.fireColumn(seed, worldX, worldZ)) {
                    chunk.setBlockState(cursor.set(worldX, flame, worldZ), PurgatoryBlocks.DEMON_FIRE.defaultBlockState(), 0);
                }
            }
        }
        // All work is done synchronously, so an already completed future is returned.
        return CompletableFuture.completedFuture(chunk);
    }

    @Override
    public void spawnOriginalMobs(WorldGenRegion region) {
    }

    @Override
    public int getGenDepth() {
        // These fixed values report a generation range that starts at y 0, is 256 blocks deep and
        // has a sea level of 0, whatever the RandomState.
        return 256;
    }

    @Override
    public int getSeaLevel() {
        return 0;
    }

    @Override
    public int getMinY() {
        return 0;
    }

    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor height, RandomState randomState) {
        // The heightmap type is ignored, so every type gets the same Purgatory.surface height.
        return Purgatory.surface(seed(), x, z);
    }

    @Override
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor height, RandomState randomState) {
        long seed = seed();
        // Index i holds the block at minY + i, which matches the base height NoiseColumn is given.
        BlockState[] states = new BlockState[height.getHeight()];
        int minY = height.getMinY();
        for (int i = 0; i < states.length; i++) {
            states[i] = Purgatory.column(seed, x, minY + i, z);
        }
        return new NoiseColumn(minY, states);
    }

    @Override
    public void addDebugScreenInfo(List<String> lines, RandomState randomState, BlockPos pos, SamplerContext context) {
        lines.add("mineversity:purgatory");
    }
}
