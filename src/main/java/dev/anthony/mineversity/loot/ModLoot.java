/*
 * Hooks the mod's loot changes into game events: init runs OptionalItemEntry.init, then registers
 * modify for every loot table load and zombieOrgan for every living entity death. modify adds coin
 * and ring pools to every table whose path starts with chests/, then adds extra pools to certain
 * built-in structure and entity tables. The helpers at the end wrap constant counts, uniform
 * ranges, random-chance conditions and set-count functions in direct holders, which is how the
 * pool builders here take them.
 */
package dev.anthony.mineversity.loot;

import dev.anthony.mineversity.item.ModContent;
import dev.anthony.mineversity.item.ModItems;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.loot.v3.LootTableEvents;
import net.fabricmc.fabric.api.loot.v3.LootTableSource;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.entries.UniformContainerBase;
import net.minecraft.world.level.storage.loot.functions.EnchantRandomlyFunction;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.functions.SetItemCountFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.providers.number.ints.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.ints.ContextIntProvider;
import net.minecraft.world.level.storage.loot.providers.number.ints.UniformGenerator;

/**
 * Loot-table injections for chests, built-in structures and mob drops.
 */
public final class ModLoot {
    private ModLoot() {}

    /** Drop chance for the rarer structure items. */
    private static final float RARE = 0.08f;

    public static void init() {
        OptionalItemEntry.init();
        LootTableEvents.MODIFY.register(ModLoot::modify);
        ServerLivingEntityEvents.AFTER_DEATH.register(ModLoot::zombieOrgan);
    }

    private static void modify(ResourceKey<LootTable> key,
            LootTable.Builder table, LootTableSource source,
            HolderLookup.Provider registries) {
        // Comes before the built-in check, so any chest table, data-pack tables included, gets the
        // coin and ring pools.
        if (key.identifier().getPath().startsWith("chests/")) {
            table.withPool(cashPool(key));
            table.withPool(ringPool());
        }
        // Tables whose source is not built-in stop here and keep only the coin and ring pools.
        if (!source.isBuiltin()) {
            return;
        }

        // These four keys are distinct, so this chain adds at most one chance pool.
        if (BuiltInLootTables.JUNGLE_TEMPLE.equals(key)) {
            table.withPool(chancePool(ModItems.ENT_HEART, 0.4f));
        } else if (BuiltInLootTables.ANCIENT_CITY.equals(key)) {
            table.withPool(chancePool(ModItems.GOLDEN_FLEECE, RARE));
        } else if (BuiltInLootTables.DESERT_PYRAMID.equals(key)) {
            table.withPool(chancePool(ModItems.MAGIC_CARPET, RARE));
        } else if (BuiltInLootTables.SIMPLE_DUNGEON.equals(key)) {
            table.withPool(chancePool(ModItems.UNICORN_HORN, RARE));
        }

        if (isBastion(key)) {
            // Sin essences in bastion chests.
            table.withPool(sinPool());
        }

        if (BuiltInLootTables.END_CITY_TREASURE.equals(key)) {
            table.withPool(radiationPool());
        }
        if (BuiltInLootTables.PILLAGER_OUTPOST.equals(key)) {
            table.withPool(chancePool(ModItems.ROBOTICS_ESSENCE, RARE));
        }
        if (BuiltInLootTables.BURIED_TREASURE.equals(key)) {
            table.withPool(chancePool(ModItems.SURFBOARD, 0.35f));
        }
        if (BuiltInLootTables.VILLAGE_SNOWY_HOUSE.equals(key)) {
            table.withPool(countPool(ModContent.ONION_SEEDS, 0.40f, 1, 4));
            table.withPool(countPool(ModContent.ONION, 0.25f, 1, 2));
        }

        String keyPath = key.identifier().getPath();
        // Matched by path alone: a built-in entities/illusioner table gains a sure stack of 1 to 3
        // gold ingots and a randomly enchanted book.
        if ("entities/illusioner".equals(keyPath)) {
            table.withPool(LootPool.lootPool()
                    .setRolls(rolls(1))
                    .add(LootItem.lootTableItem(Items.GOLD_INGOT)
                            .apply(count(1, 3))));
            table.withPool(LootPool.lootPool()
                    .setRolls(rolls(1))
                    .add(LootItem.lootTableItem(Items.BOOK)
                            .apply(Holder.direct(EnchantRandomlyFunction.randomEnchantment().build()))));
        }
    }

    /** Coins for every chest: 1–10 single coins, or 2–5 tens in end cities. */
    private static LootPool.Builder cashPool(ResourceKey<LootTable> key) {
        // Matches any chest path containing end_city; such a chest gets one stack of 2 to 5
        // ten-coins in place of 1 to 10 single coins.
        boolean noble = key.identifier().getPath().contains("end_city");
        if (noble) {
            return LootPool.lootPool().setRolls(rolls(1))
                    .add(LootItem.lootTableItem(ModItems.COIN_10).apply(count(2, 5)));
        }
        return LootPool.lootPool().setRolls(rolls(1))
                .add(LootItem.lootTableItem(ModItems.COIN_1).apply(count(1, 10)));
    }

    /** A slain zombie has a 10% chance to drop a random organ. */
    private static void zombieOrgan(LivingEntity entity,
            DamageSource source) {
        // instanceof also lets Zombie subclasses through; deaths on a client level are ignored.
        if (!(entity instanceof Zombie)
                || !(entity.level() instanceof ServerLevel level)) {
            return;
        }
        // Follows the mobDrops rule, treating any value other than TRUE as off.
        if (!Boolean.TRUE.equals(level.getGameRules().get(
                GameRules.MOB_DROPS))) {
            return;
        }
        // A 10% pass, then each organ is equally likely, about 3.3% of kills each.
        if (entity.getRandom().nextFloat() >= 0.10f) {
            return;
        }
        Item eyeball = ModItems.BY_ID.get("eyeball");
        Item heart = ModItems.BY_ID.get("heart");
        Item brain = ModItems.BY_ID.get("brain");
        // All three items must be registered, or no organ drops.
        if (eyeball == null || heart == null || brain == null) {
            return;
        }
        Item[] organs = {eyeball, heart, brain};
        entity.spawnAtLocation(level, new ItemStack(
                organs[entity.getRandom().nextInt(organs.length)]));
    }

    private static boolean isBastion(ResourceKey<LootTable> key) {
        return BuiltInLootTables.BASTION_TREASURE.equals(key)
                || BuiltInLootTables.BASTION_OTHER.equals(key)
                || BuiltInLootTables.BASTION_BRIDGE.equals(key)
                || BuiltInLootTables.BASTION_HOGLIN_STABLE.equals(key);
    }

    /**
     * Sins in Bastions: a 10% roll, and when it hits one of the seven
     * essences comes out, each equally likely.
     */
    private static LootPool.Builder sinPool() {
        // The 10% condition sits on the pool and the seven entries share the same default weight,
        // so each essence comes out about 1.43% of the time.
        LootPool.Builder pool = LootPool.lootPool().setRolls(rolls(1))
                .when(chance(0.10f));
        for (Item essence : new Item[] {
                ModItems.ESSENCE_OF_PRIDE, ModItems.ESSENCE_OF_WRATH,
                ModItems.ESSENCE_OF_SLOTH, ModItems.ESSENCE_OF_ENVY,
                ModItems.ESSENCE_OF_LUST, ModItems.ESSENCE_OF_GLUTTONY,
                ModItems.ESSENCE_OF_GREED}) {
            pool.add(LootItem.lootTableItem(essence));
        }
        return pool;
    }

    /** One stack of 3, 7 or 9 radiation essence. */
    private static LootPool.Builder radiationPool() {
        // No condition: every end city treasure roll adds exactly one of the three stacks, each a
        // third of the time.
        LootPool.Builder pool = LootPool.lootPool().setRolls(rolls(1));
        Item radiation = ModItems.BY_ID.get("radiation_essence");
        for (int sliver : new int[] { 3, 7, 9 }) {
            pool.add(LootItem.lootTableItem(radiation).apply(count(sliver)));
        }
        return pool;
    }

    /** An 8% chance of one of the rings in any chest. */
    private static LootPool.Builder ringPool() {
        // The 8% gate is on the pool, then the three rings split it evenly, about 2.67% each.
        return LootPool.lootPool().setRolls(rolls(1))
                .when(chance(0.08f))
                .add(LootItem.lootTableItem(ModItems.LUCK_RING))
                .add(LootItem.lootTableItem(ModItems.POWER_RING))
                .add(LootItem.lootTableItem(ModItems.SWIFT_RING));
    }

    private static LootPool.Builder chancePool(Item item,
                                               float chance) {
        // The chance sits on the single entry, so when it fails that roll adds nothing.
        return LootPool.lootPool()
                .setRolls(rolls(1))
                .add(LootItem.lootTableItem(item).when(chance(chance)));
    }

    private static LootPool.Builder countPool(Item item,
                                              float chance,
                                              int min,
                                              int max) {
        return LootPool.lootPool()
                .setRolls(rolls(1))
                .add(((UniformContainerBase.Builder) LootItem.lootTableItem(item)
                        .apply(count(min, max)))
                        .when(chance(chance)));
    }

    private static Holder<ContextIntProvider> rolls(int value) {
        // Constant provider, used both for pool roll counts and as the bounds in between.
        return Holder.direct(new ConstantValue(value));
    }

    private static Holder<ContextIntProvider> between(int min, int max) {
        // A uniform count from min to max, built on two constant bounds.
        return Holder.direct(new UniformGenerator(rolls(min), rolls(max)));
    }

    private static Holder<LootItemCondition> chance(float chance) {
        return Holder.direct(LootItemRandomChanceCondition.randomChance(chance).build());
    }

    private static Holder<LootItemFunction> count(int value) {
        return Holder.direct(SetItemCountFunction.setCount(rolls(value)).build());
    }

    private static Holder<LootItemFunction> count(int min, int max) {
        return Holder.direct(SetItemCountFunction.setCount(between(min, max)).build());
    }
}
