package dev.anthony.mineversity.item;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.level.Level;

/**
 * The bee monarch's royal jelly. Eating it gives ten seconds of regeneration II and two minutes
 * of absorption; it also wakes the hive boss's spawner.
 */
public final class RoyalJellyItem extends Item {
    public RoyalJellyItem(Properties properties) {
        super(properties.food(new FoodProperties.Builder().nutrition(6).saturationModifier(1.2F).alwaysEdible().build(),
                Consumable.builder().consumeSeconds(1.6F).animation(ItemUseAnimation.EAT).build()));
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        ItemStack result = super.finishUsingItem(stack, level, entity);
        if (!level.isClientSide()) {
            entity.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 200, 1));
            entity.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 2400, 0));
        }
        return result;
    }
}
