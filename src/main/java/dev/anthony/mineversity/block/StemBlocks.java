/*
 * Registers one wood family named "stem" through WoodFamily.register, with TinyPlants::growSapling
 * as its sapling growth. The result goes into FAMILY, which stays null until register() runs.
 */
package dev.anthony.mineversity.block;

import dev.anthony.mineversity.world.TinyPlants;

import net.minecraft.world.level.material.MapColor;

public final class StemBlocks {
    public static WoodFamily FAMILY;

    private StemBlocks() {
    }

    public static void register() {
        FAMILY = WoodFamily.register("stem", MapColor.WARPED_STEM, MapColor.COLOR_GREEN,
                MapColor.COLOR_GREEN, false, TinyPlants::growSapling);
    }
}
