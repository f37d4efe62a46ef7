/*
 * Hooks loot table loading so that a fixed set of Mineversity chest tables each gain one extra
 * pool that rolls once into a matching inject sub-table. When a table loads, modify filters it by
 * namespace and path and builds the inject table's key. It then looks that key up in the loot
 * table registry and appends the pool only when the lookup succeeds. Any missing piece leaves the
 * chest table unchanged, and nothing happens until register is called.
 */
package dev.anthony.mineversity.loot;

import dev.anthony.mineversity.Mineversity;

import java.util.Map;
import java.util.Optional;

import net.fabricmc.fabric.api.loot.v3.LootTableEvents;
import net.fabricmc.fabric.api.loot.v3.LootTableSource;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.entries.NestedLootTable;
import net.minecraft.world.level.storage.loot.providers.number.ints.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.ints.ContextIntProvider;

/** Adds one roll of an {@code inject/...} sub-table to selected Mineversity chest loot tables. */
public final class ModLootInjects {
    private ModLootInjects() {}

    /**
     * Keys are chest table paths inside the mineversity namespace, and values are inject table
     * paths resolved through Mineversity.id. Several chests share one inject; for example,
     * temple_nexus and sky_boss_hoard both use key_prism_shard_p15. Map.ofEntries throws at class
     * load if a key appears twice.
     */
    private static final Map<String, String> INJECTS = Map.ofEntries(
            Map.entry("chests/mossstone_nexus", "inject/key_pure_grass_shard_p20"),
            Map.entry("chests/mossstone_boss_hoard", "inject/key_pure_grass_shard_p50"),
            Map.entry("chests/mossstone_dungeon_rich", "inject/key_pure_grass_shard_p10"),
            Map.entry("chests/temple_nexus", "inject/key_prism_shard_p15"),
            Map.entry("chests/temple_boss_hoard", "inject/key_prism_shard_p35"),
            Map.entry("chests/sky_boss_hoard", "inject/key_prism_shard_p15"),
            Map.entry("chests/abandoned_trial_nexus", "inject/key_void_shard_p15"),
            Map.entry("chests/abandoned_trial_boss_hoard", "inject/key_void_shard_p35"),
            Map.entry("chests/oilsteel_boss_hoard", "inject/key_void_shard_p15"),
            Map.entry("chests/fire_caves_nexus", "inject/key_crown_seal_p15"),
            Map.entry("chests/fire_caves_boss_hoard", "inject/key_crown_seal_p35"),
            Map.entry("chests/sewer_boss_hoard", "inject/key_crown_seal_p15"));

    public static void register() {
        // Each call adds another listener to the MODIFY event, and each listener appends its own
        // pool, so this should run once.
        LootTableEvents.MODIFY.register(ModLootInjects::modify);
    }

    private static void modify(ResourceKey<LootTable> key, LootTable.Builder table,
                               LootTableSource source, HolderLookup.Provider registries) {
        // The namespace is checked first so that another namespace's table with the same path,
        // such as minecraft:chests/temple_nexus, is left alone.
        if (!"mineversity".equals(key.identifier().getNamespace())) return;
        String injectPath = INJECTS.get(key.identifier().getPath());
        if (injectPath == null) return;
        ResourceKey<LootTable> inject = ResourceKey.create(Registries.LOOT_TABLE,
                Mineversity.id(injectPath));
        Optional<? extends HolderLookup.RegistryLookup<LootTable>> lookup =
                registries.lookup(Registries.LOOT_TABLE);
        // If the loot table registry or the inject table is absent, the method returns quietly, so
        // a missing inject file leaves the chest as it was instead of failing.
        if (lookup.isEmpty()) return;
        Optional<Holder.Reference<LootTable>> holder = lookup.get().get(inject);
        if (holder.isEmpty()) return;
        // The pool holds only a reference to the inject table, so the item and its chance are
        // defined there, not here.
        table.withPool(LootPool.lootPool().setRolls(rolls())
                .add(NestedLootTable.lootTableReference(holder.get())));
    }

    private static Holder<ContextIntProvider>
    rolls() {
        // setRolls takes a holder, so the constant count of one is wrapped as a direct holder.
        return Holder.direct(
                new ConstantValue(1));
    }
}
