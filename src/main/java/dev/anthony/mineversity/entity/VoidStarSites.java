/*
 * Divides the x/z plane of the space dimension into 350-block square cells, each with one anchor
 * point derived from the world seed and cell coordinates. Anchors are recomputed on every call and
 * never stored. Every 40 ticks, tickPlayer spawns a void star near each anchor in the 3×3 cells
 * around a player that is within 96 blocks and has no living void star in a box 160 blocks around
 * it. allow admits a spawn position only near its own cell's anchor and only while that anchor is
 * unoccupied. shouldRemove marks a non-persistent star that has strayed from its anchor or that
 * shares the area with a lower-id star.
 */
package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.world.Space;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;

public final class VoidStarSites {
    private static final int CELL = 350;
    /**
     * nextInt(SLACK) gives offsets of 0 to 150, so an anchor lies in the first 151 blocks of its
     * cell on x and z.
     */
    private static final int SLACK = 151;
    /**
     * SITE is the horizontal half-width and SITE_Y the vertical half-height of the box around an
     * anchor that allow accepts. SITE_Y also bounds the search in air.
     */
    private static final int SITE = 32;
    private static final int SITE_Y = 48;
    private static final int GAP = 160;
    private static final int NEAR = 96;

    private VoidStarSites() {
    }

    public static void tickPlayer(ServerPlayer player) {
        if (player.tickCount % 40 != 0 || !Space.isSpace(player.level())) return;
        ServerLevel level = player.level();
        // floorDiv puts negative coordinates in the right cell. For example, x = -1 is in cell -1,
        // and x = 349 is in cell 0.
        int cellX = Math.floorDiv(Mth.floor(player.getX()), CELL);
        int cellZ = Math.floorDiv(Mth.floor(player.getZ()), CELL);
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                BlockPos anchor = anchor(level.getSeed(), cellX + dx, cellZ + dz);
                // Distance is measured to the anchor block's centre and compared with 96 squared,
                // which is 9216.
                if (player.distanceToSqr(anchor.getX() + 0.5, anchor.getY() + 0.5, anchor.getZ() + 0.5) > NEAR * NEAR) continue;
                if (occupied(level, anchor)) continue;
                spawn(level, anchor);
            }
        }
    }

    public static boolean allow(ServerLevelAccessor level, BlockPos position) {
        if (level.getLevel().dimension() != Space.LEVEL) return false;
        // A position is checked only against the anchor of its own cell, never a neighbour's.
        BlockPos anchor = anchor(level.getLevel().getSeed(), Math.floorDiv(position.getX(), CELL), Math.floorDiv(position.getZ(), CELL));
        if (Math.abs(position.getX() - anchor.getX()) > SITE || Math.abs(position.getZ() - anchor.getZ()) > SITE) return false;
        if (Math.abs(position.getY() - anchor.getY()) > SITE_Y) return false;
        return !occupied(level.getLevel(), anchor);
    }

    public static boolean shouldRemove(SpeciesHostile star) {
        if (star.isPersistenceRequired() || !(star.level() instanceof ServerLevel level)) return false;
        int cellX = Math.floorDiv(star.blockPosition().getX(), CELL);
        int cellZ = Math.floorDiv(star.blockPosition().getZ(), CELL);
        BlockPos anchor = anchor(level.getSeed(), cellX, cellZ);
        // Uses the star's current cell and a spherical distance check against 160 squared, which
        // is 25600.
        if (star.blockPosition().distSqr(anchor) > GAP * GAP) return true;
        for (SpeciesHostile other : level.getEntitiesOfClass(SpeciesHostile.class, star.getBoundingBox().inflate(GAP),
                entity -> entity != star && entity.isAlive() && entity.kind == HostileSpecies.Kind.VOID_STAR)) {
            // Among void stars in range of each other, only the one with the lowest entity id
            // survives.
            if (other.getId() < star.getId()) return true;
        }
        return false;
    }

    private static boolean occupied(ServerLevel level, BlockPos anchor) {
        // This is a box grown by 160 blocks per side, not a sphere, so diagonal reach is larger
        // than 160.
        return !level.getEntitiesOfClass(SpeciesHostile.class, new AABB(anchor).inflate(GAP),
                entity -> entity.isAlive() && entity.kind == HostileSpecies.Kind.VOID_STAR).isEmpty();
    }

    private static void spawn(ServerLevel level, BlockPos anchor) {
        // If no open spot is found, the anchor stays empty until a later check.
        BlockPos position = air(level, anchor);
        if (position == null) return;
        SpeciesHostile star = HostileSpecies.Kind.VOID_STAR.type().create(level, EntitySpawnReason.NATURAL);
        if (star == null) return;
        star.snapTo(position.getX() + 0.5, position.getY(), position.getZ() + 0.5,
                level.getRandom().nextFloat() * 360.0F, 0.0F);
        star.finalizeSpawn(level, level.getCurrentDifficultyAt(position), EntitySpawnReason.NATURAL, null);
        level.addFreshEntity(star);
    }

    private static BlockPos air(ServerLevel level, BlockPos anchor) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // The anchor itself is tried first. The search then works outward one layer at a time, 1
        // to 48 blocks, over a 9×9 column square, testing above before below at each offset.
        if (open(level, cursor.set(anchor))) return cursor.immutable();
        for (int y = 1; y <= SITE_Y; y++) {
            for (int x = -4; x <= 4; x++) {
                for (int z = -4; z <= 4; z++) {
                    if (open(level, cursor.set(anchor.getX() + x, anchor.getY() + y, anchor.getZ() + z))) return cursor.immutable();
                    if (open(level, cursor.set(anchor.getX() + x, anchor.getY() - y, anchor.getZ() + z))) return cursor.immutable();
                }
            }
        }
        return null;
    }

    private static boolean open(ServerLevel level, BlockPos position) {
        // Positions within 8 blocks of the world's lower or upper limit are refused.
        if (position.getY() <= level.getMinY() + 8 || position.getY() >= level.getMaxY() - 8) return false;
        if (!level.getBlockState(position).isAir()) return false;
        return level.getBlockState(position.above()).isAir();
    }

    private static BlockPos anchor(long seed, int cellX, int cellZ) {
        // Multiplication binds tighter than XOR, and the int cell is widened to long first. The
        // same seed and cell therefore always give the same anchor.
        RandomSource random = RandomSource.create(seed ^ cellX * 341873128712L ^ cellZ * 132897987541L);
        int x = cellX * CELL + random.nextInt(SLACK);
        int z = cellZ * CELL + random.nextInt(SLACK);
        // Anchor heights fall between 80 and 280.
        int y = 80 + random.nextInt(201);
        return new BlockPos(x, y, z);
    }
}
