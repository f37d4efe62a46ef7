package dev.anthony.mineversity.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** Obsidian made where lava meets blood; glows and resists like obsidian. */
public final class CrimsonObsidianBlock extends Block {
    public CrimsonObsidianBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
