/*
 * A drinkable ale item. It gives 2 nutrition and 0.2 saturation, can be drunk even when the
 * drinker is full, and takes 1.6 seconds with the drink animation. Once finished, it also applies
 * the mod's DRUNK effect.
 */
package dev.anthony.mineversity.item;

import dev.anthony.mineversity.effect.ModEffects;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.level.Level;

/** A mug of ale: a little food, and a minute of being drunk. */
public final class AleItem extends Item {
    public AleItem(Properties properties) {
        super(properties.food(new FoodProperties.Builder().nutrition(2).saturationModifier(0.2F).alwaysEdible().build(),
                Consumable.builder().consumeSeconds(1.6F).animation(ItemUseAnimation.DRINK).build()));
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        // super runs first so the normal food consumption happens and returns the leftover stack.
        // The effect at amplifier 0 (level I) is then added on the server only.
        ItemStack result = super.finishUsingItem(stack, level, entity);
        // 1200 ticks is one minute.
        if (!level.isClientSide()) entity.addEffect(new MobEffectInstance(ModEffects.DRUNK, 1200, 0));
        return result;
    }
}
