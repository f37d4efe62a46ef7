/*
 * Supplies a two-biome source that picks a bush-gardens or flower-fields biome per position from a
 * stored seed. The codec saves the seed and both biome holders, and exactly those two are reported
 * as possible biomes. The source acts as its own resolver: createResolver ignores the climate
 * sampler and returns this, and getNoiseBiome turns quart coordinates into block coordinates,
 * ignores height and asks TinyWorld.bushGardens which biome to return.
 */
package dev.anthony.mineversity.world;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeResolver;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;

/** Picks Bush Gardens or Flower Fields per position, deterministically from the stored seed. */
public final class TinyBiomeSource extends BiomeSource implements BiomeResolver {

    /**
     * Saves and loads the seed plus both biome holders under the keys seed, flower_fields and
     * bush_gardens.
     */
    public static final MapCodec<TinyBiomeSource> CODEC = RecordCodecBuilder.mapCodec(instance -> instance
            .group(
                    Codec.LONG.fieldOf("seed").forGetter(TinyBiomeSource::seed),
                    Biome.CODEC.fieldOf("flower_fields").forGetter(TinyBiomeSource::flowers),
                    Biome.CODEC.fieldOf("bush_gardens").forGetter(TinyBiomeSource::bushes))
            .apply(instance, TinyBiomeSource::new));

    private final long seed;
    private final Holder<Biome> flowers;
    private final Holder<Biome> bushes;

    public TinyBiomeSource(long seed, Holder<Biome> flowers, Holder<Biome> bushes) {
        this.seed = seed;
        this.flowers = flowers;
        this.bushes = bushes;
    }

    public long seed() { return seed; }

    public Holder<Biome> flowers() { return flowers; }

    public Holder<Biome> bushes() { return bushes; }

    @Override
    protected MapCodec<? extends BiomeSource> codec() {
        return CODEC;
    }

    @Override
    protected Stream<Holder<Biome>> collectPossibleBiomes() {
        return Stream.of(flowers, bushes);
    }

    public BiomeResolver createResolver(Climate.Sampler sampler) {
        return this;
    }

    @Override
    public Holder<Biome> getNoiseBiome(int qx, int qy, int qz) {
        // Shifting by 2 turns quart coordinates into block coordinates, e.g. qx 3 becomes x 12; qy
        // is unused, so every height in a column gets the same biome.
        return TinyWorld.bushGardens(seed, qx << 2, qz << 2) ? bushes : flowers;
    }
}
