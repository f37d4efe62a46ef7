/*
 * Gives a drink its food stats and sip timing, and after drinking adds two server-side effects and
 * returns an empty can looked up by id.
 */
package dev.anthony.mineversity.item;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.level.Level;

/** A can of energy drink: 30 seconds of speed and haste, and the empty can back. */
public final class EnergyDrinkItem extends Item {
    public EnergyDrinkItem(Properties properties) {
        // One nutrition point, drinkable on a full hunger bar, sipped for 1.2 seconds.
        super(properties.food(new FoodProperties.Builder().nutrition(1).saturationModifier(0.1F).alwaysEdible().build(),
                Consumable.builder().consumeSeconds(1.2F).animation(ItemUseAnimation.DRINK).build()));
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        ItemStack result = super.finishUsingItem(stack, level, entity);
        if (level.isClientSide()) return result;
        // 600 ticks is 30 seconds; amplifier 1 makes Speed level II, while Haste stays at level I.
        entity.addEffect(new MobEffectInstance(MobEffects.SPEED, 600, 1));
        entity.addEffect(new MobEffectInstance(MobEffects.HASTE, 600, 0));
        Item can = ModItems.BY_ID.get("empty_can");
        // Creative drinkers keep the drink and get no can.
        if (can == null || entity instanceof Player player && player.getAbilities().instabuild) return result;
        // Drinking the last one leaves the can in the hand in its place.
        if (result.isEmpty()) return new ItemStack(can);
        // Otherwise the can goes into a player's inventory, or drops at the drinker for a
        // non-player or a full inventory.
        if (!(entity instanceof Player player) || !player.getInventory().add(new ItemStack(can))) {
            entity.spawnAtLocation((net.minecraft.server.level.ServerLevel) level, new ItemStack(can));
        }
        return result;
    }
}
