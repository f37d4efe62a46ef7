/*
 * Builds Tiny World chunks in two steps. Every block in the chunk's full height is first set from
 * TinyWorld.column, then TinyPlants.decorate adds plants using the biome source's seed.
 * TinyWorld.column and TinyWorld.surface are called with coordinates only, so the seed matters
 * only for plants. getBaseColumn rebuilds the same block fill, without plants, straight from
 * TinyWorld.column, and getBaseHeight takes its value from TinyWorld.surface. Generation is
 * synchronous and spawns no mobs.
 */
package dev.anthony.mineversity.world;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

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

/** The Tiny World: grass over dirt and stone from TinyWorld.column, with a plant sprite on some chunks. */
public final class TinyGenerator extends ChunkGenerator {
    /** Only the biome source is serialized. */
    public static final MapCodec<TinyGenerator> CODEC = RecordCodecBuilder.mapCodec(instance -> instance
            .group(BiomeSource.CODEC.fieldOf("biome_source").forGetter(ChunkGenerator::getBiomeSource))
            .apply(instance, TinyGenerator::new));

    public TinyGenerator(BiomeSource biomeSource) {
        super(biomeSource);
    }

    /** The seed of the tiny biome source; 0 for any other source. */
    private long seed() {
        return getBiomeSource() instanceof TinyBiomeSource source ? source.seed() : 0L;
    }

    @Override
    protected MapCodec<? extends ChunkGenerator> codec() {
        return CODEC;
    }

    @Override
    public CompletableFuture<ChunkAccess> buildTerrain(ChunkAccess chunk, Blender blender, RandomState randomState,
                                                       StructureManager structureManager, BiomeManager biomeManager,
                                                       WorldGenRegion region, Set<Holder<Biome>> biomes) {
        // minY and maxY span the chunk's whole height, so the loops below overwrite every position
        // with no blocks left over from before.
        ChunkPos pos = chunk.getPos();
        int minY = chunk.getMinY();
        int maxY = minY + chunk.getHeight();
        // One mutable cursor is re-set for every block write instead of creating a new position
        // each time.
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                // Local 0..15 offsets become world coordinates. For chunk (2, -1), worldX runs
                // 32..47 and worldZ runs -16..-1.
                int worldX = pos.getMinBlockX() + x;
                int worldZ = pos.getMinBlockZ() + z;
                for (int y = minY; y < maxY; y++) {
                    // Flags are passed as 0 for every write. Each block depends only on its world
                    // position, so adjacent chunks line up.
                    chunk.setBlockState(cursor.set(worldX, y, worldZ), TinyWorld.column(worldX, y, worldZ), 0);
                }
            }
        }
        // Plants are added after the whole fill so they land on the final terrain. This is the one
        // place the seed is used.
        TinyPlants.decorate(chunk, seed());
        return CompletableFuture.completedFuture(chunk);
    }

    /**
     * Empty, so no mobs are spawned while chunks generate.
     */
    @Override
    public void spawnOriginalMobs(WorldGenRegion region) {
    }

    @Override
    public int getGenDepth() {
        return TinyWorld.HEIGHT;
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
        // One above the surface block. A surface at y = 5 gives a base height of 6, whatever
        // heightmap type is asked for.
        return TinyWorld.surface(x, z) + 1;
    }

    @Override
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor height, RandomState randomState) {
        BlockState[] states = new BlockState[height.getHeight()];
        int minY = height.getMinY();
        for (int i = 0; i < states.length; i++) {
            // This is the same function the fill loop uses, so the column matches the built chunk
            // except for plants.
            states[i] = TinyWorld.column(x, minY + i, z);
        }
        return new NoiseColumn(minY, states);
    }

    @Override
    public void addDebugScreenInfo(List<String> lines, RandomState randomState, BlockPos pos, SamplerContext context) {
        lines.add("mineversity:tiny_world");
    }
}
