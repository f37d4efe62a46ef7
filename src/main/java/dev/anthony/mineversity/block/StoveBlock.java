/*
 * Runs a stove block that faces its placer and carries a lit flag, while a StoveBlockEntity holds
 * the food on its cook top. On the server, a food item in hand goes to the entity's place. Any
 * other use falls through to useWithoutItem, which takes food back with takeLast and only toggles
 * LIT when nothing comes back. Cooking happens in the entity's server ticker, which reads the LIT
 * value this block toggles.
 */
package dev.anthony.mineversity.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A kitchen stove. Food used on it goes onto the cook top (four places); an empty hand takes the
 * last one back, or, with nothing on top, switches the burners on and off.
 */
public final class StoveBlock extends BaseEntityBlock {
    /**
     * Reuses the vanilla horizontal facing, so only the four compass directions are possible.
     */
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

    public StoveBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // FACING and LIT must both be added in createBlockStateDefinition, or setting them on the
        // default state fails; a fresh stove faces north and is unlit.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(PowerBlocks.LIT, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, PowerBlocks.LIT);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Turns the front toward the placer: a player looking east places a stove facing west.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new StoveBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Clients get no ticker at all; createTickerHelper yields one only when the requested type
        // is the stove's entity type.
        return level.isClientSide() ? null : createTickerHelper(type, ModBlocks.STOVE_ENTITY, StoveBlockEntity::serverTick);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                          InteractionHand hand, BlockHitResult hit) {
        // TRY_WITH_EMPTY_HAND lets the game go on to useWithoutItem, so holding a non-food item
        // still takes food back or toggles the burners.
        if (stack.isEmpty() || !stack.has(DataComponents.FOOD)) {
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        // Only the server changes the cook top; place splits one item off the held stack. The
        // client still answers SUCCESS, so the hand swings.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof StoveBlockEntity stove) {
            stove.place(stack);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The client returns at once; only the server removes food or changes the lit state.
        if (level.isClientSide() || !(level.getBlockEntity(pos) instanceof StoveBlockEntity stove)) return InteractionResult.SUCCESS;
        ItemStack food = stove.takeLast();
        if (!food.isEmpty()) {
            // When the inventory cannot hold the food, it is dropped as an item at the stove's
            // position instead.
            if (!player.getInventory().add(food)) Block.popResource(level, pos, food);
        } else {
            // Reached only when the top is empty; UPDATE_ALL sends the flipped LIT value to
            // neighbours and clients, and the ticker reads it.
            level.setBlock(pos, state.setValue(PowerBlocks.LIT, !state.getValue(PowerBlocks.LIT)), Block.UPDATE_ALL);
        }
        return InteractionResult.SUCCESS;
    }
}
