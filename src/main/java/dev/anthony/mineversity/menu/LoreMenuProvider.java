/*
 * Builds the menu for one page of the lore hub from a single LoreView snapshot. The same view goes
 * to the client as opening data, and it also goes into whichever menu class the page selects, so
 * the server and client menus start from identical data. The page also chooses the window title.
 * All titles except the main lore page are translation keys that take the owner's name.
 */
package dev.anthony.mineversity.menu;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuProvider;
import net.fabricmc.fabric.api.menu.v1.FabricMenuProvider;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;

/** One menu provider shared across every lore hub page; the page decides title and menu. */
public final class LoreMenuProvider implements ExtendedMenuProvider<LoreView>, FabricMenuProvider {
    /**
     * Each constant needs a case in both switch expressions below. Because they are exhaustive
     * switch expressions without a default, adding a constant without those cases fails to
     * compile.
     */
    public enum Page {
        LORE, SKILLS, FAITH, RACE, SIN, PERKS
    }

    private final LoreView view;
    private final Page page;

    /**
     * Convenience form that can only reach two pages: true gives SKILLS and false gives LORE. The
     * other pages need the Page constructor.
     */
    public LoreMenuProvider(LoreView view, boolean skillsPage) {
        this(view, skillsPage ? Page.SKILLS : Page.LORE);
    }

    public LoreMenuProvider(LoreView view, Page page) {
        this.view = view;
        this.page = page;
    }

    @Override
    public LoreView getScreenOpeningData(ServerPlayer player) {
        return this.view;
    }

    @Override
    public net.minecraft.network.chat.Component getDisplayName() {
        // LORE uses a fixed literal. Every other page passes ownerName as the single argument to
        // its translation key, for example "lore.gui.faith_title".
        return switch (this.page) {
            case LORE -> net.minecraft.network.chat.Component.literal("Mineversity — Lore");
            case SKILLS -> net.minecraft.network.chat.Component.translatable("lore.gui.skills_title", this.view.ownerName());
            case FAITH -> net.minecraft.network.chat.Component.translatable("lore.gui.faith_title", this.view.ownerName());
            case RACE -> net.minecraft.network.chat.Component.translatable("lore.gui.race_title", this.view.ownerName());
            case SIN -> net.minecraft.network.chat.Component.translatable("lore.gui.sin_title", this.view.ownerName());
            case PERKS -> net.minecraft.network.chat.Component.translatable("lore.gui.perks_title", this.view.ownerName());
        };
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, net.minecraft.world.entity.player.Inventory inventory, net.minecraft.world.entity.player.Player player) {
        // The class built here must match the ExtendedMenuType that ModMenus registers for the
        // page. The client creates its side through that type's factory, so a mismatch would give
        // the two sides different menus.
        return switch (this.page) {
            case LORE -> new LoreMenu(containerId, inventory, this.view);
            case SKILLS -> new SkillsMenu(containerId, inventory, this.view);
            case FAITH -> new FaithMenu(containerId, inventory, this.view);
            case RACE -> new RaceMenu(containerId, inventory, this.view);
            case SIN -> new SinMenu(containerId, inventory, this.view);
            case PERKS -> new PerksMenu(containerId, inventory, this.view);
        };
    }

    @Override
    public boolean shouldCloseCurrentScreen() {
        // Auto-close whatever screen is open before showing this inventory.
        return true;
    }
}
