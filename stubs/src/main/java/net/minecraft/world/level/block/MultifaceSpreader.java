// Stand-in for Minecraft's MultifaceSpreader: spreads a multiface block; spreading is world behaviour and does nothing here.
package net.minecraft.world.level.block;

public class MultifaceSpreader {
    private final MultifaceBlock block;

    public MultifaceSpreader(MultifaceBlock block) {
        this.block = block;
    }
}
