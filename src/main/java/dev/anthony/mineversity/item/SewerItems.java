/*
 * Registers the sewer foods, the blubber fuel, four plain materials and the spawn eggs. Foods,
 * blubber and materials are registered only when ModItems.BY_ID has no entry for that id yet, so
 * items already registered elsewhere win. The spawn eggs are registered without that check. All
 * foods share one eating setup built in food().
 */
package dev.anthony.mineversity.item;

import dev.anthony.mineversity.entity.ModEntities;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.food.Foods;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.level.storage.loot.providers.number.ints.ContextIntProvider;

/** The sewer crowd: the rat's drop, the shark's bits, and the beast eggs. */
public final class SewerItems {

    private SewerItems() {
    }

    /**
     * Points at the vanilla coal cooking-time provider, so blubber burns as long as coal.
     */
    private static final ResourceKey<ContextIntProvider> COAL_BURN =
            ResourceKey.create(Registries.CONTEXT_INT_PROVIDER,
                    Identifier.fromNamespaceAndPath("minecraft", "cooking/time_coal"));

    public static void register() {
        food("cheese", bite(5, 0.6F));
        food("raw_rat", bite(2, 0.3F));
        food("cooked_rat", bite(6, 0.6F));
        food("raw_shark", bite(2, 0.2F));
        food("cooked_shark", bite(6, 0.8F));
        // Takes vanilla beef's nutrition and saturation as they are, instead of building them with
        // bite().
        food("raw_whale", Foods.BEEF);
        food("cooked_whale", bite(16, 0.8F));

        // Has the same duplicate guard as food() and plain(), written inline because blubber needs
        // fuel properties.
        if (!ModItems.BY_ID.containsKey("blubber")) {
            ModItems.register("blubber", Item::new,
                    new Item.Properties().cookingFuel(COAL_BURN));
        }
        // plain materials, registered only when no item has the id yet
        plain("chitin");
        plain("antlion_mandible");
        plain("shark_fin");
        plain("shark_tooth");

        ModItems.spawnEgg("rat_spawn_egg", ModEntities.RAT);
        ModItems.spawnEgg("rat_dirty_spawn_egg", ModEntities.RAT_DIRTY);
        ModItems.spawnEgg("dirty_slime_spawn_egg",
                ModEntities.DIRTY_SLIME);
        ModItems.spawnEgg("infected_bat_spawn_egg", ModEntities.INFECTED_BAT);
        ModItems.spawnEgg("yeti_spawn_egg", ModEntities.YETI);
        ModItems.spawnEgg("ogre_spawn_egg", ModEntities.OGRE);
        ModItems.spawnEgg("fire_ogre_spawn_egg", ModEntities.FIRE_OGRE);
        ModItems.spawnEgg("ice_ogre_spawn_egg", ModEntities.ICE_OGRE);
        ModItems.spawnEgg("scorpion_spawn_egg", ModEntities.SCORPION);
        ModItems.spawnEgg("demon_spawn_egg", ModEntities.DEMON);
        ModItems.spawnEgg("praying_mantis_spawn_egg", ModEntities.PRAYING_MANTIS);
        ModItems.spawnEgg("shark_spawn_egg", ModEntities.SHARK);
        ModItems.spawnEgg("megalodon_spawn_egg", ModEntities.MEGALODON);
        ModItems.spawnEgg("whale_spawn_egg", ModEntities.WHALE);
        ModItems.spawnEgg("antlion_spawn_egg", ModEntities.ANTLION);
        ModItems.spawnEgg("alien_spawn_egg", ModEntities.ALIEN);
    }

    /**
     * Nutrition is the hunger restored. The saturation value is a modifier, not an absolute
     * amount, so for example cooked_whale gives 16 nutrition with a 0.8 modifier.
     */
    private static FoodProperties bite(int nutrition, float saturation) {
        return new FoodProperties.Builder().nutrition(nutrition)
                .saturationModifier(saturation).build();
    }

    private static void food(String id, FoodProperties food) {
        // An id that is already taken is silently skipped, and the earlier item keeps its
        // properties.
        if (ModItems.BY_ID.containsKey(id)) {
            return;
        }
        // Every sewer food uses the 1.6-second eat with the eating animation.
        Consumable bite = Consumable.builder()
                .consumeSeconds(1.6F).animation(ItemUseAnimation.EAT).build();
        ModItems.register(id, Item::new, new Item.Properties().food(food, bite));
    }

    private static void plain(String id) {
        if (!ModItems.BY_ID.containsKey(id)) {
            ModItems.simple(id);
        }
    }
}
