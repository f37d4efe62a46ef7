/*
 * A plain block with no behavior beyond what its properties set.
 */
package dev.anthony.mineversity.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** A metal pipe section. */
public final class PipeBlock extends Block {
    public PipeBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
