// Stand-in for Minecraft's Font: a fixed-advance font that measures and splits text; drawing does nothing.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public enum DisplayMode { NORMAL, SEE_THROUGH, POLYGON_OFFSET }

    public final int lineHeight = 9;
    private final int advance;

    public Font(int advance) {
        this.advance = advance;
    }

    /**
     * Every code point has the same advance here, unlike Minecraft's font, which measures each
     * glyph.
     */
    public int width(String text) {
        return text.codePointCount(0, text.length()) * advance;
    }

    public int width(FormattedText text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return width(text.text());
    }

    public String plainSubstrByWidth(String text, int maxWidth) {
        int n = Math.min(text.length(), advance <= 0 ? text.length() : maxWidth / advance);
        return text.substring(0, n);
    }

    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        // A word wider than maxWidth stays whole on its line here; Minecraft's splitter breaks it.
        for (String word : text.getString().split(" ")) {
            String next = line.isEmpty() ? word : line + " " + word;
            if (width(next) > maxWidth && !line.isEmpty()) {
                lines.add(Component.literal(line.toString()).getVisualOrderText());
                line = new StringBuilder(word);
            } else {
                line = new StringBuilder(next);
            }
        }
        if (!line.isEmpty()) lines.add(Component.literal(line.toString()).getVisualOrderText());
        return lines;
    }
}
