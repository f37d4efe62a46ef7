// Stand-in for Minecraft's SandBlock: sand.
package net.minecraft.world.level.block;

import net.minecraft.util.ColorRGBA;

public class SandBlock extends ColoredFallingBlock {
    public SandBlock(ColorRGBA dustColor, Properties properties) {
        super(dustColor, properties);
    }
}
