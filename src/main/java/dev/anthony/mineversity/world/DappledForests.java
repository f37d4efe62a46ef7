package dev.anthony.mineversity.world;

import dev.anthony.mineversity.Mineversity;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;

/**
 * An enchanted forest and a toxic forest, each swapped in for rare cells of dappled forest.
 */
public final class DappledForests {

    public static final ResourceKey<Biome> ENCHANTED =
            ResourceKey.create(Registries.BIOME, Mineversity.id("enchanted_forest"));
    public static final ResourceKey<Biome> TOXIC =
            ResourceKey.create(Registries.BIOME, Mineversity.id("toxic_forest"));

    /** Cell size in blocks. */
    private static final int CELL = 256;

    /**
     * Null until bind finds the key. Swap then returns null for that pick, the same as no swap.
     */
    private static Holder<Biome> enchanted;
    private static Holder<Biome> toxic;

    private DappledForests() {}

    public static void bind(RegistryAccess access) {
        Registry<Biome> biomes = access.lookupOrThrow(Registries.BIOME);
        biomes.get(ENCHANTED).ifPresent(h -> enchanted = h);
        biomes.get(TOXIC).ifPresent(h -> toxic = h);
    }

    public static Holder<Biome> enchanted() { return enchanted; }
    public static Holder<Biome> toxic() { return toxic; }

    /** Swaps a whole cell at a time, chosen by a hash of the cell. */
    public static Holder<Biome> swap(Holder<Biome> v, int qx, int qz) {
        if (v == null || !v.is(Biomes.DAPPLED_FOREST)) return null;
        // Quart to block, then to a 256-block cell; floorDiv keeps negative cells whole.
        int cx = Math.floorDiv(qx << 2, CELL);
        int cz = Math.floorDiv(qz << 2, CELL);
        // ~1% enchanted, ~1% toxic
        int pick = Math.floorMod(FabledLayout.mix(cx, cz, 77), 100);
        if (pick == 0) return enchanted;
        if (pick == 1) return toxic;
        return null;
    }
}
