package dev.anthony.mineversity.world;

import dev.anthony.mineversity.block.WillowBlocks;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The things that live along a creek: frogs on the willows, tadpoles in the water near them. At night, a player in
 * a creek near a willow gets one chance per night for one of them to be spawned.
 */
public final class CreekNight {

    /**
     * Keys are the player UUID plus the night number; adding one spends that player's roll for the
     * night.
     */
    private static final Set<String> ROLLED = new HashSet<>();

    private CreekNight() {}

    /** Acts every 64 ticks, in the overworld, at night. */
    public static void tick(ServerLevel level) {
        // gameTime & 63 is gameTime mod 64, so this acts one tick in 64.
        if (level.dimension() != Level.OVERWORLD || (level.getGameTime() & 63) != 0) return;
        long clock = level.getOverworldClockTime();
        int day = (int) Math.floorMod(clock, 24000L);
        // Night is 13000 to 22999 of each 24000-tick day; floorMod keeps a negative clock in
        // range.
        if (day < 13000 || day >= 23000) return;

        // The night number is the day count, so one key covers the whole night.
        long night = Math.floorDiv(clock, 24000L);
        // Pruning waits for more than 256 keys and keeps tonight's and last night's.
        if (night > 2 && ROLLED.size() > 256) {         // drop keys older than the previous night
            ROLLED.removeIf(k -> !k.endsWith(":" + night) && !k.endsWith(":" + (night - 1)));
        }

        for (ServerPlayer p : level.players()) {
            if (!level.getBiome(p.blockPosition()).is(Creek.KEY)) continue;

            BlockPos willow = willowNear(level, p.blockPosition());
            if (willow == null) continue;                       // no willow nearby
            String key = p.getUUID() + ":" + night;
            // The key is only taken once a willow is found, so a player who reaches one later in
            // the night still gets the roll.
            if (!ROLLED.add(key)) continue;                     // one roll per player per night

            // The roll is spent even when nothing spawns. With water found, tadpole and frog are 1
            // in 4 each; otherwise a frog is 1 in 2.
            if (p.getRandom().nextBoolean()) continue;          // not every night

            BlockPos water = waterNear(level, willow);
            if (water != null && p.getRandom().nextBoolean()) {
                spawn(level, EntityTypes.TADPOLE, water.getX() + .5, water.getY() + .2, water.getZ() + .5);
            } else {
                spawn(level, EntityTypes.FROG, willow.getX() + .5, willow.getY() + 1, willow.getZ() + .5);
            }
        }
    }

    private static void spawn(ServerLevel level, EntityType<?> type, double x, double y, double z) {
        Entity e = type.create(level, EntitySpawnReason.EVENT);
        if (e == null) return;
        // Random yaw from 0 to 360, level pitch.
        e.snapTo(x, y, z, level.getRandom().nextFloat() * 360, 0);
        level.addFreshEntity(e);
    }

    /** Finds a willow log within 24 blocks sideways, 6 below and 12 above, sampling every other block. */
    private static BlockPos willowNear(ServerLevel level, BlockPos at) {
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int dx = -24; dx <= 24; dx += 2) {
            for (int dz = -24; dz <= 24; dz += 2) {
                // each column is scanned bottom up
                for (int dy = -6; dy <= 12; dy += 2) {
                    m.set(at.getX() + dx, at.getY() + dy, at.getZ() + dz);
                    BlockState s = level.getBlockState(m);
                    if (WillowBlocks.FAMILY != null
                            && s.is(WillowBlocks.FAMILY.log)) {
                        // First hit in scan order, not the nearest willow.
                        return m.immutable();
                    }
                }
            }
        }
        return null;
    }

    private static BlockPos waterNear(ServerLevel level, BlockPos at) {
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int dx = -6; dx <= 6; dx++) {
            for (int dz = -6; dz <= 6; dz++) {
                for (int dy = -3; dy <= 2; dy++) {
                    m.set(at.getX() + dx, at.getY() + dy, at.getZ() + dz);
                    // Both checks keep out waterlogged blocks, which hold water but are not water
                    // blocks.
                    if (level.getFluidState(m).is(FluidTags.WATER)
                            && level.getBlockState(m).is(Blocks.WATER)) {
                        return m.immutable();
                    }
                }
            }
        }
        return null;
    }
}
