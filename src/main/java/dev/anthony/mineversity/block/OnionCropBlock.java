/*
 * Keeps all of BeetrootBlock's growth and only swaps the seed item it reports through
 * getBaseSeedId for ModContent.ONION_SEEDS.
 */
package dev.anthony.mineversity.block;

import dev.anthony.mineversity.item.ModContent;

import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.BeetrootBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class OnionCropBlock extends BeetrootBlock {
    public OnionCropBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected ItemLike getBaseSeedId() {
        return ModContent.ONION_SEEDS;
    }
}
