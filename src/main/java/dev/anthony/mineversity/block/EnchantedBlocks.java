/*
 * Registers the enchanted wood family and two extra leaf blocks, one pink and one blue on the map.
 */
package dev.anthony.mineversity.block;

import dev.anthony.mineversity.world.ForestTrees;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.MapColor;

/**
 * The enchanted wood family, plus two extra leaf colors.
 */
public final class EnchantedBlocks {

    /**
     * Null until register() runs.
     */
    public static WoodFamily FAMILY;

    public static Block LEAVES_PINK;
    public static Block LEAVES_DEEP;

    private EnchantedBlocks() {
    }

    /**
     * The family is registered first, before the extra leaf blocks.
     */
    public static void register() {
        // All three map colours are light blue. ForestTrees::enchanted is passed as a method
        // reference, so it is not called here.
        FAMILY = WoodFamily.register("enchanted", MapColor.COLOR_LIGHT_BLUE, MapColor.COLOR_LIGHT_BLUE,
                MapColor.COLOR_LIGHT_BLUE, false, ForestTrees::enchanted);
        // The extra leaf blocks are registered with their own names, apart from the family.
        LEAVES_PINK = WoodFamily.extraLeaves("enchanted_leaves_pink", MapColor.COLOR_PINK);
        LEAVES_DEEP = WoodFamily.extraLeaves("enchanted_leaves_deep", MapColor.COLOR_BLUE);
    }
}
