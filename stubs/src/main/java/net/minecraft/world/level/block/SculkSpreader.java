// Stand-in for Minecraft's SculkSpreader: spreads sculk from charge cursors; the spread itself does nothing here.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelAccessor;

public class SculkSpreader {
    private final List<ChargeCursor> cursors = new ArrayList<>();

    public static SculkSpreader createLevelSpreader() {
        return new SculkSpreader();
    }

    public void addCursors(BlockPos pos, int charge) {
        // Unlike Minecraft, charge isn't split into cursors of at most 1000, nor is the cursor
        // count capped.
        cursors.add(new ChargeCursor(pos, charge));
    }

    public List<ChargeCursor> getCursors() {
        return cursors;
    }

    public void updateCursors(LevelAccessor level, BlockPos origin, RandomSource random, boolean spreadVeins) {}

    public record ChargeCursor(BlockPos pos, int charge) {
    }
}
