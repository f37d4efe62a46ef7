package dev.anthony.mineversity.world;

import dev.anthony.mineversity.Mineversity;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;

/**
 * Hash-scattered patches of the custom {@code mineversity:ancient_jungle} biome.
 *
 * <p>{@link #bind} must run with the world's registries and seed before the patches are queried.
 */
public final class AncientJungle {
    public static final ResourceKey<Biome> KEY =
        ResourceKey.create(Registries.BIOME, Mineversity.id("ancient_jungle"));

    /** Block-size cell pitch between candidate patches. */
    private static final int CELL = 192;
    /** A cell owns a patch only ~1/N of the time — patchy, not a tract everywhere. */
    private static final int CHANCE = 4;

    private static Holder<Biome> holder;
    private static long seed;

    private AncientJungle() { }

    /** Stores the world seed and looks up the biome holder from the registry. */
    public static void bind(RegistryAccess access, long worldSeed) {
        seed = worldSeed;
        // If the key is absent, the holder keeps its previous value, which is null before any
        // successful bind.
        access.lookupOrThrow(Registries.BIOME).get(KEY).ifPresent(h -> holder = h);
    }

    public static Holder<Biome> holder() {
        return holder;
    }

    public static boolean isJungle(Holder<Biome> biome) {
        return biome != null && (
            biome.is(Biomes.JUNGLE) || biome.is(Biomes.SPARSE_JUNGLE)
                || biome.is(Biomes.BAMBOO_JUNGLE) || biome.is(KEY));
    }


    /**
     * Whether the patch covers the 4×4 block column at quart-coords ({@code qx}, {@code qz}).
     */
    public static boolean containsQuart(int qx, int qz) {
        // Only the quart's minimum corner is tested. For example, qx = -3 tests block -12.
        return contains(qx << 2, qz << 2);
    }

    /**
     * Whether block {@code (bx, bz)} lies inside a patch. Each {@link #CELL}-square owns a candidate
     * centre at a hash-jittered offset, kept only {@code 1/CHANCE} of the time; a column is covered when
     * it lies within 80–96 blocks of a kept centre.
     */
    public static boolean contains(int bx, int bz) {
        int baseX = Math.floorDiv(bx, CELL);
        int baseZ = Math.floorDiv(bz, CELL);
        for (int ox = -1; ox <= 1; ox++) {
            for (int oz = -1; oz <= 1; oz++) {
                int cellX = baseX + ox;
                int cellZ = baseZ + oz;
                long cell = hash(cellX * CELL, cellZ * CELL);
                // Every block in a cell shares one hash, so about 1 cell in 4 is kept.
                if (Long.remainderUnsigned(cell, CHANCE) != 0L) continue;
                // Different bit ranges feed the X offset, the Z offset and the radius. Offsets run from 0
                // to 191 and the radius from 80 to 96.
                int centreX = cellX * CELL + (int) Long.remainderUnsigned(cell >>> 17, CELL);
                int centreZ = cellZ * CELL + (int) Long.remainderUnsigned(cell >>> 33, CELL);
                int radius = 80 + (int) Long.remainderUnsigned(cell >>> 8, 17L);
                // The radius never exceeds one cell, so the column's own cell and its eight
                // neighbours hold every centre that can reach it.
                int dx = bx - centreX;
                int dz = bz - centreZ;
                if (dx * dx + dz * dz <= radius * radius) return true;
            }
        }
        return false;
    }

    /** Stable per-cell hash — no shared mutable RNG, so it is safe to call from any thread. */
    private static long hash(int bx, int bz) {
        int cellX = Math.floorDiv(bx, CELL);
        int cellZ = Math.floorDiv(bz, CELL);
        // Here * binds tighter than ^, and the int cell coordinates widen to long before
        // multiplying. Until bind runs, the seed is 0.
        long h = seed ^ cellX * 0x9E3779B97F4A7C15L ^ cellZ * 0xC2B2AE3D27D4EB4FL;
        h ^= h >>> 33;
        h *= 0xFF51AFD7ED558CCDL;
        h ^= h >>> 33;
        return h;
    }
}
