/*
 * Registers foods, rotten-flesh style foods, plain items and single-stack items into ModItems.
 * Almost every entry first checks ModItems.BY_ID and skips ids that are already registered, so the
 * first registration of an id is kept. Foods get their own Consumable, which sets eating time and
 * animation. After that, a spawn egg is registered and shrimp bucket registration is called.
 */
package dev.anthony.mineversity.item;

import dev.anthony.mineversity.entity.ModEntities;

import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.food.Foods;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.item.component.Consumables;

/**
 * Registers a batch of foods, plain filler items and single-stack held items. Every id is skipped
 * when something else has already registered it.
 */
public final class FoodAndFillerItems {
    /**
     * Each id is handed to ModItems.simple unless it is already registered.
     */
    private static final String[] SIMPLE = {
            "sugar_cubes",
            "mandrake_seeds",
            "mandrake_bulb",
            "soulsteel_ingot",
            "lunite_bar",
            "battery",
            "chalk",
            "basket_ball",
            "soccer_ball",
            "bat_wing", "tooth", "alien_computer_parts",
    };

    /** Single-stack items with no behaviour of their own. */
    private static final String[] HELD = {
            "portal_gun",
            "golf_club",
            "baseball_mitt",
            "jordan_4s",
            "bubblegum_gun",
            "blood_amulet",
            "scuba_gear",
            "broomstick",
            "darkhold",
            "voodoo_doll",
    };

    private FoodAndFillerItems() {
    }

    public static void register() {
        // First writer wins; skip golf_ball if it is already registered elsewhere.
        if (!ModItems.BY_ID.containsKey("golf_ball")) {
            // Golf ball uses its own item class, unlike the plain entries below.
            ModItems.register("golf_ball", GolfBallItem::new, new Item.Properties());
        }

        // Shrimp reuses beef's nutrition values; 1.6 seconds is the normal eating time.
        food("raw_shrimp", Foods.BEEF, 1.6f, ItemUseAnimation.EAT);
        food("cooked_shrimp", Foods.COOKED_BEEF, 1.6f, ItemUseAnimation.EAT);
        // 0.8 seconds makes popcorn and snowcone eat in half the usual time.
        food("popcorn", new FoodProperties.Builder().nutrition(2).saturationModifier(0.3f).build(), 0.8f, ItemUseAnimation.EAT);
        food("snowcone", new FoodProperties.Builder().nutrition(3).saturationModifier(0.4f).build(), 0.8f, ItemUseAnimation.EAT);

        food("raw_mandrake", new FoodProperties.Builder().nutrition(2).saturationModifier(0.3f).build(), 1.6f, ItemUseAnimation.EAT);
        // DRINK animation with the normal 1.6 second duration.
        food("pina_colada", new FoodProperties.Builder().nutrition(4).saturationModifier(0.3f).build(), 1.6f, ItemUseAnimation.DRINK);

        rotten("brain");
        rotten("eyeball");
        rotten("heart");

        for (String id : SIMPLE) {
            if (!ModItems.BY_ID.containsKey(id)) {
                ModItems.simple(id);
            }
        }
        for (String id : HELD) {
            if (!ModItems.BY_ID.containsKey(id)) {
                // Plain Item instances capped at a stack size of 1.
                ModItems.register(id, Item::new, new Item.Properties().stacksTo(1));
            }
        }
        // Unlike the other entries, these last two calls run without a BY_ID check here.
        ModItems.spawnEgg("cherry_shrimp_spawn_egg", ModEntities.CHERRY_SHRIMP);
        ShrimpBuckets.register();
    }

    /** Registers a food that eats like rotten flesh. */
    private static void rotten(String id) {
        if (ModItems.BY_ID.containsKey(id)) {
            return;
        }
        // Uses both rotten flesh's food values and its consumable, so eating applies rotten
        // flesh's effects.
        ModItems.register(id, Item::new, new Item.Properties()
                .food(Foods.ROTTEN_FLESH, Consumables.ROTTEN_FLESH));
    }

    private static void food(String id, FoodProperties food, float seconds, ItemUseAnimation animation) {
        if (ModItems.BY_ID.containsKey(id)) {
            return;
        }
        // Eating time and animation are set per food through the consumable component, not through
        // the food values.
        Consumable bite = Consumable.builder()
                .consumeSeconds(seconds).animation(animation).build();
        ModItems.register(id, Item::new, new Item.Properties().food(food, bite));
    }
}
