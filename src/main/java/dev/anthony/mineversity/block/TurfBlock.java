/*
 * Lays turf as a replacement for grass or dirt, through a static hook that handles block use
 * before normal placement. The hook returns PASS for any other case, so normal placement and other
 * handlers still run. Only the server changes the world.
 */
package dev.anthony.mineversity.block;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** Golf-course turf. Turf used on grass or dirt is laid in place of it instead of on top. */
public final class TurfBlock extends Block {
    public TurfBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /** The block-use hook: lays held turf over the clicked grass or dirt; PASS otherwise. */
    public static InteractionResult lay(Player player, Level level, InteractionHand hand, BlockHitResult hit) {
        ItemStack held = player.getItemInHand(hand);
        // TURF may be null before registration. Spectators and any item other than turf are passed
        // on untouched.
        if (ModBlocks.TURF == null || player.isSpectator() || !held.is(ModBlocks.TURF.asItem())) return InteractionResult.PASS;
        BlockPos pos = hit.getBlockPos();
        BlockState ground = level.getBlockState(pos);
        // Every other clicked block falls back to normal placement, on top of it.
        if (!ground.is(Blocks.GRASS_BLOCK) && !ground.is(Blocks.DIRT)) return InteractionResult.PASS;
        // The client only reports SUCCESS. The server swaps the block and plays the turf's place
        // sound to everyone, since the player is null, and takes one item except in creative mode.
        if (!level.isClientSide()) {
            BlockState turf = ModBlocks.TURF.defaultBlockState();
            level.setBlock(pos, turf, Block.UPDATE_ALL);
            level.playSound(null, pos, turf.getSoundType().getPlaceSound(), SoundSource.BLOCKS, 1.0F, 1.0F);
            if (!player.isCreative()) held.shrink(1);
        }
        return InteractionResult.SUCCESS;
    }
}
