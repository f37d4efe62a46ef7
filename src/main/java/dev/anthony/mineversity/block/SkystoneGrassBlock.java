package dev.anthony.mineversity.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** The grassy cap of the sky islands. */
public final class SkystoneGrassBlock extends Block {
    public SkystoneGrassBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
