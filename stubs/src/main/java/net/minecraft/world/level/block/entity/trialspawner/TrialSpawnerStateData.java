// Stand-in for Minecraft's TrialSpawnerStateData: the progress of a trial spawner.
package net.minecraft.world.level.block.entity.trialspawner;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class TrialSpawnerStateData {
    private final Set<UUID> detectedPlayers = new HashSet<>();
    final Set<UUID> currentMobs = new HashSet<>();
    private long cooldownEndsAt;
    int totalMobsSpawned;
    long nextMobSpawnsAt;

    public void reset() {
        detectedPlayers.clear();
        currentMobs.clear();
        cooldownEndsAt = 0L;
        totalMobsSpawned = 0;
        nextMobSpawnsAt = 0L;
    }
}
