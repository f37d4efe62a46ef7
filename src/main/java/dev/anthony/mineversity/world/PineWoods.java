package dev.anthony.mineversity.world;

import dev.anthony.mineversity.Mineversity;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeResolver;
import net.minecraft.world.level.biome.Biomes;

/**
 * Pine Woods, the evergreen forest biome, and the rule that swaps it into vanilla
 * biome placement.
 */
public final class PineWoods {
    public static final ResourceKey<Biome> KEY =
        ResourceKey.create(Registries.BIOME, Mineversity.id("pine_woods"));

    /**
     * Null until bind finds the biome, and swap does nothing while it is null. A later bind that
     * misses the key keeps the old value.
     */
    private static Holder<Biome> holder;

    private PineWoods() {
    }

    public static void bind(RegistryAccess access) {
        access.lookupOrThrow(Registries.BIOME)
            .get(KEY)
            .ifPresent(result -> holder = result);
    }

    public static Holder<Biome> holder() {
        return holder;
    }

    /**
     * The biome swap rule. Keeps pine_woods where it was already chosen; otherwise a
     * forest, plains or taiga biome becomes pine_woods inside selected patch cells that
     * have a mountain biome 3 quart cells away. Returns null when nothing is swapped.
     */
    public static Holder<Biome> swap(
        BiomeResolver vanilla, Holder<Biome> chosen, int qx, int qy, int qz
    ) {
        Holder<Biome> pine = holder;
        if (pine == null || chosen == null || vanilla == null) {
            return null;
        }
        if (chosen.is(KEY)) {
            return pine;
        }
        // The cheap checks run first because nearMountain can make up to eight resolver lookups. A
        // null return keeps the vanilla choice.
        if (skirt(chosen) && patch(qx, qz) && nearMountain(vanilla, qx, qy, qz)) {
            return pine;
        }
        return null;
    }

    public static boolean mountain(Holder<Biome> biome) {
        return biome != null
            && (biome.is(Biomes.ICE_SPIKES)
            || biome.is(Biomes.SNOWY_SLOPES)
            || biome.is(Biomes.FROZEN_PEAKS)
            || biome.is(Biomes.JAGGED_PEAKS)
            || biome.is(Biomes.GROVE));
    }

    /**
     * Two seconds of Regeneration while the player is in water inside pine_woods.
     */
    public static void tickPlayer(ServerPlayer player) {
        if (!player.isInWater() || !player.level().getBiome(player.blockPosition()).is(KEY)) {
            return;
        }
        // 40 ticks at 20 per second is two seconds of level I: ambient, no particles, icon shown.
        player.addEffect(new MobEffectInstance(
            MobEffects.REGENERATION, 40, 0, true, false, true));
    }

    /** Biomes that may turn into pine woods near mountains. */
    private static boolean skirt(Holder<Biome> biome) {
        return biome.is(Biomes.PLAINS)
            || biome.is(Biomes.SUNFLOWER_PLAINS)
            || biome.is(Biomes.MEADOW)
            || biome.is(Biomes.FOREST)
            || biome.is(Biomes.FLOWER_FOREST)
            || biome.is(Biomes.BIRCH_FOREST)
            || biome.is(Biomes.OLD_GROWTH_BIRCH_FOREST)
            || biome.is(Biomes.DARK_FOREST)
            || biome.is(Biomes.TAIGA)
            || biome.is(Biomes.SNOWY_TAIGA)
            || biome.is(Biomes.OLD_GROWTH_SPRUCE_TAIGA)
            || biome.is(Biomes.OLD_GROWTH_PINE_TAIGA)
            || biome.is(Biomes.SNOWY_PLAINS)
            || biome.is(Biomes.WINDSWEPT_FOREST)
            || biome.is(Biomes.WINDSWEPT_HILLS);
    }

    /** Hashes the 8x8 quart cell containing the position; about one cell in four is picked. */
    private static boolean patch(int qx, int qz) {
        // floorDiv keeps negative positions in their own cell. qx -1 gives cell -1, where plain
        // division would give 0 and make cell 0 twice as wide. A cell spans 8 quarts, which is 32
        // blocks.
        int cellX = Math.floorDiv(qx, 8);
        int cellZ = Math.floorDiv(qz, 8);
        // The constants are long, so the products are long. ^ binds looser than *, so the two
        // products are XORed. Long.hashCode folds the high half into the low bits so the x cell
        // counts too. remainderUnsigned keeps the result in 0-3 even when the hash is negative.
        long mixed = cellX * 341873128712L ^ cellZ * 132897987541L;
        return Long.remainderUnsigned(Long.hashCode(mixed), 4L) == 0L;
    }

    /** True when a mountain biome lies 3 quart cells away in any of the eight directions. */
    private static boolean nearMountain(BiomeResolver vanilla, int qx, int qy, int qz) {
        int[] steps = {3};
        int[][] directions = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}, {1, 1}, {1, -1}, {-1, 1}, {-1, -1}};
        for (int distance : steps) {
            for (int[] direction : directions) {
                // Neighbours come from the resolver passed in, at the same quart height, not from
                // swapped results. Diagonals sit at (3, 3).
                Holder<Biome> neighbor = vanilla.getNoiseBiome(
                    qx + direction[0] * distance, qy, qz + direction[1] * distance);
                if (mountain(neighbor)) {
                    return true;
                }
            }
        }
        return false;
    }
}
