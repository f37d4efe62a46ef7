// Stand-in for Minecraft's ReloadableServerRegistries: looks up data-pack content such as loot tables.
package net.minecraft.server;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootTable;

public final class ReloadableServerRegistries {
    private ReloadableServerRegistries() {
    }

    public static class Holder {
        private final RegistryAccess registries;

        public Holder(RegistryAccess registries) {
            this.registries = registries;
        }

        /** The loot table registered under this key, or the empty table when there is none. */
        public LootTable getLootTable(ResourceKey<LootTable> key) {
            LootTable table = registries.lookupOrThrow(Registries.LOOT_TABLE).getValue(key);
            return table != null ? table : LootTable.EMPTY;
        }
    }
}
