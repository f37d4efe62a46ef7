/*
 * Places oasis discs using only the world seed and block coordinates: the world is cut into
 * 224-block square cells, and each cell's hash picks a center, a radius of 28 to 36 and whether
 * the cell holds an oasis at all (one in 20). bind must run first, because it stores the seed and
 * the oasis biome holder in static fields that every other method reads. contains and
 * containsQuart answer whether a column lies inside an oasis. decorate builds the pond and palms
 * when the call's origin lies in the chunk holding its cell's center, and scatters sand and plants
 * around that origin.
 */
package dev.anthony.mineversity.world;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.block.ModBlocks;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Oasis lakes: deterministic discs placed by seed math alone, one candidate
 * per grid cell, with only some cells holding an oasis.
 */
public final class OasisLayout {

    /**
     * Also used by ModWorldgen as the biome selector for the oasis ground feature.
     */
    public static final ResourceKey<Biome> KEY = ResourceKey.create(
            Registries.BIOME, Mineversity.id("oasis"));

    /** Grid cell size in blocks; one candidate oasis per cell. */
    private static final int CELL = 224;
    /** One in CHANCE cells holds an oasis. */
    private static final int CHANCE = 20;

    /**
     * Both static fields are written only by bind; before bind the seed is 0 and the holder is
     * null.
     */
    private static Holder<Biome> holder;
    private static long seed;

    private OasisLayout() {
    }

    public static void bind(RegistryAccess access, long worldSeed) {
        seed = worldSeed;
        // holder stays unset when the loaded pack set does not register the biome
        Registry<Biome> biomes = access.lookupOrThrow(Registries.BIOME);
        // ifPresent only assigns when the biome is found, so a later bind that does not find the
        // biome leaves any earlier holder in place.
        biomes.get(KEY).ifPresent(found -> holder = found);
    }

    /** The oasis biome's holder, or null if it was never bound. */
    public static Holder<Biome> holder() {
        return holder;
    }

    public static boolean isDesert(Holder<Biome> biome) {
        // A null biome returns false instead of throwing.
        return biome != null && biome.is(Biomes.DESERT);
    }

    /** Same as {@link #contains}, taking quart (4-block) coordinates. */
    public static boolean containsQuart(int quartX, int quartZ) {
        // Shifting left by 2 turns quart coordinates into block coordinates, for example quart 10
        // becomes block 40 and quart -3 becomes block -12.
        return contains(quartX << 2, quartZ << 2);
    }

    public static boolean contains(int blockX, int blockZ) {
        // The cell hash decides both the chance and the radius, and center rebuilds the same hash
        // from the same cell. For example, block (500, -10) falls in cell (2, -1); the column is
        // outside unless that cell's hash has an unsigned remainder of 0 modulo 20.
        long hash = hash(blockX, blockZ);
        if (Long.remainderUnsigned(hash, CHANCE) != 0L) {
            return false;
        }
        // Only the cell holding the queried block is tested, so parts of a disc that reach past
        // the cell's edge are tested against the neighbouring cell's disc instead.
        BlockPos center = center(blockX, blockZ);
        int radius = radius(hash);
        int dx = blockX - center.getX();
        int dz = blockZ - center.getZ();
        // The squared distance is compared with the squared radius, so with a radius of 30, an
        // offset of (18, 24) gives 900 and counts as inside.
        return dx * dx + dz * dz <= radius * radius;
    }

    /**
     * Builds the pond and its palms when the oasis center lies in this chunk,
     * then scatters sand patches and plants around the origin.
     */
    public static void decorate(WorldGenLevel level, BlockPos origin, RandomSource random) {
        // decorate does not check the one-in-20 chance itself; it takes the center of the origin's
        // cell and builds the pond only when that center lies in the origin's chunk.
        BlockPos center = center(origin.getX(), origin.getZ());
        int chunkX = origin.getX() >> 4;
        int chunkZ = origin.getZ() >> 4;
        if ((center.getX() >> 4) == chunkX && (center.getZ() >> 4) == chunkZ) {
            lake(level, center);
            // This gives 3 to 8 palms, each 5 to 10 blocks from the center in a random direction.
            int palms = 3 + random.nextInt(6);
            for (int i = 0; i < palms; ++i) {
                double angle = random.nextDouble() * Math.PI * 2.0;
                int dist = 5 + random.nextInt(6);
                int x = center.getX() + (int) Math.round(Math.cos(angle) * dist);
                int z = center.getZ() + (int) Math.round(Math.sin(angle) * dist);
                int y = level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z);
                BlockPos pos = new BlockPos(x, y, z);
                // A palm is grown only on dry sand or grass, so palms are not planted into the
                // pond or on the shore water.
                if (level.getFluidState(pos.below()).isEmpty()
                        && (level.getBlockState(pos.below()).is(Blocks.SAND)
                        || level.getBlockState(pos.below()).is(Blocks.GRASS_BLOCK))) {
                    PalmTrees.grow(level, pos, random);
                }
            }
        }
        // sand patches around the origin
        for (int i = 0; i < 7; ++i) {
            // Each patch sits up to 4 blocks from the origin along each axis and has a radius of 1
            // or 2.
            int x = origin.getX() + random.nextInt(9) - 4;
            int z = origin.getZ() + random.nextInt(9) - 4;
            sandPatch(level, x, z, 1 + random.nextInt(2));
        }
        // grass and flowers, only into air above grass or sand
        List<BlockState> plants = List.of(
                Blocks.SHORT_GRASS.defaultBlockState(),
                Blocks.FERN.defaultBlockState(),
                Blocks.DANDELION.defaultBlockState(),
                Blocks.POPPY.defaultBlockState(),
                Blocks.AZURE_BLUET.defaultBlockState(),
                Blocks.OXEYE_DAISY.defaultBlockState());
        // Ten attempts in an 11 by 11 area; an attempt does nothing unless the ground is grass or
        // sand and the spot above it is air.
        for (int i = 0; i < 10; ++i) {
            int x = origin.getX() + random.nextInt(11) - 5;
            int z = origin.getZ() + random.nextInt(11) - 5;
            int y = level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z);
            BlockPos pos = new BlockPos(x, y, z);
            BlockState ground = level.getBlockState(pos.below());
            if ((ground.is(Blocks.GRASS_BLOCK) || ground.is(Blocks.SAND))
                    && level.getBlockState(pos).isAir()) {
                // UPDATE_CLIENTS sends the change to clients without triggering neighbour updates.
                level.setBlock(pos, plants.get(random.nextInt(plants.size())), Block.UPDATE_CLIENTS);
            }
        }
    }

    /** Round pond: sand shore out to radius 8, water over a sand bed within radius 6. */
    private static void lake(WorldGenLevel level, BlockPos center) {
        // Squared distances up to 64 cover a disc of radius 8, and anything over 36 is shore; for
        // example, (5, 4) gives 41 and becomes sand, while (6, 0) gives 36 and becomes water.
        int cx = center.getX();
        int cz = center.getZ();
        for (int dx = -8; dx <= 8; ++dx) {
            for (int dz = -8; dz <= 8; ++dz) {
                int dist = dx * dx + dz * dz;
                if (dist <= 64) {
                    int x = cx + dx;
                    int z = cz + dz;
                    // The heightmap gives the first free Y, so subtracting 1 gives the topmost
                    // block of the column.
                    int surface = level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z) - 1;
                    // Columns too close to the world bottom are skipped, so the sand bed placed
                    // one block lower stays inside the world.
                    if (surface < level.getMinY() + 2) {
                        continue;
                    }
                    if (dist > 36) {
                        setSoft(level, new BlockPos(x, surface, z), Blocks.SAND.defaultBlockState());
                    } else {
                        setSoft(level, new BlockPos(x, surface - 1, z), Blocks.SAND.defaultBlockState());
                        // Water is set directly rather than through setSoft, so it replaces
                        // whatever the top block is.
                        level.setBlock(new BlockPos(x, surface, z), Blocks.WATER.defaultBlockState(), Block.UPDATE_CLIENTS);
                        BlockPos above = new BlockPos(x, surface + 1, z);
                        // Replaceable blocks above the new water, such as grass, are cleared to
                        // air.
                        if (level.getBlockState(above).canBeReplaced()) {
                            level.setBlock(above, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                        }
                    }
                }
            }
        }
    }

    /** Sand circle replacing the top surface block. */
    private static void sandPatch(WorldGenLevel level, int x, int z, int radius) {
        // A radius of 1 covers 5 columns and a radius of 2 covers 13.
        for (int dx = -radius; dx <= radius; ++dx) {
            for (int dz = -radius; dz <= radius; ++dz) {
                if (dx * dx + dz * dz <= radius * radius) {
                    int y = level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x + dx, z + dz) - 1;
                    setSoft(level, new BlockPos(x + dx, y, z + dz), Blocks.SAND.defaultBlockState());
                }
            }
        }
    }

    /** Only replaces soil, sand, sandstone, replaceable blocks without fluid, and palm logs. */
    private static void setSoft(WorldGenLevel level, BlockPos pos, BlockState state) {
        // Grass, dirt, sand-tagged blocks, sandstone, replaceable blocks holding no fluid and palm
        // logs are overwritten; every other block is left as it was.
        BlockState current = level.getBlockState(pos);
        if (current.is(Blocks.GRASS_BLOCK) || current.is(Blocks.DIRT)
                || current.is(BlockTags.SAND) || current.is(Blocks.SANDSTONE)
                || (current.canBeReplaced() && current.getFluidState().isEmpty())
                || current.is(ModBlocks.PALM_LOG)) {
            level.setBlock(pos, state, Block.UPDATE_CLIENTS);
        }
    }

    private static BlockPos center(int blockX, int blockZ) {
        // floorDiv keeps negative coordinates in the right cell, for example x -10 maps to cell
        // -1, not cell 0.
        int cellX = Math.floorDiv(blockX, CELL);
        int cellZ = Math.floorDiv(blockZ, CELL);
        long hash = mix(cellX, cellZ, seed);
        // Different bit ranges of the hash give the X and Z offsets, each from 0 to 223; the
        // returned Y is always 0 and callers use only X and Z.
        int ox = (int) Long.remainderUnsigned(hash >>> 17, CELL);
        int oz = (int) Long.remainderUnsigned(hash >>> 33, CELL);
        return new BlockPos(cellX * CELL + ox, 0, cellZ * CELL + oz);
    }

    private static int radius(long hash) {
        // The remainder modulo 9 ranges from 0 to 8, so the radius ranges from 28 to 36.
        return 28 + (int) Long.remainderUnsigned(hash >>> 8, 9L);
    }

    private static long hash(int blockX, int blockZ) {
        int cellX = Math.floorDiv(blockX, CELL);
        int cellZ = Math.floorDiv(blockZ, CELL);
        return mix(cellX, cellZ, seed);
    }

    /**
     * Each cell coordinate is multiplied by a fixed constant and xored with the seed, then two
     * xor-shift steps around a multiply spread the bits, so the same seed and cell always give the
     * same hash.
     */
    private static long mix(int x, int z, long worldSeed) {
        long hash = worldSeed
                ^ (long) x * 0x9E3779B97F4A7C15L
                ^ (long) z * 0xC2B2AE3D27D4EB4FL;
        hash ^= hash >>> 33;
        hash *= 0xFF51AFD7ED558CCDL;
        hash ^= hash >>> 33;
        return hash;
    }
}
