// Stand-in for Minecraft's WorldgenRandom: a random for world generation that can be seeded per chunk.
package net.minecraft.world.level.levelgen;

import net.minecraft.util.RandomSource;

/**
 * Only setLargeFeatureSeed is here; Minecraft's WorldgenRandom also has decoration and feature
 * seeding.
 */
public class WorldgenRandom implements RandomSource {
    private final RandomSource random;

    public WorldgenRandom(RandomSource random) {
        this.random = random;
    }

    public void setLargeFeatureSeed(long seed, int chunkX, int chunkZ) {
        random.setSeed(seed);
        long a = random.nextLong(), b = random.nextLong();
        random.setSeed(chunkX * a ^ chunkZ * b ^ seed);
    }

    @Override public void setSeed(long seed) { random.setSeed(seed); }
    @Override public int nextInt() { return random.nextInt(); }
    @Override public int nextInt(int bound) { return random.nextInt(bound); }
    @Override public long nextLong() { return random.nextLong(); }
    @Override public boolean nextBoolean() { return random.nextBoolean(); }
    @Override public float nextFloat() { return random.nextFloat(); }
    @Override public double nextDouble() { return random.nextDouble(); }
    @Override public double nextGaussian() { return random.nextGaussian(); }
}
