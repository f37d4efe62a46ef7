package dev.anthony.mineversity.block;

import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** The castaway's straw bed: a two-part bed like any other, in straw yellow. */
public final class StrawBedBlock extends BedBlock {
    public StrawBedBlock(BlockBehaviour.Properties properties) {
        super(DyeColor.YELLOW, properties);
    }
}
