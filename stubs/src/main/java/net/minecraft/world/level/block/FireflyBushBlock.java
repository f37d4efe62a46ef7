// Stand-in for Minecraft's FireflyBushBlock: a firefly bush.
package net.minecraft.world.level.block;

public class FireflyBushBlock extends BushBlock implements BonemealableBlock {
    public FireflyBushBlock(Properties properties) {
        super(properties);
    }
}
