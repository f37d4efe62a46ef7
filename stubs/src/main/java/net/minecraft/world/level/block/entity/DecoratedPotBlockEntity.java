// Stand-in for Minecraft's DecoratedPotBlockEntity: a decorated pot with one slot.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class DecoratedPotBlockEntity extends RandomizableContainerBlockEntity {
    public DecoratedPotBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityTypes.DECORATED_POT, pos, state, 1);
    }
}
