/*
 * Gives each station a condition and runs the processor list mapped to that condition over every
 * block a station template places. processBlock first locates the station's start with find. It
 * uses the server's structure lookup when it can, and otherwise reads a worldgen chunk's structure
 * references. condition() then rolls or reuses the condition, runList passes the block through the
 * mapped list, and for "breached" stations blocks inside seeded holes on arm pieces become air.
 * Two static concurrent maps keyed by the packed start chunk share rolled conditions and holes
 * across all instances and threads.
 */
package dev.anthony.mineversity.station;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.anthony.mineversity.Mineversity;

import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorList;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

/**
 * Runs the rolled condition's processor list over a station's blocks. {@link #cached}
 * and {@link #cachedHoles} report the rolled condition and the hull-cut holes of a station;
 * condition bookkeeping clears when its cache is full.
 */
public final class StationConditionProcessor implements StructureProcessor {

    /**
     * "conditions" maps a condition name to a processor list id, and "weights" maps a band name to
     * condition weights.
     */
    public static final MapCodec<StationConditionProcessor> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Codec.unboundedMap(Codec.STRING, Codec.STRING).fieldOf("conditions").forGetter(processor -> processor.conditions),
            Codec.unboundedMap(Codec.STRING, Codec.unboundedMap(Codec.STRING, Codec.INT)).fieldOf("weights").forGetter(processor -> processor.weights),
            Codec.INT.optionalFieldOf("deep_reach_min_distance", 6000).forGetter(processor -> processor.deepReach)
    ).apply(instance, StationConditionProcessor::new));

    private final Map<String, String> conditions;
    private final Map<String, Map<String, Integer>> weights;
    /**
     * Entry distance at or above which the "deep" band's weights are used.
     */
    private final int deepReach;

    /**
     * Static, so every instance and every caller of cached share one roll per station start chunk.
     */
    private static final ConcurrentHashMap<Long, String> CONDITIONS = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<Long, List<Hole>> HOLES = new ConcurrentHashMap<>();
    /**
     * Checked only in condition(): once CONDITIONS holds more than 4096 entries, both maps are
     * emptied before the next put, so later blocks of older stations are rolled again.
     */
    private static final int CACHE_CAP = 4096;

    public StationConditionProcessor(final Map<String, String> conditions, final Map<String, Map<String, Integer>> weights, final int deepReach) {
        // Map.copyOf gives immutable copies and throws on null keys or values.
        this.conditions = Map.copyOf(conditions);
        this.weights = Map.copyOf(weights);
        this.deepReach = deepReach;
    }

    /**
     * Null when the station has not been rolled yet or the cache was cleared since.
     */
    public static String cached(final long startChunk) {
        return CONDITIONS.get(startChunk);
    }

    /**
     * Empty for stations that are not breached, not yet rolled, or lost in a cache clear.
     */
    public static List<Hole> cachedHoles(final long startChunk) {
        final List<Hole> holes = HOLES.get(startChunk);
        return holes == null ? List.of() : holes;
    }

    @Override
    public StructureTemplate.StructureBlockInfo processBlock(final LevelReader level, final BlockPos structurePos, final BlockPos pos, final BlockPos pivot, final StructureTemplate.StructureBlockInfo info, final StructurePlaceSettings settings) {
        // A block already dropped by an earlier processor stays dropped.
        if (info == null) {
            return null;
        }
        final Found found = find(level, info.pos());
        // Blocks with no station found are treated as "derelict".
        final String condition = found == null ? "derelict" : condition(level, found);
        // An unmapped condition gives "", which runList treats as no list and returns info
        // unchanged.
        final StructureTemplate.StructureBlockInfo next = runList(level, structurePos, pos, pivot, info, settings, this.conditions.getOrDefault(condition, ""));
        // Holes are tested at the list's output position, and a block survives if it was or has
        // become protected.
        if (next != null && found != null && "breached".equals(condition)) {
            final List<Hole> holes = holes(level, found);
            if (inHole(holes, next.pos()) && !protectedBlock(info.state()) && !protectedBlock(next.state())) {
                return new StructureTemplate.StructureBlockInfo(next.pos(), Blocks.AIR.defaultBlockState(), null);
            }
            return next;
        }
        return next;
    }

    @Override
    public MapCodec<? extends StructureProcessor> codec() {
        return CODEC;
    }

    private String condition(final LevelReader level, final Found found) {
        final String cached = CONDITIONS.get(found.chunk);
        if (cached != null) {
            return cached;
        }
        final long worldSeed = seed(level);
        final long stationSeed = StationWorld.stationSeed(worldSeed, found.startPos);
        final double distance = StationWorld.entryDistance(found.startPos);
        // Example with the default 6000: distance 6500 gives "deep", and 5999 gives
        // "inner_and_debris".
        final String band = distance >= this.deepReach ? "deep" : "inner_and_debris";
        // A band with no weights entry falls back to the inner_and_debris weights.
        final Map<String, Integer> bandWeights = this.weights.getOrDefault(band, this.weights.get("inner_and_debris"));
        final String rolled = StationSites.rollCondition(stationSeed, bandWeights);
        // Clearing before the put means the new roll is never lost to its own clear.
        if (CONDITIONS.size() > CACHE_CAP) {
            CONDITIONS.clear();
            HOLES.clear();
        }
        CONDITIONS.put(found.chunk, rolled);
        // Holes need the pieces, so a worldgen lookup that found no start records the condition
        // without holes, and holes() tries again later.
        if ("breached".equals(rolled) && found.start != null) {
            HOLES.put(found.chunk, cutHoles(found.start, stationSeed));
        }
        return rolled;
    }

    /**
     * Rebuilds holes when the condition came from the cache but HOLES has no entry, as after a
     * clear.
     */
    private List<Hole> holes(final LevelReader level, final Found found) {
        final List<Hole> cached = HOLES.get(found.chunk);
        if (cached != null) {
            return cached;
        }
        // Nothing is cached here, so a later block with a loaded start can still cut holes.
        if (found.start == null) {
            return List.of();
        }
        final List<Hole> cut = cutHoles(found.start, StationWorld.stationSeed(seed(level), found.startPos));
        HOLES.put(found.chunk, cut);
        return cut;
    }

    /** Deterministic breach holes: same start and station seed give the same breaches. */
    static List<Hole> cutHoles(final StructureStart start, final long stationSeed) {
        // Only pieces whose template id contains "station/arm_" can be breached.
        final List<StructurePiece> arms = new ArrayList<>();
        for (final StructurePiece piece : start.getPieces()) {
            if (StationWorld.template(piece).contains("station/arm_")) {
                arms.add(piece);
            }
        }
        if (arms.isEmpty()) {
            return List.of();
        }
        // Sorting by template, then minX, then minZ makes the seeded picks independent of the
        // start's piece order.
        arms.sort(Comparator.comparing(StationWorld::template).thenComparingInt(piece -> piece.getBoundingBox().minX()).thenComparingInt(piece -> piece.getBoundingBox().minZ()));
        final RandomSource random = RandomSource.create(stationSeed);
        // Example: with 5 arms, nextInt(3) gives 1 to 3 holes, and with a single arm exactly 1.
        final int count = 1 + random.nextInt(Math.min(3, arms.size()));
        final BlockPos stationCenter = start.getBoundingBox().getCenter();
        final List<Hole> holes = new ArrayList<>();
        for (int i = 0; i < count && !arms.isEmpty(); i++) {
            // Removing the picked arm keeps two holes off the same arm.
            final int index = random.nextInt(arms.size());
            final StructurePiece arm = arms.remove(index);
            // Width is 3, 5 or 7, so the hole radius (width / 2) is 1, 2 or 3.
            final int width = 3 + random.nextInt(3) * 2;
            final BoundingBox box = arm.getBoundingBox();
            // The breach opens on the arm's outer wall, the face away from the station center.
            final BlockPos centre = outerWall(box, stationCenter);
            holes.add(new Hole(centre.getX(), centre.getY(), centre.getZ(), width / 2,
                    box.minX(), box.minY(), box.minZ(), box.maxX(), box.maxY(), box.maxZ()));
        }
        return List.copyOf(holes);
    }

    /** The side face of the arm box horizontally farthest from the centre of its station. */
    private static BlockPos outerWall(final BoundingBox box, final BlockPos stationCenter) {
        // Candidates are the centres of the four side faces at mid height, checked in the order
        // minX, maxX, minZ, maxZ, and a tie keeps the earlier face. Example: box x 10..20, z
        // 0..10, station centre (0, y, 0) gives squared distances 125, 425, 225 and 325, so the
        // maxX face wins.
        final int midX = (box.minX() + box.maxX()) / 2;
        final int midY = (box.minY() + box.maxY()) / 2;
        final int midZ = (box.minZ() + box.maxZ()) / 2;
        BlockPos best = new BlockPos(box.minX(), midY, midZ);
        long bestDist = Long.MIN_VALUE;
        for (final BlockPos face : new BlockPos[] {
                new BlockPos(box.minX(), midY, midZ), new BlockPos(box.maxX(), midY, midZ),
                new BlockPos(midX, midY, box.minZ()), new BlockPos(midX, midY, box.maxZ())}) {
            // Longs keep the squares from overflowing int.
            final long dx = face.getX() - (long) stationCenter.getX();
            final long dz = face.getZ() - (long) stationCenter.getZ();
            final long dist = dx * dx + dz * dz;
            if (dist > bestDist) {
                bestDist = dist;
                best = face;
            }
        }
        return best;
    }

    private static boolean inHole(final List<Hole> holes, final BlockPos pos) {
        for (final Hole hole : holes) {
            if (hole.hits(pos)) {
                return true;
            }
        }
        return false;
    }

    /** The blocks a breach never removes: jigsaws, spawners, vaults and chests. */
    private static boolean protectedBlock(final BlockState state) {
        if (state == null) {
            return false;
        }
        // Blocks with no registry key are never protected.
        final Identifier id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        if (id == null) {
            return false;
        }
        // The path test also protects any block from any namespace whose id path contains
        // "spawner", "vault" or "chest".
        final String path = id.getPath();
        return state.is(Blocks.JIGSAW) || state.is(Blocks.VAULT) || state.is(Blocks.SPAWNER)
                || state.is(Blocks.TRIAL_SPAWNER) || state.is(Blocks.CHEST) || state.is(Blocks.TRAPPED_CHEST)
                || path.contains("spawner") || path.contains("vault") || path.contains("chest");
    }

    /**
     * Chains each processor of the named list, feeding one's output to the next. It returns info
     * unchanged when the id is empty, there is no registry access, the id does not parse (with a
     * warning) or the list is not registered.
     */
    private static StructureTemplate.StructureBlockInfo runList(final LevelReader level, final BlockPos structurePos, final BlockPos pos, final BlockPos pivot, final StructureTemplate.StructureBlockInfo info, final StructurePlaceSettings settings, final String listId) {
        if (listId == null || listId.isEmpty()) {
            return info;
        }
        final RegistryAccess access = access(level);
        if (access == null) {
            return info;
        }
        // lookupOrThrow throws if the processor-list registry itself is absent.
        final Registry<StructureProcessorList> lists = access.lookupOrThrow(Registries.PROCESSOR_LIST);
        final Identifier id;
        try {
            id = Identifier.parse(listId);
        } catch (final RuntimeException error) {
            Mineversity.LOGGER.warn("Station condition list {} is not an id", listId);
            return info;
        }
        final Optional<Holder.Reference<StructureProcessorList>> holder = lists.get(id);
        if (holder.isEmpty()) {
            return info;
        }
        StructureTemplate.StructureBlockInfo next = info;
        for (final StructureProcessor processor : holder.get().value().list()) {
            // Once a processor drops the block, the rest of the list is skipped and the block
            // stays dropped.
            if (next == null) {
                return null;
            }
            next = processor.processBlock(level, structurePos, pos, pivot, next, settings);
        }
        return next;
    }

    /**
     * Returns null when the position belongs to no station. The Found may carry a null start when
     * the start chunk is not reachable at STRUCTURE_STARTS.
     */
    private static Found find(final LevelReader level, final BlockPos pos) {
        final StructureStart start = startAt(level, pos);
        if (start != null) {
            return new Found(start.getChunkPos().pack(), start.getChunkPos(), start);
        }
        if (level instanceof WorldGenRegion region) {
            // Shifting by 4 turns block coordinates into chunk coordinates.
            final ChunkPos chunkPos = new ChunkPos(pos.getX() >> 4, pos.getZ() >> 4);
            // The last argument false reads only a chunk already available to the region, giving
            // null rather than loading one.
            final ChunkAccess chunk = region.getChunk(chunkPos.x(), chunkPos.z(), ChunkStatus.STRUCTURE_REFERENCES, false);
            if (chunk == null) {
                return null;
            }
            final Registry<Structure> structures = region.registryAccess().lookupOrThrow(Registries.STRUCTURE);
            for (final Map.Entry<Structure, LongSet> entry : chunk.getAllReferences().entrySet()) {
                // Only the first station-tagged structure with a non-empty reference set is used.
                if (structures.wrapAsHolder(entry.getKey()).is(StationWorld.STATIONS) && !entry.getValue().isEmpty()) {
                    // The first packed start in the set becomes the cache key, so overlapping
                    // stations resolve to whichever start the set yields first.
                    final long packed = entry.getValue().longIterator().nextLong();
                    final ChunkPos startPos = new ChunkPos(ChunkPos.getX(packed), ChunkPos.getZ(packed));
                    final StructureStart loaded = startInChunk(region, startPos, structures);
                    return new Found(packed, startPos, loaded);
                }
            }
            return null;
        }
        return null;
    }

    private static StructureStart startAt(final LevelReader level, final BlockPos pos) {
        final ServerLevel server = server(level);
        if (server == null) {
            return null;
        }
        return StationWorld.stationAt(server, pos);
    }

    private static StructureStart startInChunk(final WorldGenRegion region, final ChunkPos startPos, final Registry<Structure> structures) {
        // Returns the first valid station-tagged start in that chunk, or null when there is none
        // or the chunk is not available.
        final ChunkAccess chunk = region.getChunk(startPos.x(), startPos.z(), ChunkStatus.STRUCTURE_STARTS, false);
        if (chunk == null) {
            return null;
        }
        for (final StructureStart start : chunk.getAllStarts().values()) {
            if (start != null && start.isValid() && structures.wrapAsHolder(start.getStructure()).is(StationWorld.STATIONS)) {
                return start;
            }
        }
        return null;
    }

    private static long seed(final LevelReader level) {
        if (level instanceof WorldGenRegion region) {
            return region.getSeed();
        }
        if (level instanceof ServerLevel server) {
            return server.getSeed();
        }
        // Any other reader gives 0, so station seeds then ignore the world seed.
        return 0L;
    }

    private static ServerLevel server(final LevelReader level) {
        if (level instanceof WorldGenRegion region) {
            return region.getLevel();
        }
        if (level instanceof ServerLevel server) {
            return server;
        }
        // Other readers give no server, so startAt finds nothing and find relies on worldgen
        // references.
        return null;
    }

    private static RegistryAccess access(final LevelReader level) {
        if (level instanceof WorldGenRegion region) {
            return region.registryAccess();
        }
        if (level instanceof Level world) {
            return world.registryAccess();
        }
        // Null here makes runList skip the condition's list.
        return null;
    }

    /** A cube of the given radius around the breach centre, clipped to the arm's box. */
    public record Hole(int x, int y, int z, int radius, int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {

        /**
         * True only inside the arm's box and within radius in Chebyshev distance of the centre.
         * Example: centre (20, 5, 5) with radius 2 and box maxX 20: (19, 7, 3) hits, but (22, 5,
         * 5) is outside the box.
         */
        public boolean hits(final BlockPos pos) {
            return pos.getX() >= this.minX && pos.getX() <= this.maxX
                    && pos.getY() >= this.minY && pos.getY() <= this.maxY
                    && pos.getZ() >= this.minZ && pos.getZ() <= this.maxZ
                    && Math.max(Math.abs(pos.getX() - this.x), Math.max(Math.abs(pos.getY() - this.y), Math.abs(pos.getZ() - this.z))) <= this.radius;
        }

        /**
         * Box test only, ignoring the centre and radius.
         */
        public boolean contains(final BlockPos pos) {
            return pos.getX() >= this.minX && pos.getX() <= this.maxX
                    && pos.getY() >= this.minY && pos.getY() <= this.maxY
                    && pos.getZ() >= this.minZ && pos.getZ() <= this.maxZ;
        }
    }

    /**
     * The packed start chunk is the cache key for both maps, and start may be null.
     */
    private record Found(long chunk, ChunkPos startPos, StructureStart start) {}
}
