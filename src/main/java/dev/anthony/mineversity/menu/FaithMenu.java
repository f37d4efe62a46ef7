/*
 * Handles the faith screen's buttons for the player whose lore is shown, who may not be the
 * clicker. Each click first resolves that subject from the server's online players. It then
 * returns to the lore screen, binds a known faith skill by index, or records a one-time faith
 * choice through LoreService and reopens the screen. Going back works for any viewer, but binding
 * and choosing require the clicker to be the subject.
 */
package dev.anthony.mineversity.menu;

import dev.anthony.mineversity.lore.LoreData;
import dev.anthony.mineversity.lore.LoreService;
import dev.anthony.mineversity.lore.RaceFaith;
import dev.anthony.mineversity.skill.FaithSkills;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

// Faith screen: pick a faith once, or bind one of the known faith skills.
public final class FaithMenu extends AbstractContainerMenu {
    public static final int BUTTON_BACK = 0;     // back to the lore screen
    public static final int BUTTON_SCIENCE = 1;  // science path (may be blocked by race)
    public static final int BUTTON_DIVINE = 2;
    public static final int BUTTON_EVIL = 3;
    public static final int BUTTON_MAGIC = 4;
    /**
     * Skill buttons run from 20 to 35, one per index into the known faith skills.
     */
    public static final int BUTTON_FAITH_SKILL = 20;

    private final LoreView view;

    public FaithMenu(int containerId, Inventory inventory, LoreView view) {
        super(ModMenus.FAITH, containerId);
        this.view = view;
    }

    public LoreView view() {
        return view;
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (!(player instanceof ServerPlayer clicker)) {
            return false;
        }
        // Only online players resolve, so an offline subject makes every button fail.
        ServerPlayer subject = clicker.level().getServer().getPlayerList().getPlayer(view.ownerId());
        if (subject == null) {
            return false;
        }
        if (id == BUTTON_BACK) {
            LoreService.openLore(clicker, subject);
            return true;
        }
        if (id >= BUTTON_FAITH_SKILL && id < 36) {
            if (!clicker.getUUID().equals(subject.getUUID())) {
                return false;
            }
            List<String> skills = FaithSkills.known(view.faith(), view.skills());
            // Id 22, for example, picks the third skill in FaithSkills.known order; ids past the
            // end of that list are rejected.
            int index = id - BUTTON_FAITH_SKILL;
            if (index >= skills.size()) {
                return false;
            }
            String skillId = skills.get(index);
            LoreService.bindActive(subject, skillId);
            // Binding the storage skill opens its storage screen at once instead of reopening the
            // faith screen.
            if ("mineversity:magic_storage".equals(skillId)) {
                MagicStorage.open(subject);
            } else {
                LoreService.openFaith(clicker, subject);
            }
            return true;
        }
        // The faith choice is locked once made.
        String pick = switch (id) {
            case BUTTON_SCIENCE -> "science";
            case BUTTON_DIVINE -> "divine";
            case BUTTON_EVIL -> "evil";
            case BUTTON_MAGIC -> "magic";
            default -> "";
        };
        if (pick.isEmpty() || !clicker.getUUID().equals(subject.getUUID())) {
            return false;
        }
        LoreData data = LoreService.get(subject);
        if (data.faithLocked()) {
            // A locked faith still counts as handled, and the reason shows in the action bar.
            clicker.sendSystemMessage(Component.literal("Your faith is set."), true);
            return true;
        }
        if (!RaceFaith.allowed(data.race(), pick)) {
            clicker.sendSystemMessage(Component.literal("Your race cannot follow that faith."), true);
            return true;
        }
        // Re-picking the current faith skips withFaith but still locks it.
        LoreData updated = pick.equals(data.faith()) ? data : data.withFaith(pick);
        LoreService.save(subject, updated.withFaithLocked(true));
        LoreService.openFaith(clicker, subject);
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // The menu has no slots, so shift-click moves nothing.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        return player.isAlive();
    }
}
