/*
 * Handles the main lore screen's buttons for the viewed player, found among the server's online
 * players by the view's owner id. Navigation buttons reopen LoreService screens for any viewer.
 * Cycling the active skill and opening equips work only when the clicker is the subject. Handled
 * clicks return true; ids outside 1 to 8, client-side calls and offline subjects return false.
 */
package dev.anthony.mineversity.menu;

import dev.anthony.mineversity.lore.LoreService;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

// Main lore screen; each button opens a sub-screen or cycles the active skill.
public final class LoreMenu extends AbstractContainerMenu {
    public static final int BUTTON_SKILLS = 1;   // -> skill screen
    public static final int BUTTON_FAITH = 2;    // -> faith screen
    public static final int BUTTON_SKILL_PREV = 3;
    public static final int BUTTON_SKILL_NEXT = 4;
    public static final int BUTTON_EQUIPS = 5;   // -> equips screen (self only)
    public static final int BUTTON_RACE = 6;     // -> race screen
    public static final int BUTTON_SIN = 7;      // -> sin screen
    public static final int BUTTON_PERKS = 8;    // -> perks screen

    private final LoreView view;

    public LoreMenu(int containerId, Inventory inventory, LoreView view) {
        super(ModMenus.LORE, containerId);
        this.view = view;
    }

    public LoreView view() {
        return view;
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Only the server side acts, and ids outside BUTTON_SKILLS to BUTTON_PERKS are ignored.
        if (!(player instanceof ServerPlayer clicker) || id < BUTTON_SKILLS || id > BUTTON_PERKS) {
            return false;
        }
        ServerPlayer subject = clicker.level().getServer().getPlayerList().getPlayer(view.ownerId());
        if (subject == null) {
            return false;
        }
        if (id == BUTTON_SKILL_PREV || id == BUTTON_SKILL_NEXT) {
            if (!clicker.getUUID().equals(subject.getUUID())) {
                return false;
            }
            LoreService.cycleActive(subject, id == BUTTON_SKILL_NEXT);
            // Reopens the lore screen so it shows the newly active skill.
            LoreService.openLore(clicker, subject);
            return true;
        }
        if (id == BUTTON_EQUIPS) {
            if (!clicker.getUUID().equals(subject.getUUID())) {
                return false; // self only
            }
            // Opens the equips screen directly rather than through LoreService; the opening data
            // is a fixed 0 and the current screen is closed first.
            clicker.openMenu(new ExtendedMenuProvider<Integer>() {
                @Override
                public Integer getScreenOpeningData(ServerPlayer p) {
                    return 0;
                }

                @Override
                public Component getDisplayName() {
                    return Component.literal("Equips");
                }

                @Override
                public AbstractContainerMenu createMenu(int syncId, Inventory inv, Player opener) {
                    return new EquipsMenu(syncId, inv);
                }

                @Override
                public boolean shouldCloseCurrentScreen() {
                    return true;
                }
            });
            return true;
        }
        if (id == BUTTON_RACE) {
            LoreService.openRace(clicker, subject);
        } else if (id == BUTTON_SIN) {
            LoreService.openSin(clicker, subject);
        } else if (id == BUTTON_PERKS) {
            LoreService.openPerks(clicker, subject);
        } else if (id == BUTTON_FAITH) {
            LoreService.openFaith(clicker, subject);
        } else {
            // Only BUTTON_SKILLS reaches here, since every other accepted id is handled above.
            LoreService.openSkills(clicker, subject);
        }
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // Stays open while the viewer is alive, with no distance or subject check.
        return player.isAlive();
    }
}
