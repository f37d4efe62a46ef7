/*
 * Backs a lore sub-screen whose single back button returns the viewer to the lore screen of the
 * player named by the view's owner id.
 */
package dev.anthony.mineversity.menu;

import dev.anthony.mineversity.lore.LoreService;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public final class SinMenu extends AbstractContainerMenu {
    public static final int BUTTON_BACK = 0;
    private final LoreView view;

    public SinMenu(int containerId, Inventory playerInventory, LoreView view) {
        super(ModMenus.SIN, containerId);
        this.view = view;
    }

    public LoreView view() {
        return view;
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Only the back button, and only on the server; any other id is refused.
        if (!(player instanceof ServerPlayer serverPlayer) || id != BUTTON_BACK) return false;
        ServerPlayer owner = serverPlayer.level().getServer().getPlayerList().getPlayer(view.ownerId());
        // An owner who has gone offline leaves no lore screen to return to, so the click is
        // refused.
        if (owner == null) return false;
        LoreService.openLore(serverPlayer, owner);
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slot) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        return player.isAlive();
    }
}
