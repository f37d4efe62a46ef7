package dev.anthony.mineversity.item;

import dev.anthony.mineversity.block.EntHeartBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** Pressed into an oak log, the heart turns it into an ent heart block, from which ents emerge. */
public final class EntHeartItem extends Item {
    public EntHeartItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState log = level.getBlockState(pos);
        if (!log.is(Blocks.OAK_LOG) || EntHeartBlock.BLOCK == null) return InteractionResult.PASS;
        if (!level.isClientSide()) {
            // The heart keeps the log's axis; ACTIVE is worked out from its new neighbours.
            BlockState heart = EntHeartBlock.BLOCK.defaultBlockState()
                    .setValue(EntHeartBlock.AXIS, log.getValue(EntHeartBlock.AXIS));
            heart = heart.setValue(EntHeartBlock.ACTIVE, EntHeartBlock.betweenLogs(level, pos, heart));
            level.setBlock(pos, heart, Block.UPDATE_ALL);
            level.playSound(null, pos, SoundEvents.CREAKING_SPAWN, SoundSource.BLOCKS, 0.6F, 1.2F);
            context.getItemInHand().consume(1, context.getPlayer());
        }
        return InteractionResult.SUCCESS;
    }
}
