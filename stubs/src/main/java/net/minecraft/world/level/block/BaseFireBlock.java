// Stand-in for Minecraft's BaseFireBlock: fire.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BaseFireBlock extends Block {
    protected BaseFireBlock(Properties properties) {
        super(properties);
    }

    public static BlockState getState(BlockGetter level, BlockPos pos) {
        // Always plain fire here; Minecraft gives soul fire above soul-fire base blocks.
        return Blocks.FIRE.defaultBlockState();
    }

    /** Fire goes into an empty space. */
    public static boolean canBePlacedAt(Level level, BlockPos pos, Direction dir) {
        return level.getBlockState(pos).isAir();
    }
}
