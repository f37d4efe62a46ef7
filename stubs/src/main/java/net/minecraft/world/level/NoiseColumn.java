// Stand-in for Minecraft's NoiseColumn: one column of block states from minY up.
package net.minecraft.world.level;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class NoiseColumn {
    private final int minY;
    private final BlockState[] column;

    public NoiseColumn(int minY, BlockState[] column) {
        this.minY = minY;
        this.column = column;
    }

    public BlockState getBlock(int y) {
        int i = y - minY;
        return i < 0 || i >= column.length ? Blocks.AIR.defaultBlockState() : column[i];
    }

    public void setBlock(int y, BlockState state) {
        int i = y - minY;
        // This stub ignores a y outside the column, unlike Minecraft, which throws.
        if (i >= 0 && i < column.length) column[i] = state;
    }
}
