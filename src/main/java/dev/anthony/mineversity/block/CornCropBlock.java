package dev.anthony.mineversity.block;

import dev.anthony.mineversity.item.ModContent;

import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** the corn plant: a normal 8-step vanilla crop, seeded by {@link ModContent#CORN_SEEDS}. */
public final class CornCropBlock extends CropBlock {
    /**
     * growth, ages and bone meal come unchanged from CropBlock. only the seed item differs.
     */
    public CornCropBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected ItemLike getBaseSeedId() {
        return ModContent.CORN_SEEDS;
    }
}
