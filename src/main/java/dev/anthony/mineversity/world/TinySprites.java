package dev.anthony.mineversity.world;

/**
 * The pixel sprites Tiny World plants grow into, as TinyPlants paints them: rows top to bottom,
 * column 8 the centre, '.' empty, 'S' stem, any other pixel a petal.
 */
public final class TinySprites {
    /** A plain flower: a round bloom on a straight stem. */
    private static final String[] FLOWER = {
            ".......PPP......",
            "......PPPPP.....",
            ".......PPP......",
            "........S.......",
            "........S.......",
            "........S.......",
    };

    /** The custom flowers' shape: a wide daisy head on a leaning stem. */
    private static final String[] DAISY = {
            "......P.P.P.....",
            ".......PPP......",
            "......PPSPP.....",
            ".......PPP......",
            "......P.S.P.....",
            "........S.......",
            ".......S........",
            "........S.......",
    };

    public static final String[] TORCHFLOWER = {
            "........P.......",
            ".......PPP......",
            ".......PPP......",
            "........S.......",
            ".......SSS......",
            "........S.......",
    };

    public static final String[] ROSE = {
            ".......PP.......",
            "......PPPP......",
            "......PPPP......",
            ".......PP.......",
            "........S.......",
            ".......SS.......",
            "........S.......",
            "........SS......",
            "........S.......",
    };

    public static final String[] PEONY = {
            "......PPPPP.....",
            ".....PPPPPPP....",
            "......PPPPP.....",
            "........S.......",
            "......S.S.S.....",
            ".......SSS......",
            "........S.......",
            "........S.......",
    };

    public static final String[] LILAC = {
            "........P.......",
            ".......PPP......",
            "........P.......",
            ".......PPP......",
            "......PPPPP.....",
            "........S.......",
            "........S.......",
            "........S.......",
            "........S.......",
    };

    public static final String[] PITCHER = {
            ".......P.P......",
            ".......PPP......",
            "......PP.PP.....",
            "......PPPPP.....",
            ".......PPP......",
            "........S.......",
            "........S.......",
    };

    /** Short grass: a tuft of stems. */
    public static final String[] GRASS = {
            "......S...S.....",
            ".......S.S......",
            "........S.......",
    };

    public static final String[] TALL_GRASS = {
            ".....S.....S....",
            "......S...S.....",
            "......S...S.....",
            ".......S.S......",
            ".......S.S......",
            "........S.......",
    };

    /** The vanilla flowers' sprite, indexed by dye color: the plain flower for every color. */
    public static final String[][] FLOWERS = new String[TinyPlants.DYES.length][];

    static {
        java.util.Arrays.fill(FLOWERS, FLOWER);
    }

    private TinySprites() {
    }

    /** The sprite a mod flower of the color grows into: the daisy for the custom flower colors, else the plain flower. */
    public static String[] forColor(int color) {
        for (int custom : TinyPlants.CUSTOM_FLOWERS) {
            if (custom == color) return DAISY;
        }
        return FLOWERS[Math.floorMod(color, FLOWERS.length)];
    }
}
