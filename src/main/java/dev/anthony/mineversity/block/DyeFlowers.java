/*
 * Registers a flower block for each dye index in TinyPlants.CUSTOM_FLOWERS. Each block is named
 * after its dye and gets the map colour at the same index. The blocks are stored in BY_COLOR by
 * that index, and all other slots stay null.
 */
package dev.anthony.mineversity.block;

import dev.anthony.mineversity.world.TinyPlants;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

/**
 * Registers a small flower for each dye color listed in {@link TinyPlants#CUSTOM_FLOWERS}.
 */
public final class DyeFlowers {

    /** Flower blocks indexed by dye color; set only for the custom flowers. */
    public static final Block[] BY_COLOR = new Block[TinyPlants.DYES.length];

    /** Map colors indexed by dye color. */
    private static final MapColor[] COLORS ={
            MapColor.SNOW,
            MapColor.COLOR_ORANGE,
            MapColor.COLOR_MAGENTA,
            MapColor.COLOR_LIGHT_BLUE,
            MapColor.COLOR_YELLOW,
            MapColor.COLOR_LIGHT_GREEN,
            MapColor.COLOR_PINK,
            MapColor.COLOR_GRAY,
            MapColor.COLOR_LIGHT_GRAY,
            MapColor.COLOR_CYAN,
            MapColor.COLOR_PURPLE,
            MapColor.COLOR_BLUE,
            MapColor.COLOR_BROWN,
            MapColor.COLOR_GREEN,
            MapColor.COLOR_RED,
            MapColor.COLOR_BLACK
    };

    /**
     * The class only holds static state, so it has no instances.
     */
    private DyeFlowers() {
    }

    /**
     * Fills BY_COLOR, so code that reads the array should run after this.
     */
    public static void register() {
        // Each index must be valid for DYES and for the 16-entry COLORS table. An index of 16 or
        // more would throw.
        for (int color : TinyPlants.CUSTOM_FLOWERS) {
            // The lambda captures this pass's color, so each flower keeps its own index. For index
            // 2 the block is named DYES[2] + "_flower" and uses MapColor.COLOR_MAGENTA.
            BY_COLOR[color] = ModBlocks.register(
                    TinyPlants.DYES[color] + "_flower",
                    props -> new DyeFlower(color, props),
                    BlockBehaviour.Properties.of()
                            .mapColor(COLORS[color])
                            .noCollision()
                            .instabreak()
                            .sound(SoundType.GRASS)
                            .pushReaction(PushReaction.POPPED)
            );
        }
    }
}
