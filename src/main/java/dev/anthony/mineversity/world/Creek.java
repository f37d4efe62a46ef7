package dev.anthony.mineversity.world;

import dev.anthony.mineversity.Mineversity;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeResolver;
import net.minecraft.world.level.biome.Biomes;

/**
 * The creek: a small biome swapped into rare cells of plains, sunflower plains or meadow that lie next to a forest,
 * swamp or river.
 */
public final class Creek {

    public static final ResourceKey<Biome> KEY =
            ResourceKey.create(Registries.BIOME, Mineversity.id("creek"));

    /** Cell size in blocks. */
    private static final int CELL = 40;

    /**
     * Null until bind finds the key; swap then always returns null.
     */
    private static Holder<Biome> holder;

    private Creek() {}

    public static void bind(RegistryAccess access) {
        Registry<Biome> biomes = access.lookupOrThrow(Registries.BIOME);
        biomes.get(KEY).ifPresent(h -> holder = h);
    }

    public static Holder<Biome> holder() { return holder; }

    /**
     * Returns the creek for this quart, or null to keep v. Checks run cheapest first, so the four
     * lookups in beside only happen for cells that passed the hash.
     */
    public static Holder<Biome> swap(BiomeResolver vanilla, Holder<Biome> v, int qx, int qy, int qz) {
        if (holder == null || v == null || vanilla == null) return null;
        if (v.is(KEY)) return null;            // already a creek
        if (!pocket(v)) return null;
        // Quart to block is times 4. For example, qx 200 is block 800, which is in cell 20.
        int bx = qx << 2, bz = qz << 2;
        int cx = Math.floorDiv(bx, CELL), cz = Math.floorDiv(bz, CELL);
        // more common far east, rarer far west
        int span = bx > 700 ? 16 : bx < -700 ? 48 : 32;
        // floorMod keeps the remainder non-negative, so one cell in span matches: 1 in 16 east of
        // x 700, 1 in 48 west of -700, 1 in 32 between.
        if (Math.floorMod(FabledLayout.mix(cx, cz, 91), span) != 0) return null;
        // only where a forest, swamp or river lies close by
        if (!beside(vanilla, qx, qy, qz)) return null;
        return holder;
    }

    /**
     * Plains, sunflower plains and meadow only.
     */
    private static boolean pocket(Holder<Biome> b) {
        return b.is(Biomes.PLAINS) || b.is(Biomes.SUNFLOWER_PLAINS) || b.is(Biomes.MEADOW);
    }

    /** Samples the vanilla biome six quarts away in each direction for an edge biome. */
    private static boolean beside(BiomeResolver vanilla, int qx, int qy, int qz) {
        int[][] near = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
        for (int[] d : near) {
            // Six quarts are 24 blocks, sampled at the same quart height.
            Holder<Biome> n = vanilla.getNoiseBiome(qx + d[0] * 6, qy, qz + d[1] * 6);
            if (edge(n)) return true;
        }
        return false;
    }

    private static boolean edge(Holder<Biome> b) {
        return b != null && (b.is(Biomes.FOREST) || b.is(Biomes.FLOWER_FOREST)
                || b.is(Biomes.BIRCH_FOREST) || b.is(Biomes.OLD_GROWTH_BIRCH_FOREST)
                || b.is(Biomes.DARK_FOREST) || b.is(Biomes.WINDSWEPT_FOREST)
                || b.is(Biomes.SWAMP) || b.is(Biomes.MANGROVE_SWAMP)
                || b.is(Biomes.RIVER));
    }
}
