// Stand-in for Minecraft's Style: colour, italic, bold and click action of a piece of text.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(Integer color, Boolean bold, Boolean italic, ClickEvent clickEvent) {
    public static final Style EMPTY = new Style(null, null, null, null);

    public Style withColor(int rgb) { return new Style(rgb, bold, italic, clickEvent); }
    public Style withColor(ChatFormatting formatting) { return new Style(formatting.getColor(), bold, italic, clickEvent); }
    public Style withItalic(Boolean value) { return new Style(color, bold, value, clickEvent); }
    public Style withClickEvent(ClickEvent event) { return new Style(color, bold, italic, event); }
}
