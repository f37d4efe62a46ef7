/*
 * Places space stations near players where normal generation left none. Every 40 ticks of a
 * player's tickCount, it examines the 3x3 spread-placement regions around the player's chunk. It
 * takes the nearest untried candidate chunk within 320 blocks that is at least 96 blocks from the
 * station entry. After loading that chunk, it generates and places a structure from the set if
 * none is present. TRIED is a static set of packed chunk positions shared across players and
 * levels and never cleared here, so each candidate is attempted once whatever the outcome. Runtime
 * failures are logged instead of propagating to the tick.
 */
package dev.anthony.mineversity.world;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.station.StationWorld;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.densityfunction.SamplerContext;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public final class SpaceStations {
    /**
     * lookupOrThrow and getOrThrow throw if this set is not registered; ensure catches that and
     * logs it.
     */
    private static final ResourceKey<StructureSet> SET = ResourceKey.create(Registries.STRUCTURE_SET, Mineversity.id("space_stations"));
    private static final LongSet TRIED = new LongOpenHashSet();
    /**
     * Starting bound for the nearest-candidate search, measured horizontally from the candidate
     * chunk's middle block.
     */
    private static final double LOAD_RANGE = 320.0;

    private SpaceStations() {
    }

    public static void ensure(ServerPlayer player, ServerLevel level) {
        if (player.tickCount % 40 != 0) {
            return;
        }
        try {
            placeNear(player, level);
        } catch (RuntimeException error) {
            Mineversity.LOGGER.error("Space station place failed", error);
        }
    }

    private static void placeNear(ServerPlayer player, ServerLevel level) {
        Holder<StructureSet> holder = level.registryAccess().lookupOrThrow(Registries.STRUCTURE_SET).getOrThrow(SET);
        StructureSet set = holder.value();
        // Only random-spread placement offers spacing and getPotentialStructureChunk, which the
        // search relies on.
        if (!(set.placement() instanceof RandomSpreadStructurePlacement spread)) {
            return;
        }
        ChunkGeneratorStructureState state = level.getChunkSource().getGeneratorState();
        long seed = state.getLevelSeed();
        ChunkPos playerChunk = player.chunkPosition();
        int spacing = spread.spacing();
        // Snaps to the region grid: chunk x = -5 with spacing 32 gives floorDiv -1 and origin -32,
        // so the loop covers regions starting at -64, -32 and 0.
        int originX = Math.floorDiv(playerChunk.x(), spacing) * spacing;
        int originZ = Math.floorDiv(playerChunk.z(), spacing) * spacing;

        ChunkPos chosen = null;
        double chosenDist = LOAD_RANGE;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                // Each region yields its one candidate chunk from the level seed.
                ChunkPos candidate = spread.getPotentialStructureChunk(seed, originX + dx * spacing, originZ + dz * spacing);
                long key = candidate.pack();
                if (TRIED.contains(key)) {
                    continue;
                }
                // Candidates within 96 blocks of the station entry are never placed.
                if (StationWorld.entryDistance(candidate) < 96.0) {
                    continue;
                }
                double dist = Math.hypot(candidate.getMiddleBlockX() - player.getX(), candidate.getMiddleBlockZ() - player.getZ());
                // Because chosenDist starts at LOAD_RANGE, only candidates within 320 blocks
                // qualify; ties go to the later one in loop order.
                if (dist <= chosenDist) {
                    chosen = candidate;
                    chosenDist = dist;
                }
            }
        }
        if (chosen == null) {
            return;
        }
        // A station already present in a loaded chunk only marks the candidate as tried.
        if (hasStation(level, chosen, set)) {
            TRIED.add(chosen.pack());
            return;
        }
        // Loading the chunk may already generate the station, so check again afterwards.
        LevelChunk chunk = level.getChunk(chosen.x(), chosen.z());
        if (hasStation(level, chosen, set)) {
            TRIED.add(chosen.pack());
            return;
        }
        // Marked before placing, so a failed or invalid placement is not retried.
        TRIED.add(chosen.pack());
        if (place(level, chunk, set, state)) {
            Mineversity.LOGGER.info("Placed space station at chunk {}, {}", chosen.x(), chosen.z());
        }
    }

    private static boolean hasStation(ServerLevel level, ChunkPos pos, StructureSet set) {
        // getChunkNow does not load, so an unloaded chunk reports no station.
        LevelChunk loaded = level.getChunkSource().getChunkNow(pos.x(), pos.z());
        if (loaded == null) {
            return false;
        }
        for (StructureSet.StructureSelectionEntry entry : set.structures()) {
            StructureStart start = level.structureManager().getStartForStructure(entry.structure().value(), loaded);
            if (start != null && start.isValid()) {
                return true;
            }
        }
        return false;
    }

    private static boolean place(ServerLevel level, LevelChunk chunk, StructureSet set, ChunkGeneratorStructureState state) {
        StructureSet.StructureSelectionEntry entry = pick(set, state.getLevelSeed(), chunk.getPos());
        if (entry == null) {
            return false;
        }
        ChunkGenerator generator = level.getChunkSource().getGenerator();
        RandomState randomState = level.getChunkSource().randomState();
        // A fresh climate sampler with caches, built for this one generate call.
        Climate.Sampler sampler = randomState.createClimateSampler(SamplerContext.builder().enableCaches().build());
        StructureTemplateManager templates = level.getServer().getStructureTemplateManager();
        Holder<Structure> structureHolder = entry.structure();
        Structure structure = structureHolder.value();
        ChunkPos pos = chunk.getPos();
        // Reference count 0; the biome predicate admits only the structure's own biomes, so
        // generate can return an invalid start, which is then ignored.
        StructureStart start = structure.generate(
                structureHolder,
                Space.LEVEL,
                level.registryAccess(),
                generator,
                generator.getBiomeSource(),
                sampler,
                randomState,
                templates,
                state.getLevelSeed(),
                pos,
                0,
                level,
                biome -> structure.biomes().contains(biome)
        );
        if (start != null && start.isValid()) {
            // The start is stored on the chunk before its pieces are placed and its reference is
            // added afterwards.
            level.structureManager().setStartForStructure(structure, start, chunk);
            WorldgenRandom random = new WorldgenRandom(new LegacyRandomSource(0L));
            // Seeded the same way as pick: from the level seed and the chunk position.
            random.setLargeFeatureSeed(state.getLevelSeed(), pos.x(), pos.z());
            start.placeInChunk(level, level.structureManager(), generator, random, start.getBoundingBox(), pos);
            level.structureManager().addReference(start);
            return true;
        }
        return false;
    }

    private static StructureSet.StructureSelectionEntry pick(StructureSet set, long seed, ChunkPos pos) {
        // Copied into a list so it can be indexed and walked twice.
        List<StructureSet.StructureSelectionEntry> entries = new ArrayList<>(set.structures());
        if (entries.isEmpty()) {
            return null;
        }
        if (entries.size() == 1) {
            return entries.get(0);
        }
        int total = 0;
        for (StructureSet.StructureSelectionEntry entry : entries) {
            total += entry.weight();
        }
        // A non-positive total cannot drive nextInt, so the first entry is used.
        if (total <= 0) {
            return entries.get(0);
        }
        // Seeding from the level seed and chunk keeps the choice the same for a given world and
        // chunk.
        WorldgenRandom random = new WorldgenRandom(new LegacyRandomSource(0L));
        random.setLargeFeatureSeed(seed, pos.x(), pos.z());
        int roll = random.nextInt(total);
        for (StructureSet.StructureSelectionEntry entry : entries) {
            // Subtracting weights finds the entry: weights 3 and 1 give total 4, so rolls 0-2 pick
            // the first and roll 3 reaches 0, then -1 at the second.
            roll -= entry.weight();
            if (roll < 0) {
                return entry;
            }
        }
        return entries.get(0);
    }
}
