/*
 * holds a clutch of one to four eggs in its block state and hands all server-side timing to
 * BroodEggBlockEntity.serverTick. it also owns defend, the routine that turns nearby monsters on a
 * player; both breaking the block and the entity's proximity scan call it. breaking without silk
 * touch gives experience per egg and then calls defend, while silk touch drops the block itself
 * carrying its egg count. the eggs are removed whenever the block below stops being a full opaque
 * cube.
 */
package dev.anthony.mineversity.block;

import dev.anthony.mineversity.entity.Broodmother;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BlockItemStateProperties;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.BlockGetter;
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
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class BroodEggBlock extends BaseEntityBlock {
    /**
     * egg count per block, 1 to 4. it is read on hatching for the number of spawns and on breaking
     * for the experience reward.
     */
    public static final IntegerProperty EGGS = IntegerProperty.create("eggs", 1, 4);
    /**
     * a 12 by 12 footprint, 5 pixels tall, centred in the block space.
     */
    private static final VoxelShape SHAPE = Block.box(2.0, 0.0, 2.0, 14.0, 5.0, 14.0);

    public BroodEggBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.registerDefaultState(this.stateDefinition.any().setValue(EGGS, 1));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(EGGS);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BroodEggBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // hatching and aggro are server work only, so the client gets no ticker at all.
        if (level.isClientSide()) {
            return null;
        }
        // createTickerHelper gives a ticker only when type is the brood egg block entity type, so
        // the lambda only ever receives a BroodEggBlockEntity.
        return createTickerHelper(type, ModBlocks.BROOD_EGG_ENTITY,
                (tickLevel, tickPos, tickState, blockEntity) -> BroodEggBlockEntity.serverTick(
                        tickLevel, tickPos, tickState, blockEntity));
    }

    @Override
    public void playerDestroy(ServerLevel level, ServerPlayer player, BlockPos pos, BlockState state,
                              BlockEntity blockEntity, ItemStack tool) {
        // the base behaviour runs first: stats, exhaustion and the loot-table drop. the
        // egg-specific handling comes after it.
        super.playerDestroy(level, player, pos, state, blockEntity, tool);
        int eggs = state.getValue(EGGS);
        if (silk(level, tool)) {
            ItemStack stack = new ItemStack(this);
            // copies the EGGS value into the item's block-state component, so placing that item
            // restores the same egg count.
            stack.set(DataComponents.BLOCK_STATE, BlockItemStateProperties.EMPTY.with(EGGS, state));
            popResource(level, pos, stack);
            // silk touch ends here: no experience is given and no monsters are alerted.
            return;
        }
        // five levels per egg, e.g. a 3-egg block gives 15 levels.
        player.giveExperienceLevels(5 * eggs);
        BroodEggBlock.defend(level, pos, player);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighbor,
                                   Orientation orientation, boolean movedByPiston) {
        // any change around the block rechecks its support. removeBlock only clears the position,
        // so the eggs vanish without dropping anything.
        if (!level.getBlockState(pos.below()).isSolidRender()) {
            level.removeBlock(pos, false);
        }
    }

    /**
     * sets player as the target of every living monster within 12 blocks that has no target yet.
     * Broodmother entities are excluded, and monsters already chasing something keep their target.
     * a null or spectator player is ignored.
     */
    public static void defend(ServerLevel level, BlockPos pos, Player player) {
        if (player == null || player.isSpectator()) {
            return;
        }
        // a unit box grown by 12 on each side, giving a 25-block cube around the egg.
        AABB box = new AABB(pos).inflate(12.0);
        for (Monster monster : level.getEntitiesOfClass(
                Monster.class, box,
                entity -> entity.isAlive() && !(entity instanceof Broodmother))) {
            if (monster.getTarget() == null) {
                monster.setTarget(player);
            }
        }
    }

    /**
     * true when tool has silk touch at level 1 or more. any runtime failure while looking up the
     * enchantment registry or its entry counts as no silk touch.
     */
    private static boolean silk(ServerLevel level, ItemStack tool) {
        try {
            var registry = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
            return EnchantmentHelper.getItemEnchantmentLevel(
                    registry.getOrThrow(Enchantments.SILK_TOUCH), tool) > 0;
        } catch (RuntimeException ignored) {
            return false;
        }
    }
}
