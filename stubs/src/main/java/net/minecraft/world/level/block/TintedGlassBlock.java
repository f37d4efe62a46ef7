// Stand-in for Minecraft's TintedGlassBlock: tinted glass.
package net.minecraft.world.level.block;

public class TintedGlassBlock extends TransparentBlock {
    public TintedGlassBlock(Properties properties) {
        super(properties);
    }
}
