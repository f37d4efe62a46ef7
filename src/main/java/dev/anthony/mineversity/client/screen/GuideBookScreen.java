/*
 * Shows the guide pages from GuidePages in two modes switched by the middle button: a contents
 * grid of chapters and a single-page reader. The mode lives in contents and the position in page.
 * Changing mode calls rebuildWidgets so that init can add or drop the Prev and Next buttons.
 * Drawing the contents grid also refills hits with each entry's rectangle, and mouseClicked tests
 * these to jump to that chapter's first page in reader mode. The page list is fetched again on
 * every frame, so an empty list just shows a notice.
 */
package dev.anthony.mineversity.client.screen;

import dev.anthony.mineversity.item.GuidePages;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** In-game guide with a contents page and readable text pages. */
public final class GuideBookScreen extends Screen {
    private static final int BOOK_WIDTH = 220;
    private static final int BOOK_HEIGHT = 180;
    private static final int COLUMNS = 3;

    /**
     * Click rectangles of the contents entries. They are rebuilt on every contents frame and
     * cleared while a page is shown.
     */
    private final List<Hit> hits = new ArrayList<>();
    /**
     * Zero-based page index. turn keeps it in range, and drawing clamps it again.
     */
    private int page;
    /**
     * The screen opens on the contents page.
     */
    private boolean contents = true;

    public GuideBookScreen() {
        super(Component.literal("Mineversity Guide"));
    }

    @Override
    protected void init() {
        int left = bookLeft();
        int top = bookTop();
        // Page turning exists only in reader mode. The middle button is always present, and its
        // label names the other mode.
        if (!contents) {
            addRenderableWidget(Button.builder(Component.literal("Prev"), button -> turn(-1))
                    .bounds(left + 8, top + 150, 46, 20)
                    .build());
            addRenderableWidget(Button.builder(Component.literal("Next"), button -> turn(1))
                    .bounds(left + 166, top + 150, 46, 20)
                    .build());
        }
        addRenderableWidget(Button.builder(Component.literal(contents ? "Read" : "Contents"), button -> {
            contents = !contents;
            // rebuildWidgets clears the widgets and runs init again, so the button set matches the
            // new mode.
            rebuildWidgets();
        }).bounds(left + 70, top + 150, 80, 20).build());
    }

    private void turn(int delta) {
        int count = GuidePages.pages().size();
        if (count <= 0) {
            this.page = 0;
            return;
        }
        // The index is clamped to the list, so with 5 pages Next on index 4 stays at 4 and Prev on
        // 0 stays at 0. No rebuild is needed, because the page is read on every frame.
        this.page = Math.max(0, Math.min(count - 1, this.page + delta));
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        if (super.mouseClicked(event, doubled)) {
            return true;
        }
        // Entries are clickable only in contents mode and only with the left mouse button.
        if (!contents || event.button() != 0) {
            return false;
        }
        for (Hit hit : hits) {
            if (event.x() >= hit.x && event.x() < hit.x + hit.w
                    && event.y() >= hit.y && event.y() < hit.y + hit.h) {
                // Entering a chapter opens its first page, and the rebuild makes the reader
                // buttons appear.
                this.page = hit.page;
                this.contents = false;
                rebuildWidgets();
                return true;
            }
        }
        return false;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        int left = bookLeft();
        int top = bookTop();
        graphics.fill(left, top, left + BOOK_WIDTH, top + BOOK_HEIGHT, 0xF0E7D3B0);
        graphics.fill(left, top, left + BOOK_WIDTH, top + 4, 0xFF6B4423);
        List<GuidePages.Page> pages = GuidePages.pages();
        if (pages.isEmpty()) {
            graphics.text(font, "This guide has no pages.", left + 12, top + 16, 0xFF3B2A1C, false);
            return;
        }
        if (contents) {
            drawContents(graphics, pages, left, top, mouseX, mouseY);
            return;
        }
        // Clearing the hits here means a stray click in reader mode finds no old entries.
        hits.clear();
        // The page is clamped again in case the list has shrunk since the page was chosen.
        GuidePages.Page current = pages.get(Math.max(0, Math.min(pages.size() - 1, page)));
        graphics.item(new ItemStack(iconFor(current.chapter)), left + 12, top + 10);
        graphics.text(font, current.chapter, left + 32, top + 14, 0xFF7A5A32, false);
        graphics.text(font, current.title, left + 12, top + 30, 0xFF2A1C10, false);
        int lineY = top + 46;
        // Text wraps at 196 pixels, the book width less 12 on each side. Lines past top + 140 are
        // cut so the text stays above the buttons at 150.
        for (FormattedCharSequence line : font.split(Component.literal(current.text), BOOK_WIDTH - 24)) {
            if (lineY > top + 140) {
                break;
            }
            graphics.text(font, line, left + 12, lineY, 0xFF3B2A1C, false);
            lineY += 10;
        }
        // The page number is shown one-based, so index 0 of 12 reads "1 / 12".
        String index = (page + 1) + " / " + pages.size();
        graphics.text(font, index, left + BOOK_WIDTH / 2 - font.width(index) / 2, top + 171, 0xFF5C4630, false);
    }

    private void drawContents(GuiGraphicsExtractor graphics, List<GuidePages.Page> pages,
                              int left, int top, int mouseX, int mouseY) {
        graphics.item(new ItemStack(Items.BOOK), left + 12, top + 8);
        graphics.text(font, "Contents", left + 32, top + 12, 0xFF2A1C10, false);
        hits.clear();
        List<Chapter> chapters = chapters(pages);
        int rowHeight = 18;
        // There are three columns of 68 pixels each, (220 - 16) / 3. Entry 4 lands in column 1,
        // row 1, at left + 76 and top + 48.
        int colWidth = (BOOK_WIDTH - 16) / COLUMNS;
        for (int i = 0; i < chapters.size(); i++) {
            Chapter chapter = chapters.get(i);
            int column = i % COLUMNS;
            int row = i / COLUMNS;
            int x = left + 8 + column * colWidth;
            int y = top + 30 + row * rowHeight;
            // Hover and click areas are 66 pixels wide, leaving a gap before the next column. The
            // highlight is two pixels narrower still.
            boolean hover = mouseX >= x && mouseX < x + colWidth - 2
                    && mouseY >= y && mouseY < y + rowHeight;
            if (hover) {
                graphics.fill(x, y, x + colWidth - 4, y + rowHeight - 1, 0x55C4A574);
            }
            graphics.item(new ItemStack(chapter.icon), x, y);
            graphics.text(font, chapter.label, x + 18, y + 4, 0xFF3B2A1C, false);
            hits.add(new Hit(chapter.page, x, y, colWidth - 2, rowHeight));
        }
    }

    /**
     * Adds one entry each time the chapter name changes, pointing at the first page of that run,
     * so chapters 01, 01, 02 give entries at pages 0 and 2. A chapter that reappears later gets a
     * second entry. Leading pages with a null or empty chapter match the starting value and get no
     * entry.
     */
    private static List<Chapter> chapters(List<GuidePages.Page> pages) {
        List<Chapter> list = new ArrayList<>();
        String last = "";
        for (int i = 0; i < pages.size(); i++) {
            String chapter = pages.get(i).chapter == null ? "" : pages.get(i).chapter;
            if (!chapter.equals(last)) {
                list.add(new Chapter(i, shortName(chapter), iconFor(chapter)));
                last = chapter;
            }
        }
        return list;
    }

    private static String shortName(String chapter) {
        // Chapters are keyed by their first two characters. Names shorter than that, or with an
        // unlisted key, are shown in full.
        String key = chapter.length() >= 2 ? chapter.substring(0, 2) : "";
        return switch (key) {
            case "01" -> "Welcome";
            case "02" -> "Start";
            case "03" -> "Lore";
            case "04" -> "Races";
            case "05" -> "Faith";
            case "06" -> "Money";
            case "07" -> "Effects";
            case "08" -> "Worlds";
            case "09" -> "Craft";
            case "10" -> "Enchant";
            case "11" -> "Essence";
            case "12" -> "Bosses";
            case "13" -> "Builds";
            case "14" -> "Mobs";
            case "15" -> "Raid";
            case "16" -> "Tips";
            case "17" -> "Islands";
            case "18" -> "Fitness";
            default -> chapter;
        };
    }

    private static Item iconFor(String chapter) {
        // Uses the same two-character key as shortName but also accepts null. Anything unlisted
        // shows a book.
        String key = chapter == null || chapter.length() < 2 ? "" : chapter.substring(0, 2);
        return switch (key) {
            case "01" -> Items.BOOK;
            case "02" -> Items.COMPASS;
            case "03" -> Items.WRITABLE_BOOK;
            case "04" -> Items.PLAYER_HEAD;
            case "05" -> Items.AMETHYST_SHARD;
            case "06" -> Items.EMERALD;
            case "07" -> Items.POTION;
            case "08" -> Items.ENDER_PEARL;
            case "09" -> Items.CRAFTING_TABLE;
            case "10" -> Items.ENCHANTING_TABLE;
            case "11" -> Items.BLAZE_ROD;
            case "12" -> Items.NETHER_STAR;
            case "13" -> Items.BRICKS;
            case "14" -> Items.BONE;
            case "15" -> Items.ENDER_EYE;
            case "16" -> Items.PAPER;
            case "17" -> Items.JUNGLE_SAPLING;
            case "18" -> Items.RABBIT_FOOT;
            default -> Items.BOOK;
        };
    }

    /**
     * The book is centred. init, drawing and clicks all use these values, so everything lines up
     * again after a resize.
     */
    private int bookLeft() {
        return (width - BOOK_WIDTH) / 2;
    }

    private int bookTop() {
        return (height - BOOK_HEIGHT) / 2;
    }

    /**
     * One contents entry: its first page index, short label and icon.
     */
    private record Chapter(int page, String label, Item icon) {}

    /**
     * Clickable rectangle of one contents entry and the page it opens.
     */
    private record Hit(int page, int x, int y, int w, int h) {}
}
