/*
 * Draws a profile panel from the menu's LoreView and turns clicks and skill keys into numbered
 * menu button clicks sent to the server through the game mode. init places real buttons for faith,
 * race, sin, equipment and perks. extractBackground paints the frame, the hover bands, the mana
 * bar, the chip boxes and the player model, and extractLabels then writes the text over them. Both
 * drawing passes call chips(), so chip boxes and their labels line up. mouseClicked lets widgets
 * take a click first, then tests whole-row hit areas that send the same ids as the row's button.
 */
package dev.anthony.mineversity.client.screen;

import dev.anthony.mineversity.client.MineversityClient;
import dev.anthony.mineversity.client.RaceHudClient;
import dev.anthony.mineversity.item.ModItems;
import dev.anthony.mineversity.menu.LoreMenu;
import dev.anthony.mineversity.menu.LoreView;
import dev.anthony.mineversity.skill.RaceSkills;
import dev.anthony.mineversity.skill.SkillNames;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Profile screen showing race, sin, faith, mana, money and skills.
 */
public final class LoreScreen extends AbstractContainerScreen<LoreMenu> {
    /** Left edge of the content column. The screen is drawn entirely procedurally. */
    private static final int RIGHT = 92;
    /** Right edge of all two-sided content. */
    private static final int PANEL_RIGHT = 258;

    // Label baselines for the content rows.
    private static final int RACE_Y = 28;
    private static final int SIN_Y = 48;
    private static final int FAITH_Y = 68;
    private static final int MANA_Y = 90;
    private static final int MONEY_Y = 112;
    /**
     * SKILLS_Y also anchors the utility buttons 8 pixels above it, the chip row, and the shared
     * hover and click area for BTN_ACTIVE.
     */
    private static final int SKILLS_Y = 142;

    /** Menu button ids sent to the server. */
    private static final int BTN_ACTIVE = 1;
    private static final int BTN_FAITH = 2;
    /**
     * BTN_PREV and BTN_NEXT come only from keyPressed, and BTN_ACTIVE only from a click in the
     * skills area; the other ids have widgets.
     */
    private static final int BTN_PREV = 3;
    private static final int BTN_NEXT = 4;
    private static final int BTN_EQUIPMENT = 5;
    private static final int BTN_RACE = 6;
    private static final int BTN_SWITCH_SIN = 7;
    private static final int BTN_PERKS = 8;

    public LoreScreen(LoreMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, 270, 184);
        // The panel is 270 by 184 pixels, and the inventory caption's y is set far off the panel
        // so it stays out of view.
        this.inventoryLabelY = -1000;
    }

    @Override
    protected void init() {
        // super.init() runs first because it sets leftPos and topPos, and every bounds below is
        // offset from them.
        super.init();
        LoreView view = this.menu.view();
        // Faith button shows the faith name and its points.
        String faithLabel = view.faith() == null || view.faith().isEmpty()
                ? "Choose faith" : LoreScreen.readable(view.faith());
        // amount drops a fractional part that is within 0.001 of a whole number, so 12.0 points
        // reads "Choose faith  12 pts" when no faith is set, while 12.5 reads "12.5 pts".
        faithLabel = faithLabel + "  " + LoreScreen.amount(view.faithPoints()) + " pts";
        // The button runs from RIGHT + 28 to exactly PANEL_RIGHT (120 + 138 = 258), and its top
        // sits 6 pixels above the faith baseline.
        this.addRenderableWidget(Button.builder(Component.literal(faithLabel), button -> this.click(BTN_FAITH))
                .bounds(this.leftPos + RIGHT + 28, this.topPos + FAITH_Y - 6, 138, 16)
                .build());

        // "Open" buttons placed right after the race and sin labels.
        this.addRenderableWidget(Button.builder(Component.literal("Open"),
                        button -> this.click(BTN_RACE))
                .bounds(this.leftPos + RIGHT + this.font.width("Race") + 6,
                        this.topPos + RACE_Y - 4, 36, 14)
                .build());
        // Each Open button's x adds the label's font width plus 6 to RIGHT, so it sits just after
        // the "Race" or "Sin" text that extractLabels draws at RIGHT.
        this.addRenderableWidget(Button.builder(Component.literal("Open"),
                        button -> this.click(BTN_SWITCH_SIN))
                .bounds(this.leftPos + RIGHT + this.font.width("Sin") + 6,
                        this.topPos + SIN_Y - 4, 36, 14)
                .build());
        // A compact one-line utility row above the skill chips.
        this.addRenderableWidget(Button.builder(Component.literal("Equips"),
                        button -> this.click(BTN_EQUIPMENT))
                .bounds(this.leftPos + 8, this.topPos + SKILLS_Y - 8, 42, 12)
                .build());
        // The Perks menu button sits in the utility row right of Equips.
        this.addRenderableWidget(Button.builder(Component.literal("Perks"),
                        button -> this.click(BTN_PERKS))
                .bounds(this.leftPos + 52, this.topPos + SKILLS_Y - 8, 42, 12)
                .build());
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        int left = this.leftPos;
        int top = this.topPos;
        // Three nested fills, each inset by 2 pixels, give the panel a layered border without any
        // texture.
        graphics.fill(left, top, left + this.imageWidth, top + this.imageHeight, 0xFF8A8A8A);
        graphics.fill(left + 2, top + 2, left + this.imageWidth - 2, top + this.imageHeight - 2, 0xFF3A3A3A);
        graphics.fill(left + 4, top + 4, left + this.imageWidth - 4, top + this.imageHeight - 4, 0xFF1A1A1A);

        // Minimal procedural portrait frame, independent of packaged GUI art.
        graphics.fill(left + 8, top + 22, left + 84, top + 112, 0xFF8A8A8A);
        graphics.fill(left + 10, top + 24, left + 82, top + 110, 0xFF101820);

        // Dark backing for the content rows, from RIGHT - 4 to 8 pixels short of the right edge
        // and from y 22 to 132.
        graphics.fill(left + RIGHT - 4, top + 22, left + this.imageWidth - 8, top + 132, 0xFF121212);
        int hoverHighlight = 0x33FFFFFF;
        // inside works in panel-relative coordinates: x 88 is RIGHT - 4, and width 170 ends at
        // 258, PANEL_RIGHT, which matches the band that the fill below paints.
        if (this.inside(mouseX, mouseY, 88, RACE_Y - 4, 170, 16)) {
            graphics.fill(left + RIGHT - 4, top + RACE_Y - 4, left + PANEL_RIGHT, top + RACE_Y + 12, hoverHighlight);
        }
        if (this.inside(mouseX, mouseY, 88, SIN_Y - 4, 170, 16)) {
            graphics.fill(left + RIGHT - 4, top + SIN_Y - 4, left + PANEL_RIGHT, top + SIN_Y + 12, hoverHighlight);
        }
        // Faith row hover band.
        if (this.inside(mouseX, mouseY, 88, FAITH_Y - 4, 170, 18)) {
            graphics.fill(left + RIGHT - 4, top + FAITH_Y - 4, left + PANEL_RIGHT, top + FAITH_Y + 14, hoverHighlight);
        }
        // This box covers the chip row and the marker box under the active chip, and it is the
        // same area that mouseClicked maps to BTN_ACTIVE.
        if (this.inside(mouseX, mouseY, 8, SKILLS_Y - 4, this.imageWidth - 16, 40)) {
            graphics.fill(left + 8, top + SKILLS_Y - 4, left + this.imageWidth - 8, top + this.imageHeight - 8, 0x22FFFFFF);
        }

        LoreView view = this.menu.view();
        if (view.immortal()) {
            // Green plate under the portrait for the immortal badge.
            graphics.fill(left + 8, top + 116, left + 84, top + 132, 0xFF1B6B32);
            graphics.fill(left + 9, top + 117, left + 83, top + 131, 0xFF145228);
        }

        int barX = left + RIGHT + 36;
        int barY = top + MANA_Y + 1;
        int barW = 108;
        graphics.fill(barX, barY, barX + barW, barY + 8, 0xFF0C0C0C);
        // Capacity is clamped to at least 1 so the division below can never be by zero.
        int capacity = Math.max(1, view.capacity());
        // The fill spans at most barW - 2 = 106 pixels: mana 25 of capacity 100 gives round(26.5)
        // = 27, negative mana gives 0, and mana above capacity is capped at 106.
        int width = Math.max(0, Math.min(barW - 2,
                (int) Math.round((barW - 2) * Math.max(0.0, view.mana()) / capacity)));
        graphics.fill(barX + 1, barY + 1, barX + 1 + width, barY + 7, 0xFF3A7BFF);

        // Skill chips; the active one gets a gold border and a marker below.
        for (Chip chip : this.chips()) {
            // Each chip is a full 18-pixel fill in the border color with a 1-pixel inset fill over
            // it, which leaves a one-pixel frame.
            int border = chip.active ? 0xFFE0B040 : 0xFF3A3A3A;
            graphics.fill(left + chip.x, top + chip.y, left + chip.x + chip.w, top + chip.y + 18, border);
            graphics.fill(left + chip.x + 1, top + chip.y + 1, left + chip.x + chip.w - 1,
                    top + chip.y + 17, 0xFF242424);
            if (chip.active) {
                // A box below the active chip; its "X" is drawn in extractLabels.
                int cx = chip.x + chip.w / 2 - 6;
                int cy = chip.y + 20;
                graphics.fill(left + cx, top + cy, left + cx + 12, top + cy + 10, 0xFFE0B040);
                graphics.fill(left + cx + 1, top + cy + 1, left + cx + 11, top + cy + 9, 0xFF242424);
            }
        }

        // shown() returns the profile owner when that player is loaded, and otherwise the local
        // player.
        LivingEntity owner = this.shown();
        if (owner != null) {
            // The model is confined to the portrait interior, from x 12, y 26 to x 80, y 108, and
            // turns to follow the mouse.
            InventoryScreen.extractEntityInInventoryFollowsMouse(
                    graphics, left + 12, top + 26, left + 80, top + 108, 26, 0.0625F,
                    mouseX, mouseY, owner);
        }
    }

    /**
     * Unlike extractBackground, positions here are relative to the panel origin, so the same
     * constants are used without leftPos and topPos.
     */
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // Centres the title: with a 270-pixel panel and a 50-pixel title, titleX = 110.
        int titleX = (this.imageWidth - this.font.width(this.title)) / 2;
        graphics.text(this.font, this.title, titleX, 8, 0xFFFFFFFF, false);

        LoreView view = this.menu.view();
        if (view.immortal()) {
            // Immortal tag centered under the portrait.
            String badge = "IMMORTAL";
            // x 46 is the middle of the portrait plate, (8 + 84) / 2, so the badge text is centred
            // on it.
            graphics.text(this.font, badge, 46 - this.font.width(badge) / 2, 120,
                    0xFFB6FF9A, false);
        }
        String creatureName = view.race();
        // When the view carries no race, the race held by RaceHudClient is shown instead.
        if (creatureName == null || creatureName.isEmpty()) {
            creatureName = RaceHudClient.race;
        }
        this.line(graphics, "Race", RaceSkills.pretty(creatureName), RACE_Y, 0xFFFFE08A);
        graphics.text(this.font, "Sin", RIGHT, SIN_Y, 0xFFD0D0D0, false);
        String sinName = LoreScreen.readable(view.sin());
        // The sin name is right-aligned to PANEL_RIGHT, and its 16-pixel item icon goes 18 pixels
        // to the left of it; a 40-pixel name starts at 218, with its icon at 200.
        int sinTextRight = PANEL_RIGHT - this.font.width(sinName);
        graphics.item(new ItemStack(ModItems.sinIcon(view.sin())), sinTextRight - 18, SIN_Y - 4);
        graphics.text(this.font, sinName, sinTextRight, SIN_Y, 0xFFFF5555, false);

        graphics.text(this.font, "Faith", RIGHT, FAITH_Y, 0xFFD0D0D0, false);

        graphics.text(this.font, "Mana", RIGHT, MANA_Y, 0xFFD0D0D0, false);
        // Mana goes through amount while capacity prints as stored, so 25.0 of 100 reads "25/100".
        String manaText = LoreScreen.amount(view.mana()) + "/" + view.capacity();
        graphics.text(this.font, manaText, PANEL_RIGHT - this.font.width(manaText), MANA_Y, 0xFFD0D0D0, false);

        // Money row with the coin balance and the debt on the right.
        graphics.text(this.font, "Money", RIGHT, MONEY_Y, 0xFFD0D0D0, false);
        // Locale.US fixes the comma as the thousands separator whatever the user's locale is, so
        // 1234567 reads "$1,234,567".
        String moneyText = "$" + String.format(Locale.US, "%,d", view.money());
        graphics.item(new ItemStack(ModItems.COIN_1), RIGHT + 36, MONEY_Y - 4);
        graphics.text(this.font, moneyText, RIGHT + 36 + 18, MONEY_Y, 0xFF55FF55, false);
        String debtText = "Debt $" + String.format(Locale.US, "%,d", view.debt());
        int debtRight = PANEL_RIGHT - this.font.width(debtText);
        graphics.item(new ItemStack(Items.SKELETON_SKULL),
                debtRight - 18, MONEY_Y - 4);
        graphics.text(this.font, debtText, debtRight, MONEY_Y, 0xFFFF5555, false);

        graphics.text(this.font, "Skills", 12, SKILLS_Y + 4, 0xFFFFFFFF, false);
        // With no skills, the translated note takes the spot at x 52 where the first chip would
        // start.
        if (view.skills().isEmpty()) {
            graphics.text(this.font, Component.translatable("lore.gui.no_skills"), 52, SKILLS_Y + 4, 0xFFAAAAAA, false);
        }

        // Chip labels, centered in their chips.
        for (Chip chip : this.chips()) {
            // Centres the label in its chip: a 40-wide chip with a 24-pixel label gives tx =
            // chip.x + 8.
            int tx = chip.x + (chip.w - this.font.width(chip.label)) / 2;
            graphics.text(this.font, chip.label, tx, chip.y + 5, chip.active ? 0xFFFFD76A : 0xFFFFFFFF, false);
            if (chip.active) {
                // Marker in the box below the active chip.
                String mark = "X";
                graphics.text(this.font, mark, chip.x + chip.w / 2 - this.font.width(mark) / 2,
                        chip.y + 22, 0xFFFFD76A, false);
            }
        }
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // The skill prev/next keys cycle skills here; drain their queued
        // presses so they are not handled again elsewhere.
        if (MineversityClient.SKILL_PREV.matches(event)) {
            while (MineversityClient.SKILL_PREV.consumeClick()) {
                // Drain repeated keypresses from this one menu interaction.
            }
            this.click(BTN_PREV);
            return true;
        }
        if (MineversityClient.SKILL_NEXT.matches(event)) {
            while (MineversityClient.SKILL_NEXT.consumeClick()) {
                // Drain repeated keypresses from this one menu interaction.
            }
            this.click(BTN_NEXT);
            return true;
        }
        // All other keys go to the base screen, so its usual key handling still applies.
        return super.keyPressed(event);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        // Widgets are tried first, so a click on an Open or faith button sends its id once, and
        // the row test below does not send it a second time.
        if (super.mouseClicked(event, doubled)) {
            return true;
        }
        // Only button 0 triggers the row actions; other buttons report the click as unhandled.
        if (event.button() != 0) {
            return false;
        }
        // Row hit areas are 174 by 18 and start 6 pixels above the baseline: race covers y 22 to
        // 39 and sin covers y 42 to 59.
        if (this.inside(event.x(), event.y(), RIGHT - 4, RACE_Y - 6, 174, 18)) {
            this.click(BTN_RACE);
            return true;
        }
        if (this.inside(event.x(), event.y(), RIGHT - 4, SIN_Y - 6, 174, 18)) {
            this.click(BTN_SWITCH_SIN);
            return true;
        }
        // Faith row: click anywhere on the row.
        if (this.inside(event.x(), event.y(), RIGHT - 4, FAITH_Y - 10, 174, 28)) {
            this.click(BTN_FAITH);
            return true;
        }
        if (this.inside(event.x(), event.y(), 8, SKILLS_Y - 4, this.imageWidth - 16, 40)) {
            this.click(BTN_ACTIVE);
            return true;
        }
        return false;
    }

    private void line(GuiGraphicsExtractor graphics, String label, String value, int y, int color) {
        // The label is drawn grey at RIGHT, and the value is right-aligned so that it ends at
        // PANEL_RIGHT.
        graphics.text(this.font, label, RIGHT, y, 0xFFD0D0D0, false);
        int textLeft = PANEL_RIGHT - this.font.width(value);
        graphics.text(this.font, value, textLeft, y, color, false);
    }

    private void click(int id) {
        // With no client or game mode, the click is dropped; otherwise the id goes to the
        // server-side menu that matches this containerId, and that menu decides what it does.
        if (this.minecraft != null && this.minecraft.gameMode != null) {
            this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, id);
        }
    }

    private boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        // Screen coordinates become panel-relative before the half-open test: with leftPos 100, a
        // mouse at x 190 becomes 90, which is inside a box starting at 88 that is 170 wide.
        double localX = mouseX - this.leftPos;
        double localY = mouseY - this.topPos;
        return localX >= x && localX < x + width && localY >= y && localY < y + height;
    }

    private LivingEntity shown() {
        // null is returned only when there is no client or local player.
        if (this.minecraft == null || this.minecraft.player == null) {
            return null;
        }
        // The owner is looked up by UUID among the loaded players; if ownerId is null or no player
        // matches, the local player is used.
        if (this.minecraft.level instanceof ClientLevel level) {
            UUID ownerId = this.menu.view().ownerId();
            for (Player player : level.players()) {
                if (player.getUUID().equals(ownerId)) {
                    return player;
                }
            }
        }
        return this.minecraft.player;
    }

    /** Lays skill chips out in one row, dropping those that do not fit. */
    private List<Chip> chips() {
        List<Chip> result = new ArrayList<>();
        LoreView view = this.menu.view();
        // Chips start at x 52 and must end by imageWidth - 12 = 258, each at least 40 wide with a
        // 4-pixel gap: widths 40 and 70 fill 52 to 92 and 96 to 166, and a next chip of 100 would
        // end at 270, so it and every later skill are dropped.
        int x = 52;
        int limit = this.imageWidth - 12;
        for (String id : view.skills()) {
            String label = LoreScreen.readable(id);
            int width = Math.max(40, this.font.width(label) + 10);
            if (x + width > limit) {
                break;
            }
            // A chip is active only when its raw id equals the view's active skill; a null active
            // skill marks none.
            result.add(new Chip(label, x, SKILLS_Y, width, id.equals(view.activeSkill())));
            x += width + 4;
        }
        return result;
    }

    private static String amount(double value) {
        // Values within 0.001 of a whole number print as integers, so 2.9996 reads "3"; all others
        // get one decimal, so 7.04 reads "7.0", and Locale.ROOT keeps the dot as the decimal
        // point.
        if (Math.abs(value - Math.rint(value)) < 0.001) {
            return Integer.toString((int) Math.rint(value));
        }
        return String.format(java.util.Locale.ROOT, "%.1f", value);
    }

    /** Convert registry path fragments into short uppercase-led display text. */
    public static String readable(String id) {
        // A name from SkillNames.special takes precedence over the generic conversion below.
        String special = SkillNames.special(id);
        if (special != null) {
            return special;
        }
        if (id == null || id.isEmpty()) {
            return "";
        }
        // Everything up to and including the first colon is dropped, so "mineversity:fire_bolt"
        // becomes "fire_bolt" and then "Fire Bolt".
        String path = id.contains(":") ? id.substring(id.indexOf(':') + 1) : id;
        String[] parts = path.split("_");
        StringBuilder result = new StringBuilder();
        for (String part : parts) {
            // Empty pieces from doubled, leading or trailing underscores are skipped, so "__a__b"
            // becomes "A B"; only the first letter of each piece is changed.
            if (part.isEmpty()) {
                continue;
            }
            if (!result.isEmpty()) {
                result.append(' ');
            }
            result.append(Character.toUpperCase(part.charAt(0)));
            if (part.length() > 1) {
                result.append(part.substring(1));
            }
        }
        return result.toString();
    }

    /**
     * Chip geometry is panel-relative, and the record is rebuilt by chips() in each pass rather
     * than stored.
     */
    private record Chip(String label, int x, int y, int w, boolean active) {}
}
