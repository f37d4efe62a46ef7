package dev.anthony.mineversity.world;

import static net.minecraft.world.level.biome.Biomes.*;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.level.biome.Biome;

/**
 * Regional climate for the overworld. Vanilla surface biomes are swapped for one picked by the
 * direction of their cell from the world origin: cold to the north, warm to the south, dry to the
 * west and wet to the east, with mixed pools on the diagonals. Oceans and beaches follow the same
 * north/south split, and lush and dripstone caves trade places far north and far south.
 *
 * <p>Only {@code minecraft:*} overworld biomes are touched; rivers and mushroom fields are kept.</p>
 */
public final class ClimateBias {

    /** Biome holders resolved from the registry in {@code bind}. */
    private static final Map<ResourceKey<Biome>, Holder<Biome>> HELD = new HashMap<>();

    /*
     * Candidate land biomes per compass region; the cell hash picks one entry, so repeated entries
     * weigh more.
     */
    private static final ResourceKey<?>[] LAND_SE = {JUNGLE, SPARSE_JUNGLE, BAMBOO_JUNGLE, SPARSE_JUNGLE};
    private static final ResourceKey<?>[] LAND_SW = {DESERT, SAVANNA, SAVANNA_PLATEAU, WINDSWEPT_SAVANNA, BADLANDS, WOODED_BADLANDS};
    private static final ResourceKey<?>[] LAND_NE = {FLOWER_FOREST, DAPPLED_FOREST, DARK_FOREST, BIRCH_FOREST, MEADOW, TAIGA, FOREST};
    private static final ResourceKey<?>[] LAND_NW = {JAGGED_PEAKS, SNOWY_TAIGA, SNOWY_SLOPES, GROVE, WINDSWEPT_HILLS, SNOWY_PLAINS, TAIGA};
    private static final ResourceKey<?>[] LAND_N = {SNOWY_PLAINS, SNOWY_TAIGA, TAIGA, ICE_SPIKES, GROVE, FROZEN_PEAKS};
    private static final ResourceKey<?>[] LAND_S = {JUNGLE, SPARSE_JUNGLE, SAVANNA, DESERT, BAMBOO_JUNGLE};
    private static final ResourceKey<?>[] LAND_W = {DESERT, BADLANDS, WOODED_BADLANDS, ERODED_BADLANDS, SAVANNA};
    private static final ResourceKey<?>[] LAND_E = {SWAMP, MANGROVE_SWAMP, JUNGLE, DARK_FOREST, BIRCH_FOREST, PLAINS, FLOWER_FOREST};

    private ClimateBias() {
    }

    public static void bind(Registry<Biome> biomes) {
        // Clearing first means a later bind with another registry holds no stale holders.
        HELD.clear();
        keep(biomes, JUNGLE, SPARSE_JUNGLE, BAMBOO_JUNGLE, DESERT, SAVANNA, SAVANNA_PLATEAU, WINDSWEPT_SAVANNA,
                BADLANDS, WOODED_BADLANDS, ERODED_BADLANDS);
        keep(biomes, FLOWER_FOREST, DAPPLED_FOREST, DARK_FOREST, BIRCH_FOREST, MEADOW, TAIGA, FOREST, JAGGED_PEAKS,
                SNOWY_TAIGA, SNOWY_SLOPES, GROVE);
        keep(biomes, WINDSWEPT_HILLS, SNOWY_PLAINS, ICE_SPIKES, FROZEN_PEAKS, SWAMP, MANGROVE_SWAMP, PLAINS, SNOWY_BEACH);
        keep(biomes, WARM_OCEAN, LUKEWARM_OCEAN, COLD_OCEAN, FROZEN_OCEAN, DEEP_LUKEWARM_OCEAN, DEEP_COLD_OCEAN,
                DEEP_FROZEN_OCEAN, DEEP_OCEAN);
        keep(biomes, LUSH_CAVES, DRIPSTONE_CAVES);
    }

    @SafeVarargs
    private static void keep(Registry<Biome> biomes, ResourceKey<Biome>... keys) {
        for (ResourceKey<Biome> key : keys) {
            // Keys missing from the registry are left out of HELD, so their lookups return null
            // and the biome is kept.
            biomes.get(key).ifPresent(holder -> HELD.put(key, holder));
        }
    }

    public static Holder<Biome> nudge(Holder<Biome> current, int quartX, int quartY, int quartZ) {
        if (current == null || !current.is(BiomeTags.IS_OVERWORLD)) {
            return current;
        }
        Optional<ResourceKey<Biome>> key = current.unwrapKey();
        // Biomes outside the minecraft namespace are never swapped.
        if (key.isEmpty() || !"minecraft".equals(key.get().identifier().getNamespace())) {
            return current;
        }
        // River tiles keep their biome.
        if (current.is(BiomeTags.IS_RIVER)) {
            return current;
        }
        // A quart is four blocks, so quart 700 becomes block 2800, where the climate axes
        // saturate.
        int blockY = quartY << 2;
        int blockX = quartX << 2;
        int blockZ = quartZ << 2;
        // Below block 40 only the two cave biomes can change; everything else stays vanilla.
        if (blockY < 40) {
            if (current.is(LUSH_CAVES) || current.is(DRIPSTONE_CAVES)) {
                Holder<Biome> cave = cave(current, blockZ, quartX, quartZ);
                if (cave != null) {
                    return cave;
                }
            }
            return current;
        }
        // Blocks 40 to 47 are a band left untouched between caves and surface.
        if (blockY < 48 || current.is(MUSHROOM_FIELDS)) {
            return current;
        }
        // Distance from the origin per axis, saturating at 2800 blocks.
        double east = clamp(blockX / 2800.0);
        double south = clamp(blockZ / 2800.0);
        double mag = Math.max(Math.abs(east), Math.abs(south));
        // Within 336 blocks of the origin on both axes (0.12 of 2800) vanilla biomes stay.
        if (mag < 0.12) {
            return current;
        }
        // Climate is judged at the cell origin so a whole cell swaps to the same biome.
        int regionX = cellOrigin(quartX);
        int regionZ = cellOrigin(quartZ);
        // The cell origin is in quarts, so it is shifted back to blocks before scaling.
        double east2 = clamp((regionX << 2) / 2800.0);
        double south2 = clamp((regionZ << 2) / 2800.0);
        if (current.is(BiomeTags.IS_BEACH)) {
            // Below -0.35 means more than 980 blocks north.
            if (south2 < -0.35) {
                Holder<Biome> snowy = HELD.get(SNOWY_BEACH);
                return snowy == null ? current : snowy;
            }
            return current;
        }
        if (current.is(BiomeTags.IS_OCEAN) || current.is(BiomeTags.IS_DEEP_OCEAN)) {
            Holder<Biome> climate = ocean(current, east2, south2, regionX, regionZ);
            return climate == null ? current : climate;
        }
        Holder<Biome> climate = land(east2, south2, regionX, regionZ);
        return climate == null ? current : climate;
    }

    /**
     * The cell origin for a quart coordinate: a hash of the 192-quart cell decides whether that wide
     * cell is used as a whole or split into 96-quart cells.
     */
    private static int cellOrigin(int quart) {
        // floorDiv rounds toward negative infinity, so quart -1 falls in the cell at -192, not 0.
        int base = Math.floorDiv(quart, 192);
        // Wide cells whose hash is even are used whole. Odd ones split at 96 quarts, so quart 300
        // maps to 288 and quart 250 maps to 192.
        boolean shift = Math.floorMod(FabledLayout.mix(base, 91, 808), 2) == 0;
        return shift ? base * 192 : Math.floorDiv(quart, 96) * 96;
    }

    /**
     * Beyond 500 blocks south dripstone caves turn lush, beyond 500 blocks north lush caves turn to
     * dripstone; a hash leaves about a third of the columns unchanged.
     */
    private static Holder<Biome> cave(Holder<Biome> current, int blockZ, int quartX, int quartZ) {
        boolean south = blockZ > 500;
        boolean north = blockZ < -500;
        if (!south && !north) {
            return null;
        }
        // One column in three, chosen by hash, keeps its cave biome.
        if (Math.floorMod(FabledLayout.mix(quartX, quartZ, 418), 3) == 0) {
            return null;
        }
        if (south && current.is(DRIPSTONE_CAVES)) {
            return HELD.get(LUSH_CAVES);
        }
        if (north && current.is(LUSH_CAVES)) {
            return HELD.get(DRIPSTONE_CAVES);
        }
        return null;
    }

    private static Holder<Biome> ocean(Holder<Biome> current, double east, double south, int quartX, int quartZ) {
        boolean deep = current.is(BiomeTags.IS_DEEP_OCEAN);
        ResourceKey<Biome> pick;
        // The order matters: the warm south-east and frozen north-west win first, then the south
        // sign alone decides, and the middle band of -0.25 to 0.25 becomes lukewarm or plain deep
        // ocean.
        if (south >= .25 && east >= 0) {
            pick = deep ? DEEP_LUKEWARM_OCEAN : WARM_OCEAN;
        } else if (south <= -.25 && east <= 0) {
            pick = deep ? DEEP_FROZEN_OCEAN : FROZEN_OCEAN;
        } else if (south < -.25) {
            pick = deep ? DEEP_COLD_OCEAN : COLD_OCEAN;
        } else if (south > .25) {
            pick = deep ? DEEP_LUKEWARM_OCEAN : WARM_OCEAN;
        } else {
            pick = deep ? DEEP_OCEAN : LUKEWARM_OCEAN;
        }
        Holder<Biome> holder = HELD.get(pick);
        return holder == null ? null : holder;
    }

    private static Holder<Biome> land(double east, double south, int quartX, int quartZ) {
        ResourceKey<?>[] list;
        // A diagonal pool needs both axes beyond 0.2 (560 blocks) and neither more than 1.8 times
        // the other. East 0.5 with south 0.8 is diagonal; east 0.3 with south 0.9 is south.
        if (Math.abs(east) > .2 && Math.abs(south) > .2 &&
                Math.abs(east) < Math.abs(south) * 1.8 && Math.abs(south) < Math.abs(east) * 1.8) {
            if (south >= 0 && east >= 0) {
                list = LAND_SE;
            } else if (south >= 0) {
                list = LAND_SW;
            } else if (east >= 0) {
                list = LAND_NE;
            } else {
                list = LAND_NW;
            }
        } else if (Math.abs(south) >= Math.abs(east)) {
            list = south >= 0 ? LAND_S : LAND_N;
        } else {
            list = east >= 0 ? LAND_E : LAND_W;
        }
        // floorMod keeps the index in range when the hash is negative.
        int index = Math.floorMod(FabledLayout.mix(quartX, quartZ, 431), list.length);
        @SuppressWarnings("unchecked")
        ResourceKey<Biome> key = (ResourceKey<Biome>) list[index];
        // An unbound key gives null here, and nudge then keeps the current biome.
        return HELD.get(key);
    }

    private static double clamp(double value) {
        return Math.max(-1, Math.min(1, value));
    }
}
