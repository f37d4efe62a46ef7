/*
 * Creates one plain, grass-sounding block per dye name in TinyPlants.DYES, coloured on maps by the
 * entry at the same index in COLORS, and lets callers pick one by an integer.
 */
package dev.anthony.mineversity.block;

import dev.anthony.mineversity.world.TinyPlants;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

public final class PetalBlocks {
    public static final Block[] PETALS = new Block[TinyPlants.DYES.length];

    /**
     * Indexed in parallel with TinyPlants.DYES, so it needs at least as many entries, in the same
     * order.
     */
    private static final MapColor[] COLORS = {
            MapColor.SNOW, MapColor.COLOR_ORANGE, MapColor.COLOR_MAGENTA, MapColor.COLOR_LIGHT_BLUE,
            MapColor.COLOR_YELLOW, MapColor.COLOR_LIGHT_GREEN, MapColor.COLOR_PINK, MapColor.COLOR_GRAY,
            MapColor.COLOR_LIGHT_GRAY, MapColor.COLOR_CYAN, MapColor.COLOR_PURPLE, MapColor.COLOR_BLUE,
            MapColor.COLOR_BROWN, MapColor.COLOR_GREEN, MapColor.COLOR_RED, MapColor.COLOR_BLACK};

    private PetalBlocks() {
    }

    public static void register() {
        for (int i = 0; i < TinyPlants.DYES.length; i++) {
            PETALS[i] = ModBlocks.register("petal_" + TinyPlants.DYES[i],
                    Block::new,
                    BlockBehaviour.Properties.of()
                            .mapColor(COLORS[i])
                            .strength(0.5F)
                            .sound(SoundType.GRASS));
        }
    }

    public static Block get(int color) {
        // floorMod wraps any int, negatives included: with n petals, -1 maps to n - 1 and n + 1 to
        // 1; entries stay null until register has run.
        return PETALS[Math.floorMod(color, PETALS.length)];
    }
}
