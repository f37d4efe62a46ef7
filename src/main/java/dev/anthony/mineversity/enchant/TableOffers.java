package dev.anthony.mineversity.enchant;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentInstance;

/**
 * Pure helper functions for the custom enchanting-table offers: gear test, pool resolution,
 * offer rolling and mana cost.
 */
public final class TableOffers {

    private TableOffers() {
    }

    /** Mana an offer costs: 15 per level, counting at least one level. */
    public static double manaCost(int level) {
        // Levels below 1 cost as level 1: 0 gives 15, 3 gives 45.
        return 15.0 * Math.max(1, level);
    }

    /** Loose gear test: books, damageable, equippable or enchantable items, or items whose id
     *  looks like a tool, weapon or armor piece. */
    public static boolean isGear(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return false;
        if (stack.is(Items.BOOK) || stack.is(Items.ENCHANTED_BOOK)) return true;
        // Component checks come first; the id test below only catches items without them.
        if (stack.isDamageableItem() || stack.has(DataComponents.EQUIPPABLE) || stack.has(DataComponents.ENCHANTABLE)) return true;
        String path = BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
        // Only the id path is checked, namespace ignored; "_axe" and "axe" leave pickaxe to its
        // own test.
        return path.endsWith("sword") || path.contains("pickaxe") || path.endsWith("_axe")
                || path.equals("axe") || path.contains("shovel") || path.contains("hoe")
                || path.contains("bow") || path.contains("trident") || path.contains("mace")
                || path.contains("helmet") || path.contains("chestplate") || path.contains("leggings")
                || path.contains("boots") || path.contains("spear");
    }

    /** Resolve the ids present in the registry, keeping their order; missing ids are skipped
     *  and a null registry or id list gives an empty pool. */
    public static List<Holder<Enchantment>> pool(Registry<Enchantment> registry, List<Identifier> poolIds) {
        List<Holder<Enchantment>> pool = new ArrayList<>();
        // Returns a new mutable list even when empty.
        if (registry == null || poolIds == null) return pool;
        for (Identifier id : poolIds) {
            // Duplicate ids are kept, so a repeated id is more likely to be picked.
            registry.get(id).ifPresent(pool::add);
        }
        return pool;
    }

    /**
     * A single offer: a random enchantment from the pool at {@code level}, clamped between 1 and
     * that enchantment's max level. Empty when the item isn't gear or the pool is empty.
     */
    public static List<EnchantmentInstance> offers(RandomSource random, ItemStack stack,
                                                   List<Holder<Enchantment>> pool, int level) {
        // The empty result is immutable.
        if (!isGear(stack) || pool == null || pool.isEmpty()) return List.of();
        // Uniform pick; random is consumed only when an offer is actually made.
        Holder<Enchantment> enchantment = pool.get(random.nextInt(pool.size()));
        int max = Math.max(1, enchantment.value().getMaxLevel());
        // Level 5 on a max-3 enchantment gives 3; level 0 gives 1.
        int chosen = Math.max(1, Math.min(max, level));
        return List.of(new EnchantmentInstance(enchantment, chosen));
    }
}
