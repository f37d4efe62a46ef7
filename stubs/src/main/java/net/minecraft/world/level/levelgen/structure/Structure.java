// Stand-in for Minecraft's Structure: a kind of structure: where it may start and what pieces it builds.
package net.minecraft.world.level.levelgen.structure;

import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Locale;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeResolver;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public abstract class Structure {
    protected final StructureSettings settings;

    protected Structure(StructureSettings settings) {
        this.settings = settings;
    }

    public static <S extends Structure> MapCodec<S> simpleCodec(Function<StructureSettings, S> factory) {
        return StructureSettings.CODEC.xmap(factory, s -> s.settings);
    }

    public HolderSet<Biome> biomes() { return settings.biomes(); }
    public Map<MobCategory, StructureSpawnOverride> spawnOverrides() { return settings.spawnOverrides(); }
    public GenerationStep.Decoration step() { return settings.step(); }
    public TerrainAdjustment terrainAdaptation() { return settings.terrainAdaptation(); }

    public abstract Optional<GenerationStub> findGenerationPoint(GenerationContext context);

    public abstract StructureType<?> type();

    /** Finds the start point (in a valid biome) and builds the pieces; an empty start when there is none. */
    public StructureStart generate(Holder<Structure> self, ResourceKey<Level> dimension, RegistryAccess registryAccess,
                                   ChunkGenerator generator, BiomeSource biomeSource, Climate.Sampler sampler, RandomState randomState,
                                   StructureTemplateManager templates, long seed, ChunkPos chunkPos, int references,
                                   LevelHeightAccessor heightAccessor, Predicate<Holder<Biome>> validBiome) {
        WorldgenRandom random = new WorldgenRandom(new LegacyRandomSource(0L));
        random.setLargeFeatureSeed(seed, chunkPos.x(), chunkPos.z());
        StructureStart start = generate(new GenerationContext(registryAccess, generator, biomeSource, randomState, templates, random,
                seed, chunkPos, heightAccessor, validBiome));
        for (int i = 0; i < references; i++) start.addReference();
        return start;
    }

    public StructureStart generate(GenerationContext context) {
        Optional<GenerationStub> stub = findGenerationPoint(context).filter(s -> context.validBiome().test(context.biomeSource().getNoiseBiome(
                s.position().getX() >> 2, s.position().getY() >> 2, s.position().getZ() >> 2)));
        // Unlike Minecraft, which returns INVALID_START when the built start has no pieces, a
        // generator that adds no pieces still gives a start here.
        if (stub.isEmpty()) return StructureStart.INVALID_START;
        StructurePiecesBuilder builder = new StructurePiecesBuilder();
        stub.get().generator().accept(builder);
        return new StructureStart(this, context.chunkPos(), 0, builder.build());
    }

    public record StructureSettings(HolderSet<Biome> biomes, Map<MobCategory, StructureSpawnOverride> spawnOverrides,
                                    GenerationStep.Decoration step, TerrainAdjustment terrainAdaptation) {
        /**
         * spawn_overrides is never read or written, so every decoded structure has an empty map,
         * whereas Minecraft decodes it from the data.
         */
        public static final MapCodec<StructureSettings> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Biome.LIST_CODEC.fieldOf("biomes").forGetter(StructureSettings::biomes),
                Codec.STRING.xmap(name -> GenerationStep.Decoration.valueOf(name.toUpperCase(Locale.ROOT)), step -> step.name().toLowerCase(Locale.ROOT))
                        .optionalFieldOf("step", GenerationStep.Decoration.SURFACE_STRUCTURES).forGetter(StructureSettings::step),
                Codec.STRING.xmap(name -> TerrainAdjustment.valueOf(name.toUpperCase(Locale.ROOT)), adjustment -> adjustment.name().toLowerCase(Locale.ROOT))
                        .optionalFieldOf("terrain_adaptation", TerrainAdjustment.NONE).forGetter(StructureSettings::terrainAdaptation)
        ).apply(i, (biomes, step, adjustment) -> new StructureSettings(biomes, Map.of(), step, adjustment)));

        public StructureSettings(HolderSet<Biome> biomes) {
            this(biomes, Map.of(), GenerationStep.Decoration.SURFACE_STRUCTURES, TerrainAdjustment.NONE);
        }
    }

    public record GenerationContext(RegistryAccess registryAccess, ChunkGenerator chunkGenerator, BiomeSource biomeSource,
                                    RandomState randomState, StructureTemplateManager structureTemplateManager, WorldgenRandom random,
                                    long seed, ChunkPos chunkPos, LevelHeightAccessor heightAccessor, Predicate<Holder<Biome>> validBiome) {
        public BiomeResolver biomeResolver() {
            return biomeSource;
        }
    }

    public record GenerationStub(BlockPos position, Consumer<StructurePiecesBuilder> generator) {
    }
}
