/*
 * Generates chunks for the Deeper Caves. buildTerrain fills each chunk with ancient rock, clears
 * winding tunnels above the hall roofs, opens hall rooms below them and lays dense bedrock before
 * the biome, fire, ice and ground passes add pools, ores, dirt and ceiling crystals. Hall shape is
 * computed only from block coordinates and FabledLayout hashes, in floor, hallRoof, rawBase and
 * ravineDip, so neighbouring chunks agree on heights without sharing state, and floor also answers
 * the engine's base-height queries. Random choices come from the RandomState factory keyed by the
 * deeper_caves id and a chunk position, with a different y argument per pass, so they repeat for a
 * given seed. Most writes go straight into the chunk with flags 0, while gleam pools go through
 * the region so their fluid ticks can be scheduled.
 */
package dev.anthony.mineversity.world;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.block.AncientRock;
import dev.anthony.mineversity.block.CaveOres;
import dev.anthony.mineversity.block.DenseBedrock;
import dev.anthony.mineversity.block.FabledBerryVine;
import dev.anthony.mineversity.block.FabledWood;
import dev.anthony.mineversity.block.LuminousCrystal;
import dev.anthony.mineversity.block.DeeperCavesBlocks;
import dev.anthony.mineversity.fluid.ModFluids;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.AmethystClusterBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.densityfunction.SamplerContext;

/**
 * Terrain for the Deeper Caves: every chunk starts as solid ancient rock, is carved
 * into halls and winding tunnels, and is then dressed with the biome features, ores,
 * gleam pools, bedrock cover and ceiling crystals.
 */
public final class DeeperCavesGenerator extends ChunkGenerator {

    /**
     * Persists only the biome source, read through the virtual getter, so encoding calls the
     * override below and writes whichever source it returns at that moment.
     */
    public static final MapCodec<DeeperCavesGenerator> CODEC =
        RecordCodecBuilder.mapCodec(instance -> instance.group(
                BiomeSource.CODEC.fieldOf("biome_source").forGetter(ChunkGenerator::getBiomeSource))
            .apply(instance, DeeperCavesGenerator::new));

    /**
     * Cached painter returned by getBiomeSource; stays null until the first call made while
     * FabledLayout.ice() is non-null, then is reused for the life of this generator.
     */
    private BiomeSource painter;

    public DeeperCavesGenerator(BiomeSource biomeSource) {
        super(biomeSource);
    }

    @Override
    public BiomeSource getBiomeSource() {
        // Three outcomes: a stored source that already is a DeeperCavesBiomeSource is returned as
        // is; while FabledLayout.ice() is null the stored source is returned too; otherwise the
        // painter is built once and returned in its place.
        BiomeSource stored = super.getBiomeSource();
        if (stored instanceof DeeperCavesBiomeSource) {
            return stored;
        }
        if (FabledLayout.ice() == null) {
            return stored;
        }
        if (painter == null) {
            painter = new DeeperCavesBiomeSource();
        }
        return painter;
    }

    @Override
    protected MapCodec<? extends ChunkGenerator> codec() {
        return CODEC;
    }

    @Override
    public CompletableFuture<ChunkAccess> buildTerrain(
        ChunkAccess chunk,
        Blender blender,
        RandomState randomState,
        StructureManager structureManager,
        BiomeManager biomeManager,
        WorldGenRegion region,
        Set<Holder<Biome>> possibleBiomes
    ) {
        ChunkPos pos = chunk.getPos();
        int minY = chunk.getMinY();
        int height = chunk.getHeight();
        int topY = minY + height;
        // The top four layers stay out of tunnel carving, ore veins and the crystal search; with
        // minY 0 and height 256, ceiling is 252.
        int ceiling = topY - 4;
        BlockState rock = AncientRock.ANCIENT_ROCK.defaultBlockState();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

        int startX = pos.getMinBlockX();
        int startZ = pos.getMinBlockZ();
        // Every block starts as rock, so each later pass only carves or replaces; flag 0 writes
        // into the chunk without neighbour updates.
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                for (int y = minY; y < topY; y++) {
                    chunk.setBlockState(cursor.set(startX + x, y, startZ + z), rock, 0);
                }
            }
        }

        // Tunnels only clear blocks above each column's hall roof, and openHalls only refills air
        // at or below the floor, so hall opening cannot undo tunnel air.
        carveTunnels(chunk, randomState, minY, ceiling);
        openHalls(chunk, minY);
        placeBedrock(chunk, randomState, minY);

        // the dressing runs on the carved shell, before the ores go in
        FabledBiomeDressing.dress(chunk, region, structureManager, this);
        FireCaves.decorate(chunk);
        IceCaves.decorate(chunk);
        placeGleam(region, chunk);

        FabledGround.decorate(chunk, region);
        // Ores come after the dressing because most veins accept only ancient rock or deeper cave
        // stone as host; buryExposedOres then removes ores left with no solid neighbour.
        placeOres(chunk, randomState, minY, ceiling);
        buryExposedOres(chunk, region);
        coverBedrock(chunk);
        placeCeilingCrystals(chunk, minY, ceiling);
        FabledGround.anchorClusters(chunk);
        FireCaves.dressStone(chunk);
        // All work runs on the calling thread and is handed back as an already completed future.
        return CompletableFuture.completedFuture(chunk);
    }

    @Override
    public CompletableFuture<ChunkAccess> createBiomes(
        RandomState randomState,
        Blender blender,
        StructureManager structureManager,
        ChunkAccess chunk
    ) {
        // First biome the source offers, used wherever the painter returns null; an empty set
        // would make next() throw.
        Holder<Biome> fallback = getBiomeSource().possibleBiomes().iterator().next();
        chunk.fillBiomesFromNoise(
            (quartX, quartY, quartZ) -> {
                // Quart coordinates are shifted to block coordinates, so quart (3, 10, -2) samples
                // block (12, 40, -8).
                Holder<Biome> painted = DeeperCavesBiomeSource.painted(quartX << 2, quartY << 2, quartZ << 2);
                return painted != null ? painted : fallback;
            }
        );
        return CompletableFuture.completedFuture(chunk);
    }

    /**
     * Replays the tunnel seeds of all 81 chunks within four chunks of this one and carves only the
     * parts of each path inside this chunk, so a tunnel crossing a border is cut the same way from
     * both sides.
     */
    private static void carveTunnels(ChunkAccess chunk, RandomState randomState, int minY, int ceiling) {
        ChunkPos pos = chunk.getPos();
        // long winding feeder tunnels above the hall roofs; roughly one chunk in
        // four around this one seeds a tunnel that may reach into it.
        for (int chunkX = pos.x() - 4; chunkX <= pos.x() + 4; chunkX++) {
            for (int chunkZ = pos.z() - 4; chunkZ <= pos.z() + 4; chunkZ++) {
                // Every chunk in the 9 by 9 square around this one replays its own seeded stream.
                // A tunnel begun next door is retraced here, and this chunk carves only its own
                // slice of it. Changing the order or number of draws below moves every tunnel in
                // the world.
                RandomSource random = randomState.getOrCreateRandomFactory(Mineversity.id("deeper_caves"))
                    .at(chunkX, 3, chunkZ);
                // About one seed chunk in four starts a tunnel, some 20 of the 81 on average.
                if (random.nextInt(4) != 0) {
                    continue;
                }
                double x = chunkX * 16 + random.nextInt(16);
                // With minY 0 and ceiling 252 the bound is 162, so tunnels start between y 72 and
                // 233; the max of 8 keeps the bound positive in short chunks.
                double y = minY + 72 + random.nextInt(Math.max(8, ceiling - minY - 90));
                double z = chunkZ * 16 + random.nextInt(16);
                double yaw = random.nextDouble() * Math.PI * 2.0;
                // Pitch starts within plus or minus 0.04 radians, so tunnels begin nearly level.
                double pitch = (random.nextDouble() - 0.5) * 0.08;
                // 28 to 51 steps of one horizontal block each, so a tunnel seeded four chunks away
                // can still cross into this one.
                int length = 28 + random.nextInt(24);
                // Each step turns yaw by up to 0.14 radians either way and nudges pitch by up to
                // 0.02 within plus or minus 0.16. It then moves one block sideways and sin(pitch),
                // at most about 0.16, up or down, with y held between minY + 64 and ceiling - 8.
                // Every ball is requested even outside this chunk; carveBall clips it, and every
                // draw still happens.
                for (int step = 0; step < length; step++) {
                    yaw += (random.nextDouble() - 0.5) * 0.28;
                    pitch = clamp(pitch + (random.nextDouble() - 0.5) * 0.04, -0.16, 0.16);
                    x += Math.cos(yaw);
                    z += Math.sin(yaw);
                    y = clamp(y + Math.sin(pitch), minY + 64, ceiling - 8);
                    carveBall(chunk, x, y, z, 3.2, ceiling);
                }
            }
        }
    }

    /**
     * carves every hall's room: air between the hall floor and the roof band.
     */
    private static void openHalls(ChunkAccess chunk, int minY) {
        ChunkPos pos = chunk.getPos();
        int startX = pos.getMinBlockX();
        int startZ = pos.getMinBlockZ();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        BlockState rock = AncientRock.ANCIENT_ROCK.defaultBlockState();
        for (int x = startX; x < startX + 16; x++) {
            for (int z = startZ; z < startZ + 16; z++) {
                if (reserved(x, z)) {
                    continue;
                }
                // For an unreserved column the floor comes from a fire chamber or from rawBase
                // minus ravineDip, and the roof is rawBase + 9; with rawBase 45 and dip 3 the
                // floor is 42 and air fills y 43 to 54.
                int floor = floor(x, z);
                int roof = hallRoof(x, z);
                // fill any air below the floor so the hall stands on solid rock,
                // then open the room from the floor up to the roof.
                for (int y = minY + 4; y <= floor; y++) {
                    cursor.set(x, y, z);
                    if (chunk.getBlockState(cursor).isAir()) {
                        chunk.setBlockState(cursor, rock, 0);
                    }
                }
                // Covers floors below minY + 4, which the loop above never reaches, so the
                // standing block is rock either way.
                cursor.set(x, floor, z);
                if (chunk.getBlockState(cursor).isAir()) {
                    chunk.setBlockState(cursor, rock, 0);
                }
                // If the roof is not above the floor this loop does nothing and the column stays
                // solid.
                for (int y = floor + 1; y <= roof; y++) {
                    chunk.setBlockState(cursor.set(x, y, z), Blocks.AIR.defaultBlockState(), 0);
                }
            }
        }
    }

    /**
     * True for columns shaped by other code: the jungle grotto, named regions other than the
     * caves, ocean and prism basins, and the 22-block disc at the centre of each craig cell. Both
     * halls and tunnels skip these columns.
     */
    private static boolean reserved(int x, int z) {
        // the jungle grotto is shaped apart from the halls
        if (FabledLayout.jungleColumn(x, z)) {
            return true;
        }
        if (FabledLayout.kind(x, z) != FabledLayout.Kind.CAVES && FabledLayout.inside(x, z)) {
            return true;
        }
        Holder<Biome> biome = FabledLayout.pick(x, z);
        if (biome == null) {
            return false;
        }
        return biome.is(FabledLayout.OCEAN) || biome.is(FabledLayout.PRISM) || (biome.is(FabledLayout.CRAIG) && craigSphere(x, z));
    }

    /**
     * Compares the squared distance from the centre of the column's cell with 484, a radius of 22
     * blocks; floorDiv keeps negative coordinates in the right cell.
     */
    private static boolean craigSphere(int x, int z) {
        int cellX = Math.floorDiv(x, FabledLayout.CELL);
        int cellZ = Math.floorDiv(z, FabledLayout.CELL);
        double dx = x - (cellX * FabledLayout.CELL + FabledLayout.CELL / 2.0);
        double dz = z - (cellZ * FabledLayout.CELL + FabledLayout.CELL / 2.0);
        return dx * dx + dz * dz <= 484.0;
    }

    private static int craigFloor(int x, int z) {
        int cellX = Math.floorDiv(x, FabledLayout.CELL);
        int cellZ = Math.floorDiv(z, FabledLayout.CELL);
        double dx = x - (cellX * FabledLayout.CELL + FabledLayout.CELL / 2.0);
        double dz = z - (cellZ * FabledLayout.CELL + FabledLayout.CELL / 2.0);
        // Squared distance is scaled to a 16-block radius; from 16 blocks out to the 22-block disc
        // edge the floor is a flat 40.
        double horiz = (dx * dx + dz * dz) / 256.0;
        if (horiz >= 1.0) {
            return 40;
        }
        // A bowl deepest at the centre: horiz 0 gives ceil(56 - 20) = 36, eight blocks out horiz
        // is 0.25 and ceil(56 - 17.32) = 39, and near 16 blocks it rises toward 56; the clamp
        // keeps it within 36 to 70.
        int y = (int) Math.ceil(56.0 - 20.0 * Math.sqrt(1.0 - horiz));
        return Math.max(36, Math.min(70, y));
    }

    /** the floor height of a column, by the region or feature that owns it. */
    public static int floor(int x, int z) {
        // the jungle grotto has its own floor
        if (FabledLayout.jungleColumn(x, z)) {
            return FabledLayout.jungleFloor(x, z);
        }
        // named regions other than the caves use their own floor height
        if (FabledLayout.kind(x, z) != FabledLayout.Kind.CAVES && FabledLayout.inside(x, z)) {
            return FabledLayout.floorY(x, z);
        }
        // Basins and the craig bowl are checked before fire chambers, and the grotto and named
        // regions before both, so the first matching owner sets the floor.
        Holder<Biome> biome = FabledLayout.pick(x, z);
        if (biome != null && (biome.is(FabledLayout.OCEAN) || biome.is(FabledLayout.PRISM))) {
            return FabledLayout.basinFloor(x, z);
        }
        if (biome != null && biome.is(FabledLayout.CRAIG) && craigSphere(x, z)) {
            return craigFloor(x, z);
        }
        // a fire cave chamber sets the floor when it has one
        if (FireCaves.column(x, z)) {
            int chamber = FireCaves.chamberFloor(x, z);
            if (chamber > 0) {
                return chamber;
            }
        }
        // Default hall floor: the lattice base minus any ravine dip, never below 12; getBaseHeight
        // reports this same value.
        return Math.max(12, rawBase(x, z) - ravineDip(x, z));
    }

    /** the roof of a hall: nine blocks above the noise base, capped at 110. */
    public static int hallRoof(int x, int z) {
        // rawBase lies between 38 and 53, so roofs fall between 47 and 62.
        return Math.min(110, rawBase(x, z) + 9);
    }

    /** the base height, blended from per-cell samples on a 16-block lattice. */
    private static int rawBase(int x, int z) {
        double sum = 0.0;
        double weight = 0.0;
        int gx = Math.floorDiv(x, 16);
        int gz = Math.floorDiv(z, 16);
        // Weights each of the nine nearest lattice points by one minus its distance in cells,
        // reaching zero one cell away. At x = z = 8, four points sit 0.707 cells away with weight
        // 0.293 each and the rest weigh zero, so the base is the mean of those four samples.
        for (int ox = -1; ox <= 1; ox++) {
            for (int oz = -1; oz <= 1; oz++) {
                // Per-point sample from the FabledLayout hash with salt 211, ranging 38 to 53; a
                // lattice point gives the same value in every chunk, which keeps hall heights
                // continuous across borders.
                int sample = 38 + Math.floorMod(FabledLayout.mix(gx + ox, gz + oz, 211), 16);
                double dx = x / 16.0 - (gx + ox);
                double dz = z / 16.0 - (gz + oz);
                double w = Math.max(0.0, 1.0 - Math.hypot(dx, dz));
                sum += sample * w;
                weight += w;
            }
        }
        return weight <= 0.0 ? 44 : (int) Math.round(sum / weight);
    }

    /** how far a column sinks below the plateau inside a ravine. */
    private static int ravineDip(int x, int z) {
        // Ravines start only at cells whose x and z are both multiples of 11, one every 176 blocks
        // each way. Only those within five cells of the column are walked.
        int best = 0;
        int cx = Math.floorDiv(x, 16);
        int cz = Math.floorDiv(z, 16);
        // The eleven-cell window always holds exactly one multiple of 11 on each axis, so exactly
        // one ravine start is walked per column.
        for (int ox = cx - 5; ox <= cx + 5; ox++) {
            for (int oz = cz - 5; oz <= cz + 5; oz++) {
                if (Math.floorMod(ox, 11) != 0 || Math.floorMod(oz, 11) != 0) {
                    continue;
                }
                // a fragment: start at the lattice point, walk the wander
                double px = ox * 16 + 8;
                double pz = oz * 16 + 8;
                // Initial heading is a whole degree taken from the start cell's hash with salt
                // 311.
                double yaw = Math.floorMod(FabledLayout.mix(ox, oz, 311), 360) * Math.PI / 180.0;
                for (int step = 0; step < 40; step++) {
                    // Turn per step is (h mod 11 - 5) / 40, between -0.125 and 0.125 radians,
                    // hashed from the current block and step, so a start cell's path is identical
                    // in every chunk that walks it; 40 steps of 1.6 blocks span 64 blocks.
                    yaw += (Math.floorMod(FabledLayout.mix((int) px, (int) pz, 312 + step), 11) - 5) / 40.0;
                    px += Math.cos(yaw) * 1.6;
                    pz += Math.sin(yaw) * 1.6;
                    double dist = Math.hypot(x - px, z - pz);
                    // Depth falls off linearly over 12 blocks from the path: 7 at distance 0,
                    // round(3.5) = 4 at 6 blocks, 1 at 11 blocks; the deepest step wins.
                    if (dist < 12.0) {
                        int dip = (int) Math.round((1.0 - dist / 12.0) * 7.0);
                        if (dip > best) {
                            best = dip;
                        }
                    }
                }
            }
        }
        return best;
    }

    /**
     * Clears a sphere, clipped to this chunk's X and Z range; Y is limited only by the roof and
     * ceiling test below.
     */
    private static void carveBall(ChunkAccess chunk, double cx, double cy, double cz, double radius, int ceiling) {
        ChunkPos pos = chunk.getPos();
        int minX = pos.getMinBlockX();
        int minZ = pos.getMinBlockZ();
        int maxX = minX + 16;
        int maxZ = minZ + 16;
        int y0 = (int) Math.floor(cy - radius);
        int y1 = (int) Math.ceil(cy + radius);
        int x0 = Math.max(minX, (int) Math.floor(cx - radius));
        int x1 = Math.min(maxX - 1, (int) Math.ceil(cx + radius));
        int z0 = Math.max(minZ, (int) Math.floor(cz - radius));
        int z1 = Math.min(maxZ - 1, (int) Math.ceil(cz + radius));
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        double radiusSq = radius * radius;
        for (int x = x0; x <= x1; x++) {
            double dx = x + 0.5 - cx;
            for (int z = z0; z <= z1; z++) {
                double dz = z + 0.5 - cz;
                // stay inside the ball and out of reserved columns
                if (dx * dx + dz * dz > radiusSq || reserved(x, z)) {
                    continue;
                }
                int roof = hallRoof(x, z);
                for (int y = y0; y <= y1; y++) {
                    // Only blocks strictly above the column's hall roof and below the ceiling are
                    // cleared, so a tunnel never digs at or below the roof or into the top four
                    // layers.
                    if (y < ceiling && y > roof) {
                        double dy = y + 0.5 - cy;
                        if (dx * dx + dy * dy + dz * dz <= radiusSq) {
                            chunk.setBlockState(cursor.set(x, y, z), Blocks.AIR.defaultBlockState(), 0);
                        }
                    }
                }
            }
        }
    }

    private static void placeBedrock(ChunkAccess chunk, RandomState randomState, int minY) {
        ChunkPos pos = chunk.getPos();
        // One to three layers, drawn from a stream salted with 23 apart from the tunnel and ore
        // draws; the count is the same across the whole chunk.
        int layers = 1 + randomState.getOrCreateRandomFactory(Mineversity.id("deeper_caves"))
            .at(pos.x(), 23, pos.z()).nextInt(3);
        BlockState bedrock = DenseBedrock.BLOCK.defaultBlockState();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        int startX = pos.getMinBlockX();
        int startZ = pos.getMinBlockZ();
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                for (int layer = 0; layer < layers; layer++) {
                    chunk.setBlockState(cursor.set(startX + x, minY + layer, startZ + z), bedrock, 0);
                }
            }
        }
    }

    private static void placeOres(ChunkAccess chunk, RandomState randomState, int minY, int ceiling) {
        ChunkPos pos = chunk.getPos();
        // One stream, salted with 29, feeds all six veins in order, so adding, removing or
        // reordering a vein shifts every vein after it.
        RandomSource random = randomState.getOrCreateRandomFactory(Mineversity.id("deeper_caves"))
            .at(pos.x(), 29, pos.z());
        // The last argument marks dry veins: each of their tries is skipped with chance one half,
        // and they place 3 to 6 blocks against 4 to 7 for the others.
        vein(chunk, random, CaveOres.ANCIENT_DIAMOND.defaultBlockState(), 2, minY, ceiling, true);
        vein(chunk, random, CaveOres.ANCIENT_RUBY.defaultBlockState(), 2, minY, ceiling, true);
        vein(chunk, random, DeeperCavesBlocks.BLOODSTONE_ORE.defaultBlockState(), 3, minY, ceiling, false);
        vein(chunk, random, DeeperCavesBlocks.LUMINOUS_ORE.defaultBlockState(), 6, minY, ceiling, false);
        vein(chunk, random, DeeperCavesBlocks.ABYSS_SHARD_ORE.defaultBlockState(), 2, minY, ceiling, true);
        vein(chunk, random, DeeperCavesBlocks.LIVING_MUD_ORE.defaultBlockState(), 1, minY, ceiling, true);
    }

    private static void vein(ChunkAccess chunk, RandomSource random, BlockState ore, int tries, int minY, int ceiling, boolean dry) {
        ChunkPos pos = chunk.getPos();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // Centres fall between minY + 4 and ceiling - 5; with minY 0 and ceiling 252, span is 244
        // and y runs 4 to 247.
        int span = Math.max(8, ceiling - minY - 8);
        for (int attempt = 0; attempt < tries; attempt++) {
            if (dry && random.nextBoolean()) {
                continue;
            }
            int x = pos.getMinBlockX() + random.nextInt(16);
            int z = pos.getMinBlockZ() + random.nextInt(16);
            int y = minY + 4 + random.nextInt(span);
            int count = (dry ? 3 : 4) + random.nextInt(4);
            for (int i = 0; i < count; i++) {
                // All three offsets are drawn before any rejection, so a skipped block leaves
                // later draws unchanged; offsets can repeat, giving fewer distinct ore blocks than
                // count.
                int ox = x + random.nextInt(3) - 1;
                int oy = y + random.nextInt(3) - 1;
                int oz = z + random.nextInt(3) - 1;
                // Drops blocks outside this chunk, in the bottom four layers where bedrock sits,
                // or at or above the ceiling.
                if (ox < pos.getMinBlockX() || ox >= pos.getMinBlockX() + 16 || oz < pos.getMinBlockZ() || oz >= pos.getMinBlockZ() + 16
                    || oy <= minY + 3 || oy >= ceiling) {
                    continue;
                }
                cursor.set(ox, oy, oz);
                // Keeps ores out of the jungle grotto's open volume, from two below its floor up
                // to its ceiling.
                if (FabledLayout.jungleColumn(ox, oz)
                    && oy >= FabledLayout.jungleFloor(ox, oz) - 2 && oy <= FabledLayout.jungleCeiling(ox, oz)) {
                    continue;
                }
                if (touchesFabledTree(chunk, cursor)) {
                    continue;
                }
                BlockState host = chunk.getBlockState(cursor);
                boolean bloodstone = ore.is(DeeperCavesBlocks.BLOODSTONE_ORE);
                // Bloodstone takes any block with a collision shape that is not air, vanilla
                // bedrock, another ore or holding fluid; the other ores only replace ancient rock
                // or deeper cave stone.
                boolean hostOk = bloodstone
                    ? bloodHost(chunk, cursor, host)
                    : host.is(AncientRock.ANCIENT_ROCK) || host.is(DeeperCavesBlocks.DEEPER_CAVE_STONE);
                if (hostOk) {
                    chunk.setBlockState(cursor, ore, 0);
                }
            }
        }
    }

    /**
     * Scans the whole chunk and removes ores that touch no solid non-ore block; positions are
     * collected first and cleared afterwards, so nothing changes during the scan.
     */
    private static void buryExposedOres(ChunkAccess chunk, WorldGenRegion region) {
        ChunkPos pos = chunk.getPos();
        int minX = pos.getMinBlockX();
        int minZ = pos.getMinBlockZ();
        int minY = chunk.getMinY();
        int maxY = minY + chunk.getHeight();
        List<BlockPos> exposed = new ArrayList<>();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                for (int y = minY; y < maxY; y++) {
                    cursor.set(minX + x, y, minZ + z);
                    BlockState state = chunk.getBlockState(cursor);
                    // Neighbours in other chunks are read from the region when it holds them.
                    if (oreBlock(state) && !touchesSolidHost(chunk, region, cursor)) {
                        exposed.add(cursor.immutable());
                    }
                }
            }
        }
        for (BlockPos ore : exposed) {
            chunk.setBlockState(ore, Blocks.AIR.defaultBlockState(), 0);
        }
    }

    /**
     * True when the block or one of its six neighbours inside this chunk belongs to a fabled tree
     * or berry vine; neighbours in other chunks are not checked.
     */
    private static boolean touchesFabledTree(ChunkAccess chunk, BlockPos pos) {
        if (fabledTree(chunk.getBlockState(pos))) {
            return true;
        }
        for (Direction direction : Direction.values()) {
            BlockPos neighbor = pos.relative(direction);
            if (insideChunk(chunk, neighbor) && fabledTree(chunk.getBlockState(neighbor))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The berry vine is tested only when its block is non-null.
     */
    private static boolean fabledTree(BlockState state) {
        return state.is(FabledWood.LOG)
            || state.is(FabledWood.STRIPPED_LOG)
            || state.is(FabledWood.LEAVES)
            || state.is(FabledWood.SAPLING)
            || (FabledBerryVine.BLOCK != null && state.is(FabledBerryVine.BLOCK));
    }

    /**
     * Solid here means a non-empty collision shape at this position.
     */
    private static boolean bloodHost(ChunkAccess chunk, BlockPos pos, BlockState host) {
        if (host.isAir() || host.is(Blocks.BEDROCK) || oreBlock(host) || !host.getFluidState().isEmpty()) {
            return false;
        }
        return !host.getCollisionShape(chunk, pos).isEmpty();
    }

    /**
     * The six blocks placeOres can place; used to keep ores from hosting each other and to ignore
     * ores as support.
     */
    private static boolean oreBlock(BlockState state) {
        return state.is(CaveOres.ANCIENT_DIAMOND)
            || state.is(CaveOres.ANCIENT_RUBY)
            || state.is(DeeperCavesBlocks.BLOODSTONE_ORE)
            || state.is(DeeperCavesBlocks.LUMINOUS_ORE)
            || state.is(DeeperCavesBlocks.ABYSS_SHARD_ORE)
            || state.is(DeeperCavesBlocks.LIVING_MUD_ORE);
    }

    /**
     * Returns true at the first solid non-ore neighbour. If some neighbours are readable and none
     * is solid it returns false; if none can be read it returns true, so an ore with nothing known
     * around it is kept.
     */
    private static boolean touchesSolidHost(ChunkAccess chunk, WorldGenRegion region, BlockPos pos) {
        boolean known = false;
        for (Direction direction : Direction.values()) {
            BlockPos neighbor = pos.relative(direction);
            BlockState state = readColumn(chunk, region, neighbor);
            if (state == null) {
                continue;
            }
            known = true;
            if (!state.isAir() && !oreBlock(state) && !state.getCollisionShape(chunk, neighbor).isEmpty()) {
                return true;
            }
        }
        return !known;
    }

    private static BlockState readColumn(ChunkAccess chunk, WorldGenRegion region, BlockPos pos) {
        if (insideChunk(chunk, pos)) {
            return chunk.getBlockState(pos);
        }
        // The arithmetic shift floors, so x = -1 maps to chunk -1.
        ChunkPos chunkPos = new ChunkPos(pos.getX() >> 4, pos.getZ() >> 4);
        if (region != null && region.hasChunk(chunkPos.x(), chunkPos.z())) {
            return region.getBlockState(pos);
        }
        // null marks a block in a chunk the region does not hold.
        return null;
    }

    /**
     * In each column, air beside any dense bedrock block and inside this chunk becomes dirt, and
     * the highest bedrock block gets a cap of 2 or 3 dirt blocks.
     */
    private static void coverBedrock(ChunkAccess chunk) {
        ChunkPos pos = chunk.getPos();
        int minX = pos.getMinBlockX();
        int minZ = pos.getMinBlockZ();
        int minY = chunk.getMinY();
        int maxY = minY + chunk.getHeight();
        BlockState dirt = FabledWood.DIRT.defaultBlockState();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                int worldX = minX + x;
                int worldZ = minZ + z;
                int top = Integer.MIN_VALUE;
                for (int y = minY; y < maxY; y++) {
                    cursor.set(worldX, y, worldZ);
                    if (chunk.getBlockState(cursor).is(DenseBedrock.BLOCK)) {
                        top = y;
                        for (Direction direction : Direction.Plane.HORIZONTAL) {
                            BlockPos side = cursor.relative(direction);
                            if (insideChunk(chunk, side) && chunk.getBlockState(side).isAir()) {
                                chunk.setBlockState(side, dirt, 0);
                            }
                        }
                    }
                }
                if (top == Integer.MIN_VALUE) {
                    continue;
                }
                // 31x + 17z has the parity of x + z, so caps alternate in a checkerboard: (0, 0)
                // gets 2, (1, 0) gets 3.
                int layers = 2 + Math.floorMod(worldX * 31 + worldZ * 17, 2);
                for (int layer = 1; layer <= layers; layer++) {
                    int y = top + layer;
                    if (y >= maxY) {
                        break;
                    }
                    cursor.set(worldX, y, worldZ);
                    // The cap stops at the first non-air block, so it only fills open space
                    // directly above the bedrock.
                    if (!chunk.getBlockState(cursor).isAir()) {
                        break;
                    }
                    chunk.setBlockState(cursor, dirt, 0);
                }
            }
        }
    }

    /**
     * Bounds include Y, so positions above or below the chunk count as outside.
     */
    private static boolean insideChunk(ChunkAccess chunk, BlockPos pos) {
        int minX = chunk.getPos().getMinBlockX();
        int minZ = chunk.getPos().getMinBlockZ();
        return pos.getX() >= minX
            && pos.getX() < minX + 16
            && pos.getZ() >= minZ
            && pos.getZ() < minZ + 16
            && pos.getY() >= chunk.getMinY()
            && pos.getY() < chunk.getMinY() + chunk.getHeight();
    }

    private static void placeCeilingCrystals(ChunkAccess chunk, int minY, int ceiling) {
        ChunkPos pos = chunk.getPos();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        BlockState cluster = LuminousCrystal.CLUSTER.defaultBlockState()
            .setValue(AmethystClusterBlock.FACING, Direction.DOWN)
            .setValue(AmethystClusterBlock.WATERLOGGED, false);
        int startX = pos.getMinBlockX();
        int startZ = pos.getMinBlockZ();
        for (int x = startX; x < startX + 16; x++) {
            for (int z = startZ; z < startZ + 16; z++) {
                // About one column in 18 is chosen, and the chunk x shifts the pattern from chunk
                // to chunk.
                if (Math.floorMod(x * 13 + z * 29 + pos.x() * 3, 18) != 0) {
                    continue;
                }
                // Scanning down from just under the ceiling, the first air with a sturdy underside
                // above it gets a downward cluster, so each chosen column gets at most one
                // crystal, under its highest roof.
                for (int y = ceiling - 1; y > minY + 2; y--) {
                    if (chunk.getBlockState(cursor.set(x, y, z)).isAir()) {
                        BlockPos support = new BlockPos(x, y + 1, z);
                        if (chunk.getBlockState(support).isFaceSturdy(chunk, support, Direction.DOWN)) {
                            chunk.setBlockState(cursor.set(x, y, z), cluster, 0);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Places gleam fluid pools on cave floors, skipping named non-cave regions, prism basins and
     * fire cave columns.
     */
    private static void placeGleam(WorldGenRegion region, ChunkAccess chunk) {
        ChunkPos pos = chunk.getPos();
        int minY = chunk.getMinY();
        int ceiling = minY + chunk.getHeight() - 4;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        int startX = pos.getMinBlockX();
        int startZ = pos.getMinBlockZ();
        for (int x = startX; x < startX + 16; x++) {
            for (int z = startZ; z < startZ + 16; z++) {
                // named regions other than the caves get no gleam
                if (FabledLayout.kind(x, z) != FabledLayout.Kind.CAVES && FabledLayout.inside(x, z)) {
                    continue;
                }
                Holder<Biome> columnBiome = FabledLayout.pick(x, z);
                if (columnBiome != null && columnBiome.is(FabledLayout.PRISM)) {
                    continue;
                }
                // fire cave columns get none either
                if (FireCaves.column(x, z)) {
                    continue;
                }
                int floorY = -1;
                int open = 0;
                // floorY is the first air block standing on a non-air, fluid-free block; open
                // counts the air run from it, and the scan ends at the first solid block above.
                // Air resting on fluid or air is passed over, so the floor found is the lowest
                // pocket with dry ground.
                for (int y = minY + 1; y < ceiling; y++) {
                    BlockState state = chunk.getBlockState(cursor.set(x, y, z));
                    if (state.isAir()) {
                        if (floorY < 0) {
                            BlockState below = chunk.getBlockState(cursor.set(x, y - 1, z));
                            if (!below.isAir() && below.getFluidState().isEmpty()) {
                                floorY = y;
                                open++;
                            }
                        } else {
                            open++;
                        }
                        continue;
                    }
                    if (floorY >= 0) {
                        break;
                    }
                }
                // Runs shorter than three blocks get no pool.
                if (floorY < 0 || open < 3) {
                    continue;
                }
                // low floors in fire cave columns get no pool
                if (floorY <= 50 && FireCaves.column(x, z)) {
                    continue;
                }
                if (open >= 12) {
                    // a tall open space gets gleam on every floor column
                    putGleam(region, chunk, cursor, x, floorY, z);
                    continue;
                }
                // a smaller pocket gets a five-block cross on a sparse grid
                int coarse = Math.floorDiv(x, 4) * 127 + Math.floorDiv(z, 4) * 311 + pos.x() * 17;
                if (Math.floorMod(coarse, 7) != 0 || (x & 3) != 1 || (z & 3) != 1) {
                    continue;
                }
                // putGleam drops arms outside this chunk, and each arm needs air at floorY in its
                // own column.
                putGleam(region, chunk, cursor, x, floorY, z);
                putGleam(region, chunk, cursor, x + 1, floorY, z);
                putGleam(region, chunk, cursor, x - 1, floorY, z);
                putGleam(region, chunk, cursor, x, floorY, z + 1);
                putGleam(region, chunk, cursor, x, floorY, z - 1);
            }
        }
    }

    /**
     * Writes go through the region with UPDATE_CLIENTS so a fluid tick can be scheduled; the block
     * under the source becomes dirt whatever it was.
     */
    private static void putGleam(WorldGenRegion region, ChunkAccess chunk, BlockPos.MutableBlockPos cursor, int x, int y, int z) {
        ChunkPos pos = chunk.getPos();
        if (x < pos.getMinBlockX() || x >= pos.getMinBlockX() + 16 || z < pos.getMinBlockZ() || z >= pos.getMinBlockZ() + 16) {
            return;
        }
        // Leaves room for the dirt block under the source.
        if (y - 1 < chunk.getMinY()) {
            return;
        }
        cursor.set(x, y, z);
        if (!chunk.getBlockState(cursor).isAir()) {
            return;
        }
        // dirt under the pool, then the gleam source, both set through the region
        cursor.set(x, y - 1, z);
        region.setBlock(cursor.immutable(), FabledWood.DIRT.defaultBlockState(), Block.UPDATE_CLIENTS, 0);
        BlockPos gleam = new BlockPos(x, y, z);
        region.setBlock(gleam, ModFluids.sourceBlock(), Block.UPDATE_CLIENTS, 0);
        // only a source at the rim of a basin is ticked so it can flow
        if (gleamEdge(chunk, x, y, z)) {
            // Rim sources get a tick 40 ticks later.
            region.scheduleTick(gleam, ModFluids.GLEAM, 40);
        }
    }

    /**
     * Checks the eight neighbours at the source's level; any one outside this chunk, air or
     * replaceable makes it an edge, and a source walled in on all eight sides returns false.
     */
    private static boolean gleamEdge(ChunkAccess chunk, int x, int y, int z) {
        ChunkPos pos = chunk.getPos();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (dx == 0 && dz == 0) {
                    continue;
                }
                int nx = x + dx;
                int nz = z + dz;
                // neighbours outside this chunk count as an edge
                if (nx < pos.getMinBlockX() || nx >= pos.getMinBlockX() + 16
                    || nz < pos.getMinBlockZ() || nz >= pos.getMinBlockZ() + 16) {
                    return true;
                }
                BlockState neighbor = chunk.getBlockState(cursor.set(nx, y, nz));
                if (neighbor.isAir() || neighbor.canBeReplaced()) {
                    return true;
                }
            }
        }
        return false;
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    @Override
    public void applyBiomeDecoration(WorldGenLevel level, ChunkAccess chunk, StructureManager structureManager) {
        // chunks centred in the jungle grotto skip the stock biome decoration
        ChunkPos pos = chunk.getPos();
        // Tests the chunk's centre block, so the whole chunk follows its centre column.
        if (!FabledLayout.jungleColumn(pos.getMinBlockX() + 8, pos.getMinBlockZ() + 8)) {
            super.applyBiomeDecoration(level, chunk, structureManager);
        }
        // Runs again after decoration, whether or not the stock decoration ran.
        FabledGround.anchorClusters(chunk);
    }

    /**
     * No mobs are spawned during generation.
     */
    @Override
    public void spawnOriginalMobs(WorldGenRegion region) {
    }

    @Override
    public int getGenDepth() {
        // Fixed values; the terrain passes use the chunk's own min Y and height instead.
        return 256;
    }

    @Override
    public int getSeaLevel() {
        return 0;
    }

    @Override
    public int getMinY() {
        return 0;
    }

    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor height, RandomState randomState) {
        // The column's solid floor block, whatever the heightmap type.
        return floor(x, z);
    }

    @Override
    public int getFirstFreeHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor height, RandomState randomState) {
        // First air block above the floor.
        return floor(x, z) + 1;
    }

    @Override
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor height, RandomState randomState) {
        // A full column of ancient rock, the state before any carving; tunnels and halls do not
        // show here.
        BlockState[] states = new BlockState[height.getHeight()];
        BlockState rock = AncientRock.ANCIENT_ROCK.defaultBlockState();
        for (int i = 0; i < states.length; i++) {
            states[i] = rock;
        }
        return new NoiseColumn(height.getMinY(), states);
    }

    @Override
    public void addDebugScreenInfo(List<String> lines, RandomState randomState, BlockPos pos, SamplerContext eval) {
        // Adds one fixed line naming this generator.
        lines.add("mineversity:deeper_caves");
    }
}
