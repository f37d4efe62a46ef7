// Stand-in for Fabric's BiomeModificationContext: what a biome modification can change.
package net.fabricmc.fabric.api.biome.v1;

import java.util.function.BiPredicate;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.biome.MobSpawnSettings;

public interface BiomeModificationContext {
    MobSpawnSettingsContext getMobSpawnSettings();

    interface MobSpawnSettingsContext {
        boolean removeSpawns(BiPredicate<MobCategory, MobSpawnSettings.SpawnerData> predicate);
    }
}
