package dev.anthony.mineversity.entity;

/**
 * Citizen looks: a biome group picks the set of skins, and a variant derived
 * from the citizen's UUID picks the skin within it.
 */
public final class CitizenSkins {

    /** Looks in the band are BASE + group * VARIANTS + variant. */
    public static final int BASE = 100;
    /**
     * GROUPS.length * VARIANTS = 144 looks, so the band runs from 100 to 243.
     */
    public static final int VARIANTS = 12;

    /** Group names, indexed by group number. */
    public static final String[] GROUPS = {
            "beach", "forest", "tropical", "plains", "desert", "snow",
            "jungle", "taiga", "swamp", "savanna", "ocean", "cave"
    };

    private CitizenSkins() {}

    /** Skin slot of a look within the band (looks outside the band → 0). */
    public static int slot(int look) {
        int span = GROUPS.length * VARIANTS;
        // A look of 141 gives slot 41. Out-of-band looks give 0, the same slot as look 100.
        return (look >= BASE && look < BASE + span) ? (look - BASE) : 0;
    }

    /** Gives the citizen a look from its biome group unless it already has one in the
     *  band and force is off; the variant comes from the UUID. */
    public static void roll(AdvancedCitizen c, boolean force) {
        int look = c.look();
        int span = GROUPS.length * VARIANTS;
        // Without force, an existing in-band look is kept, even if the citizen's biome has
        // changed.
        if (!force && look >= BASE && look < BASE + span) return;
        int group = group(c);
        // floorMod keeps the variant in 0..11 even for a negative hash. A given UUID always gets
        // the same variant, so re-rolling can only change the group.
        int variant = Math.floorMod(c.getUUID().hashCode(), VARIANTS);
        // Plains (group 3) with variant 5 gives 100 + 36 + 5 = 141.
        c.setLook(BASE + group * VARIANTS + variant);
    }

    /** Biome group from the dimension, the citizen's origin and leisure, and the biome it stands in. */
    private static int group(AdvancedCitizen c) {
        // the deeper caves dimension
        if (c.level().dimension() == dev.anthony.mineversity.world.DeeperCaves.LEVEL) return 11;
        // ocean nomads keep the ocean look anywhere
        if (c.oceanNomad()) return 10;
        // The first test that matches wins, so leisure 3 gives the tropical look even on a beach.
        net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> b =
                c.level().getBiome(c.blockPosition());
        if (c.leisure() == AdvancedCitizen.LEISURE_TROPICAL || b.is(dev.anthony.mineversity.world.TropicalIsland.KEY)) return 2; // tropical
        if (c.leisure() == AdvancedCitizen.LEISURE_BEACH || b.is(net.minecraft.tags.BiomeTags.IS_BEACH)) return 0; // beach
        if (b.is(net.minecraft.tags.BiomeTags.IS_JUNGLE)) return 6; // jungle
        if (b.is(dev.anthony.mineversity.world.ClimateWorld.WINTER_FOREST)
                || (b.is(net.minecraft.tags.BiomeTags.IS_TAIGA) && !snow(b))) return 7; // winter forest reads as taiga
        if (snow(b)) return 5; // snow
        if (b.is(net.minecraft.world.level.biome.Biomes.DESERT)
                || b.is(dev.anthony.mineversity.world.ClimateWorld.HARSH_DESERT)
                || b.is(net.minecraft.tags.BiomeTags.IS_BADLANDS)) return 4; // desert
        if (b.is(net.minecraft.tags.BiomeTags.IS_SAVANNA)) return 9; // savanna
        if (b.is(net.minecraft.world.level.biome.Biomes.SWAMP)
                || b.is(net.minecraft.world.level.biome.Biomes.MANGROVE_SWAMP)) return 8; // swamp
        if (b.is(net.minecraft.tags.BiomeTags.IS_OCEAN)) return 10; // ocean
        // Leisure 2 gives the forest look anywhere the tests above did not match. Plains is the
        // fallback.
        return (c.leisure() == AdvancedCitizen.LEISURE_FOREST || b.is(net.minecraft.tags.BiomeTags.IS_FOREST))
                ? 1 : 3; // forest, else plains
    }

    /** Snowy/frozen biomes that should wear the snow skins. */
    private static boolean snow(net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> b) {
        return b.is(net.minecraft.world.level.biome.Biomes.SNOWY_PLAINS)
                || b.is(net.minecraft.world.level.biome.Biomes.ICE_SPIKES)
                || b.is(net.minecraft.world.level.biome.Biomes.SNOWY_TAIGA)
                || b.is(net.minecraft.world.level.biome.Biomes.SNOWY_SLOPES)
                || b.is(net.minecraft.world.level.biome.Biomes.GROVE)
                || b.is(net.minecraft.world.level.biome.Biomes.FROZEN_PEAKS)
                || b.is(net.minecraft.world.level.biome.Biomes.JAGGED_PEAKS)
                || b.is(net.minecraft.world.level.biome.Biomes.FROZEN_RIVER)
                || b.is(net.minecraft.world.level.biome.Biomes.FROZEN_OCEAN)
                || b.is(net.minecraft.world.level.biome.Biomes.DEEP_FROZEN_OCEAN);
    }
}
