/*
 * Tomato crop that takes its growth and drops from CropBlock and only names TOMATO_SEEDS as the
 * item the parent uses as its seed.
 */
package dev.anthony.mineversity.block;

import dev.anthony.mineversity.item.ModContent;

import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** The tomato plant: a plain crop seeded by {@link ModContent#TOMATO_SEEDS}. */
public final class TomatoCropBlock extends CropBlock {
    public TomatoCropBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected ItemLike getBaseSeedId() {
        return ModContent.TOMATO_SEEDS;
    }
}
