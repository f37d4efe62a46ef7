// Stand-in for Minecraft's ChatFormatting: chat colours with their RGB values.
package net.minecraft;

public enum ChatFormatting {
    BLUE(0x5555FF),
    DARK_PURPLE(0xAA00AA),
    GOLD(0xFFAA00),
    GRAY(0xAAAAAA),
    LIGHT_PURPLE(0xFF55FF),
    RED(0xFF5555),
    WHITE(0xFFFFFF);

    private final Integer color;

    ChatFormatting(Integer color) {
        this.color = color;
    }

    public Integer getColor() { return color; }
}
