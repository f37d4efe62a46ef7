/*
 * Decides, for each server player, whether to spawn an ice spirit flyer nearby. Checks run only
 * for players who are neither creative nor spectators, only in the overworld, and only once every
 * 80 ticks. Near the icestone brick dungeon structure, a check has a one-in-two chance to spawn
 * while fewer than 3 spirits are within range. Elsewhere, the player must be deep under a
 * cold-biome surface, and a check has a one-in-sixteen chance to spawn when no spirit is in range.
 * Spawning tries up to 8 random two-block-tall air spots around the player.
 */
package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.world.PineWoods;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;

public final class IceSpirits {
    private static final ResourceKey<Structure> ICESTONE =
            ResourceKey.create(Registries.STRUCTURE, Mineversity.id("icestone_brick_dungeon"));

    private IceSpirits() {
    }

    public static void tickPlayer(ServerPlayer player) {
        if (player.isCreative() || player.isSpectator() || player.level().dimension() != Level.OVERWORLD) return;
        // floorMod keeps the offset in 0 to 79 even for negative ids, which spreads players across
        // phases. For example, id 165 gives 5, so that player is checked on ticks where tickCount
        // mod 80 equals 5.
        if (player.tickCount % 80 != Math.floorMod(player.getId(), 80)) return;
        ServerLevel level = player.level();
        // The dungeon branch returns in every case, so the cold-cave rule never applies near a
        // dungeon.
        if (nearDungeon(level, player)) {
            if (nearby(level, player) < 3 && player.getRandom().nextBoolean()) spawn(level, player);
            return;
        }
        if (coldCave(level, player) && nearby(level, player) < 1 && player.getRandom().nextInt(16) == 0) {
            spawn(level, player);
        }
    }

    private static boolean nearDungeon(ServerLevel level, ServerPlayer player) {
        Registry<Structure> structures = level.registryAccess().lookupOrThrow(Registries.STRUCTURE);
        Optional<Holder.Reference<Structure>> holder = structures.get(ICESTONE);
        // If the structure is not in the registry, there is no dungeon to be near.
        if (holder.isEmpty()) return false;
        // Searches around the player with radius 12 and without skipping known structures. Null
        // means nothing was found.
        BlockPos found = level.findNearestMapStructure(HolderSet.direct(holder.get()),
                player.blockPosition(), 12, false);
        if (found == null) return false;
        double dx = player.getX() - found.getX();
        double dz = player.getZ() - found.getZ();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        int dy = player.getBlockY() - found.getY();
        // The player must be within 80 blocks horizontally, at most 16 blocks above and at most 80
        // below the found position. For example, found at (100, 30, 0) and player at (150, 40, 60)
        // gives a horizontal distance of about 78.1 and a dy of 10, so this is true.
        return horizontal <= 80.0 && dy >= -80 && dy <= 16;
    }

    private static boolean coldCave(ServerLevel level, ServerPlayer player) {
        BlockPos feet = player.blockPosition();
        // Any view of the sky at the feet disqualifies the player, even if they are deep down.
        if (level.canSeeSky(feet)) return false;
        int surface = level.getHeight(Heightmap.Types.MOTION_BLOCKING, feet.getX(), feet.getZ());
        // The player must be at least 8 blocks below the motion-blocking surface. With a surface
        // of 70, y 62 passes and y 63 fails.
        if (player.getY() > surface - 8) return false;
        // The biome is sampled at the surface height of the player's column, not at the feet, so
        // cave biomes below do not matter.
        return cold(level.getBiome(new BlockPos(feet.getX(), surface, feet.getZ())));
    }

    private static boolean cold(Holder<Biome> biome) {
        // A null holder counts as not cold. Otherwise the biome must match one entry in this fixed
        // list.
        return biome != null && (biome.is(PineWoods.KEY) || biome.is(Biomes.SNOWY_PLAINS)
                || biome.is(Biomes.ICE_SPIKES) || biome.is(Biomes.SNOWY_TAIGA) || biome.is(Biomes.SNOWY_BEACH)
                || biome.is(Biomes.GROVE) || biome.is(Biomes.SNOWY_SLOPES)
                || biome.is(Biomes.FROZEN_PEAKS) || biome.is(Biomes.JAGGED_PEAKS)
                || biome.is(Biomes.FROZEN_OCEAN) || biome.is(Biomes.DEEP_FROZEN_OCEAN) || biome.is(Biomes.FROZEN_RIVER)
                || biome.is(Biomes.COLD_OCEAN) || biome.is(Biomes.DEEP_COLD_OCEAN));
    }

    private static int nearby(ServerLevel level, ServerPlayer player) {
        // Only flyers whose type is ICE_SPIRIT count, inside the player's box grown by 48 blocks
        // on every side.
        return level.getEntitiesOfClass(ElementalFlyer.class, player.getBoundingBox().inflate(48.0),
                flyer -> flyer.getType() == ElementalMobs.ICE_SPIRIT).size();
    }

    private static void spawn(ServerLevel level, ServerPlayer player) {
        RandomSource random = player.getRandom();
        for (int attempt = 0; attempt < 8; attempt++) {
            // Offsets are -8 to 8 on x and z and -2 to 2 on y around the player's block.
            int x = player.getBlockX() + random.nextInt(17) - 8;
            int y = player.getBlockY() + random.nextInt(5) - 2;
            int z = player.getBlockZ() + random.nextInt(17) - 8;
            BlockPos position = new BlockPos(x, y, z);
            // Both the spot and the block above must be air, or this attempt is skipped. After 8
            // failures, nothing spawns.
            if (!level.getBlockState(position).isAir() || !level.getBlockState(position.above()).isAir()) continue;
            ElementalFlyer spirit = ElementalMobs.ICE_SPIRIT.create(level, EntitySpawnReason.MOB_SUMMONED);
            // A failed create ends the whole spawn rather than trying another spot.
            if (spirit == null) return;
            // The spirit is centred in the block and given a random yaw.
            spirit.snapTo(x + 0.5, y, z + 0.5, random.nextFloat() * 360.0F, 0.0F);
            spirit.finalizeSpawn(level, level.getCurrentDifficultyAt(position), EntitySpawnReason.MOB_SUMMONED, null);
            level.addFreshEntity(spirit);
            return;
        }
    }
}
