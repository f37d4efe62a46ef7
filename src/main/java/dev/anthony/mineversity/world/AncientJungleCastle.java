/*
 * Carves a tapered hall of moss and stone into each jungle cell during chunk generation, then
 * hangs vines and places spawners, trials and chests. All geometry is written as offsets dx, dz
 * from the cell center and dy above the jungle floor at that column. build skips chunks the castle
 * cannot reach, then asks choose for a block at every covered position and writes it. choose tests
 * the shapes in a fixed priority: openings first, then fixed features, then corridor and boss-hall
 * air, and finally the floor and wall materials. vines must run after carving because it looks for
 * the air that carving left, and furnish does nothing unless a WorldGenRegion is given.
 */
package dev.anthony.mineversity.world;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.block.AncientJungleBlocks;
import dev.anthony.mineversity.block.AncientRock;
import dev.anthony.mineversity.block.DeeperCavesBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.WallTorchBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * Carves the ancient jungle castle into the center of each jungle cell and furnishes its side rooms and boss hall
 * with spawners, trials and loot chests.
 */
public final class AncientJungleCastle {
    /**
     * Half extents of the base footprint: dx runs from -26 to 26 and dz from -78 to 78, so the
     * base is 53 by 157 blocks.
     */
    public static final int HALF_X = 26;
    public static final int HALF_Z = 78;
    /**
     * dy runs from 0 to HEIGHT inclusive, which gives 23 layers.
     */
    private static final int HEIGHT = 22;
    /**
     * Offsets in dz of the side-room pairs along the corridor. Each entry pairs with ROOM_MOBS at
     * the same index, so the two arrays must keep the same length.
     */
    private static final int[] ROOMS = {-52, -32, -12, 8};
    private static final EntityType<?>[] ROOM_MOBS = {EntityTypes.SPIDER, EntityTypes.CAVE_SPIDER, EntityTypes.ZOMBIE,
            EntityTypes.WITCH};
    private static final ResourceKey<LootTable> TRIAL_LOOT = ResourceKey.create(Registries.LOOT_TABLE,
            Mineversity.id("chests/ancient_jungle_trial"));

    private AncientJungleCastle() {
    }

    /**
     * Tests the untapered base footprint around the nearest cell center, and only in jungle
     * columns. For example, a column 26 blocks from the center in x passes, but one 27 blocks away
     * fails.
     */
    public static boolean covers(final int x, final int z) {
        if (!FabledLayout.jungleColumn(x, z)) {
            return false;
        }
        return Math.abs(x - centerX(x)) <= HALF_X && Math.abs(z - centerZ(z)) <= HALF_Z;
    }

    public static void build(final ChunkAccess chunk, final WorldGenRegion region) {
        final ChunkPos pos = chunk.getPos();
        final int minX = pos.getMinBlockX();
        final int minZ = pos.getMinBlockZ();
        // The chunk center and the sample points in near are cheap checks that let most chunks
        // return before the per-column loop runs.
        if (!covers(minX + 8, minZ + 8) && !near(minX, minZ)) {
            return;
        }
        final BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = minX; x < minX + 16; x++) {
            for (int z = minZ; z < minZ + 16; z++) {
                if (!covers(x, z)) {
                    continue;
                }
                final int dx = x - centerX(x);
                final int dz = z - centerZ(z);
                final int floor = FabledLayout.jungleFloor(x, z);
                for (int dy = 0; dy <= HEIGHT; dy++) {
                    final BlockState state = choose(dx, dy, dz);
                    if (state == null) {
                        continue;
                    }
                    final int y = floor + dy;
                    // Positions above or below the chunk's build height are skipped, not written.
                    if (y < chunk.getMinY() || y >= chunk.getMinY() + chunk.getHeight()) {
                        continue;
                    }
                    cursor.set(x, y, z);
                    final BlockState existing = chunk.getBlockState(cursor);
                    // An existing chest's block entity is removed before the block is replaced, so
                    // no chest data is left behind at a spot that is now stone or air.
                    if (existing.is(Blocks.CHEST) || existing.is(Blocks.TRAPPED_CHEST)) {
                        chunk.removeBlockEntity(cursor);
                    }
                    chunk.setBlockState(cursor, state, 0);
                }
            }
        }
        vines(chunk, cursor, minX, minZ);
        furnish(chunk, region, minX, minZ);
    }

    /**
     * Samples seven points: the offsets 0 and 8 on each axis, plus the three far corners of the
     * chunk.
     */
    private static boolean near(final int minX, final int minZ) {
        for (int x = minX; x < minX + 16; x += 8) {
            for (int z = minZ; z < minZ + 16; z += 8) {
                if (covers(x, z)) {
                    return true;
                }
            }
        }
        return covers(minX + 15, minZ) || covers(minX, minZ + 15) || covers(minX + 15, minZ + 15);
    }

    private static BlockState choose(final int dx, final int dy, final int dz) {
        final int ax = Math.abs(dx);
        // At the top, dy 22, shrink is 5, so the bounds become |dx| <= 21 and |dz| <= 73.
        final int shrink = dy / 4; // taper the hall inward as it climbs
        if (dy < 0 || dy > HEIGHT || ax > HALF_X - shrink || Math.abs(dz) > HALF_Z - shrink) {
            return null;
        }
        // Openings win over features. For example, the beam at dz -66, dy 10 lies inside the
        // mouth, so it is carved as air.
        if (eye(dx, dy, dz) || mouth(dx, dy, dz) || roomDoor(dx, dy, dz) || sideRoom(dx, dy, dz)) {
            return Blocks.AIR.defaultBlockState();
        }
        final BlockState feature = feature(dx, dy, dz);
        if (feature != null) {
            return feature;
        }
        // Corridor and boss-hall air comes after feature, so the logs, glowstone, torches and dais
        // placed inside those spaces survive.
        if (corridor(dx, dy, dz) || boss(dx, dy, dz)) {
            return Blocks.AIR.defaultBlockState();
        }
        // The floor layer is never carved, because corridor and boss start at dy 1. The outer
        // 3-block rim is mossy stone bricks and the interior is mossy cobblestone.
        if (dy == 0) {
            return ax <= HALF_X - 3 && Math.abs(dz) <= HALF_Z - 3 ? Blocks.MOSSY_COBBLESTONE.defaultBlockState()
                    : Blocks.MOSSY_STONE_BRICKS.defaultBlockState();
        }
        if (frontPillar(dx, dy, dz)) {
            return log(Direction.Axis.Y);
        }
        // floorMod keeps salt between 0 and 6 even for negative offsets, and values 3 to 6 give
        // mossy stone bricks. For example, dx -2, dz 1, dy 1 gives -6+5+1 = 0, which is ancient
        // rock bricks; dx 1, dz 0, dy 1 gives 4, which is mossy stone bricks.
        final int salt = Math.floorMod(dx * 3 + dz * 5 + dy, 7);
        if (salt == 0) {
            return DeeperCavesBlocks.MOSSY_ANCIENT_ROCK_BRICKS.defaultBlockState();
        }
        if (salt == 1) {
            return AncientRock.BRICKS.defaultBlockState();
        }
        if (salt == 2) {
            return Blocks.MOSS_BLOCK.defaultBlockState();
        }
        return Blocks.MOSSY_STONE_BRICKS.defaultBlockState();
    }

    private static BlockState feature(final int dx, final int dy, final int dz) {
        final int ax = Math.abs(dx);
        // The beams sit at dy 10, one layer above the top of the corridor, so they show as cross
        // beams in the ceiling every 6 blocks.
        if (beam(dx, dz) && dy == 10) {
            return log(Direction.Axis.X);
        }
        // Vertical posts stand at |dx| 4, every 12 blocks along the corridor.
        if (corridor(dx, dy, dz) && dy >= 1 && dy <= 9 && ax == 4 && Math.floorMod(dz, 12) == 0) {
            return log(Direction.Axis.Y);
        }
        if (corridor(dx, dy, dz) && dy == 8 && dx == 0 && Math.floorMod(dz, 16) == 0) {
            return Blocks.GLOWSTONE.defaultBlockState();
        }
        // Torches hang on the corridor's edge, |dx| 5, and face toward the center. They skip door
        // positions and the part where the corridor meets the boss hall. For example, dz 8 is a
        // room offset and is skipped, while dz -16 is 4 away from room -12 and gets a torch.
        if (corridor(dx, dy, dz) && dy == 4 && ax == 5 && Math.floorMod(dz, 8) == 0 && !doorZ(dz)
                && !boss(dx, dy, dz)) {
            final Direction facing = dx > 0 ? Direction.WEST : Direction.EAST;
            return Blocks.WALL_TORCH.defaultBlockState().setValue(WallTorchBlock.FACING, facing);
        }
        // A 9 by 7 stone-brick dais centered on dz 48, which matches bossZ in furnish.
        if (boss(dx, dy, dz) && dy == 1 && ax <= 4 && Math.abs(dz - 48) <= 3) {
            return Blocks.STONE_BRICKS.defaultBlockState();
        }
        // Pairs of pillars at |dx| 13 and 14, near both ends of the boss hall.
        if (boss(dx, dy, dz) && dy >= 1 && dy <= 14 && ax >= 13 && ax <= 14 && (dz == 22 || dz == 64)) {
            return log(Direction.Axis.Y);
        }
        return null;
    }

    /**
     * The dz span overlaps the mouth (-68 to -64) and the boss hall (16 to 20), which joins the
     * three spaces into one path.
     */
    private static boolean corridor(final int dx, final int dy, final int dz) {
        return dy >= 1 && dy <= 9 && Math.abs(dx) <= 5 && dz >= -68 && dz <= 20;
    }

    private static boolean beam(final int dx, final int dz) {
        return Math.abs(dx) <= 5 && dz >= -68 && dz <= 20 && Math.floorMod(dz, 6) == 0;
    }

    private static boolean boss(final int dx, final int dy, final int dz) {
        return dy >= 1 && dy <= 15 && Math.abs(dx) <= 16 && dz >= 16 && dz <= 70;
    }

    private static boolean mouth(final int dx, final int dy, final int dz) {
        return dy >= 1 && dy <= 10 && Math.abs(dx) <= 5 && dz <= -64 && dz >= -78;
    }

    private static boolean eye(final int dx, final int dy, final int dz) { // the two eye openings on the front face
        if (dy < 14 || dy > 16 || dz < -78 || dz > -74) {
            return false;
        }
        final int ax = Math.abs(dx);
        return ax >= 11 && ax <= 13;
    }

    private static boolean frontPillar(final int dx, final int dy, final int dz) {
        if (dy < 1 || dy > 18 || dz < -78 || dz > -74) {
            return false;
        }
        final int ax = Math.abs(dx);
        return ax >= 7 && ax <= 8;
    }

    /**
     * Each side room runs 13 blocks across (|dx| 8 to 20), 9 deep in dz (reach 4), and 6 tall.
     */
    private static boolean sideRoom(final int dx, final int dy, final int dz) {
        if (dy < 1 || dy > 6) {
            return false;
        }
        final int ax = Math.abs(dx);
        return ax >= 8 && ax <= 20 && doorZ(dz, 4);
    }

    /**
     * A 3-wide, 4-tall passage from the corridor wall at |dx| 5 into the side room.
     */
    private static boolean roomDoor(final int dx, final int dy, final int dz) {
        if (dy < 1 || dy > 4) {
            return false;
        }
        final int ax = Math.abs(dx);
        return ax >= 5 && ax <= 8 && doorZ(dz, 1);
    }

    /**
     * Reach 1 matches the width of a door, so torch placement skips exactly the doorways.
     */
    private static boolean doorZ(final int dz) {
        return doorZ(dz, 1);
    }

    private static boolean doorZ(final int dz, final int reach) {
        for (final int room : ROOMS) {
            if (Math.abs(dz - room) <= reach) {
                return true;
            }
        }
        return false;
    }

    private static BlockState log(final Direction.Axis axis) {
        return AncientJungleBlocks.FAMILY.log.defaultBlockState().setValue(RotatedPillarBlock.AXIS, axis);
    }

    /**
     * About one column in five, chosen by FabledLayout.mix with salt 44, is scanned upward from dy
     * 1 to dy 8. One vine is placed at the first air block that has a solid side neighbor, and
     * then the column stops.
     */
    private static void vines(final ChunkAccess chunk, final BlockPos.MutableBlockPos cursor, final int minX,
                              final int minZ) {
        for (int x = minX; x < minX + 16; x++) {
            for (int z = minZ; z < minZ + 16; z++) {
                if (!covers(x, z) || Math.floorMod(FabledLayout.mix(x, z, 44), 5) != 0) {
                    continue;
                }
                final int floor = FabledLayout.jungleFloor(x, z);
                for (int dy = 1; dy <= HEIGHT - 14; dy++) {
                    final int y = floor + dy;
                    cursor.set(x, y, z);
                    if (!chunk.getBlockState(cursor).isAir()) {
                        continue;
                    }
                    final BlockState vine = vine(chunk, x, y, z);
                    if (vine != null) {
                        chunk.setBlockState(new BlockPos(x, y, z), vine, 0);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Sets one face for each solid horizontal neighbor. It returns null when there is none, so the
     * scan moves up to the next block.
     */
    private static BlockState vine(final ChunkAccess chunk, final int x, final int y, final int z) {
        BlockState vine = Blocks.VINE.defaultBlockState();
        boolean hung = false;
        if (solid(chunk, x, y, z - 1)) {
            vine = vine.setValue(VineBlock.NORTH, true);
            hung = true;
        }
        if (solid(chunk, x, y, z + 1)) {
            vine = vine.setValue(VineBlock.SOUTH, true);
            hung = true;
        }
        if (solid(chunk, x - 1, y, z)) {
            vine = vine.setValue(VineBlock.WEST, true);
            hung = true;
        }
        if (solid(chunk, x + 1, y, z)) {
            vine = vine.setValue(VineBlock.EAST, true);
            hung = true;
        }
        return hung ? vine : null;
    }

    /**
     * Neighbors outside this chunk count as not solid, so vines at the chunk edges attach only to
     * blocks inside the chunk. Vines and blocks holding fluid also count as not solid.
     */
    private static boolean solid(final ChunkAccess chunk, final int x, final int y, final int z) {
        final int minX = chunk.getPos().getMinBlockX();
        final int minZ = chunk.getPos().getMinBlockZ();
        if (x < minX || x >= minX + 16 || z < minZ || z >= minZ + 16) {
            return false;
        }
        final BlockState state = chunk.getBlockState(new BlockPos(x, y, z));
        return !state.isAir() && !state.is(Blocks.VINE) && state.getFluidState().isEmpty();
    }

    private static void furnish(final ChunkAccess chunk, final WorldGenRegion region, final int minX, final int minZ) {
        if (region == null) {
            return;
        }
        int cx = centerX(minX + 8);
        int cz = centerZ(minZ + 8);
        if (!covers(cx, cz)) {
            cx = centerX(minX);
            cz = centerZ(minZ);
        }
        if (!FabledLayout.jungleColumn(cx, cz)) {
            return;
        }
        // The box covers this chunk's columns at full build height and is passed to every
        // StructureTrials call.
        final BoundingBox box = new BoundingBox(minX, chunk.getMinY(), minZ, minX + 15,
                chunk.getMinY() + chunk.getHeight() - 1, minZ + 15);
        final int floor = FabledLayout.jungleFloor(cx, cz);
        for (int index = 0; index < ROOMS.length; index++) {
            // Each room is furnished on both sides, with side -1 west and +1 east. For index 0 and
            // side 1: rz is cz-52, the spawner goes at cx+14, cz-51, and the chest goes at cx+13
            // facing west, toward the corridor.
            final int rz = cz + ROOMS[index];
            final EntityType<?> mob = ROOM_MOBS[index];
            for (int side = -1; side <= 1; side += 2) {
                final int rx = cx + side * 14;
                StructureTrials.mobSpawner(region, box, rx, floor + 1, rz + side, mob);
                StructureTrials.trial(region, box, rx, floor + 1, rz, mob, false, TRIAL_LOOT);
                StructureTrials.lootChest(region, box, rx - side, floor + 1, rz, "ancient_jungle_canopy",
                        side > 0 ? Direction.WEST : Direction.EAST);
            }
        }
        final int bossZ = cz + 48;
        // The dais occupies floor+1, so this trial sits on top of it at floor+2.
        StructureTrials.trial(region, box, cx, floor + 2, bossZ, EntityTypes.WITCH, true, TRIAL_LOOT);
        StructureTrials.trial(region, box, cx + 8, floor + 1, bossZ - 6, EntityTypes.CAVE_SPIDER, false, TRIAL_LOOT);
        StructureTrials.trial(region, box, cx - 8, floor + 1, bossZ - 6, EntityTypes.SPIDER, false, TRIAL_LOOT);
        StructureTrials.lootChest(region, box, cx + 6, floor + 1, bossZ + 4, "ancient_jungle_canopy", Direction.NORTH);
        StructureTrials.lootChest(region, box, cx - 6, floor + 1, bossZ + 4, "ancient_jungle_canopy", Direction.NORTH);
    }

    /**
     * floorDiv rounds toward negative infinity, so negative coordinates map to their own cell. The
     * center is the start of the cell plus half its size.
     */
    private static int centerX(final int x) {
        return Math.floorDiv(x, FabledLayout.BIOME_CELL) * FabledLayout.BIOME_CELL + FabledLayout.BIOME_CELL / 2;
    }

    private static int centerZ(final int z) {
        return Math.floorDiv(z, FabledLayout.BIOME_CELL) * FabledLayout.BIOME_CELL + FabledLayout.BIOME_CELL / 2;
    }
}
