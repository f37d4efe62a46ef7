// Stand-in for Minecraft's BucketItem: holds a fluid and places it (an empty bucket picks up a source).
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

public class BucketItem extends Item implements DispensibleContainerItem {
    protected final Fluid content;

    public BucketItem(Fluid content, Properties properties) {
        super(properties);
        this.content = content;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        BlockHitResult hit = getPlayerPOVHitResult(level, player,
                content == Fluids.EMPTY ? ClipContext.Fluid.SOURCE_ONLY : ClipContext.Fluid.NONE);
        if (hit.getType() != HitResult.Type.BLOCK) return InteractionResult.PASS;
        BlockPos pos = hit.getBlockPos();
        if (content == Fluids.EMPTY) {
            BlockState state = level.getBlockState(pos);
            // Only a liquid block fills the bucket here; the game also drains waterlogged blocks
            // and other blocks that a bucket can pick up.
            if (!(state.getBlock() instanceof LiquidBlock liquid)) return InteractionResult.FAIL;
            ItemStack filled = liquid.pickupBlock(player, level, pos, state);
            if (filled.isEmpty()) return InteractionResult.FAIL;
            return InteractionResult.SUCCESS.heldItemTransformedTo(exchange(held, player, filled));
        }
        BlockPos target = level.getBlockState(pos).canBeReplaced() ? pos : pos.relative(hit.getDirection());
        if (!emptyContents(player, level, target, hit)) return InteractionResult.FAIL;
        checkExtraContent(player, level, held, target);
        return InteractionResult.SUCCESS.heldItemTransformedTo(
                player.getAbilities().instabuild ? held : new ItemStack(Items.BUCKET));
    }

    private static ItemStack exchange(ItemStack held, Player player, ItemStack result) {
        if (player.getAbilities().instabuild) return held;
        held.shrink(1);
        if (held.isEmpty()) return result;
        if (!player.getInventory().add(result)) player.drop(result, false);
        return held;
    }

    @Override
    public boolean emptyContents(LivingEntity user, Level level, BlockPos pos, BlockHitResult hitResult) {
        // The fluid goes only into a replaceable block; the game also fills waterloggable blocks
        // and lets water evaporate where the dimension boils it away, as in the Nether.
        if (content == Fluids.EMPTY || !level.getBlockState(pos).canBeReplaced()) return false;
        return level.setBlock(pos, content.defaultFluidState().createLegacyBlock(), Block.UPDATE_ALL_IMMEDIATE);
    }
}
