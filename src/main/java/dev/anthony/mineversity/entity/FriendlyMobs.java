/*
 * A server-side ambient spawner that each player drives every 40 ticks. In the Overworld it may
 * add cloud goats in the SkyBand height range. In the DeeperCaves level, inside the PRISM biome,
 * it may add glittercrabs and vanilla water mobs. Each attempt follows the same pattern: a random
 * gate, a cap of two of that kind nearby, then a few random positions, spawning at most one mob at
 * the first acceptable spot. The file also holds the sky band's lower bound and a small
 * sitting-check helper for mobs implementing TamableSit.
 */
package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.world.DeeperCaves;
import dev.anthony.mineversity.world.FabledLayout;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.Fluids;

public final class FriendlyMobs {
    private FriendlyMobs() {}

    public static void tickPlayer(ServerPlayer player) {
        // Runs once every 40 ticks per player: tickCount 80 passes, 81 returns.
        if (player.tickCount % 40 != 0 || player.level().isClientSide()) return;
        ServerLevel level = player.level();
        if (level.dimension() == Level.OVERWORLD) tryGoat(level, player);
        if (level.dimension() == DeeperCaves.LEVEL) {
            tryCrab(level, player);
            tryAquatic(level, player);
        }
    }

    private static void tryGoat(ServerLevel level, ServerPlayer player) {
        int high = 310;
        // The player must be between y 210 and 310 inclusive for goats to be considered.
        if (player.getY() < SkyBand.LOW || player.getY() > high) return;
        // Roughly 1 in 24 gated ticks proceeds, so about one goat check every 960 ticks while in
        // the band.
        if (level.getRandom().nextInt(24) != 0) return;
        // No new goat is added if two or more are already within 64 blocks of the player's box.
        if (level.getEntitiesOfClass(CloudGoat.class, player.getBoundingBox().inflate(64.0D)).size() >= 2) return;
        for (int i = 0; i < 6; i++) {
            // x and z offsets range from -12 to 11 around the player.
            int x = player.getBlockX() + level.getRandom().nextInt(24) - 12;
            // Goat height is drawn from 210 to 309, independent of the player's own y. The
            // Math.max keeps the nextInt bound at least 1 if high were ever at or below LOW.
            int y = SkyBand.LOW + level.getRandom().nextInt(Math.max(1, high - SkyBand.LOW));
            int z = player.getBlockZ() + level.getRandom().nextInt(24) - 12;
            BlockPos pos = new BlockPos(x, y, z);
            // Both the spawn block and the one above must be air so the goat fits.
            if (!level.getBlockState(pos).isAir() || !level.getBlockState(pos.above()).isAir()) continue;
            CloudGoat goat = ModEntities.CLOUD_GOAT.create(level, EntitySpawnReason.NATURAL);
            // A null entity ends the whole attempt instead of trying the remaining positions.
            if (goat == null) return;
            goat.snapTo(x + 0.5D, y, z + 0.5D, level.getRandom().nextFloat() * 360.0F, 0.0F);
            goat.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), EntitySpawnReason.NATURAL, null);
            level.addFreshEntity(goat);
            return;
        }
    }

    /**
     * Only the biome at the player's own block is tested, not at the chosen spot.
     */
    private static void tryCrab(ServerLevel level, ServerPlayer player) {
        if (!level.getBiome(player.blockPosition()).is(FabledLayout.PRISM)) return;
        if (level.getRandom().nextInt(16) != 0) return;
        if (level.getEntitiesOfClass(Glittercrab.class, player.getBoundingBox().inflate(48.0D)).size() >= 2) return;
        // Offsets are taken from the surface height at the player's column, so crabs appear near
        // the top of the water rather than at the player's depth.
        BlockPos pos = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, player.blockPosition());
        for (int i = 0; i < 8; i++) {
            // x and z offsets run from -6 to 5 and y from -2 to 2 around that surface point.
            BlockPos spot = pos.offset(level.getRandom().nextInt(12) - 6, level.getRandom().nextInt(5) - 2, level.getRandom().nextInt(12) - 6);
            if (!level.getFluidState(spot).is(Fluids.WATER)) continue;
            Glittercrab crab = ModEntities.GLITTERCRAB.create(level, EntitySpawnReason.NATURAL);
            if (crab == null) return;
            crab.snapTo(spot.getX() + 0.5D, spot.getY(), spot.getZ() + 0.5D, level.getRandom().nextFloat() * 360.0F, 0.0F);
            // The crab is added if it passes its own spawn rules or the spot is a water source.
            // Otherwise the return below still ends the attempt, so a failed rule check consumes
            // the try.
            if (crab.checkSpawnRules(level, EntitySpawnReason.NATURAL) || level.getFluidState(spot).isSource()) {
                crab.finalizeSpawn(level, level.getCurrentDifficultyAt(spot), EntitySpawnReason.NATURAL, null);
                level.addFreshEntity(crab);
            }
            return;
        }
    }

    private static void tryAquatic(ServerLevel level, ServerPlayer player) {
        if (!level.getBiome(player.blockPosition()).is(FabledLayout.PRISM)) return;
        if (level.getRandom().nextInt(32) != 0) return;
        // One of four vanilla water types is chosen uniformly; the nearby cap then applies only to
        // that type.
        EntityType<?>[] options = {EntityTypes.TROPICAL_FISH, EntityTypes.SQUID, EntityTypes.GLOW_SQUID, EntityTypes.SALMON};
        EntityType<?> type = options[level.getRandom().nextInt(options.length)];
        // Counts only living entities of the chosen type within 40 blocks, so other water mobs do
        // not block this spawn.
        if (level.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(40.0D), entity -> entity.getType() == type).size() >= 2) return;
        for (int i = 0; i < 8; i++) {
            // Offsets run from -8 to 7 horizontally and -3 to 2 vertically from the player's
            // block.
            BlockPos spot = player.blockPosition().offset(level.getRandom().nextInt(16) - 8, level.getRandom().nextInt(6) - 3, level.getRandom().nextInt(16) - 8);
            // Requires two stacked water blocks so the mob spawns submerged.
            if (!level.getFluidState(spot).is(Fluids.WATER) || !level.getFluidState(spot.above()).is(Fluids.WATER)) continue;
            // A created entity that is not a Mob is treated like a failed creation and ends the
            // attempt.
            Mob mob = type.create(level, EntitySpawnReason.NATURAL) instanceof Mob created ? created : null;
            if (mob == null) return;
            mob.snapTo(spot.getX() + 0.5D, spot.getY(), spot.getZ() + 0.5D, level.getRandom().nextFloat() * 360.0F, 0.0F);
            mob.finalizeSpawn(level, level.getCurrentDifficultyAt(spot), EntitySpawnReason.NATURAL, null);
            level.addFreshEntity(mob);
            return;
        }
    }

    /**
     * Lower bound of the goat height band; the upper bound of 310 lives inside tryGoat.
     */
    public static final class SkyBand { public static final int LOW = 210; private SkyBand() {} }

    public interface TamableSit { boolean sitting(); }

    /**
     * Returns false for any mob that does not implement TamableSit.
     */
    public static boolean sitting(Mob mob) {
        return mob instanceof TamableSit sit && sit.sitting();
    }
}
