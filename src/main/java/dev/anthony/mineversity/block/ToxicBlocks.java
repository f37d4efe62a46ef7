package dev.anthony.mineversity.block;

import dev.anthony.mineversity.world.ForestTrees;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.MapColor;

/** The toxic wood family of the toxic forest, plus two extra leaf colours. */
public final class ToxicBlocks {
    public static WoodFamily FAMILY;

    public static Block LEAVES_GREY;
    public static Block LEAVES_DARK;

    private ToxicBlocks() {
    }

    public static void register() {
        FAMILY = WoodFamily.register("toxic", MapColor.COLOR_PURPLE, MapColor.TERRACOTTA_PURPLE,
                MapColor.COLOR_PURPLE, false, ForestTrees::toxic);
        // Like the enchanted extras, these leaves are separate blocks outside FAMILY.
        LEAVES_GREY = WoodFamily.extraLeaves("toxic_leaves_grey", MapColor.COLOR_GRAY);
        LEAVES_DARK = WoodFamily.extraLeaves("toxic_leaves_dark", MapColor.COLOR_BLACK);
    }
}
