/*
 * Answers biome queries straight from Purgatory.wasteland and its stored seed, so biomes line up
 * with the cells that Purgatory.column uses for terrain. The climate sampler is not consulted, and
 * only two biomes are possible.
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

/** Picks the Purgatory desert or wasteland per position, from the stored seed as the terrain does. */
public final class PurgatoryBiomeSource extends BiomeSource implements BiomeResolver {
    /**
     * Serializes the seed together with both biome holders, so a reloaded source rebuilds the same
     * layout.
     */
    public static final MapCodec<PurgatoryBiomeSource> CODEC = RecordCodecBuilder.mapCodec(instance -> instance
            .group(
                    Codec.LONG.fieldOf("seed").forGetter(PurgatoryBiomeSource::seed),
                    Biome.CODEC.fieldOf("desert").forGetter(PurgatoryBiomeSource::desert),
                    Biome.CODEC.fieldOf("wasteland").forGetter(PurgatoryBiomeSource::wasteland))
            .apply(instance, PurgatoryBiomeSource::new));

    /**
     * Purgatory.seed reads this value back when taking a player in, so the arrival height matches
     * this terrain.
     */
    private final long seed;
    private final Holder<Biome> desert;
    private final Holder<Biome> wasteland;

    public PurgatoryBiomeSource(long seed, Holder<Biome> desert, Holder<Biome> wasteland) {
        this.seed = seed;
        this.desert = desert;
        this.wasteland = wasteland;
    }

    public long seed() { return seed; }

    public Holder<Biome> desert() { return desert; }

    public Holder<Biome> wasteland() { return wasteland; }

    @Override
    protected MapCodec<? extends BiomeSource> codec() {
        return CODEC;
    }

    @Override
    protected Stream<Holder<Biome>> collectPossibleBiomes() {
        // Lists exactly the two biomes that getNoiseBiome can return.
        return Stream.of(desert, wasteland);
    }

    /** The climate sampler is ignored; the source answers biome queries itself. */
    public BiomeResolver createResolver(Climate.Sampler sampler) {
        return this;
    }

    /**
     * The y coordinate is ignored. For example, qx 64 scales to block x 256, which is cell 1 of
     * 256-wide cells.
     */
    @Override
    public Holder<Biome> getNoiseBiome(int qx, int qy, int qz) {
        // Quart coordinates are 4 blocks wide; a whole column shares one biome.
        return Purgatory.wasteland(seed, qx << 2, qz << 2) ? wasteland : desert;
    }
}
