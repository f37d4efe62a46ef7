// Stand-in for Minecraft's VaultConfig: what a vault opens with and gives.
package net.minecraft.world.level.block.entity.vault;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.trialspawner.PlayerDetector;
import net.minecraft.world.level.storage.loot.LootTable;

public record VaultConfig(ResourceKey<LootTable> lootTable, double activationRange, double deactivationRange, ItemStack keyItem,
                          Optional<ResourceKey<LootTable>> overrideLootTableToDisplay, PlayerDetector playerDetector,
                          PlayerDetector.EntitySelector entitySelector) {
    /**
     * The loot table, key and detectors are empty or null here, unlike Minecraft's default.
     */
    public static final VaultConfig DEFAULT = new VaultConfig(null, 4.0, 4.5, ItemStack.EMPTY, Optional.empty(), null, null);
}
