// Stand-in for Minecraft's BrewingStandBlockEntity: a brewing stand with five slots.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class BrewingStandBlockEntity extends BaseContainerBlockEntity {
    public BrewingStandBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityTypes.BREWING_STAND, pos, state, 5);
    }
}
