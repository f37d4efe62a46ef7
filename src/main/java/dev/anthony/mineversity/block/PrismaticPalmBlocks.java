/*
 * Builds the purple prismatic palm wood family; FAMILY stays null until register runs.
 */
package dev.anthony.mineversity.block;

import dev.anthony.mineversity.world.PrismaticPalms;

import net.minecraft.world.level.material.MapColor;

public final class PrismaticPalmBlocks {
    public static WoodFamily FAMILY;

    private PrismaticPalmBlocks() {
    }

    public static void register() {
        FAMILY = WoodFamily.register("prismatic_palm", MapColor.COLOR_PURPLE, MapColor.COLOR_PURPLE, MapColor.COLOR_PURPLE, true,
                PrismaticPalms::grow);
    }
}
