/*
 * A menu with no slots that shows a LoreView and offers a single back button. On the server, that
 * button reopens the lore screen for the player who owns the view, found by owner id.
 */
package dev.anthony.mineversity.menu;

import dev.anthony.mineversity.lore.LoreService;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public final class PerksMenu extends AbstractContainerMenu {
    public static final int BUTTON_BACK = 0;

    private final LoreView view;

    public PerksMenu(int containerId, Inventory inventory, LoreView view) {
        super(ModMenus.PERKS, containerId);
        this.view = view;
    }

    public LoreView view() {
        return view;
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Clicks on the client and any id other than BUTTON_BACK are refused, so only the server
        // navigates.
        if (!(player instanceof ServerPlayer viewer) || id != BUTTON_BACK) {
            return false;
        }
        ServerPlayer subject = viewer.level().getServer().getPlayerList().getPlayer(view.ownerId());
        // If the owner is offline, the lookup returns null and the click is refused.
        if (subject == null) {
            return false;
        }
        LoreService.openLore(viewer, subject);
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // The menu has no slots, so a shift-click has nothing to move.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        return player.isAlive();
    }
}
