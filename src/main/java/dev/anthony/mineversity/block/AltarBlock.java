/*
 * Right-clicking the altar with an empty hand opens its menu through open(), a static helper that
 * the cooking table also calls. The block creates an AltarBlockEntity for its storage and renders
 * with its block model. Each menu is built by a factory that receives the window id and the
 * player's inventory, and the block position goes to the client as the menu's opening data.
 */
package dev.anthony.mineversity.block;

import dev.anthony.mineversity.menu.AltarMenu;

import java.util.function.BiFunction;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** The blood altar: holds four offerings and the blood, and opens the curse screen. */
public final class AltarBlock extends BaseEntityBlock {
    public AltarBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new AltarBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The lambda captures pos, so the server-side menu is tied to this altar, and open() sends
        // the same pos to the client.
        return open(level, player, pos, "Altar", (id, inventory) -> new AltarMenu(id, inventory, pos));
    }

    /**
     * Opens a block menu whose opening data is the block's position (the BlockPos menu types in
     * ModMenus). Only the server opens it; both sides report success.
     */
    static InteractionResult open(Level level, Player player, BlockPos pos, String title,
                                  BiFunction<Integer, Inventory, AbstractContainerMenu> menu) {
        // Nothing is opened on the client or for a player that isn't a ServerPlayer, but SUCCESS
        // is still returned on both sides, so the click counts as handled either way.
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer) {
            serverPlayer.openMenu(new ExtendedMenuProvider<BlockPos>() {
                // The player argument is ignored, so every viewer receives the same position.
                @Override public BlockPos getScreenOpeningData(ServerPlayer p) { return pos; }
                @Override public Component getDisplayName() { return Component.literal(title); }
                @Override public AbstractContainerMenu createMenu(int id, Inventory inventory, Player p) {
                    // The factory gets only the id and inventory, and the player passed to
                    // createMenu is dropped.
                    return menu.apply(id, inventory);
                }
            });
        }
        return InteractionResult.SUCCESS;
    }
}
