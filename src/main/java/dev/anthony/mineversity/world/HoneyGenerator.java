/*
 * Builds each chunk by asking HoneyWorld.column for the block at every position, so terrain
 * depends on coordinates alone and not on noise or seed. The height and column queries read the
 * same function, so structure placement and other callers see the blocks that buildTerrain writes.
 * Only the biome source goes through the codec, and no initial mobs are added.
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

/** The honey hall: every block comes from HoneyWorld.column, so one position always gives the same block. */
public final class HoneyGenerator extends ChunkGenerator {
    /** Only the biome source is serialized. */
    public static final MapCodec<HoneyGenerator> CODEC = RecordCodecBuilder.mapCodec(instance -> instance
            .group(BiomeSource.CODEC.fieldOf("biome_source").forGetter(ChunkGenerator::getBiomeSource))
            .apply(instance, HoneyGenerator::new));

    public HoneyGenerator(BiomeSource biomeSource) {
        super(biomeSource);
    }

    @Override
    protected MapCodec<? extends ChunkGenerator> codec() {
        return CODEC;
    }

    @Override
    public CompletableFuture<ChunkAccess> buildTerrain(ChunkAccess chunk, Blender blender, RandomState randomState,
                                                       StructureManager structureManager, BiomeManager biomeManager,
                                                       WorldGenRegion region, Set<Holder<Biome>> biomes) {
        ChunkPos pos = chunk.getPos();
        int minY = chunk.getMinY();
        int maxY = minY + chunk.getHeight();
        // One mutable position is reused for every block and re-set before each write, so the loop
        // allocates no position objects.
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                // Local 0 to 15 is offset by the chunk's first block; for chunk x 2, worldX runs
                // from 32 to 47.
                int worldX = pos.getMinBlockX() + x;
                int worldZ = pos.getMinBlockZ() + z;
                // The upper bound is exclusive: with min 0 and height 256, y runs from 0 to 255.
                for (int y = minY; y < maxY; y++) {
                    // The last argument passes flags 0 to setBlockState.
                    chunk.setBlockState(cursor.set(worldX, y, worldZ), HoneyWorld.column(worldX, y, worldZ), 0);
                }
            }
        }
        // All blocks are set before returning, so the future is already completed.
        return CompletableFuture.completedFuture(chunk);
    }

    /**
     * Left empty, so the generator adds no mobs when a chunk is generated.
     */
    @Override
    public void spawnOriginalMobs(WorldGenRegion region) {
    }

    @Override
    public int getGenDepth() {
        return HoneyWorld.HEIGHT;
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
        // The floor of the hall: the first open block above the bottom.
        for (int y = HoneyWorld.MIN_Y + 1; y < HoneyWorld.MIN_Y + HoneyWorld.HEIGHT; y++) {
            // Returns the lowest air block above the bottom layer; if the loop finds none, the
            // method falls back to HoneyWorld.MIN_Y.
            if (HoneyWorld.column(x, y, z).isAir()) return y;
        }
        return HoneyWorld.MIN_Y;
    }

    @Override
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor height, RandomState randomState) {
        // The array has one entry per block of the accessor's height, and index i holds y = minY +
        // i.
        BlockState[] states = new BlockState[height.getHeight()];
        int minY = height.getMinY();
        for (int i = 0; i < states.length; i++) {
            states[i] = HoneyWorld.column(x, minY + i, z);
        }
        return new NoiseColumn(minY, states);
    }

    @Override
    public void addDebugScreenInfo(List<String> lines, RandomState randomState, BlockPos pos, SamplerContext context) {
        // Adds one fixed line to the debug screen.
        lines.add("mineversity:honey");
    }
}
