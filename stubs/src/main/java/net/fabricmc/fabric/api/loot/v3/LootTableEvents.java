// Stand-in for Fabric's LootTableEvents: MODIFY lets listeners change a loot table as it loads.
package net.fabricmc.fabric.api.loot.v3;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootTable;

public final class LootTableEvents {
    /**
     * Fabric's class also has REPLACE and ALL_LOADED events, which this stub lacks.
     */
    public static final Event<Modify> MODIFY = new Event<>(ls -> (key, builder, source, registries) ->
            ls.forEach(l -> l.modifyLootTable(key, builder, source, registries)));

    private LootTableEvents() {
    }

    @FunctionalInterface
    public interface Modify {
        void modifyLootTable(ResourceKey<LootTable> key, LootTable.Builder tableBuilder, LootTableSource source, HolderLookup.Provider registries);
    }
}
