/*
 * Builds space chunks in three seeded passes run in a fixed order: SpaceBodies.carve, then
 * StarryFields.decorate, then DeepSpaceDecor.decorate, all sharing the seed taken from the biome
 * source. Height queries do not read built chunks. getBaseHeight and getBaseColumn re-sample
 * SpaceAsteroids.sample at each position, so they see asteroid rock only and nothing the other
 * passes place. Terrain is built on the calling thread and handed back as an already completed
 * future. No mobs are placed during generation.
 */
package dev.anthony.mineversity.world;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.anthony.mineversity.block.AsteroidBlocks;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.densityfunction.SamplerContext;

/** Space: empty void, with the asteroids, starry fields and deep-space decor of the seed carved in. */
public final class SpaceGenerator extends ChunkGenerator {
    /** Only the biome source is serialized. */
    public static final MapCodec<SpaceGenerator> CODEC = RecordCodecBuilder.mapCodec(instance -> instance
            .group(BiomeSource.CODEC.fieldOf("biome_source").forGetter(ChunkGenerator::getBiomeSource))
            .apply(instance, SpaceGenerator::new));

    public SpaceGenerator(BiomeSource biomeSource) {
        super(biomeSource);
    }

    /** The seed of the space biome source; 0 for any other source. */
    private long seed() {
        return getBiomeSource() instanceof SpaceBiomeSource source ? source.seed() : 0L;
    }

    @Override
    protected MapCodec<? extends ChunkGenerator> codec() {
        return CODEC;
    }

    @Override
    public CompletableFuture<ChunkAccess> buildTerrain(ChunkAccess chunk, Blender blender, RandomState randomState,
                                                       StructureManager structureManager, BiomeManager biomeManager,
                                                       WorldGenRegion region, Set<Holder<Biome>> biomes) {
        // The seed is read once here so all three passes get the same value, even when it falls
        // back to 0 for a foreign biome source.
        long seed = seed();
        // Carving runs first and the two decorators write after it, so swapping the order can
        // change which pass's blocks end up in the chunk.
        SpaceBodies.carve(chunk, seed, region);
        StarryFields.decorate(chunk, seed);
        DeepSpaceDecor.decorate(chunk, seed, getBiomeSource());
        // All the work is already done synchronously, so the future is returned completed.
        return CompletableFuture.completedFuture(chunk);
    }

    /**
     * Left empty so that no mobs are placed while chunks generate.
     */
    @Override
    public void spawnOriginalMobs(WorldGenRegion region) {
    }

    @Override
    public int getGenDepth() {
        return Space.HEIGHT;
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
        // The top of the asteroid rock in this column, or the floor of space where there is none.
        long seed = seed();
        // Scans downward from the top block, Space.MIN_Y + Space.HEIGHT - 1, so the first non-zero
        // sample is the highest rock. If the only rock in a column is at y = 40, this returns 41.
        // A column with no rock makes up to Space.HEIGHT samples and ends on Space.MIN_Y. The
        // heightmap type is ignored.
        for (int y = Space.MIN_Y + Space.HEIGHT - 1; y >= Space.MIN_Y; y--) {
            if (SpaceAsteroids.sample(seed, x, y, z) != 0) return y + 1;
        }
        return Space.MIN_Y;
    }

    @Override
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor height, RandomState randomState) {
        // The column is sized by the caller's accessor rather than by the Space constants, and
        // array index i stands for y = minY + i.
        BlockState[] states = new BlockState[height.getHeight()];
        int minY = height.getMinY();
        for (int i = 0; i < states.length; i++) {
            // A non-zero asteroid sample becomes the asteroid block and anything else becomes air.
            // Stars and decor never show up in this column, and seed() is re-read for every cell.
            states[i] = SpaceAsteroids.sample(seed(), x, minY + i, z) != 0
                    ? AsteroidBlocks.ASTEROID.defaultBlockState() : Blocks.AIR.defaultBlockState();
        }
        return new NoiseColumn(minY, states);
    }

    @Override
    public void addDebugScreenInfo(List<String> lines, RandomState randomState, BlockPos pos, SamplerContext context) {
        lines.add("mineversity:space");
    }
}
