package dev.anthony.mineversity.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** The cooking table's input slot; the menu cooks it into the chosen CookingTableRecipes result. */
public final class CookingTableBlockEntity extends SlotsBlockEntity {
    public CookingTableBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlocks.COOKING_TABLE_ENTITY, pos, state, 1);
    }
}
