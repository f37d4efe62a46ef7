// Stand-in for Minecraft's AmethystBlock: an amethyst block.
package net.minecraft.world.level.block;

public class AmethystBlock extends Block {
    public AmethystBlock(Properties properties) {
        super(properties);
    }
}
