/*
 * On each random tick picks one of the 27 positions in the 3x3x3 cube around and including itself
 * and, with a one-in-four chance, turns plain glass there into this block's default state, so the
 * growth spreads one step at a time.
 */
package dev.anthony.mineversity.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.TransparentBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** Living glass: on random ticks it slowly overgrows plain glass next to it. */
public final class NatureGlassBlock extends TransparentBlock {
    public NatureGlassBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Each offset is -1, 0 or 1; all three zero picks this block itself, which is not plain
        // glass, so nothing changes.
        BlockPos target = pos.offset(random.nextInt(3) - 1, random.nextInt(3) - 1, random.nextInt(3) - 1);
        if (random.nextInt(4) == 0 && level.getBlockState(target).is(Blocks.GLASS)) {
            level.setBlock(target, defaultBlockState(), Block.UPDATE_ALL);
        }
    }
}
