/*
 * The cooking table keeps its input in a CookingTableBlockEntity. An empty-hand click opens a
 * CookingTableMenu through AltarBlock.open, so only the server opens it and the block position is
 * sent as the menu's opening data.
 */
package dev.anthony.mineversity.block;

import dev.anthony.mineversity.menu.CookingTableMenu;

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

/** The cooking table: one input, cooked into a chosen CookingTableRecipes result. */
public final class CookingTableBlock extends BaseEntityBlock {
    public CookingTableBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CookingTableBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The lambda captures pos so the server-side menu is tied to this table, and the client
        // receives that same pos.
        return AltarBlock.open(level, player, pos, "Cooking Table", (id, inventory) -> new CookingTableMenu(id, inventory, pos));
    }
}
