/*
 * Drives the guide book screen through a test client and checks its navigation. It opens on the
 * contents page with a single Read button, pages forward and back, and checks that paging stops at
 * both ends. It also checks that clicking a chapter cell on the contents page jumps to that
 * chapter's first page. Each test joins its own player, shows a fresh book, reads buttons and
 * drawn text through the Screens helpers, and clears the screen at the end.
 */
package dev.anthony.mineversity.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.client.screen.GuideBookScreen;
import dev.anthony.mineversity.item.GuidePages;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;

import org.junit.jupiter.api.Test;

class GuideBookScreenTest {
    @Test
    void guideBookOpensOnContentsAndPagesThroughTheGuideStoppingAtTheEnds() {
        Minecraft client = ClientSide.joinAs(TestServer.player("GuideReader"));
        client.setScreenAndShow(new GuideBookScreen());
        Screen book = client.gui.screen();
        assertEquals(List.of("Read"), Screens.labels(book));
        assertTrue(Screens.drawn(book).containsAll(List.of("Contents", "Welcome", "Fitness")));

        Screens.press(book, "Read");
        assertEquals(List.of("Prev", "Next", "Contents"), Screens.labels(book));
        int count = GuidePages.pages().size();
        Screens.press(book, "Prev");
        // The counter is 1-based, so on the first page it reads "1 / count". Pressing Prev there
        // must leave it unchanged rather than wrap or go to zero.
        assertTrue(Screens.drawn(book).contains("1 / " + count), "Prev on the first page stays there");
        Screens.press(book, "Next");
        assertTrue(Screens.drawn(book).contains("2 / " + count));
        // The loop makes count + 3 presses starting from page 2, which is well past the last page.
        // Only a clamp on Next can leave the counter at "count / count".
        for (int i = 0; i < count + 3; i++) {
            Screens.press(book, "Next");
        }
        assertTrue(Screens.drawn(book).contains(count + " / " + count), "Next stops on the last page");
        client.setScreenAndShow(null);
    }

    @Test
    void aChapterOnTheContentsOpensItsFirstPage() {
        Minecraft client = ClientSide.joinAs(TestServer.player("GuideChapterPicker"));
        client.setScreenAndShow(new GuideBookScreen());
        Screen book = client.gui.screen();
        Screens.drawn(book);
        // Chapters sit three to a row, 68 wide and 18 high, from 8 and 30 inside the 220 x 180 book: the fifth is "Faith".
        int left = (book.width - 220) / 2;
        int top = (book.height - 180) / 2;
        // The click is at x offset 86, which is 10 past the first column's end at 8 + 68 = 76. The
        // y offset is 53, which is 5 into the second row starting at 30 + 18 = 48. That is row 1,
        // column 1, so cell index 1 * 3 + 1 = 4, the fifth chapter.
        assertTrue(book.mouseClicked(new MouseButtonEvent(left + 8 + 68 + 10, top + 30 + 18 + 5, 0), false));
        List<String> page = Screens.drawn(book);
        assertTrue(page.contains("05 Faith"), page.toString());
        // firstPageOf returns a 0-based index but the counter is 1-based, hence the + 1.
        assertTrue(page.contains((firstPageOf("05 Faith") + 1) + " / " + GuidePages.pages().size()), page.toString());
        client.setScreenAndShow(null);
    }

    /**
     * Scans the pages in order and returns the index of the first one whose chapter matches, or -1
     * if none does. A -1 would make the expected counter "0 / n", so the assertion fails.
     */
    private static int firstPageOf(String chapter) {
        List<GuidePages.Page> pages = GuidePages.pages();
        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i).chapter.equals(chapter)) return i;
        }
        return -1;
    }
}
