/*
 * A block with an OfferingPedestalBlockEntity and no ticker, so its stored items do nothing by
 * themselves over time. Using it empty-handed opens, through AltarBlock.open, a menu titled
 * Offering Pedestal that is built as an OfferingMenu for this position.
 */
package dev.anthony.mineversity.block;

import dev.anthony.mineversity.menu.OfferingMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** A wooden pedestal whose offerings of gold and gems turn into faith. */
public final class OfferingPedestalBlock extends BaseEntityBlock {
    public OfferingPedestalBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new OfferingPedestalBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // pos is captured by the factory lambda, so each opened OfferingMenu is built for this
        // pedestal's position.
        return AltarBlock.open(level, player, pos, "Offering Pedestal", (id, inventory) -> new OfferingMenu(id, inventory, pos));
    }
}
