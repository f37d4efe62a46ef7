/*
 * Loads the guide book's pages once from a bundled JSON resource and caches them. pages reads
 * lazily on the first call. read parses an array of Page objects with Gson, skips null entries,
 * turns null fields into empty strings and cuts text to 240 characters, returning an unmodifiable
 * list. Any failure logs a warning and returns an empty list, which is cached like a good result.
 */
package dev.anthony.mineversity.item;

import com.google.gson.Gson;

import dev.anthony.mineversity.Mineversity;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GuidePages {
    /**
     * The most characters kept in a page's text; longer text is truncated with a warning.
     */
    private static final int TEXT_LIMIT = 240;
    /**
     * Null until the first pages call, then the read result, even when that result is empty.
     */
    private static List<Page> pages;

    private GuidePages() {
    }

    public static List<Page> pages() {
        // A failed or missing load still yields a non-null empty list, so the file is not read
        // again.
        if (pages == null) pages = read();
        return pages;
    }

    private static List<Page> read() {
        try (InputStream in = GuidePages.class.getResourceAsStream("/data/mineversity/guidebook/pages.json")) {
            if (in == null) {
                Mineversity.LOGGER.warn("Guide book pages are missing");
                return List.of();
            }

            // The JSON must be a top-level array; an empty resource makes Gson return null, which
            // the next check handles.
            Page[] loaded = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Page[].class);
            if (loaded == null) {
                Mineversity.LOGGER.warn("Guide book pages did not parse");
                return List.of();
            }
            // A count other than 60 only warns; the pages still load.
            if (loaded.length != 60) {
                Mineversity.LOGGER.warn("Guide book has {} pages, expected 60", loaded.length);
            }

            List<Page> copy = new ArrayList<>(loaded.length);
            for (Page page : loaded) {
                // Null array entries are dropped, so the returned list can be shorter than the
                // parsed array.
                if (page == null) continue;
                if (page.chapter == null) page.chapter = "";
                if (page.title == null) page.title = "";
                if (page.text == null) page.text = "";
                if (page.text.length() > TEXT_LIMIT) {
                    Mineversity.LOGGER.warn("Guide page '{}' is {} characters and was cut to {}", page.title,
                            page.text.length(), TEXT_LIMIT);
                    // A 300-character text keeps its first 240 UTF-16 characters.
                    page.text = page.text.substring(0, TEXT_LIMIT);
                }
                copy.add(page);
            }
            return Collections.unmodifiableList(copy);
        } catch (Exception error) {
            Mineversity.LOGGER.warn("Guide book pages failed to load", error);
            return List.of();
        }
    }

    /**
     * Gson builds pages with the default constructor, so absent keys keep "", but an explicit JSON
     * null overwrites them, hence the null checks in read.
     */
    public static final class Page {
        public String chapter = "";
        public String title = "";
        public String text = "";
    }
}
