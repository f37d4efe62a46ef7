/*
 * A block whose MobGrinderBlockEntity does the grinding through a ticker that runs only on the
 * server and only for ModBlocks.GRINDER_ENTITY. Using it empty-handed goes through AltarBlock.open
 * with the title Mob Grinder and a GrinderMenu built for this block's position.
 */
package dev.anthony.mineversity.block;

import dev.anthony.mineversity.menu.GrinderMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** The mob grinder: grinds monsters above it and keeps their drops. */
public final class MobGrinderBlock extends BaseEntityBlock {
    public MobGrinderBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new MobGrinderBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker on the client; the helper yields one only when the type matches
        // GRINDER_ENTITY.
        return level.isClientSide() ? null : createTickerHelper(type, ModBlocks.GRINDER_ENTITY, MobGrinderBlockEntity::serverTick);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // pos is captured by the factory lambda, so each opened menu is built for this grinder's
        // position.
        return AltarBlock.open(level, player, pos, "Mob Grinder", (id, inventory) -> new GrinderMenu(id, inventory, pos));
    }
}
