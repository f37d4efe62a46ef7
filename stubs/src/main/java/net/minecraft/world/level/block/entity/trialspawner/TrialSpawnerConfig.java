// Stand-in for Minecraft's TrialSpawnerConfig: the spawn settings of a trial spawner.
package net.minecraft.world.level.block.entity.trialspawner;

import net.minecraft.resources.ResourceKey;
import net.minecraft.util.random.WeightedList;
import net.minecraft.world.level.storage.loot.LootTable;

public record TrialSpawnerConfig(int spawnRange, float totalMobs, float simultaneousMobs, float totalMobsAddedPerPlayer,
                                 float simultaneousMobsAddedPerPlayer, int ticksBetweenSpawn, WeightedList<?> spawnPotentialsDefinition,
                                 WeightedList<ResourceKey<LootTable>> lootTablesToEject, ResourceKey<LootTable> itemsToDropWhenOminous) {
    /**
     * The ominous drop table is null here, whereas Minecraft's default names a built-in loot
     * table.
     */
    public static final TrialSpawnerConfig DEFAULT =
            new TrialSpawnerConfig(4, 6.0F, 2.0F, 2.0F, 1.0F, 40, WeightedList.of(), WeightedList.of(), null);
}
