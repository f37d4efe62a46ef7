/*
 * A race screen with no slots over a LoreView. On the server, button 0 returns the viewer to the
 * lore screen of the view's owner. Ids from 20 up pick one of the owner's known race skills to
 * bind as active, and only the owner may do that. After binding, the race screen reopens so it
 * reflects the new active skill.
 */
package dev.anthony.mineversity.menu;

import dev.anthony.mineversity.lore.LoreService;
import dev.anthony.mineversity.skill.FaithSkills;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public final class RaceMenu extends AbstractContainerMenu {
    public static final int BUTTON_BACK = 0;
    public static final int BUTTON_SKILL = 20;

    private final LoreView view;

    public RaceMenu(int containerId, Inventory inventory, LoreView view) {
        super(ModMenus.RACE, containerId);
        this.view = view;
    }

    public LoreView view() {
        return view;
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (!(player instanceof ServerPlayer viewer)) {
            return false;
        }
        // Both buttons need the owner online; otherwise the click is refused.
        ServerPlayer subject = viewer.level().getServer().getPlayerList().getPlayer(view.ownerId());
        if (subject == null) {
            return false;
        }
        if (id == BUTTON_BACK) {
            LoreService.openLore(viewer, subject);
            return true;
        }
        // Ids 1 to 19 do nothing, and a viewer who is not the owner may look but not bind.
        if (id < BUTTON_SKILL || !viewer.getUUID().equals(subject.getUUID())) {
            return false;
        }
        var race = view.race();
        // Known skills come from the race and skills captured in the view, not re-read from the
        // player.
        List<String> known = FaithSkills.knownRace(race, view.skills());
        // Skill buttons map to the known list by offset, e.g. id 22 picks the third known skill;
        // ids past the end of the list are refused.
        int index = id - BUTTON_SKILL;
        if (index >= known.size()) {
            return false;
        }
        // Bind the chosen skill as active, then reopen the screen to show it.
        LoreService.bindActive(subject, known.get(index));
        LoreService.openRace(viewer, subject);
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        return player.isAlive();
    }
}
