package dev.anthony.mineversity.world;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.block.AncientRock;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;

/**
 * The Deeper Caves dimension. Entities falling out of the bottom of the overworld
 * land here; players climbing to {@link #EXIT_Y} are sent back to the bottom of the
 * overworld at their column.
 */
public final class DeeperCaves {

    public static final ResourceKey<Level> LEVEL = ResourceKey.create(Registries.DIMENSION, Mineversity.id("deeper_caves"));
    public static final ResourceKey<DimensionType> TYPE = ResourceKey.create(Registries.DIMENSION_TYPE, Mineversity.id("deeper_caves"));
    public static final ResourceKey<Biome> BIOME = ResourceKey.create(Registries.BIOME, Mineversity.id("deeper_caves"));

    public static final int MIN_Y = 0;
    public static final int HEIGHT = 256;
    /** Players at or above this height are sent back to the bottom of the overworld. */
    public static final int EXIT_Y = 198;

    private DeeperCaves() {}

    /** Last teleport game time per entity, used as a short cooldown. */
    private static final Map<UUID, Long> ARRIVED = new HashMap<>();

    public static boolean isDeeper(Level level) {
        return level.dimension() == LEVEL;
    }

    /** Constant ceiling height reported for any heightmap type. */
    public static int ceiling(Heightmap.Types ignored) {
        // Always 255, the last row of MIN_Y + HEIGHT.
        return 255;
    }

    /** Send a deeper-caves player who reached {@link #EXIT_Y} to the bottom of the overworld. */
    public static void tickPlayer(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel level) || level.dimension() != LEVEL) {
            return;
        }
        if (player.getY() >= EXIT_Y) {
            long now = level.getGameTime();
            Long last = ARRIVED.get(player.getUUID());
            // Skips players who teleported within the last 40 ticks, so an arrival cannot
            // immediately bounce back.
            if (last != null && now - last < 40) {
                return;
            }
            ServerLevel overworld = level.getServer().getLevel(net.minecraft.world.level.Level.OVERWORLD);
            if (overworld == null) {
                return;
            }
            try {
                // Land a few blocks above the overworld floor in a cleared pocket.
                int x = BlockPos.containing(player.getX(), 0, player.getZ()).getX();
                int z = BlockPos.containing(player.getX(), 0, player.getZ()).getZ();
                // Lands between overworld y=-62 and y=-55, in a pocket floored with deepslate.
                int y = -62 + player.getRandom().nextInt(8);
                BlockPos hole = new BlockPos(x, y, z);
                openPocket(overworld, hole, Blocks.DEEPSLATE.defaultBlockState());
                move(player, overworld, player.getX(), y, player.getZ(), now);
            } catch (RuntimeException error) {
                Mineversity.LOGGER.error("Deeper caves ceiling exit failed", error);
            }
        }
    }

    /**
     * Handles an entity that fell below the bottom of its level: overworld entities drop
     * into the deeper caves, deeper-caves players are put back on its floor.
     */
    public static boolean redirectVoid(Entity entity) {
        // Acts only on live server-side entities that are below their level's minimum Y.
        if (!(entity.level() instanceof ServerLevel from) || entity.isRemoved() || entity.getY() >= from.getMinY()) {
            return false;
        }
        long now = from.getGameTime();
        Long last = ARRIVED.get(entity.getUUID());
        if (last != null && now - last < 40) {
            // Still returns true during the cooldown, reporting the entity as handled. A false
            // return leaves the entity to the caller.
            return true;
        }
        try {
            if (from.dimension() == Level.OVERWORLD) {
                // Land on the highest open floor in the deeper caves.
                ServerLevel dest = from.getServer().getLevel(LEVEL);
                if (dest == null) {
                    return false;
                }
                double landing = arrivalY(dest, entity.getX(), entity.getZ());
                move(entity, dest, entity.getX(), landing, entity.getZ(), now);
                return true;
            }
            if (from.dimension() == LEVEL && entity instanceof ServerPlayer) {
                // Only players are rescued from the deeper caves' void; other entities fall out.
                double landing = arrivalY(from, entity.getX(), entity.getZ());
                move(entity, from, entity.getX(), landing, entity.getZ(), now);
                return true;
            }
        } catch (RuntimeException error) {
            Mineversity.LOGGER.error("Deeper caves teleport failed", error);
        }
        return false;
    }

    private static void move(Entity entity, ServerLevel dest, double x, double y, double z, long now) {
        ARRIVED.put(entity.getUUID(), now);
        // Keeps the facing but zeroes velocity. Fall distance is reset so the landing does no fall
        // damage.
        Entity moved = entity.teleport(new TeleportTransition(dest, new Vec3(x, y, z), Vec3.ZERO,
                entity.getYRot(), entity.getXRot(), TeleportTransition.DO_NOTHING));
        if (moved != null) {
            moved.resetFallDistance();
            moved.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
        }
    }

    /** Highest standable spot in the column, searching down from y=190; carves one if none is found. */
    private static double arrivalY(ServerLevel dest, double x, double z) {
        int bx = BlockPos.containing(x, 0, z).getX();
        int bz = BlockPos.containing(x, 0, z).getZ();
        // For this 0 to 255 dimension, the search runs from y=190 down to y=8.
        int top = Math.min(190, dest.getMaxY() - 8);
        int minY = dest.getMinY() + 8;
        for (int y = top; y >= minY; y--) {
            BlockPos feet = new BlockPos(bx, y, bz);
            // Needs two air blocks for the body above a block with a sturdy top face.
            if (dest.getBlockState(feet).isAir() && dest.getBlockState(feet.above()).isAir()
                    && dest.getBlockState(feet.below()).isFaceSturdy(dest, feet.below(), Direction.UP)) {
                // Clear a pocket around the landing spot.
                openPocket(dest, feet, AncientRock.ANCIENT_ROCK.defaultBlockState());
                return y;
            }
        }
        // No floor found — make one.
        BlockPos carved = new BlockPos(bx, Math.min(128, EXIT_Y - 16), bz);
        openPocket(dest, carved, AncientRock.ANCIENT_ROCK.defaultBlockState());
        return carved.getY();
    }

    /**
     * Clears a 5×5×5 pocket starting at {@code feet} and replaces every non-sturdy block
     * of the 5×5 layer below it with {@code floor}.
     */
    public static void openPocket(ServerLevel dest, net.minecraft.core.BlockPos feet, net.minecraft.world.level.block.state.BlockState floor) {
        // Blocks are set with updates, so neighbours react. Only the floor layer's non-sturdy
        // blocks are replaced, so existing solid ground stays.
        net.minecraft.core.BlockPos.MutableBlockPos c = new net.minecraft.core.BlockPos.MutableBlockPos();
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                for (int dy = 0; dy < 5; dy++) {
                    c.set(feet.getX() + dx, feet.getY() + dy, feet.getZ() + dz);
                    if (!dest.getBlockState(c).isAir()) {
                        dest.setBlockAndUpdate(c, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState());
                    }
                }
                c.set(feet.getX() + dx, feet.getY() - 1, feet.getZ() + dz);
                if (!dest.getBlockState(c).isFaceSturdy(dest, c, net.minecraft.core.Direction.UP)) {
                    dest.setBlockAndUpdate(c, floor);
                }
            }
        }
    }
}
