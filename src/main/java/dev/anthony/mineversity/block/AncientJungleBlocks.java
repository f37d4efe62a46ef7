/*
 * Builds the ancient jungle wood family through WoodFamily.register, with light-green map colours
 * and saplings grown by AncientJungleTrees::grow; FAMILY stays null until register runs.
 */
package dev.anthony.mineversity.block;

import dev.anthony.mineversity.world.AncientJungleTrees;

import net.minecraft.world.level.material.MapColor;

/** The ancient jungle wood family, whose saplings grow through AncientJungleTrees. */
public final class AncientJungleBlocks {

    public static WoodFamily FAMILY;

    private AncientJungleBlocks() {}

    public static void register() {
        FAMILY = WoodFamily.register("ancient_jungle", MapColor.COLOR_LIGHT_GREEN,
                MapColor.COLOR_LIGHT_GREEN, MapColor.COLOR_LIGHT_GREEN, false,
                AncientJungleTrees::grow);
    }
}
