// Stand-in for Minecraft's MultifaceSpreadeableBlock: a multiface block that spreads.
package net.minecraft.world.level.block;

public abstract class MultifaceSpreadeableBlock extends MultifaceBlock {
    public MultifaceSpreadeableBlock(Properties properties) {
        super(properties);
    }

    public abstract MultifaceSpreader getSpreader();
}
