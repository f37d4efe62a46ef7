// Stand-in for Minecraft's ChunkGenerator: fills chunks with terrain and biomes; subclasses do the filling.
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.fabricmc.fabric.api.biome.v1.BiomeSelectionContext;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.TypeDispatchCodec;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.densityfunction.SamplerContext;
import net.minecraft.world.level.levelgen.feature.Feature;

public abstract class ChunkGenerator {
    public static final Codec<ChunkGenerator> CODEC = TypeDispatchCodec.of(BuiltInRegistries.CHUNK_GENERATOR, ChunkGenerator::codec);
    protected final BiomeSource biomeSource;

    protected ChunkGenerator(BiomeSource biomeSource) {
        this.biomeSource = biomeSource;
    }

    protected abstract MapCodec<? extends ChunkGenerator> codec();

    /** The structure sets of which some structure may stand in a biome of this generator. */
    public ChunkGeneratorStructureState createState(HolderLookup<StructureSet> structureSets, RandomState randomState, long seed) {
        Set<Holder<Biome>> biomes = biomeSource == null ? Set.of() : biomeSource.possibleBiomes();
        List<Holder<StructureSet>> possible = structureSets.listElements().<Holder<StructureSet>>map(set -> set)
                .filter(set -> set.value().structures().stream().anyMatch(entry -> entry.structure().value().biomes().stream().anyMatch(biomes::contains)))
                .toList();
        return new ChunkGeneratorStructureState(seed, randomState, possible);
    }

    /** Each set whose placement picks this chunk starts one of its structures, picked by weight, trying the others when it cannot stand. */
    public void createStructures(RegistryAccess registryAccess, ChunkGeneratorStructureState state, StructureManager structureManager,
                                 ChunkAccess chunk, StructureTemplateManager templates, ResourceKey<Level> level) {
        ChunkPos pos = chunk.getPos();
        for (Holder<StructureSet> set : state.possibleStructureSets()) {
            if (!set.value().placement().isStructureChunk(state, pos.x(), pos.z())) continue;
            List<StructureSet.StructureSelectionEntry> left = new ArrayList<>(set.value().structures());
            WorldgenRandom random = new WorldgenRandom(new LegacyRandomSource(0L));
            random.setLargeFeatureSeed(state.getLevelSeed(), pos.x(), pos.z());
            while (!left.isEmpty()) {
                int roll = random.nextInt(Math.max(1, left.stream().mapToInt(StructureSet.StructureSelectionEntry::weight).sum()));
                StructureSet.StructureSelectionEntry entry = left.get(0);
                for (StructureSet.StructureSelectionEntry candidate : left) {
                    entry = candidate;
                    if ((roll -= candidate.weight()) < 0) break;
                }
                if (tryGenerateStructure(entry, structureManager, registryAccess, state.randomState(), templates, state.getLevelSeed(), chunk, pos,
                        level, state.randomState().sampler())) break;
                left.remove(entry);
            }
        }
    }

    private boolean tryGenerateStructure(StructureSet.StructureSelectionEntry entry, StructureManager structureManager, RegistryAccess registryAccess,
                                         RandomState randomState, StructureTemplateManager templates, long seed, ChunkAccess chunk, ChunkPos pos,
                                         ResourceKey<Level> level, Climate.Sampler sampler) {
        Structure structure = entry.structure().value();
        // The reference count is always 0 here, whereas Minecraft passes the count already stored
        // for an existing start of the structure in the chunk's section.
        StructureStart start = structure.generate(entry.structure(), level, registryAccess, this, biomeSource, sampler, randomState, templates, seed, pos, 0,
                chunk, structure.biomes()::contains);
        if (!start.isValid()) return false;
        structureManager.setStartForStructure(structure, start, chunk);
        return true;
    }

    /** The chunk refers to every start within 8 chunks whose box reaches into it. */
    public void createReferences(WorldGenLevel level, StructureManager structureManager, ChunkAccess chunk) {
        ChunkPos pos = chunk.getPos();
        for (int x = pos.x() - 8; x <= pos.x() + 8; x++)
            for (int z = pos.z() - 8; z <= pos.z() + 8; z++)
                for (StructureStart start : level.getChunk(x, z, ChunkStatus.STRUCTURE_STARTS, true).getAllStarts().values())
                    if (start.getBoundingBox().intersects(pos.getMinBlockX(), pos.getMinBlockZ(), pos.getMaxBlockX(), pos.getMaxBlockZ()))
                        chunk.addReferenceForStructure(start.getStructure(), ChunkPos.pack(x, z));
    }

    public BiomeSource getBiomeSource() {
        return biomeSource;
    }

    /** Fills the chunk's biomes from the biome source's resolver for the chunk. */
    public CompletableFuture<ChunkAccess> createBiomes(RandomState randomState, Blender blender, StructureManager structureManager,
                                                      ChunkAccess chunk) {
        ChunkPos pos = chunk.getPos();
        // This stub runs at once on the calling thread and ignores the blender, so the future is
        // already done; Minecraft runs this asynchronously on a background executor through the
        // blender's biome resolver.
        chunk.fillBiomesFromNoise(getBiomeSource().createResolverForChunk(randomState.sampler(), pos.getMinBlockX() >> 2, chunk.getMinY() >> 2,
                pos.getMinBlockZ() >> 2, pos.getMaxBlockX() >> 2, chunk.getMaxY() >> 2, pos.getMaxBlockZ() >> 2));
        return CompletableFuture.completedFuture(chunk);
    }

    public abstract CompletableFuture<ChunkAccess> buildTerrain(ChunkAccess chunk, Blender blender, RandomState randomState,
            StructureManager structureManager, BiomeManager biomeManager, WorldGenRegion region, Set<Holder<Biome>> possibleBiomes);

    /**
     * Step by step: the pieces of the structures that reach into the chunk place their part of it, then the placed features of
     * the chunk's biomes are tried from the chunk's corner.
     */
    public void applyBiomeDecoration(WorldGenLevel level, ChunkAccess chunk, StructureManager structureManager) {
        ChunkPos pos = chunk.getPos();
        BoundingBox box = new BoundingBox(pos.getMinBlockX(), level.getMinY(), pos.getMinBlockZ(), pos.getMaxBlockX(), level.getMaxY(), pos.getMaxBlockZ());
        Set<Holder<Biome>> biomes = new LinkedHashSet<>();
        for (int qy = level.getMinY() >> 2; qy <= level.getMaxY() >> 2; qy++)
            for (int qx = 0; qx < 4; qx++)
                for (int qz = 0; qz < 4; qz++) biomes.add(chunk.getNoiseBiome((pos.getMinBlockX() >> 2) + qx, qy, (pos.getMinBlockZ() >> 2) + qz));
        WorldgenRandom random = new WorldgenRandom(new LegacyRandomSource(0L));
        for (GenerationStep.Decoration step : GenerationStep.Decoration.values()) {
            // The random is reseeded once per step from the level seed plus the step's ordinal,
            // whereas Minecraft sets one decoration seed and then a feature seed per feature index
            // and step, so placements here will not match Minecraft's.
            random.setLargeFeatureSeed(level.getSeed() + step.ordinal(), pos.x(), pos.z());
            for (StructureStart start : structureManager.startsForStructure(pos, structure -> structure.step() == step))
                start.placeInChunk(level, structureManager, this, random, box, pos);
            Map<Holder<Biome>, List<PlacedFeature>> byBiome = new HashMap<>();
            Function<Holder<Biome>, List<PlacedFeature>> listed = biome -> byBiome.computeIfAbsent(biome, b -> featuresOf(level.getLevel(), b, step));
            Set<PlacedFeature> features = new LinkedHashSet<>();
            for (Holder<Biome> biome : biomes) features.addAll(listed.apply(biome));
            for (PlacedFeature feature : features)
                feature.placeWithBiomeCheck(level, this, random, new BlockPos(pos.getMinBlockX(), level.getMinY(), pos.getMinBlockZ()),
                        biome -> listed.apply(biome).contains(feature));
        }
    }

    /** The placed features that Fabric's biome modifications add to the biome in the step (the biome files list none of their own). */
    private static List<PlacedFeature> featuresOf(ServerLevel level, Holder<Biome> biome, GenerationStep.Decoration step) {
        Registry<PlacedFeature> placed = level.registryAccess().lookupOrThrow(Registries.PLACED_FEATURE);
        BiomeSelectionContext context = new BiomeSelectionContext() {
            @Override public ResourceKey<Biome> getBiomeKey() { return biome.unwrapKey().orElse(null); }
            @Override public boolean hasTag(TagKey<Biome> tag) { return biome.is(tag); }

            /** The biomes of the level's biome source; the vanilla levels keep no generator here, so their biome tag stands for it. */
            @Override public boolean canGenerateIn(ResourceKey<Level> dimension) {
                ServerLevel there = level.getServer().getLevel(dimension);
                ChunkGenerator generator = there == null ? null : there.getChunkSource().getGenerator();
                if (generator != null) return generator.getBiomeSource().possibleBiomes().contains(biome);
                // This stub tests any dimension other than the overworld and the nether against
                // the end tag.
                String tag = dimension.equals(Level.OVERWORLD) ? "is_overworld" : dimension.equals(Level.NETHER) ? "is_nether" : "is_end";
                return biome.is(TagKey.create(Registries.BIOME, Identifier.withDefaultNamespace(tag)));
            }
        };
        List<PlacedFeature> out = new ArrayList<>();
        for (BiomeModifications.Feature added : BiomeModifications.features())
            if (added.step() == step && added.selector().test(context)) placed.getOptional(added.feature()).ifPresent(out::add);
        return out;
    }

    public abstract void spawnOriginalMobs(WorldGenRegion region);

    public abstract int getGenDepth();

    public abstract int getSeaLevel();

    public abstract int getMinY();

    public abstract int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor height, RandomState randomState);

    public int getFirstFreeHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor height, RandomState randomState) {
        return getBaseHeight(x, z, type, height, randomState);
    }

    public abstract NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor height, RandomState randomState);

    public abstract void addDebugScreenInfo(List<String> lines, RandomState randomState, BlockPos pos, SamplerContext context);
}
