/*
 * A block that, when used with an empty hand, passes the level, player, its own position, a screen
 * title and a menu factory to AltarBlock.open, and returns whatever that call returns.
 */
package dev.anthony.mineversity.block;

import dev.anthony.mineversity.menu.PureMagicMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** The pure magic table: opens the aspect enchanting screen. */
public final class PureMagicTableBlock extends Block {
    public PureMagicTableBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The factory captures this table's position, so each menu it builds is tied to the table
        // that was clicked.
        return AltarBlock.open(level, player, pos, "Pure Magic Table", (id, inventory) -> new PureMagicMenu(id, inventory, pos));
    }
}
