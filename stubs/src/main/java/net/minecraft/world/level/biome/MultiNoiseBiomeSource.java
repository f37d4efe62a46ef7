// Stand-in for Minecraft's MultiNoiseBiomeSource: biomes picked by climate; climate noise does nothing here, so it gives its first biome.
package net.minecraft.world.level.biome;

import java.util.List;
import java.util.stream.Stream;
import com.mojang.serialization.MapCodec;
import net.minecraft.core.Holder;

public class MultiNoiseBiomeSource extends BiomeSource {
    private final List<Holder<Biome>> biomes;

    public MultiNoiseBiomeSource(List<Holder<Biome>> biomes) {
        this.biomes = biomes;
    }

    @Override protected MapCodec<? extends BiomeSource> codec() { return null; }
    @Override protected Stream<Holder<Biome>> collectPossibleBiomes() { return biomes.stream(); }
    @Override public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ) { return getNoiseBiome(null); }

    @Override
    public BiomeResolver createResolver(Climate.Sampler sampler) {
        return super.createResolver(sampler);
    }

    @Override
    public BiomeResolver createResolverForChunk(Climate.Sampler sampler, int minQuartX, int minQuartY, int minQuartZ,
                                                int maxQuartX, int maxQuartY, int maxQuartZ) {
        return super.createResolverForChunk(sampler, minQuartX, minQuartY, minQuartZ, maxQuartX, maxQuartY, maxQuartZ);
    }

    /**
     * Gives the first listed biome for any point, or null when the list is empty; Minecraft picks
     * the biome whose climate lies nearest.
     */
    public Holder<Biome> getNoiseBiome(Climate.TargetPoint point) {
        return biomes.isEmpty() ? null : biomes.get(0);
    }
}
