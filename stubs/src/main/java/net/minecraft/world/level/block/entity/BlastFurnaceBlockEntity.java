// Stand-in for Minecraft's BlastFurnaceBlockEntity: a blast furnace.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Here it cooks smelting recipes, unlike Minecraft's blasting ones.
 */
public class BlastFurnaceBlockEntity extends AbstractFurnaceBlockEntity {
    public BlastFurnaceBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityTypes.BLAST_FURNACE, pos, state);
    }
}
