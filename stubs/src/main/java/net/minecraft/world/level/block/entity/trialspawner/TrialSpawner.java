// Stand-in for Minecraft's TrialSpawner: a trial spawner: its configs and progress; near a player it spawns its mob, one at a time, up to its total.
package net.minecraft.world.level.block.entity.trialspawner;

import java.util.Optional;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.random.WeightedList;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;

public class TrialSpawner {
    public FullConfig config;
    private final TrialSpawnerStateData data = new TrialSpawnerStateData();

    public TrialSpawner(FullConfig config) {
        this.config = config;
    }

    /** A server tick: with a player in range, fewer live mobs than allowed at once and the total not reached, the next mob comes when due. */
    public void tickServer(ServerLevel level, BlockPos pos) {
        TrialSpawnerConfig normal = config.normal().value();
        data.currentMobs.removeIf(id -> !(level.getEntity(id) instanceof Entity mob && mob.isAlive()));
        if (level.getNearestPlayer(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, config.requiredPlayerRange(), false) == null
                || data.currentMobs.size() >= normal.simultaneousMobs() || data.totalMobsSpawned >= normal.totalMobs()
                || level.getGameTime() < data.nextMobSpawnsAt) return;
        data.nextMobSpawnsAt = level.getGameTime() + normal.ticksBetweenSpawn();
        spawnMob(level, pos).ifPresent(id -> {
            data.currentMobs.add(id);
            data.totalMobsSpawned++;
        });
    }

    /** The mob of the spawn potentials, on a free block within the spawn range of the spawner; its UUID, or none. */
    private Optional<UUID> spawnMob(ServerLevel level, BlockPos pos) {
        TrialSpawnerConfig normal = config.normal().value();
        if (normal.spawnPotentialsDefinition().values().isEmpty()
                || !(normal.spawnPotentialsDefinition().values().get(0) instanceof EntityType<?> type)) return Optional.empty();
        int range = normal.spawnRange();
        BlockPos at = pos.offset(level.getRandom().nextInt(2 * range + 1) - range, 0, level.getRandom().nextInt(2 * range + 1) - range);
        Entity mob = type.create(level, EntitySpawnReason.SPAWNER);
        if (mob == null || !level.getBlockState(at).isAir()) return Optional.empty();
        mob.snapTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, 0.0F, 0.0F);
        return level.addFreshEntity(mob) ? Optional.of(mob.getUUID()) : Optional.empty();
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

        /** Both configs spawn the given mob. */
        public FullConfig overrideEntity(EntityType<?> type) {
            return new FullConfig(Holder.direct(spawning(normal.value(), type)), Holder.direct(spawning(ominous.value(), type)),
                    targetCooldownLength, requiredPlayerRange);
        }

        private static TrialSpawnerConfig spawning(TrialSpawnerConfig c, EntityType<?> type) {
            return new TrialSpawnerConfig(c.spawnRange(), c.totalMobs(), c.simultaneousMobs(), c.totalMobsAddedPerPlayer(),
                    c.simultaneousMobsAddedPerPlayer(), c.ticksBetweenSpawn(), WeightedList.of(type), c.lootTablesToEject(), c.itemsToDropWhenOminous());
        }
    }
}
