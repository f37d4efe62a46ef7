/*
 * Registers six ores that drop experience, a plain and an asteroid form of each of three ores. The
 * asteroid forms reuse the plain forms' colours and experience ranges, so they differ only by id.
 * All six share the same hardness, resistance, sound and tool rule through ore().
 */
package dev.anthony.mineversity.block;

import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.level.block.DropExperienceBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

/**
 * The three space ores, Lunite, Galaxite and Voidiron, each with an asteroid variant.
 * Every ore drops experience when mined.
 */
public final class SpaceOres {
    public static DropExperienceBlock LUNITE;
    public static DropExperienceBlock GALAXITE;
    public static DropExperienceBlock VOIDIRON;
    public static DropExperienceBlock ASTEROID_LUNITE;
    public static DropExperienceBlock ASTEROID_GALAXITE;
    public static DropExperienceBlock ASTEROID_VOIDIRON;

    private SpaceOres() {
    }

    public static void register() {
        // UniformInt.of is inclusive at both ends, so Lunite drops 1 to 3 experience, Galaxite 2
        // to 5 and Voidiron 3 to 7.
        LUNITE = ore("lunite_ore", MapColor.COLOR_LIGHT_BLUE, 1, 3);
        GALAXITE = ore("galaxite_ore", MapColor.COLOR_PURPLE, 2, 5);
        VOIDIRON = ore("voidiron_ore", MapColor.COLOR_BLACK, 3, 7);
        ASTEROID_LUNITE = ore("asteroid_lunite_ore", MapColor.COLOR_LIGHT_BLUE, 1, 3);
        ASTEROID_GALAXITE = ore("asteroid_galaxite_ore", MapColor.COLOR_PURPLE, 2, 5);
        ASTEROID_VOIDIRON = ore("asteroid_voidiron_ore", MapColor.COLOR_BLACK, 3, 7);
    }

    /**
     * The cast is valid because the factory always builds a DropExperienceBlock; hardness and
     * resistance are both 3.0, with tuff sound.
     */
    private static DropExperienceBlock ore(
        String name, MapColor color, int minXp, int maxXp
    ) {
        return (DropExperienceBlock) ModBlocks.register(
            name,
            properties -> new DropExperienceBlock(UniformInt.of(minXp, maxXp), properties),
            BlockBehaviour.Properties.of()
                .mapColor(color)
                .strength(3.0f, 3.0f)
                .sound(SoundType.TUFF)
                .requiresCorrectToolForDrops()
        );
    }
}
