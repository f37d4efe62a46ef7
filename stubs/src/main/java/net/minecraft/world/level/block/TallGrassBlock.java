// Stand-in for Minecraft's TallGrassBlock: short grass or a fern.
package net.minecraft.world.level.block;

public class TallGrassBlock extends BushBlock implements BonemealableBlock {
    public TallGrassBlock(Properties properties) {
        super(properties);
    }
}
