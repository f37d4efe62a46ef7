// Stand-in for Minecraft's TrialSpawner: a trial spawner: its configs and progress.
package net.minecraft.world.level.block.entity.trialspawner;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EntityType;

public class TrialSpawner {
    public FullConfig config;
    private final TrialSpawnerStateData data = new TrialSpawnerStateData();

    public TrialSpawner(FullConfig config) {
        this.config = config;
    }

    public TrialSpawnerStateData getStateData() {
        return data;
    }

    public FullConfig getConfig() {
        return config;
    }

    public record FullConfig(Holder<TrialSpawnerConfig> normal, Holder<TrialSpawnerConfig> ominous, int targetCooldownLength,
                             int requiredPlayerRange) {
        public static final FullConfig DEFAULT =
                new FullConfig(Holder.direct(TrialSpawnerConfig.DEFAULT), Holder.direct(TrialSpawnerConfig.DEFAULT), 36000, 14);

        /** Spawned mobs are not simulated, so the entity kind is not kept in the configs. */
        public FullConfig overrideEntity(EntityType<?> type) {
            return this;
        }
    }
}
