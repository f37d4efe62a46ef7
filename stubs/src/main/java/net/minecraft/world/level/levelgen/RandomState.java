// Stand-in for Minecraft's RandomState: the seeded randoms and climate of world generation.
package net.minecraft.world.level.levelgen;

import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.levelgen.densityfunction.SamplerContext;

public final class RandomState {
    private final long seed;

    public RandomState(long seed) {
        this.seed = seed;
    }

    public static RandomState create(long seed) {
        return new RandomState(seed);
    }

    /** Randoms seeded from the level seed, the id and the position, so the same place always draws the same numbers. */
    public PositionalRandomFactory getOrCreateRandomFactory(Identifier id) {
        long base = seed ^ id.toString().hashCode() * 0x9E3779B97F4A7C15L;
        return (x, y, z) -> RandomSource.create(base ^ (x * 3129871L) ^ (z * 116129781L) ^ (long) y);
    }

    public Climate.Sampler sampler() {
        return Climate.Sampler.empty();
    }

    public Climate.Sampler createClimateSampler(SamplerContext context) {
        return sampler();
    }
}
