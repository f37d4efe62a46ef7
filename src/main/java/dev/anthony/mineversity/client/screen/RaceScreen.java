/*
 * Builds a race sheet from the menu's LoreView: a race icon and name, then coloured sections of
 * strengths, weaknesses and unique facts, and a column of buttons for the race skills the player
 * knows. The skill list comes from FaithSkills.knownRace, and both init and extractLabels call it,
 * so the button stack and the space the text keeps clear of it use the same count. Buttons send
 * their ids to the server menu through the game mode. The fact text is hard-coded per race, and
 * any race not matched falls to the human case.
 */
package dev.anthony.mineversity.client.screen;

import dev.anthony.mineversity.menu.LoreView;
import dev.anthony.mineversity.menu.RaceMenu;
import dev.anthony.mineversity.skill.FaithSkills;
import dev.anthony.mineversity.skill.ModSkills;
import dev.anthony.mineversity.skill.RaceSkills;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Race sheet: strengths, weaknesses, unique traits, and one button per known race skill. */
public final class RaceScreen extends AbstractContainerScreen<RaceMenu> {
    public RaceScreen(RaceMenu menu, Inventory inv, Component title) {
        super(menu, inv, title, 220, 360);
        // Moves the inventory label far outside the panel; extractLabels here draws only the title
        // and the sheet text.
        this.inventoryLabelY = -1000;
    }

    /**
     * Left edge of the fact text, relative to the panel; TEXT_W is the wrap width in pixels.
     */
    private static final int TEXT_X = 36;
    private static final int TEXT_W = 168;

    @Override
    protected void init() {
        super.init();
        LoreView view = menu.view();
        int x = this.leftPos + 24;
        // Back button row, 28 px above the panel's bottom edge.
        int bottom = this.topPos + this.imageHeight - 28;
        List<String> skills =
                FaithSkills.knownRace(view.race(), view.skills());
        /* Stack the skill buttons upward from the back button. */
        int y = bottom - 22 * skills.size();
        for (int i = 0; i < skills.size(); i++) {
            // The server receives BUTTON_SKILL plus the skill's position in the knownRace list, so
            // this order must match the list the menu reads.
            final int id = RaceMenu.BUTTON_SKILL + i;
            String name = ModSkills.displayName(skills.get(i));
            addRenderableWidget(Button.builder(Component.literal(name),
                            button -> click(id))
                    .bounds(x, y, 172, 20).build());
            y += 22;
        }
        addRenderableWidget(Button.builder(
                        Component.translatable("lore.gui.back"),
                        button -> click(RaceMenu.BUTTON_BACK))
                .bounds(x, bottom, 172, 20).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY,
                                   float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        // Drawn after super so the icon sits on top of the panel, to the left of the text column.
        graphics.item(icon(menu.view().race()), this.leftPos + 12, this.topPos + 38);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY,
                                  float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        int x = this.leftPos;
        int y = this.topPos;
        // Three nested fills give a 2 px light border, a 2 px dark frame, and the darkest inner
        // area.
        graphics.fill(x, y, x + this.imageWidth, y + this.imageHeight, 0xFF8B8B8B);
        graphics.fill(x + 2, y + 2, x + this.imageWidth - 2, y + this.imageHeight - 2, 0xFF3A3A3A);
        graphics.fill(x + 4, y + 4, x + this.imageWidth - 4, y + this.imageHeight - 4, 0xFF1C1C1A);
    }

    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(this.font, this.title, this.titleLabelX, 8, 0xFFFFFFFF, false);

        LoreView view = menu.view();
        // Null or empty falls back to human here; lines() only replaces null, but an empty race
        // lands in the default cases, which hold the human text.
        String race = view.race() == null || view.race().isEmpty() ? "human" : view.race();
        graphics.text(this.font,
                RaceSkills.pretty(race),
                TEXT_X, 22, 0xFFFFE08A, false);

        /* Reserve room for the skill buttons so the facts never run under them. */
        int y = 38;
        // Panel-relative top limit for text. With three skills it is 360 - 36 - 66 = 258, while
        // the first skill button starts at 360 - 28 - 66 = 266, so the last line can start at most
        // 8 px above the buttons. Text beyond that is dropped, with no scrolling.
        int buttonsTop = this.imageHeight - 36
                - 22 * FaithSkills.knownRace(
                        view.race(), view.skills()).size();
        for (Line line : lines(view)) {
            if (y > buttonsTop) {
                break;
            }
            for (String wrapped : wrap(this.font, line.text, TEXT_W)) {
                // Needed as well as the outer check, because this break only leaves the inner loop
                // and a long wrapped fact could otherwise run past the limit.
                if (y > buttonsTop) {
                    break;
                }
                graphics.text(this.font, wrapped, TEXT_X, y, line.color, false);
                y += 10;
            }
        }
    }

    private static ItemStack icon(String race) {
        ItemStack stack;
        // Switching on a null String would throw a NullPointerException, so null is turned into a
        // value no case matches and gets the player head.
        switch (race == null ? "" : race) {
            case "orc" -> stack = new ItemStack(Items.IRON_AXE);
            case "dwarf" -> stack = new ItemStack(Items.IRON_PICKAXE);
            case "giant" -> stack = new ItemStack(Items.DIAMOND_BLOCK);
            case "fairy" -> stack = new ItemStack(Items.FEATHER);
            case "elf" -> stack = new ItemStack(Items.BOW);
            case "angel" -> stack = new ItemStack(Items.GOLDEN_APPLE);
            case "demon" -> stack = new ItemStack(Items.WITHER_ROSE);
            default -> stack = new ItemStack(Items.PLAYER_HEAD);
        }
        return stack;
    }

    private void click(int id) {
        if (minecraft != null && minecraft.gameMode != null) {
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
        }
    }

    /**
     * ARGB text colours; GOOD, BAD and ACCENT are used for section headings, while BODY and HEAD
     * are used for the fact lines under them.
     */
    private static final int HEAD = 0xFFE8D7A0;
    private static final int BODY = 0xFFE0E0E0;
    private static final int GOOD = 0xFF55FF55;
    private static final int BAD = 0xFFFF5555;
    private static final int ACCENT = 0xFFFFD76A;

    /**
     * One line of sheet text and its ARGB colour, wrapped later in extractLabels.
     */
    private record Line(String text, int color) {}

    private static List<Line> lines(LoreView view) {
        // Replaces null so the String switches in strengths, weaknesses and unique never see null.
        String race = view.race() == null ? "human" : view.race();
        List<Line> out = new ArrayList<>();
        // Each section is a heading line followed by its facts, and the sections are added in a
        // fixed order: strengths, weaknesses, unique.
        out.add(new Line("Strengths", GOOD));
        for (String text : strengths(race)) {
            out.add(new Line(text, BODY));
        }
        out.add(new Line("Weaknesses", BAD));
        for (String text : weaknesses(race)) {
            out.add(new Line(text, BODY));
        }
        out.add(new Line("Unique", ACCENT));
        for (String text : unique(view, race)) {
            out.add(new Line(text, HEAD));
        }
        return out;
    }

    private static List<String> strengths(String race) {
        List<String> out;
        switch (race) {
            case "orc" -> out = List.of(
                    "Full knockback resistance.",
                    "Killing a mob rolls its loot table a second time.");
            case "dwarf" -> out = List.of(
                    "Mines 20% faster.",
                    "Night Vision below Y=32, and underground when the light is 7 or lower.",
                    "Stone, cobblestone, deepslate, andesite, diorite, and granite have a 5% chance to also drop coal, redstone, raw iron, raw gold, or an emerald.",
                    "Those same blocks have a 1 in 200 chance to drop a diamond or ancient debris.");
            case "giant" -> out = List.of(
                    "Twice as tall, and mines 50% faster.",
                    "Eating cobblestone restores a little hunger.",
                    "Comes with 15 hearts.");
            case "fairy" -> out = List.of(
                    "Five feathers. One returns every 3 seconds on the ground, and one is spent every 3 seconds in the air.",
                    "Flight works while a feather remains and you stay within 3 blocks of the ground.");
            case "elf" -> out = List.of(
                    "Arrows you fire deal 25% more damage.");
            case "angel" -> out = List.of(
                    "Double damage against undead.",
                    "Hunger and saturation stay full.",
                    "The same five-feather flight as a fairy.");
            case "demon" -> out = List.of(
                    "Attacks gain +3 damage at light level 3 or lower.",
                    "Attacks deal 50% more damage in the Nether.",
                    "While darkness is above 0, health cannot fall under half a heart.");
            default -> out = List.of(
                    "Starts with Dash, Sky Step, and Critical Focus.",
                    "Can follow Science, Divine, Evil, or Magic.");
        }
        return out;
    }

    private static List<String> weaknesses(String race) {
        List<String> out;
        switch (race) {
            case "orc" -> out = List.of(
                    "Iron armor grants only half its armor points.",
                    "Iron swords, axes, pickaxes, shovels, and hoes deal double damage to you.",
                    "Faith is Magic or Evil only.");
            case "dwarf" -> out = List.of(
                    "No extra health, and no damage bonus.");
            case "giant" -> out = List.of(
                    "Faith is Magic only.");
            case "fairy" -> out = List.of(
                    "The last feather breaking drops you with a brief Slow Falling.",
                    "Flight stops above 3 blocks from the ground.",
                    "Faith is Magic only.");
            case "elf" -> out = List.of(
                    "No extra health, armor, or mining bonus.");
            case "angel" -> out = List.of(
                    "Damage taken is doubled at light level 3 or lower.",
                    "Entering the Nether sends you back to the overworld spawn.",
                    "Faith is Divine or Magic only.");
            case "demon" -> out = List.of(
                    "No starter skills.",
                    "At half a heart, darkness drains by 1 each second.",
                    "A Divine player within 8 blocks deals 1 magic damage every 5 seconds.",
                    "Faith is Magic or Evil only.");
            default -> out = List.of(
                    "No racial combat, mining, or size bonus.");
        }
        return out;
    }

    private static List<String> unique(LoreView view, String race) {
        List<String> out;
        switch (race) {
            case "orc" -> out = List.of(
                    "Comes with Blitz, Bash, and Roar.");
            case "dwarf" -> out = List.of(
                    "Comes with MovingForge, an anvil you carry, and Detection, which makes living things within 15 blocks glow.");
            case "giant" -> {
                // Grown hearts are clamped at 0, and the total is capped at 250. The 235 in the
                // text is 250 minus the base 15. For example, 240 grown gives 15 + 240 = 255,
                // which shows as 250.
                int grown = Math.max(0, view.giantHearts());
                int hearts = Math.min(250, 15 + grown);
                out = List.of(
                        "Hearts: " + hearts + " (grown " + grown + " of 235 by eating diamond blocks).",
                        "Each diamond block eaten adds 1 heart, up to 250.",
                        "Comes with Heavy Metal, Condense, and Home Run.",
                        "Heavy Metal is Resistance III for 5 mana a second. Condense returns you to normal size for 0.01 mana a second.");
            }
            case "fairy" -> out = List.of(
                    "Comes with Nature's Blessing, Nature's Shield, and Polymorph.",
                    "Polymorph form: " + form(view.polymorph()) + ".",
                    "Fox grants Strength, chicken Slow Falling, rabbit Speed, and pig Saturation. The disguise costs 2 mana each second.");
            case "elf" -> out = List.of(
                    "Comes with Vanish, Pocket Arrow, and Pearl.");
            case "angel" -> out = List.of(
                    "Comes with Arc, Holy Light, and Spirit Form.",
                    "Arc spends half your mana and hits undead and demons within 3 blocks for your faith points in damage.",
                    "Holy Light heals the creature you look at for 5 hearts.",
                    "Spirit Form turns you into a spectator for 5 seconds, then Weakness IV for 10 seconds.");
            case "demon" -> {
                double now = Math.max(0, view.darkness());
                // The cap is never shown below the current value. Darkness 1.2 with a stored max
                // of 1.0 reads "1.20 / 1.20".
                double cap = Math.max(now, view.darknessMax());
                out = List.of(
                        "Darkness: " + amount(now) + " / " + amount(cap) + ".",
                        "At full health it rises by 0.05 each second, up to the cap.",
                        "Eating a soul adds 0.01. If that passes the cap, the cap rises with it.");
            }
            default -> out = List.of(
                    "Dash, Sky Step, and Critical Focus stay on a human. Other races replace that kit.");
        }
        return out;
    }

    private static String form(String polymorph) {
        // Null or empty means no form yet. Otherwise only the first character is upper-cased, so
        // "fox" becomes "Fox".
        if (polymorph == null || polymorph.isEmpty()) {
            return "not rolled yet";
        }
        return Character.toUpperCase(polymorph.charAt(0)) + polymorph.substring(1);
    }

    private static String amount(double value) {
        // Locale.ROOT keeps a dot as the decimal separator whatever the system locale is, so 0.05
        // always prints as "0.05".
        return String.format(Locale.ROOT, "%.2f", value);
    }

    /** Greedy word wrap so a long sentence never leaves the panel. */
    private static List<String> wrap(Font font, String text, int width) {
        List<String> out = new ArrayList<>();
        String line = "";
        for (String word : text.split(" ")) {
            String next = line.isEmpty() ? word : line + " " + word;
            if (font.width(next) > width && !line.isEmpty()) {
                out.add(line);
                line = word;
            } else {
                line = next;
            }
        }
        if (!line.isEmpty()) {
            out.add(line);
        }
        return out;
    }
}
