/*
 * Builds and registers the foods from the item sheet through one shared food() helper. The helper
 * varies only hunger, eating time, animation and an optional consume effect; saturation is fixed.
 * existingRaw and registerNew are called separately. Snacks take 0.8 seconds, while raw foods,
 * drinks and chance foods take 1.6. Fire bites use their own item class, which sets the eater
 * burning after the normal finish.
 */
package dev.anthony.mineversity.item;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.item.consume_effects.ApplyStatusEffectsConsumeEffect;
import net.minecraft.world.item.consume_effects.ConsumeEffect;
import net.minecraft.world.level.Level;

/**
 * Foods from the item sheet: the meats (ground beef, chicken nuggets, beaver),
 * the drinks (rootbeer, floats), the candy, and the fire bites.
 */
public final class SheetFoods {

    private SheetFoods() {
    }

    /**
     * Registers the raw foods and the entrails.
     */
    public static void existingRaw() {
        raw("ground_beef", 2);
        chance("entrails", 1, new MobEffectInstance(MobEffects.HUNGER, 200, 0), 0.5F);
        // chicken_nuggets is taken by the cooked food, so the raw one has its own id
        raw("raw_chicken_nuggets", 2);
    }

    public static void registerNew() {
        snack("burger", 8);
        snack("hotdog", 7);
        snack("chicken_nuggets", 6);
        snack("fries", 4);
        snack("tomato", 2);
        snack("corn", 3);

        raw("raw_beaver", 2);
        snack("cooked_beaver", 6);

        // Uses PineappleItem instead of a plain Item, with the same 0.8-second eating setup as a
        // snack.
        ModItems.register("pineapple", PineappleItem::new, food(4, 0.8F, ItemUseAnimation.EAT, null));
        snack("jungle_fruit", 3);
        snack("popsicle", 3);

        fire("jalapeno", 1);

        snack("beans", 4);
        snack("salsa", 4);
        snack("bean_dip", 6);

        drink("rootbeer", 4, null);
        snack("ice_cream", 5);
        drink("rootbeer_float", 6, null);

        snack("heart_rock_candy", 4,
                new ApplyStatusEffectsConsumeEffect(new MobEffectInstance(MobEffects.REGENERATION, 40, 0)));
        snack("bubble_gum", 1,
                new ApplyStatusEffectsConsumeEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 60, 0)));
    }

    /** Raw food: slower to eat than a snack. */
    public static Item raw(String id, int hunger) {
        // Returns the registered item so callers can keep it; the private helpers below do the
        // same.
        return ModItems.register(id, Item::new, food(hunger, 1.6F, ItemUseAnimation.EAT, null));
    }

    private static Item snack(String id, int hunger) {
        return snack(id, hunger, null);
    }

    private static Item snack(String id, int hunger, ConsumeEffect extra) {
        return ModItems.register(id, Item::new, food(hunger, 0.8F, ItemUseAnimation.EAT, extra));
    }

    private static Item drink(String id, int hunger, ConsumeEffect extra) {
        return ModItems.register(id, Item::new, food(hunger, 1.6F, ItemUseAnimation.DRINK, extra));
    }

    /** Food that applies the given effect with the given probability when eaten. */
    private static Item chance(String id, int hunger, MobEffectInstance effect, float probability) {
        return ModItems.register(id, Item::new, food(hunger, 1.6F, ItemUseAnimation.EAT,
                new ApplyStatusEffectsConsumeEffect(effect, probability)));
    }

    private static Item fire(String id, int hunger) {
        return ModItems.register(id, FireBite::new,
                food(hunger, 0.8F, ItemUseAnimation.EAT, null));
    }

    /**
     * The seconds value is the eating time, not saturation. Saturation is always 0.4 whatever the
     * food.
     */
    private static Item.Properties food(int hunger, float seconds, ItemUseAnimation animation,
            ConsumeEffect extra) {
        Consumable.Builder bite = Consumable.builder().consumeSeconds(seconds).animation(animation);
        // A null extra adds no consume effect, which is how plain snacks and drinks are built.
        if (extra != null) {
            bite.onConsume(extra);
        }
        return new Item.Properties().food(new FoodProperties.Builder()
                .nutrition(hunger).saturationModifier(0.4F).build(), bite.build());
    }

    /** Eating it sets the eater on fire for at least 80 ticks. */
    private static final class FireBite extends Item {
        private FireBite(Properties properties) {
            super(properties);
        }

        @Override
        public ItemStack finishUsingItem(ItemStack stack, Level level,
                LivingEntity entity) {
            ItemStack result = super.finishUsingItem(stack, level, entity);
            // Runs after the normal finish, so the food's nutrition and effects still apply.
            // Math.max keeps a longer burn, so a burning eater with 200 ticks left keeps 200, not
            // 80.
            entity.setRemainingFireTicks(Math.max(entity.getRemainingFireTicks(), 80));
            return result;
        }
    }
}
