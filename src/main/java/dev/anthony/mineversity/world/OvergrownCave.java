/*
 * carve runs once per overworld chunk in two passes. The first pass turns cave volume to air below
 * the ocean-floor height minus 8. The second pass decorates every air cell inside a cave through
 * dress, and stamp then writes the biome into the chunk's sections. Cave shapes come from pit,
 * which derives one ellipsoid per 1536-block cell from FabledLayout.mix; contains and near test
 * the 3x3 cells around a position. The static holder, set by bind, is shared state: until bind
 * finds the biome, swap, carve and stamp do nothing. Every decoration choice comes from hash with
 * its own salt, so the same block always gets the same outcome.
 */
package dev.anthony.mineversity.world;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.block.DinoEggBlock;
import dev.anthony.mineversity.block.DinoEggBlockEntity;
import dev.anthony.mineversity.block.ModBlocks;
import dev.anthony.mineversity.entity.Dinosaur;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.MultifaceBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.PalettedContainer;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Large deterministic ellipsoid caverns, at most one per cell, carved into overworld
 * chunks: mossy floors, plants, resin and amber, and the occasional dinosaur egg clutch.
 *
 * <p>Besides carving the terrain, the biome is painted into the chunk's 4x4x4 biome
 * sections, but only at sample points that lie inside a cave.</p>
 */
public final class OvergrownCave {
    /**
     * swap compares against this key so that positions already in the cave biome keep their
     * holder.
     */
    public static final ResourceKey<Biome> KEY = ResourceKey.create(Registries.BIOME, Mineversity.id("overgrown_cave"));

    /**
     * Side length of a square cell in blocks. pit puts each centre 280 to 1255 blocks into its
     * cell, and horizontal radii are at most 51, so each ellipsoid stays inside its own cell.
     */
    private static final int CELL = 1536;
    /**
     * Stays null until bind finds KEY in the biome registry; it is static and shared by every
     * chunk and biome query.
     */
    private static Holder<Biome> holder;

    private OvergrownCave() {
    }

    public static void bind(RegistryAccess access) {
        Registry<Biome> registry = access.lookupOrThrow(Registries.BIOME);
        // If the key is absent, holder keeps its previous value.
        registry.get(KEY).ifPresent(found -> holder = found);
    }

    /**
     * Returns the cave biome for a quart position inside a cave, or null to keep the current biome.
     */
    public static Holder<Biome> swap(Holder<Biome> current, int qx, int qy, int qz) {
        if (holder == null || current == null || current.is(KEY)) return null;

        // A quart covers four blocks, so qy << 2 is its lowest block and +2 its centre; for
        // example qy = 3 gives y = 14. The 8..40 band matches the samples stamp writes.
        int y = (qy << 2) + 2;
        if (y < 8 || y > 40) return null;

        // The same centre offset is applied to x and z, so this tests the same points stamp does.
        return contains((qx << 2) + 2, y, (qz << 2) + 2) ? holder : null;
    }

    public static void carve(ServerLevel level, ChunkAccess chunk) {
        // RESIN and AMBER are placed by dress and pile, so a chunk is skipped entirely while
        // either is unset.
        if (holder == null || level.dimension() != Level.OVERWORLD
                || ModBlocks.RESIN == null || ModBlocks.AMBER == null) return;

        int minX = chunk.getPos().getMinBlockX();
        int minZ = chunk.getPos().getMinBlockZ();
        // Cheap rejection before the 16x16x37 per-block loops.
        if (!near(minX, minZ)) return;

        BlockPos.MutableBlockPos air = new BlockPos.MutableBlockPos();
        for (int local = 0; local < 16; local++) {
            for (int localZ = 0; localZ < 16; localZ++) {
                int x = minX + local;
                int z = minZ + localZ;
                // Carving stops at least 8 blocks below the column's ocean-floor height. For
                // example, height 60 gives ceiling 52, so the full 8..44 range is carved; height
                // 30 gives ceiling 22, so only y 8..21 is carved.
                int ceiling = chunk.getHeight(Heightmap.Types.OCEAN_FLOOR, local, localZ) - 8;
                for (int y = 8; y <= 44 && y < ceiling; y++) {
                    if (!contains(x, y, z)) continue;
                    air.set(x, y, z);
                    BlockState old = chunk.getBlockState(air);
                    // opens leaves air and protected blocks as they are.
                    if (opens(old)) set(chunk, air, Blocks.AIR.defaultBlockState());
                }
            }
        }

        // Caps egg clutches at three per chunk; the count is threaded through dress and returned.
        int eggs = 0;
        for (int local = 0; local < 16; local++) {
            for (int localZ = 0; localZ < 16; localZ++) {
                int x = minX + local;
                int z = minZ + localZ;
                // Runs only after the whole chunk is carved, so floor and ceiling checks in dress
                // see the final shape. This loop has no heightmap ceiling, so air inside the
                // ellipsoid above the carved part is dressed too.
                for (int y = 8; y <= 44; y++) {
                    if (!contains(x, y, z)) continue;
                    air.set(x, y, z);
                    if (chunk.getBlockState(air).isAir()) eggs = dress(chunk, air, x, y, z, eggs);
                }
            }
        }

        // Biome stamping comes last and depends only on the cave shape, not on the blocks placed.
        stamp(chunk, minX, minZ);
    }

    /**
     * Dresses one air cell inside a cave. If the block below is solid, it is repainted as floor,
     * and an egg clutch or a plant may go in the cell. A floating block may then fill the cell. If
     * the block above is solid and the cell is still air, the ceiling is repainted or a hanging
     * block is placed. The method returns the updated egg count.
     */
    private static int dress(
            ChunkAccess chunk,
            BlockPos.MutableBlockPos cursor,
            int x,
            int y,
            int z,
            int eggs
    ) {
        // A separate cursor is used for the floor and ceiling, so the cursor can keep pointing at
        // the cell.
        BlockPos.MutableBlockPos wall = new BlockPos.MutableBlockPos();

        wall.set(x, y - 1, z);
        // The floor block must lie above the chunk's lowest y.
        if (wall.getY() > chunk.getMinY() && chunk.getBlockState(wall).isSolidRender()) {
            int roll = hash(x, y, z, 3);
            // The roll is 0..4095 and the first matching test wins. For example, 176 is a multiple
            // of both 16 and 22 and gives resin; 22 gives amber; 33 gives moss; 34 gives mud; 35
            // gives dirt.
            if (roll % 16 == 0) {
                set(chunk, wall, ModBlocks.RESIN.defaultBlockState());
                pile(chunk, cursor, x, y, z, true);
                // pile leaves the cursor on the column's last block, so it is moved back to the
                // cell. pile's first block fills this cell, so the egg and plant steps below find
                // it non-air and skip.
                cursor.set(x, y, z);
            }
            else if (roll % 22 == 0) set(chunk, wall, ModBlocks.AMBER.defaultBlockState());
            else if (roll % 3 == 0) set(chunk, wall, Blocks.MOSS_BLOCK.defaultBlockState());
            else if (roll % 3 == 1) set(chunk, wall, Blocks.MUD.defaultBlockState());
            else set(chunk, wall, Blocks.DIRT.defaultBlockState());

            // Salt 11 gives about a 1 in 47 chance per floor cell, and only while the chunk has
            // fewer than three clutches and the cell is still air.
            if (eggs < 3 && hash(x, y, z, 11) % 47 == 0 && chunk.getBlockState(cursor).isAir()) {
                // floorMod over the enum length lets any Dinosaur.Kind be picked. Large kinds get
                // one egg; other kinds get 1 to 4.
                Dinosaur.Kind kind = Dinosaur.Kind.values()[Math.floorMod(hash(x, y, z, 13), Dinosaur.Kind.values().length)];
                int count = kind.large ? 1 : 1 + Math.floorMod(hash(x, y, z, 17), 4);
                BlockState egg = ModBlocks.DINO_EGG.defaultBlockState()
                        .setValue(DinoEggBlock.KIND, kind)
                        .setValue(DinoEggBlock.EGGS, count);
                set(chunk, cursor, egg);
                // A block entity is created only when setting the state did not already leave one
                // at this position.
                if (chunk.getBlockEntity(cursor) == null) {
                    chunk.setBlockEntity(new DinoEggBlockEntity(cursor.immutable(), egg));
                }
                eggs++;
            }
            else if (chunk.getBlockState(cursor).isAir()) {
                // The first matching modulus wins. For example, 28 gives short grass even though
                // it is also a multiple of 7; 7 gives fern; 1 matches none and leaves the cell
                // empty.
                int plant = hash(x, y, z, 19);
                if (plant % 4 == 0) set(chunk, cursor, Blocks.SHORT_GRASS.defaultBlockState());
                else if (plant % 7 == 0) set(chunk, cursor, Blocks.FERN.defaultBlockState());
                else if (plant % 11 == 0) set(chunk, cursor, Blocks.DEAD_BUSH.defaultBlockState());
                else if (plant % 13 == 0) set(chunk, cursor, Blocks.MOSS_CARPET.defaultBlockState());
                else if (plant % 29 == 0) set(chunk, cursor, Blocks.JUNGLE_LOG.defaultBlockState());
                else if (plant % 17 == 0) {
                    set(chunk, cursor, Blocks.JUNGLE_LEAVES.defaultBlockState()
                            .setValue(BlockStateProperties.PERSISTENT, true));
                }
            }
        }

        // This step does not depend on the floor. Any cave cell still air after the steps above
        // gets a floating block with chance 1 in 19 (salt 41). Salt 43 then picks one of five
        // blocks; hash is never negative, so the switch gets 0..4.
        if (chunk.getBlockState(cursor).isAir() && hash(x, y, z, 41) % 19 == 0) {
            BlockState floating = switch (hash(x, y, z, 43) % 5) {
                case 0 -> Blocks.JUNGLE_LEAVES.defaultBlockState().setValue(BlockStateProperties.PERSISTENT, true);
                case 1 -> Blocks.OAK_LEAVES.defaultBlockState().setValue(BlockStateProperties.PERSISTENT, true);
                case 2 -> Blocks.DIRT.defaultBlockState();
                case 3 -> Blocks.MOSS_BLOCK.defaultBlockState();
                default -> Blocks.VINE.defaultBlockState().setValue(BlockStateProperties.UP, true);
            };
            set(chunk, cursor, floating);
        }

        wall.set(x, y + 1, z);
        // The build-height check guards the read above the cell. The ceiling is only dressed if
        // the cell is still air after the floor and floating steps.
        if (chunk.isInsideBuildHeight(wall.getY()) && chunk.getBlockState(wall).isSolidRender() && chunk.getBlockState(cursor).isAir()) {
            int roll = hash(x, y, z, 5);
            // Resin and amber replace the ceiling block itself. Shroomlight, glow lichen and vine
            // go into the cell below it.
            if (roll % 16 == 0) {
                set(chunk, wall, ModBlocks.RESIN.defaultBlockState());
                // The column hangs down from the cell, filling the cell first.
                pile(chunk, cursor, x, y, z, false);
                cursor.set(x, y, z);
            }
            else if (roll % 22 == 0) {
                set(chunk, wall, ModBlocks.AMBER.defaultBlockState());
            }
            else if (roll % 19 == 0) {
                set(chunk, cursor, Blocks.SHROOMLIGHT.defaultBlockState());
            }
            else if (roll % 4 == 0) {
                set(chunk, cursor, Blocks.GLOW_LICHEN.defaultBlockState().setValue(MultifaceBlock.getFaceProperty(Direction.UP), true));
            }
            else if (roll % 3 == 0) {
                set(chunk, cursor, Blocks.VINE.defaultBlockState().setValue(BlockStateProperties.UP, true));
            }
        }
        return eggs;
    }

    /** Small resin or amber column, growing up from the floor or down from the ceiling. */
    private static void pile(ChunkAccess chunk, BlockPos.MutableBlockPos cursor, int x, int y, int z, boolean fromFloor) {
        // Height is 1 to 3 blocks, and about one column in three is amber (salt 31) instead of
        // resin.
        int height = 1 + Math.floorMod(hash(x, y, z, 29), 3);
        boolean amber = hash(x, y, z, 31) % 3 == 0;
        BlockState block = amber ? ModBlocks.AMBER.defaultBlockState() : ModBlocks.RESIN.defaultBlockState();
        for (int n = 0; n < height; n++) {
            int py = fromFloor ? y + n : y - n;
            if (!chunk.isInsideBuildHeight(py)) return;
            cursor.set(x, py, z);
            // The first block is always placed, even over a non-air block, because it is the cell
            // itself. Later blocks stop at the first non-air block or at the build limit.
            if (!chunk.getBlockState(cursor).isAir() && n > 0) return;
            set(chunk, cursor, block);
        }
    }

    private static boolean opens(BlockState state) {
        // Air reports false, so the carving pass does not rewrite it.
        if (state.isAir()) return false;
        // Unbreakable blocks, containers, spawners and portal frames are kept.
        return !state.is(Blocks.BEDROCK)
                && !state.is(Blocks.BARRIER)
                && !state.is(Blocks.REINFORCED_DEEPSLATE)
                && !state.is(Blocks.CHEST)
                && !state.is(Blocks.TRAPPED_CHEST)
                && !state.is(Blocks.BARREL)
                && !state.is(Blocks.SPAWNER)
                && !state.is(Blocks.END_PORTAL_FRAME);
    }

    /**
     * Writes the biome at the centre of each 4x4 quart column: x and z are minX + 4q + 2, and y
     * steps 8, 12, ..., 40, matching the points swap tests. The quart index within a 16-block
     * section is (y >> 2) & 3; for example, y = 20 is quart 5, which is index 1 in its section.
     * The instanceof check guards the cast from the container type getBiomes returns.
     */
    private static void stamp(ChunkAccess chunk, int minX, int minZ) {
        if (holder == null) return;
        for (int qx = 0; qx < 4; qx++) {
            for (int qz = 0; qz < 4; qz++) {
                int x = minX + (qx << 2) + 2;
                int z = minZ + (qz << 2) + 2;
                for (int y = 8; y <= 40; y += 4) {
                    if (!contains(x, y, z) || !chunk.isInsideBuildHeight(y)) continue;
                    LevelChunkSection section = chunk.getSection(chunk.getSectionIndex(y));
                    if (section.getBiomes() instanceof PalettedContainer<?> palette) {
                        @SuppressWarnings("unchecked")
                        PalettedContainer<Holder<Biome>> biomes = (PalettedContainer<Holder<Biome>>) palette;
                        biomes.set(qx, QuartPos.fromBlock(y) & 3, qz, holder);
                    }
                }
            }
        }
    }

    private static void set(ChunkAccess chunk, BlockPos.MutableBlockPos cursor, BlockState state) {
        int y = cursor.getY();
        // Positions outside the chunk's vertical range are ignored.
        if (y < chunk.getMinY() || y >= chunk.getMinY() + chunk.getHeight()) return;

        BlockState old = chunk.getBlockState(cursor);
        // Bedrock is never replaced, and an identical state is not set again.
        if (old.is(Blocks.BEDROCK) || old == state) return;

        chunk.setBlockState(cursor, state, 512);
    }

    /**
     * Tests whether the chunk centre (minX + 8, minZ + 8) lies within a pit's horizontal radii
     * plus a 24-block margin, for any pit in the 3x3 cells around the chunk. For example, a pit at
     * cx = 1000 with rx = 40 accepts chunk centres from x 936 to 1064.
     */
    private static boolean near(int minX, int minZ) {
        int ax = Math.floorDiv(minX, CELL);
        int az = Math.floorDiv(minZ, CELL);
        for (int x = ax - 1; x <= ax + 1; x++) {
            for (int z = az - 1; z <= az + 1; z++) {
                Pit pit = pit(x, z);
                if (pit != null && Math.abs(minX + 8 - pit.cx) <= pit.rx + 24
                        && Math.abs(minZ + 8 - pit.cz) <= pit.rz + 24) return true;
            }
        }
        return false;
    }

    /**
     * A point is inside the cave if it lies inside the pit of any of the 3x3 cells around it.
     */
    private static boolean contains(int x, int y, int z) {
        int ax = Math.floorDiv(x, CELL);
        int az = Math.floorDiv(z, CELL);
        for (int cellX = ax - 1; cellX <= ax + 1; cellX++) {
            for (int cellZ = az - 1; cellZ <= az + 1; cellZ++) {
                Pit pit = pit(cellX, cellZ);
                if (pit != null && pit.contains(x, y, z)) return true;
            }
        }
        return false;
    }

    private static Pit pit(int ax, int az) {
        // The centre always lies inside its own cell, at least 280 blocks from its edges.
        int x = ax * CELL + 280 + Math.floorMod(FabledLayout.mix(ax, az, 2202), CELL - 560);
        int z = az * CELL + 280 + Math.floorMod(FabledLayout.mix(az, ax, 2203), CELL - 560);
        // Centre y is 20..28. Radii are 36..51 in x, 12..15 in y and 34..49 in z, so a cave's top
        // is at most y 43, within the carve loops' 44. The z term swaps the mix arguments, and
        // each component uses its own salt.
        int y = 20 + Math.floorMod(FabledLayout.mix(ax, az, 2204), 9);
        return new Pit(
                x,
                y,
                z,
                36 + Math.floorMod(FabledLayout.mix(ax, az, 2205), 16),
                12 + Math.floorMod(FabledLayout.mix(ax, az, 2206), 4),
                34 + Math.floorMod(FabledLayout.mix(ax, az, 2207), 16)
        );
    }

    /**
     * x and y are folded into one argument as x + 31y, and z is offset by 17 times the salt.
     * floorMod keeps the result in 0..4095, so the % tests in dress never see negative values.
     */
    private static int hash(int x, int y, int z, int salt) {
        return Math.floorMod(FabledLayout.mix(x + y * 31, z + salt * 17, salt), 4096);
    }

    private record Pit(int cx, int cy, int cz, int rx, int ry, int rz) {
        /**
         * Tests the block centre (+0.5) against the ellipsoid, with the boundary itself excluded.
         * For example, with cx = 1000, cy = 24, rx = 40 and ry = 12, block (1039, 24, cz) gives
         * about 0.975 + 0.002 in x and y, which is inside.
         */
        private boolean contains(int x, int y, int z) {
            double dx = (x + 0.5 - cx) / rx;
            double dy = (y + 0.5 - cy) / ry;
            double dz = (z + 0.5 - cz) / rz;
            return dx * dx + dy * dy + dz * dz < 1.0;
        }
    }
}
