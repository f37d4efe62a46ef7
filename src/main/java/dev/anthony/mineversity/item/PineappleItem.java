package dev.anthony.mineversity.item;

import dev.anthony.mineversity.block.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** A pineapple: food, and used on the top of suitable ground it plants a young pineapple crop. */
public final class PineappleItem extends Item {
    public PineappleItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos().above();
        if (ModBlocks.PINEAPPLE_CROP == null || context.getClickedFace() != Direction.UP
                || !level.getBlockState(pos).isAir()) {
            return InteractionResult.PASS;
        }
        // A fresh crop is a young lower half; the crop's own survival rule decides the ground.
        BlockState crop = ModBlocks.PINEAPPLE_CROP.defaultBlockState();
        if (!crop.canSurvive(level, pos)) return InteractionResult.PASS;
        if (!level.isClientSide()) {
            level.setBlock(pos, crop, Block.UPDATE_ALL);
            level.playSound(null, pos, SoundEvents.GRASS_PLACE, SoundSource.BLOCKS, 1.0F, 1.0F);
            context.getItemInHand().consume(1, context.getPlayer());
        }
        return InteractionResult.SUCCESS;
    }
}
