// Stand-in for Minecraft's BlockPattern: a pattern of blocks (for building golems); a match keeps the positions of its blocks.
package net.minecraft.world.level.block.state.pattern;

import java.util.List;
import net.minecraft.core.BlockPos;

public class BlockPattern {
    public static class BlockPatternMatch {
        private final List<BlockPos> blocks;

        public BlockPatternMatch(List<BlockPos> blocks) {
            this.blocks = blocks;
        }

        /** The positions of the matched blocks. */
        public List<BlockPos> blocks() {
            return blocks;
        }
    }
}
