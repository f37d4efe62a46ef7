// Stand-in for Minecraft's SimpleMenuProvider: a MenuProvider from a title and a menu factory.
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public final class SimpleMenuProvider implements MenuProvider {
    private final Factory menu;
    private final Component title;

    public SimpleMenuProvider(Factory menu, Component title) {
        this.menu = menu;
        this.title = title;
    }

    @Override public Component getDisplayName() { return title; }

    @Override public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return menu.createMenu(containerId, inventory, player);
    }

    public interface Factory {
        AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player);
    }
}
