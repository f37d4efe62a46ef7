package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.world.Space;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

/**
 * Wandering spawns in the starry biome of space. A player out there is occasionally
 * visited by a UFO or an alien saucer, each at most one within range at a time.
 *
 * Only in the starry biome and never in peaceful. Visitor types that are still null
 * are skipped quietly.
 */
public final class StarryVisitors {
    private StarryVisitors() {
    }

    public static void tickPlayer(ServerPlayer player) {
        // Runs once every 80 ticks per player. Each roll below is 1 in 48, so each visitor type is
        // tried about once per 3840 ticks spent in the starry biome.
        if (player.tickCount % 80 != 0 || !Space.isSpace(player.level())) return;
        var level = player.level();
        if (level.getDifficulty() == Difficulty.PEACEFUL) return;
        if (!level.getBiome(player.blockPosition()).is(Space.STARRY)) return;
        RandomSource rng = player.getRandom();
        // Two separate, independent little lotteries — neither is common.
        if (rng.nextInt(48) == 0) trySpawn(level, player, rng, ModEntities.UFO, Ufo.class);
        if (rng.nextInt(48) == 0) trySpawn(level, player, rng, ModEntities.ALIEN_SAUCER, AlienSaucer.class);
    }

    /** Drops the visitor in the dark some distance off, and skips if one is already near. */
    private static <T extends Mob> void trySpawn(
            ServerLevel level, ServerPlayer player, RandomSource rng,
            EntityType<T> type, Class<T> kind) {
        if (type == null) return;   // entity type not registered
        // The inflated bounding box reaches 96 blocks along each axis, so the check covers a cube,
        // not a sphere.
        if (!level.getEntitiesOfClass(kind, player.getBoundingBox().inflate(96.0),
                v -> v.isAlive() && v.getType() == type).isEmpty()) return;
        // Try up to eight spots with two blocks of air, clear of the world's top and bottom.
        for (int tries = 0; tries < 8; tries++) {
            double angle = rng.nextDouble() * Math.PI * 2.0;
            // Each spot is 12 to 28 blocks away horizontally and within 5 blocks of the player's
            // height.
            double dist = 12.0 + rng.nextDouble() * 16.0;
            int x = Mth.floor(player.getX() + Math.cos(angle) * dist);
            int y = Mth.floor(player.getY() + (rng.nextDouble() - 0.5) * 10.0);
            int z = Mth.floor(player.getZ() + Math.sin(angle) * dist);
            if (y <= level.getMinY() + 4 || y >= level.getMaxY() - 4) continue;
            var pos = new BlockPos(x, y, z);
            if (!level.getBlockState(pos).isAir() || !level.getBlockState(pos.above()).isAir()) continue;
            // The chosen spot must itself be starry, not just the player's.
            if (!level.getBiome(pos).is(Space.STARRY)) continue;
            T visitor = type.create(level, EntitySpawnReason.NATURAL);
            // If the type cannot be created, no further spots are tried.
            if (visitor == null) return;
            visitor.snapTo(x + 0.5, y, z + 0.5, rng.nextFloat() * 360F, 0F);
            // finalizeSpawn runs before the visitor is added to the level.
            visitor.finalizeSpawn(level, level.getCurrentDifficultyAt(pos),
                    EntitySpawnReason.NATURAL, null);
            level.addFreshEntity(visitor);
            return;
        }
    }
}
