package dev.anthony.mineversity.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** The offering pedestal's four input slots, kept until they are offered. */
public final class OfferingPedestalBlockEntity extends SlotsBlockEntity {
    public OfferingPedestalBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlocks.OFFERING_PEDESTAL_ENTITY, pos, state, 4);
    }
}
