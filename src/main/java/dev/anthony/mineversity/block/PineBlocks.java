/*
 * Registers the pine wood family through WoodFamily.register, giving it three map colors, a false
 * flag and PineTrees::grow, and stores the result in FAMILY.
 */
package dev.anthony.mineversity.block;

import dev.anthony.mineversity.world.PineTrees;

import net.minecraft.world.level.material.MapColor;

/**
 * Registers the pine wood family, grown by {@link PineTrees#grow}.
 */
public final class PineBlocks {

    public static WoodFamily FAMILY;

    private PineBlocks() {}

    public static void register() {
        FAMILY = WoodFamily.register("pine",
                MapColor.TERRACOTTA_ORANGE,
                MapColor.COLOR_ORANGE,
                MapColor.COLOR_GREEN,
                false,
                PineTrees::grow);
    }
}
