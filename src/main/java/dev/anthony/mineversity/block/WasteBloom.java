package dev.anthony.mineversity.block;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SculkSpreader;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Spreads a Sculk bloom around a position with the game's own {@link SculkSpreader},
 * then turns the newly grown Sculk into Waste Block and clears the new veins,
 * sensors and shriekers.
 */
public final class WasteBloom {
    private static final int REACH = 24;
    private static final int CHARGE = 5;

    private WasteBloom() {
    }

    public static void spread(ServerLevel level, BlockPos centre) {
        // The box spans REACH each way across and half of REACH up and down, all ends inclusive:
        // with 24 that is 49 × 25 × 49 = 60,025 positions, and it is scanned twice.
        BlockPos min = centre.offset(-REACH, -REACH / 2, -REACH);
        BlockPos max = centre.offset(REACH, REACH / 2, REACH);

        // Sculk that was already there before the bloom is left untouched.
        Set<Long> preExisting = new HashSet<>();
        for (BlockPos pos : BlockPos.betweenClosed(min, max)) {
            if (isSculk(level.getBlockState(pos))) {
                // Stored as a long because betweenClosed hands out one mutable position that it
                // reuses, so keeping the BlockPos itself would keep only the last value.
                preExisting.add(pos.asLong());
            }
        }

        SculkSpreader spreader = SculkSpreader.createLevelSpreader();
        spreader.addCursors(centre, CHARGE);
        // Pulse the spreader until its cursors die out or the step budget runs out.
        for (int pulse = 0; pulse < 400 && !spreader.getCursors().isEmpty(); pulse++) {
            spreader.updateCursors(level, centre, level.getRandom(), true);
        }

        for (BlockPos pos : BlockPos.betweenClosed(min, max)) {
            if (preExisting.contains(pos.asLong())) {
                continue;
            }
            BlockState state = level.getBlockState(pos);
            if (state.is(Blocks.SCULK)) {
                level.setBlock(pos, ModBlocks.WASTE.defaultBlockState(), Block.UPDATE_ALL);
            } else if (state.is(Blocks.SCULK_VEIN) || state.is(Blocks.SCULK_SENSOR)
                    || state.is(Blocks.SCULK_SHRIEKER)) {
                // A waterlogged vein, sensor or shrieker becomes water rather than air, so the
                // fluid it held is kept.
                level.setBlock(pos, state.getFluidState().isEmpty() ? Blocks.AIR.defaultBlockState()
                        : Blocks.WATER.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
    }

    private static boolean isSculk(BlockState state) {
        return state.is(Blocks.SCULK) || state.is(Blocks.SCULK_VEIN)
                || state.is(Blocks.SCULK_SENSOR) || state.is(Blocks.SCULK_SHRIEKER);
    }
}
