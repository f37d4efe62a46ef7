// Stand-in for Minecraft's BiomeSource: gives biomes by cell; subclasses say which and how they are saved.
package net.minecraft.world.level.biome;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.levelgen.TypeDispatchCodec;

public abstract class BiomeSource implements BiomeResolver {
    public static final Codec<BiomeSource> CODEC = TypeDispatchCodec.of(BuiltInRegistries.BIOME_SOURCE, BiomeSource::codec);
    private Set<Holder<Biome>> possibleBiomes;

    protected BiomeSource() {}

    protected abstract MapCodec<? extends BiomeSource> codec();

    protected abstract Stream<Holder<Biome>> collectPossibleBiomes();

    public Set<Holder<Biome>> possibleBiomes() {
        if (possibleBiomes == null) possibleBiomes = collectPossibleBiomes().collect(Collectors.toCollection(LinkedHashSet::new));
        return possibleBiomes;
    }

    /**
     * Takes no Climate.Sampler, unlike Minecraft's getNoiseBiome, which is also given the sampler
     * for the cell.
     */
    @Override
    public abstract Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ);

    public BiomeResolver createResolver(Climate.Sampler sampler) {
        return this;
    }

    /** The resolver for the quart box of one chunk. */
    public BiomeResolver createResolverForChunk(Climate.Sampler sampler, int minQuartX, int minQuartY, int minQuartZ,
                                                int maxQuartX, int maxQuartY, int maxQuartZ) {
        return createResolver(sampler);
    }
}
