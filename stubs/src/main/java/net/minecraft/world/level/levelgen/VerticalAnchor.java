// Stand-in for Minecraft's VerticalAnchor: a height: absolute, or from the bottom or top.
package net.minecraft.world.level.levelgen;

public interface VerticalAnchor {
    int resolveY(WorldGenerationContext context);

    static VerticalAnchor absolute(int y) {
        return context -> y;
    }

    static VerticalAnchor aboveBottom(int offset) {
        return context -> context.getMinGenY() + offset;
    }

    static VerticalAnchor belowTop(int offset) {
        return context -> context.getMinGenY() + context.getGenDepth() - 1 - offset;
    }
}
