// Stand-in for Minecraft's SignItem: a standing sign, or a wall sign when used against a wall.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

public class SignItem extends StandingAndWallBlockItem {
    public SignItem(Block block, Block wallBlock, Properties properties) {
        super(block, wallBlock, net.minecraft.core.Direction.DOWN, properties);
    }
}
