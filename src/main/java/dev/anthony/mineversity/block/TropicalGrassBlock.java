/*
 * Grass block whose random ticks turn it to dirt when a solid-rendering block covers it, and
 * otherwise, in enough light, convert one random nearby dirt block into this grass.
 */
package dev.anthony.mineversity.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** Island grass: dies back to dirt when covered and spreads onto nearby dirt in the light. */
public final class TropicalGrassBlock extends Block {
    public TropicalGrassBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Covered grass becomes dirt and stops there, without trying to spread this tick.
        if (level.getBlockState(pos.above()).isSolidRender()) {
            level.setBlock(pos, Blocks.DIRT.defaultBlockState(), Block.UPDATE_ALL);
            return;
        }
        // The brightest light above must be 9 or more to spread.
        if (level.getMaxLocalRawBrightness(pos.above()) < 9) return;
        // Picks x and z in -1..1 and y in -3..1, so grass reaches three blocks down but only one
        // up; nextInt(5) = 0 gives y = -3.
        BlockPos target = pos.offset(random.nextInt(3) - 1, random.nextInt(5) - 3, random.nextInt(3) - 1);
        if (level.getBlockState(target).is(Blocks.DIRT) && !level.getBlockState(target.above()).isSolidRender()) {
            level.setBlock(target, defaultBlockState(), Block.UPDATE_ALL);
        }
    }
}
