package dev.anthony.mineversity.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** The waste a sculk bloom leaves behind: dead, mud-like ground. */
public final class WasteBlock extends Block {
    public WasteBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
