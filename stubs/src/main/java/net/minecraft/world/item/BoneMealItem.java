// Stand-in for Minecraft's BoneMealItem: grows a bonemealable block it is used on.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BonemealSource;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.state.BlockState;

public class BoneMealItem extends Item {
    public BoneMealItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        return growCrop(context.getItemInHand(), context.getLevel(), context.getClickedPos())
                ? InteractionResult.SUCCESS : InteractionResult.PASS;
    }

    /** Grows the block at pos one step when it takes bone meal; uses one item. */
    public static boolean growCrop(ItemStack stack, Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof BonemealableBlock block)
                || !block.isValidBonemealTarget(level, pos, state, BonemealSource.ITEM)) {
            return false;
        }
        if (level instanceof ServerLevel server
                && block.isBonemealSuccess(level, level.getRandom(), pos, state, BonemealSource.ITEM)) {
            block.performBonemeal(server, level.getRandom(), pos, state, BonemealSource.ITEM);
        }
        stack.shrink(1);
        return true;
    }

    /** Growing sea grass and coral is terrain work the stand-in does not do. */
    public static boolean growWaterPlant(ItemStack stack, Level level, BlockPos pos, Direction face) {
        return false;
    }
}
