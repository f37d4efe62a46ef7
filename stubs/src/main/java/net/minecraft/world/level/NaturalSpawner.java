// Stand-in for Minecraft's NaturalSpawner: each tick, near each player, packs of the biome's spawn entries (the mod's BiomeModifications entries) spawn where their placement and spawn rules pass.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.fabricmc.fabric.api.biome.v1.BiomeSelectionContext;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;

public final class NaturalSpawner {
    private NaturalSpawner() {
    }

    // Monsters try every tick, the other categories every 400 ticks, while the level holds fewer than its cap of them.
    public static void tick(ServerLevel level) {
        if (!level.getGameRules().get(net.minecraft.world.level.gamerules.GameRules.SPAWN_MOBS)) return;
        List<ServerPlayer> players = level.players();
        for (MobCategory category : MobCategory.values()) {
            if (cap(category) <= 0 || (category != MobCategory.MONSTER && level.getGameTime() % 400L != 0L)) continue;
            int count = 0;
            for (Entity entity : level.getAllEntities()) if (entity instanceof Mob && entity.isAlive() && entity.getType().getCategory() == category) count++;
            for (ServerPlayer player : players) {
                if (count >= cap(category) * players.size() || player.isSpectator()) continue;
                RandomSource random = level.getRandom();
                ChunkPos chunk = player.chunkPosition();
                // Positions fall up to eight chunks from each player's chunk, whereas Minecraft
                // tries a spot in each spawnable chunk and scales the cap by that chunk count, not
                // by players.
                int x = chunk.getMinBlockX() + (random.nextInt(17) - 8) * 16 + random.nextInt(16);
                int z = chunk.getMinBlockZ() + (random.nextInt(17) - 8) * 16 + random.nextInt(16);
                int top = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) + 1;
                count += spawnCategoryForPosition(category, level, new BlockPos(x, level.getMinY() + random.nextInt(top - level.getMinY() + 1), z));
            }
        }
    }

    private static int cap(MobCategory category) {
        return switch (category) {
            case MONSTER -> 70;
            case CREATURE -> 10;
            case AMBIENT -> 15;
            case WATER_AMBIENT -> 20;
            case MISC -> 0;
            default -> 5;
        };
    }

    // Three packs around the position, each of one entry picked by weight, up to its group size.
    public static int spawnCategoryForPosition(MobCategory category, ServerLevel level, BlockPos start) {
        RandomSource random = level.getRandom();
        int spawned = 0;
        for (int pack = 0; pack < 3; pack++) {
            int x = start.getX(), z = start.getZ();
            BiomeModifications.Spawn entry = null;
            int size = 1 + random.nextInt(4);
            for (int i = 0; i < size; i++) {
                x += random.nextInt(6) - random.nextInt(6);
                z += random.nextInt(6) - random.nextInt(6);
                BlockPos pos = new BlockPos(x, start.getY(), z);
                Player nearest = level.getNearestPlayer(x + 0.5, pos.getY(), z + 0.5, -1.0, false);
                if (nearest == null || nearest.distanceToSqr(x + 0.5, pos.getY(), z + 0.5) <= 576.0) continue;
                if (entry == null) {
                    entry = pick(level, pos, category, random);
                    if (entry == null) break;
                    size = entry.minGroupSize() + random.nextInt(1 + entry.maxGroupSize() - entry.minGroupSize());
                }
                if (!SpawnPlacements.isSpawnPositionOk(entry.type(), level, pos)
                    || !SpawnPlacements.checkSpawnRules(entry.type(), level, EntitySpawnReason.NATURAL, pos, random)
                    || !(entry.type().create(level, EntitySpawnReason.NATURAL) instanceof Mob mob)) continue;
                mob.snapTo(x + 0.5, pos.getY(), z + 0.5, random.nextFloat() * 360.0F, 0.0F);
                if (!level.noCollision(mob.getBoundingBox()) || !mob.checkSpawnRules(level, EntitySpawnReason.NATURAL) || !mob.checkSpawnObstruction(level)) continue;
                mob.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), EntitySpawnReason.NATURAL, null);
                level.addFreshEntityWithPassengers(mob);
                if (++spawned >= mob.getMaxSpawnClusterSize()) return spawned;
            }
        }
        return spawned;
    }

    // The spawn entries of the category for the biome at the position, picked by weight.
    private static BiomeModifications.Spawn pick(ServerLevel level, BlockPos pos, MobCategory category, RandomSource random) {
        Holder<Biome> biome = level.getBiome(pos);
        BiomeSelectionContext context = new BiomeSelectionContext() {
            @Override public ResourceKey<Biome> getBiomeKey() { return biome.unwrapKey().orElse(null); }
            @Override public boolean hasTag(TagKey<Biome> tag) { return biome.is(tag); }
            @Override public boolean canGenerateIn(ResourceKey<Level> dimension) { return dimension.equals(level.dimension()); }
        };
        List<BiomeModifications.Spawn> entries = new ArrayList<>();
        int total = 0;
        // Only entries registered through BiomeModifications take part here, whereas Minecraft
        // draws from the biome's own spawn settings, which some structures override.
        for (BiomeModifications.Spawn spawn : BiomeModifications.spawns()) {
            if (spawn.category() == category && spawn.weight() > 0 && spawn.selector().test(context)) {
                entries.add(spawn);
                total += spawn.weight();
            }
        }
        if (total == 0) return null;
        int roll = random.nextInt(total);
        for (BiomeModifications.Spawn spawn : entries) if ((roll -= spawn.weight()) < 0) return spawn;
        return null;
    }
}
