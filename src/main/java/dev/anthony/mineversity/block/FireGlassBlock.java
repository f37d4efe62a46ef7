package dev.anthony.mineversity.block;

import net.minecraft.world.level.block.TransparentBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** Glowing magma-coloured glass; faces between two panes are culled like glass. */
public final class FireGlassBlock extends TransparentBlock {
    public FireGlassBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
