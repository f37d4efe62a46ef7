/*
 * Client screen listing the player's skills as a column of buttons, with the active one in gold
 * and a back button beneath. The panel height grows with the skill count. Each click only sends a
 * button id to the server through the open container; the screen changes nothing itself.
 */
package dev.anthony.mineversity.client.screen;

import dev.anthony.mineversity.menu.LoreView;
import dev.anthony.mineversity.menu.SkillsMenu;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public final class SkillsScreen extends AbstractContainerScreen<SkillsMenu> {
    public SkillsScreen(SkillsMenu menu, Inventory inventory, Component title) {
        // Height is 56 plus 22 per skill, with a minimum of 140: 3 skills give 122, which is
        // raised to 140, and 5 skills give 166.
        super(menu, inventory, title, 220, Math.max(140, 56 + menu.view().skills().size() * 22));
    }

    @Override
    protected void init() {
        super.init();
        LoreView view = menu.view();
        int x = leftPos + 16;
        int y = topPos + 24;
        // With no skills, a placeholder button with an empty action fills the first row, and the
        // back button still moves down one row.
        if (view.skills().isEmpty()) {
            addRenderableWidget(Button.builder(Component.translatable("lore.gui.no_skills"), button -> {})
                    .bounds(x, y, 188, 20)
                    .build());
            y += 24;
        } else {
            for (int i = 0; i < view.skills().size(); i++) {
                String skill = view.skills().get(i);
                // Compared by equality with activeSkill(), so a null active skill marks no row.
                boolean active = skill.equals(view.activeSkill());
                Component label = Component.literal(LoreScreen.readable(skill))
                        .withStyle(active ? ChatFormatting.GOLD : ChatFormatting.WHITE);
                // Skill buttons use ids from 10 upward; 0 is the back button.
                int buttonId = SkillsMenu.BUTTON_SKILL_BASE + i;
                addRenderableWidget(Button.builder(label, button -> click(buttonId))
                        .bounds(x, y, 188, 20)
                        .build());
                // 20-pixel buttons placed 22 apart leave a 2-pixel gap. The back button lands 28 +
                // 22 per skill below the top and ends at 48 + 22 per skill, inside the computed
                // height.
                y += 22;
            }
        }
        addRenderableWidget(Button.builder(Component.translatable("lore.gui.back"), button -> click(SkillsMenu.BUTTON_BACK))
                .bounds(x, y + 4, 188, 20)
                .build());
    }

    private void click(int buttonId) {
        if (minecraft != null && minecraft.gameMode != null) {
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, buttonId);
        }
    }

    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(font, title, titleLabelX, titleLabelY, 0xFFFFFFFF, false);
    }
}
