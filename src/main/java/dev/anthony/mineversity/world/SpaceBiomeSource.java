/*
 * Supplies biomes for the space dimension from three choices. The asteroid-fields biome goes
 * wherever SpaceAsteroids.nearField accepts the scaled position. Otherwise the starry biome goes
 * where one is resolved and StarryFields.column accepts the column. Everything else gets deep
 * space. The starry biome can come from the codec, from attach on the instance, or from the static
 * bound holder, and the instance value wins. The object serves as its own resolver, so
 * createResolver ignores the climate sampler.
 */
package dev.anthony.mineversity.world;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeResolver;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;

public final class SpaceBiomeSource extends BiomeSource implements BiomeResolver {
    /**
     * starry_fields is optional on decode; on encode starryCodec writes the resolved holder, so a
     * biome supplied only through bind is saved with the source.
     */
    public static final MapCodec<SpaceBiomeSource> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Codec.LONG.fieldOf("seed").forGetter(SpaceBiomeSource::seed),
            Biome.CODEC.fieldOf("deep_space").forGetter(SpaceBiomeSource::deep),
            Biome.CODEC.fieldOf("asteroid_fields").forGetter(SpaceBiomeSource::fields),
            Biome.CODEC.optionalFieldOf("starry_fields").forGetter(SpaceBiomeSource::starryCodec)
    ).apply(instance, SpaceBiomeSource::new));

    /**
     * Shared by every instance and read only when an instance has no starry biome of its own.
     */
    private static Holder<Biome> bound;

    private final long seed;
    private final Holder<Biome> deep;
    private final Holder<Biome> fields;
    /**
     * Not final so attach can fill it later; null means unset.
     */
    private Holder<Biome> starry;

    public SpaceBiomeSource(long seed, Holder<Biome> deep, Holder<Biome> fields, Optional<Holder<Biome>> starry) {
        this.seed = seed;
        this.deep = deep;
        this.fields = fields;
        this.starry = starry.orElse(null);
    }

    public static void bind(Holder<Biome> biome) {
        bound = biome;
    }

    public void attach(Holder<Biome> biome) {
        // Fills only an empty slot, so a biome decoded from the codec or attached earlier is kept.
        if (this.starry == null) {
            this.starry = biome;
        }
    }

    public long seed() {
        return this.seed;
    }

    public Holder<Biome> deep() {
        return this.deep;
    }

    public Holder<Biome> fields() {
        return this.fields;
    }

    public Optional<Holder<Biome>> starryCodec() {
        Holder<Biome> held = resolved();
        return held == null ? Optional.empty() : Optional.of(held);
    }

    /**
     * Instance value first, then the static bound; null when neither is set.
     */
    private Holder<Biome> resolved() {
        return this.starry != null ? this.starry : bound;
    }

    @Override
    protected MapCodec<? extends BiomeSource> codec() {
        return CODEC;
    }

    @Override
    protected Stream<Holder<Biome>> collectPossibleBiomes() {
        // The starry biome is listed only when resolved, matching the only case where
        // getNoiseBiome can return it.
        Holder<Biome> extra = resolved();
        return extra == null ? Stream.of(this.deep, this.fields) : Stream.of(this.deep, this.fields, extra);
    }

    @Override
    public BiomeResolver createResolver(Climate.Sampler sampler) {
        return this;
    }

    @Override
    public Holder<Biome> getNoiseBiome(int x, int y, int z) {
        // Noise coordinates are quarter-block units, so shifting by 2 gives block coordinates: x =
        // 3 becomes block 12.
        int blockX = x << 2;
        int blockZ = z << 2;
        // Checked before the starry test, so asteroid fields win where both would apply.
        if (SpaceAsteroids.nearField(this.seed, blockX, y << 2, blockZ)) {
            return this.fields;
        }
        Holder<Biome> extra = resolved();
        if (extra != null && StarryFields.column(this.seed, blockX, blockZ)) {
            return extra;
        }
        return this.deep;
    }
}
