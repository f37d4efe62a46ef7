/*
 * Registers the willow blocks: a full wood family whose saplings grow through WillowTrees.grow,
 * plus a hanging foliage block. Both stay null until register runs, so it must run before either
 * static field is read.
 */
package dev.anthony.mineversity.block;

import dev.anthony.mineversity.world.WillowTrees;

import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

/**
 * Registration of the Willow wood family and its hanging foliage.
 */
public final class WillowBlocks {

    public static WoodFamily FAMILY;
    public static WillowHangingFoliageBlock HANGING;

    private WillowBlocks() {
    }

    public static void register() {
        // The foliage colour is COLOR_GREEN and the planks TERRACOTTA_GREEN; false keeps ordinary
        // soil for the sapling instead of prismatic sand.
        FAMILY = WoodFamily.register("willow", MapColor.COLOR_GREEN,
                MapColor.TERRACOTTA_GREEN, MapColor.COLOR_GREEN, false, WillowTrees::grow);

        // The cast relies on the factory building a WillowHangingFoliageBlock.
        HANGING = (WillowHangingFoliageBlock) ModBlocks.register("willow_hanging_foliage", WillowHangingFoliageBlock::new,
                BlockBehaviour.Properties.of()
                        .mapColor(MapColor.COLOR_GREEN)
                        .instabreak()
                        .noCollision()
                        .sound(SoundType.MOSS)
                        .noOcclusion()
                        .pushReaction(PushReaction.POPPED));
    }
}
