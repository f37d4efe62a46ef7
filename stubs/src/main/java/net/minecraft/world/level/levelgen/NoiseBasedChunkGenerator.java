// Stand-in for Minecraft's NoiseBasedChunkGenerator: no noise; flat ground of the settings' default block up to sea level, dry land at its top.
package net.minecraft.world.level.levelgen;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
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
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.densityfunction.SamplerContext;

public class NoiseBasedChunkGenerator extends ChunkGenerator {
    public static final MapCodec<NoiseBasedChunkGenerator> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            BiomeSource.CODEC.fieldOf("biome_source").forGetter(ChunkGenerator::getBiomeSource),
            Codec.STRING.fieldOf("settings").forGetter(g -> g.settings)
    ).apply(i, NoiseBasedChunkGenerator::new));
    private final String settings;
    private final int minY;
    private final int height;
    private final int seaLevel;
    private final BlockState defaultBlock;

    /** The settings are a data file, data/<namespace>/worldgen/noise_settings/<path>.json. */
    public NoiseBasedChunkGenerator(BiomeSource biomeSource, String settings) {
        super(biomeSource);
        this.settings = settings;
        // Unlike Minecraft, where the generator holds NoiseGeneratorSettings from the registry,
        // this reads only noise.min_y, noise.height, sea_level and default_block from the file on
        // the classpath and ignores the rest.
        Identifier id = Identifier.parse(settings);
        String path = "data/" + id.getNamespace() + "/worldgen/noise_settings/" + id.getPath() + ".json";
        try (var in = new InputStreamReader(NoiseBasedChunkGenerator.class.getClassLoader().getResourceAsStream(path), StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(in).getAsJsonObject();
            this.minY = json.getAsJsonObject("noise").get("min_y").getAsInt();
            this.height = json.getAsJsonObject("noise").get("height").getAsInt();
            this.seaLevel = json.get("sea_level").getAsInt();
            this.defaultBlock = BuiltInRegistries.BLOCK.getValue(Identifier.parse(json.getAsJsonObject("default_block").get("Name").getAsString())).defaultBlockState();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override protected MapCodec<? extends ChunkGenerator> codec() { return CODEC; }

    @Override
    public CompletableFuture<ChunkAccess> buildTerrain(ChunkAccess chunk, Blender blender, RandomState randomState,
            StructureManager structureManager, BiomeManager biomeManager, WorldGenRegion region, Set<Holder<Biome>> possibleBiomes) {
        int x0 = chunk.getPos().getMinBlockX(), z0 = chunk.getPos().getMinBlockZ();
        // Unlike Minecraft, the terrain is done at once: every column is default block from the
        // higher of minY and the chunk bottom up through seaLevel, with no caves, aquifers or
        // surface rules.
        for (int y = Math.max(minY, chunk.getMinY()); y <= seaLevel; y++)
            for (int x = 0; x < 16; x++)
                for (int z = 0; z < 16; z++) chunk.setBlockState(new BlockPos(x0 + x, y, z0 + z), defaultBlock, 0);
        return CompletableFuture.completedFuture(chunk);
    }

    @Override public void spawnOriginalMobs(WorldGenRegion region) {}
    @Override public int getGenDepth() { return height; }
    @Override public int getSeaLevel() { return seaLevel; }
    @Override public int getMinY() { return minY; }

    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState randomState) {
        // This is fixed for every column and heightmap type, where Minecraft samples its noise;
        // with sea level 63 it gives 64.
        return seaLevel + 1;
    }

    @Override
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor level, RandomState randomState) {
        BlockState[] column = new BlockState[height];
        Arrays.fill(column, Blocks.AIR.defaultBlockState());
        Arrays.fill(column, 0, Math.max(0, seaLevel + 1 - minY), defaultBlock);
        return new NoiseColumn(minY, column);
    }

    @Override public void addDebugScreenInfo(List<String> lines, RandomState randomState, BlockPos pos, SamplerContext context) {}
}
