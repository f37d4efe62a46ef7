// Stand-in for Minecraft's BiomeManager: biome lookups for a level.
package net.minecraft.world.level.biome;

public class BiomeManager {
    /** A seed mixed one way so biome zoom cannot reveal the world seed. */
    public static long obfuscateSeed(long seed) {
        long h = seed * 0x9E3779B97F4A7C15L;
        return h ^ (h >>> 31);
    }
}
