package dev.anthony.mineversity.item;

import dev.anthony.mineversity.effect.ModEffects;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/** Growth moss: placed, it is the underwater moss; eaten, it makes the eater grow for half a minute. */
public final class GrowthMossItem extends BlockItem {
    public GrowthMossItem(Block block, Properties properties) {
        super(block, properties);
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        ItemStack result = super.finishUsingItem(stack, level, entity);
        if (!level.isClientSide()) entity.addEffect(new MobEffectInstance(ModEffects.GIANT, 600, 0));
        return result;
    }
}
