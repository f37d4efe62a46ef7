package dev.anthony.mineversity.block;

import net.minecraft.world.level.block.TransparentBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** An open lattice of cloud or sky-stone that lets light and sight through. */
public final class LatticeBlock extends TransparentBlock {
    public LatticeBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
