/*
 * Backs the skills screen of a lore view: button 0 returns to the owner's lore screen, and buttons
 * from 10 up toggle one of the owner's skills active and then reopen the skills screen so the
 * change shows.
 */
package dev.anthony.mineversity.menu;

import dev.anthony.mineversity.lore.LoreService;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public final class SkillsMenu extends AbstractContainerMenu {
    public static final int BUTTON_BACK = 0;
    public static final int BUTTON_SKILL_BASE = 10;
    private final LoreView view;

    public SkillsMenu(int containerId, Inventory playerInventory, LoreView view) {
        super(ModMenus.SKILLS, containerId);
        this.view = view;
    }

    public LoreView view() {
        return view;
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (!(player instanceof ServerPlayer serverPlayer)) return false;
        ServerPlayer owner = serverPlayer.level().getServer().getPlayerList().getPlayer(view.ownerId());
        if (owner == null) return false;
        if (id == BUTTON_BACK) {
            LoreService.openLore(serverPlayer, owner);
            return true;
        }
        // Toggling needs a view opened as editable and the clicking player being the owner; anyone
        // else can only go back.
        if (!view.editable() || !serverPlayer.getUUID().equals(owner.getUUID())) return false;
        // Button ids map to skills by subtracting 10, so id 12 is skill index 2 and ids below 10
        // are refused.
        int index = id - BUTTON_SKILL_BASE;
        // The index is checked against the skills list rebuilt from current lore data, not the
        // snapshot the screen was opened with.
        LoreView fresh = LoreView.from(owner, LoreService.get(owner), true);
        if (index < 0 || index >= fresh.skills().size()) return false;
        LoreService.toggleActive(owner, fresh.skills().get(index));
        LoreService.openSkills(serverPlayer, owner);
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
