// Stand-in for Minecraft's BlockPattern: a pattern of blocks (for building golems); matching is not done here.
package net.minecraft.world.level.block.state.pattern;

public class BlockPattern {
    public static class BlockPatternMatch {
    }
}
