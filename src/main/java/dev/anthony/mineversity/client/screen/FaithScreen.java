/*
 * Shows the player's faith on a container screen and sends every choice to the server as a menu
 * button id. init reads the menu's LoreView once per layout. While the view is editable and the
 * faith is unlocked, it builds one button per faith the race allows and records each rectangle in
 * choices. Once the faith is locked, it builds one button per known faith skill instead. Every
 * button, and the fallback hit test in mouseClicked, ends in click. Labels, points and the icon
 * are redrawn each frame from the current view, so they follow server updates without a rebuild.
 */
package dev.anthony.mineversity.client.screen;

import dev.anthony.mineversity.lore.RaceFaith;
import dev.anthony.mineversity.menu.FaithMenu;
import dev.anthony.mineversity.menu.LoreView;
import dev.anthony.mineversity.skill.FaithSkills;
import dev.anthony.mineversity.skill.ModSkills;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** GUI that chooses the one faith the player will follow. */
public final class FaithScreen extends AbstractContainerScreen<FaithMenu> {
    /**
     * Click rectangles for the faith option buttons, rebuilt by init. They match the buttons'
     * bounds exactly and are only consulted while picking.
     */
    private final List<FaithChoice> choices = new ArrayList<>();

    public FaithScreen(FaithMenu menu, Inventory inventory, Component title) {
        // The panel is 220 by 300, so the back button placed 28 pixels above the bottom edge lands
        // at panel y 272.
        super(menu, inventory, title, 220, 300);
    }

    @Override
    protected void init() {
        super.init();
        // init runs again on every resize, so the old rectangles are dropped before the new layout
        // adds its own.
        choices.clear();
        LoreView view = menu.view();
        // A null faith becomes "" so the equals and switch calls below need no null checks. An
        // empty faith matches no option, so every option button stays white.
        String faith = view.faith() == null ? "" : view.faith();
        // Picking and showing skills exclude each other. An unlocked view that is not editable
        // gets only the back button.
        boolean picking = view.editable() && !view.faithLocked();
        int x = leftPos + 36;
        int y = topPos + 22;
        if (picking) {
            for (String option : RaceFaith.options(view.race())) {
                // Each option maps to a fixed menu id. The rectangle and the button share one 172
                // by 20 area, and each option sits 22 pixels below the last, so the third starts
                // at topPos + 66.
                int buttonId = faithButton(option);
                choices.add(new FaithChoice(x, y, 172, 20, buttonId));
                faithButton(x, y, readableFaith(option), option, buttonId, faith);
                y += 22;
            }
        } else if (view.faithLocked()) {
            // Skill buttons start at 168, below the name, points and earn text that extractLabels
            // draws.
            int skillY = topPos + 168;
            int index = 0;
            for (String skill : FaithSkills.known(faith, view.skills())) {
                // Ids run upward from BUTTON_FAITH_SKILL in the order FaithSkills.known returns:
                // the first skill gets BUTTON_FAITH_SKILL, the second that plus one.
                int buttonId = FaithMenu.BUTTON_FAITH_SKILL + index;
                String label = ModSkills.displayName(skill);
                addRenderableWidget(Button.builder(Component.literal(label), button -> click(buttonId))
                        .bounds(x, skillY, 172, 20)
                        .build());
                skillY += 22;
                index++;
            }
        }
        addRenderableWidget(Button.builder(Component.translatable("lore.gui.back"), button -> click(FaithMenu.BUTTON_BACK))
                .bounds(x, topPos + imageHeight - 28, 172, 20)
                .build());
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        // Widgets get the first chance, so a press on a faith button is handled there and never
        // reaches the loop below.
        if (super.mouseClicked(event, doubled)) {
            return true;
        }
        LoreView view = menu.view();
        // Only the left mouse button (0) counts, and only while the faith can still be chosen.
        if (event.button() != 0 || !view.editable() || view.faithLocked()) {
            return false;
        }
        for (FaithChoice choice : choices) {
            if (event.x() >= choice.x && event.x() < choice.x + choice.w
                    && event.y() >= choice.y && event.y() < choice.y + choice.h) {
                click(choice.id);
                return true;
            }
        }
        return false;
    }

    private void faithButton(int x, int y, String label, String faith, int buttonId, String current) {
        // Only the option equal to the current faith gets its faith colour; every other option
        // stays white.
        ChatFormatting style = faith.equals(current) ? faithStyle(faith) : ChatFormatting.WHITE;
        Button button = Button.builder(Component.literal(label).withStyle(style), pressed -> click(buttonId))
                .bounds(x, y, 172, 20)
                .build();
        addRenderableWidget(button);
    }

    private void click(int buttonId) {
        // handleInventoryButtonClick sends the id, with this menu's container id, to the server.
        // Without a client or game mode the click is dropped.
        if (minecraft != null && minecraft.gameMode != null) {
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, buttonId);
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        // The icon follows the view every frame. An empty or unlisted faith falls through to the
        // gold block.
        String faith = menu.view().faith() == null ? "" : menu.view().faith();
        graphics.item(icon(faith), leftPos + 12, topPos + 38);
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // Coordinates in this method are relative to the panel's top-left corner.
        graphics.text(font, title, titleLabelX, titleLabelY, 0xFFFFFFFF, false);
        LoreView view = menu.view();
        String faith = view.faith() == null ? "" : view.faith();
        // Points always show two decimals with a dot whatever the client locale, so 12.5 prints as
        // 12.50.
        String points = String.format(Locale.ROOT, "%.2f", view.faithPoints());
        // While picking, text starts at 118, below the option buttons. Those begin at 22 and step
        // by 22, so four options would end at 108.
        int y = view.faithLocked() ? 28 : 118;
        if (view.faithLocked()) {
            // A locked view with no faith name still gets a heading.
            String name = faith.isEmpty() ? "Faith set" : readableFaith(faith);
            graphics.text(font, name, 36, y, faithColor(faith), false);
            y += 16;
        }
        // Science shows its points as Intelligence; any other faith, or none, shows Faith points.
        String pointsLabel = "science".equals(faith) ? "Intelligence" : "Faith points";
        graphics.text(font, pointsLabel + ": " + points, 36, y, 0xFFFFD76A, false);
        y += 14;
        // The earning rules appear only once a faith is both locked and named. Otherwise the
        // prompt to pick is shown.
        String earn = view.faithLocked() && !faith.isEmpty()
                ? earnText(view.race(), faith)
                : "Pick one faith your race can follow. The others leave this screen.";
        paragraph(graphics, earn, 36, y, 168);
    }

    private void paragraph(GuiGraphicsExtractor graphics, String text, int x, int y, int width) {
        String line = "";
        int drawY = y;
        // This is a greedy word wrap: words join the line until the next word would pass the
        // width, then the line is drawn and that word starts a new line. A single word wider than
        // the width is still placed alone, because an empty line is never flushed.
        for (String word : text.split(" ")) {
            String next = line.isEmpty() ? word : line + " " + word;
            if (font.width(next) > width && !line.isEmpty()) {
                graphics.text(font, line, x, drawY, 0xFFE0E0E0, false);
                drawY += 10;
                line = word;
            } else {
                line = next;
            }
        }
        // The leftover last line is drawn only when its y is below 160, while earlier lines are
        // drawn without that check. The skill buttons begin at 168.
        if (!line.isEmpty() && drawY < 160) {
            graphics.text(font, line, x, drawY, 0xFFE0E0E0, false);
        }
    }

    private static String readableFaith(String faith) {
        return switch (faith) {
            case "science" -> "Science";
            case "divine" -> "Divine";
            case "evil" -> "Evil";
            case "magic" -> "Magic";
            // Unlisted names are shown exactly as given.
            default -> faith;
        };
    }

    private static int faithButton(String faith) {
        return switch (faith) {
            case "science" -> FaithMenu.BUTTON_SCIENCE;
            case "divine" -> FaithMenu.BUTTON_DIVINE;
            case "evil" -> FaithMenu.BUTTON_EVIL;
            // Any name not listed above, including unknown ones, sends BUTTON_MAGIC.
            default -> FaithMenu.BUTTON_MAGIC;
        };
    }

    private static String earnText(String race, String faith) {
        // A null or empty race reads as human. Only the first letter is raised, so "dwarf" gives
        // "As a Dwarf: ...".
        String raw = race != null && !race.isEmpty() ? race : "human";
        String who = raw.substring(0, 1).toUpperCase(Locale.ROOT) + raw.substring(1);
        String how = switch (faith) {
            case "science" -> "Craft a recipe you have not crafted before, or earn a vanilla advancement, for 5 points. Science items grant no mana.";
            case "divine" -> "Kill undead for 1 point. Stand within 3 blocks of a gold block once a day for 0.01. Use a light essence for 10. Offer gold, diamonds, or emeralds at a pedestal. Killing a villager costs 50. Being drunk costs 1 point each second.";
            case "evil" -> "Kill a mob for 0.01 points. Kill a player who does not follow evil for 5. Stand in light level 3 or lower once a day for 0.01.";
            case "magic" -> "Enchant an item or take a brewed potion for 1 point. Meditate unlocks at 200 mana.";
            default -> "Pick one faith your race can follow.";
        };
        return "As a " + who + ": " + how;
    }

    /**
     * ARGB colours for the locked heading. Divine uses the same gold as the points line.
     */
    private static int faithColor(String faith) {
        return switch (faith) {
            case "divine" -> 0xFFFFD76A;
            case "science" -> 0xFF5555FF;
            case "evil" -> 0xFFFF5555;
            case "magic" -> 0xFFFF55FF;
            default -> 0xFFFFFFFF;
        };
    }

    private static ItemStack icon(String faith) {
        return switch (faith) {
            case "science" -> new ItemStack(Items.LAPIS_LAZULI);
            case "evil" -> new ItemStack(Items.WITHER_ROSE);
            case "magic" -> new ItemStack(Items.AMETHYST_SHARD);
            default -> new ItemStack(Items.GOLD_BLOCK);
        };
    }

    /**
     * Chat colours applied only to the option button that matches the current faith.
     */
    private static ChatFormatting faithStyle(String faith) {
        return switch (faith) {
            case "science" -> ChatFormatting.BLUE;
            case "evil" -> ChatFormatting.RED;
            case "magic" -> ChatFormatting.LIGHT_PURPLE;
            case "divine" -> ChatFormatting.GOLD;
            default -> ChatFormatting.WHITE;
        };
    }

    /**
     * Left, top, width, height and menu button id of one faith option.
     */
    private record FaithChoice(int x, int y, int w, int h, int id) {}
}
