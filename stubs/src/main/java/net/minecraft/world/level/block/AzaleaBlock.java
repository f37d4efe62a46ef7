// Stand-in for Minecraft's AzaleaBlock: an azalea bush.
package net.minecraft.world.level.block;

public class AzaleaBlock extends BushBlock implements BonemealableBlock {
    public AzaleaBlock(Properties properties) {
        super(properties);
    }
}
