/*
 * Picks, builds and remembers one landing site per dimension, then uses the stored site to keep
 * monsters away from it. ensure reads the dimension's profile and searches square rings around the
 * world origin for a column that passes the surface or cave checks. It then places the landing
 * template there, links the homing beacon to its pad and optionally turns snow and dense ice into
 * plain ice under a window. The result is written to a Site saved-data entry, so later ensure
 * calls return the stored arrival point and blocksMonster can test spawns against the recorded
 * centre and radius. blocksMonster never creates that entry, so it blocks nothing until ensure has
 * run in that dimension.
 */
package dev.anthony.mineversity.planet;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.block.PlanetBlocks;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorList;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class PlanetLanding {
    /**
     * Saved-data key shared by ensure and blocksMonster; when nothing is stored yet,
     * computeIfAbsent builds the entry with Site::empty, so a fresh entry starts unplaced.
     */
    public static final SavedDataType<Site> TYPE = new SavedDataType<>(Mineversity.id("mineversity_landing"), Site::empty, Site.CODEC, null);

    private PlanetLanding() {}

    //Finds and builds this world's landing site that happens only once
    public static BlockPos ensure(ServerLevel level) {
        // The profile is null for dimensions without a planet file, and that null is carried into
        // fallback, place and the radius choice below.
        PlanetProfiles.Profile profile = PlanetProfiles.byDimension(level.dimension());
        Site site = level.getDataStorage().computeIfAbsent(TYPE);
        // Once a site is placed, its stored arrival point is returned without searching or
        // rebuilding, even if the profile has changed since.
        if (site.placed) return new BlockPos(site.arriveX, site.arriveY, site.arriveZ);

        //Picks a spot that fits the planet's profile, otherwise just use the world's origin
        BlockPos column = profile == null ? fallback(level) : search(level, profile);

        //Centres the template on the column and sinks its origin four blocks below the ground
        int groundY = column.getY();
        // Example: a column at (96, 70, -40) gives origin (84, 66, -52), so the 12-block offsets
        // used below put the template centre back on the column.
        BlockPos origin = new BlockPos(column.getX() - 12, groundY - 4, column.getZ() - 12);
        place(level, profile, origin);

        //Records where the site landed
        site.placed = true;
        // placed is set even when place built nothing (no profile, or a missing template), so no
        // later call repeats the search.
        site.originX = origin.getX();
        site.originY = origin.getY();
        site.originZ = origin.getZ();
        // Continuing the example, arrival is (96, 71, -46): one block above the ground and six
        // blocks toward negative z from the column. The centre is (96, -40).
        site.arriveX = origin.getX() + 12;
        site.arriveY = origin.getY() + 5;
        site.arriveZ = origin.getZ() + 6;
        site.centreX = origin.getX() + 12;
        site.centreZ = origin.getZ() + 12;
        // The radius is copied at placement time, so a later change to no_hostile_radius does not
        // reach a site that is already placed.
        site.radius = profile == null ? 48 : profile.hostileRadius;
        site.setDirty();

        // This is the larger of |x| and |z|, which equals the ring radius where search stopped:
        // (96, -40) logs 96. It logs 0 for the fallback.
        int distance = Math.max(Math.abs(column.getX()), Math.abs(column.getZ()));
        Mineversity.LOGGER.info("Landing site placed in {} at {} (search {} blocks)", level.dimension().identifier(), origin, distance);
        return new BlockPos(site.arriveX, site.arriveY, site.arriveZ);
    }

    //True if a monster should be stopped from spawning here
    public static boolean blocksMonster(ServerLevel level, MobCategory category, BlockPos pos) {
        // Only monster spawns in dimensions with a loaded profile are tested; every other spawn
        // passes straight through.
        if (category != MobCategory.MONSTER || !PlanetProfiles.isPlanet(level.dimension())) return false;
        // get is used instead of computeIfAbsent, so a spawn check never creates an empty Site.
        Site site = level.getDataStorage().get(TYPE);
        if (site == null || !site.placed) return false;
        // Distance runs from the block centre to the site centre, and Y is ignored, so the area is
        // a vertical cylinder. With centre (96, -40) and radius 48, x 126 gives 30.5² = 930.25 ≤
        // 2304 and is blocked; x 145 gives 49.5² = 2450.25 and is allowed.
        double dx = pos.getX() + 0.5 - site.centreX;
        double dz = pos.getZ() + 0.5 - site.centreZ;
        return dx * dx + dz * dz <= (double) site.radius * site.radius;
    }

    //Used when there is no profile or no suitable site could be found anywhere in the search area
    private static BlockPos fallback(ServerLevel level) {
        // Uses the same WORLD_SURFACE_WG heightmap as the surface checks, read at x 0, z 0.
        return new BlockPos(0, level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, 0, 0), 0);
    }

    //Searches square rings outward from the world's origin and returns the first column that qualifies
    private static BlockPos search(ServerLevel level, PlanetProfiles.Profile profile) {
        // The step is clamped to at least 1, so a zero or negative step from JSON cannot stall the
        // loops.
        int step = Math.max(1, profile.step);
        // Radius 0 tries only the origin column. After that, ring r is sampled every step blocks,
        // 8r/step points per ring: with step 8, ring 8 tests the eight points made of ±8 and 0.
        for (int radius = 0; radius <= profile.maxRadius; radius += step) {
            for (int dx = -radius; dx <= radius; dx += step) {
                for (int dz = -radius; dz <= radius; dz += step) {
                    // Skips interior grid points that earlier rings already tried, keeping those
                    // whose Chebyshev distance equals the ring radius.
                    if (radius != 0 && Math.max(Math.abs(dx), Math.abs(dz)) != radius) continue;
                    BlockPos found = column(level, profile, dx, dz);
                    if (found != null) return found;
                }
            }
        }
        return fallback(level);
    }

    //Decides whether one column is a valid landing site and returns the spot to build on, or null
    private static BlockPos column(ServerLevel level, PlanetProfiles.Profile profile, int x, int z) {
        // Cave mode skips every surface check below and relies only on cave's own floor, flatness
        // and biome tests.
        if ("cave_floor".equals(profile.mode)) return cave(level, profile, x, z);
        int groundY = level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z);
        // iceMinY defaults to Integer.MIN_VALUE, so this only rejects anything when min_y is set.
        if ("ice_top".equals(profile.mode) && groundY < profile.iceMinY) return null;
        if (groundY < profile.minSurfaceY || groundY > profile.maxTopY) return null;
        // Rejects ground within 14 blocks of the world's max Y: with max Y 319, ground at 305
        // fails (319 ≥ 319) and ground at 304 passes.
        if (groundY + 14 >= level.getMaxY()) return null;
        // The biome is checked only when flat passes, and flat reads up to 625 heightmap cells
        // with the default footprint of 25.
        if (!flat(level, x, z, groundY, profile) || !biome(level, profile, x, groundY, z)) return null;
        return new BlockPos(x, groundY, z);
    }

    //Looks for an open cave floor at this column, and overall region looks suitable
    private static BlockPos cave(ServerLevel level, PlanetProfiles.Profile profile, int x, int z) {
        int startY = profile.caveMax;
        int endY = profile.caveMin;
        int openBlocks = profile.openAbove;

        int floorY = openFloor(level, x, z, startY, endY, openBlocks);
        // The biome is tested at the floor's Y, not at the surface.
        if (floorY < 0 || !biome(level, profile, x, floorY, z)) return null;

        // Neighbours are sampled on a 4-block grid. Footprint 25 gives half 12 and offsets -12, -8
        // … 12, which is 49 columns including the centre.
        int half = profile.footprint / 2;
        for (int dx = -half; dx <= half; dx += 4) {
            for (int dz = -half; dz <= half; dz += 4) {
                // Each neighbour is scanned only within heightDelta of the centre floor, clipped
                // at y_min: floor 40, delta 6 and y_min 8 scan from 46 down to 34. A single
                // neighbour without an open floor rejects the whole column.
                int neighbour = openFloor(level, x + dx, z + dz, floorY + profile.heightDelta, Math.max(endY, floorY - profile.heightDelta), openBlocks);
                if (neighbour < 0 || Math.abs(neighbour - floorY) > profile.heightDelta) return null;
            }
        }
        return new BlockPos(x, floorY, z);
    }

    //Returns the Y of the topmost standable cave floor with openBlocks of air above it, or -1
    private static int openFloor(ServerLevel level, int x, int z, int fromY, int toY, int openBlocks) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // y is the standing block. The block at y-1 must be non-air and solid, and openBlocks
        // blocks from y upward must be air. Scanning downward returns the highest match:
        // openBlocks 14 with a floor at 30 needs air from 30 to 43.
        for (int y = fromY; y >= toY; y--) {
            BlockState ground = level.getBlockState(cursor.set(x, y - 1, z));
            if (ground.isAir() || !ground.isSolid()) continue;
            boolean clear = true;
            for (int up = 0; up < openBlocks; up++) {
                if (!level.getBlockState(cursor.set(x, y + up, z)).isAir()) {
                    clear = false;
                    break;
                }
            }
            if (clear) return y;
        }
        // -1 means no floor in the range, and callers reject any negative result.
        return -1;
    }

    //True if the ground heights across the footprint, centre included, span no more than heightDelta
    private static boolean flat(ServerLevel level, int x, int z, int groundY, PlanetProfiles.Profile profile) {
        // lowest and highest start at groundY, so the centre height always counts toward the
        // spread.
        int half = profile.footprint / 2;
        int lowest = groundY;
        int highest = groundY;
        for (int dx = -half; dx <= half; dx++) {
            for (int dz = -half; dz <= half; dz++) {
                int y = level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x + dx, z + dz);
                lowest = Math.min(lowest, y);
                highest = Math.max(highest, y);
                // Stops at the first point where the spread exceeds heightDelta: with delta 6,
                // heights 70 and 77 give 7 and fail.
                if (highest - lowest > profile.heightDelta) return false;
            }
        }
        return true;
    }

    //True if the column's biome is in the profile's biome tag
    private static boolean biome(ServerLevel level, PlanetProfiles.Profile profile, int x, int y, int z) {
        // The tag id works with or without a leading '#', so
        // "#mineversity:loamreach/landing_site_biomes" and the same text without '#' name one tag.
        String id = profile.biomes.startsWith("#") ? profile.biomes.substring(1) : profile.biomes;
        TagKey<Biome> tag = TagKey.create(Registries.BIOME, Identifier.parse(id));
        Holder<Biome> biome = level.getBiome(new BlockPos(x, y, z));
        return biome.is(tag);
    }

    //Loads the surrounding chunks and builds the pad at the site, then sets the beacon's default target, clears a glacier window if there is one
    private static void place(ServerLevel level, PlanetProfiles.Profile profile, BlockPos origin) {
        int chunkX = origin.getX() >> 4;
        int chunkZ = origin.getZ() >> 4;
        // Loads 4×4 chunks, from one before to two after the origin chunk on each axis. Origin x
        // 84 is chunk 5, so blocks 64 to 127 are loaded, covering the 25 blocks from 84 to 108.
        for (int dx = -1; dx <= 2; dx++) {
            for (int dz = -1; dz <= 2; dz++) {
                level.getChunk(chunkX + dx, chunkZ + dz);
            }
        }
        // Without a profile, only the chunks are loaded and no structure is built.
        if (profile == null) return;

        Optional<StructureTemplate> template = level.getStructureTemplateManager().get(Identifier.parse(profile.template));
        // A missing template returns before the beacon link and the ice window.
        if (template.isEmpty()) {
            Mineversity.LOGGER.warn("Missing landing template {}", profile.template);
            return;
        }

        // Fixed rotation and mirror keep the profile's beacon and ice offsets valid relative to
        // origin.
        StructurePlaceSettings settings = new StructurePlaceSettings().setRotation(Rotation.NONE).setMirror(Mirror.NONE);
        Registry<StructureProcessorList> lists = level.registryAccess().lookupOrThrow(Registries.PROCESSOR_LIST);
        ResourceKey<StructureProcessorList> key = ResourceKey.create(Registries.PROCESSOR_LIST, Identifier.parse(profile.processors));
        // An unknown processor list id places the template with no processors.
        lists.get(key).ifPresent(holder -> holder.value().list().forEach(settings::addProcessor));

        // Seeding from origin.asLong repeats any processor randomness for the same origin. Flag 2
        // is the value of Block.UPDATE_CLIENTS.
        template.get().placeInWorld(level, origin, origin, settings, RandomSource.create(origin.asLong()), 2);
        finishBeacon(level, origin, profile);
    }

    /**
     * Runs after the template is placed: links the beacon block entity to the pad offsets, then
     * opens the ice window if the profile has one.
     */
    private static void finishBeacon(ServerLevel level, BlockPos origin, PlanetProfiles.Profile profile) {
        BlockPos beacon = origin.offset(profile.beaconX, profile.beaconY, profile.beaconZ);
        // The expected spot is tried first. With the default offset (12, 5, 14) and origin (84,
        // 66, -52), that is (96, 71, -38).
        if (!(level.getBlockEntity(beacon) instanceof HomingBeaconBlock.Beacon found)) beacon = findBeacon(level, origin);
        // When findBeacon finds nothing it returns origin, this test then fails, and no pad is
        // set.
        if (level.getBlockEntity(beacon) instanceof HomingBeaconBlock.Beacon linked) {
            linked.setPad(profile.padX, profile.padY, profile.padZ, profile.padSize);
        }
        if (profile.iceWindow) openIce(level, origin, profile);
    }

    //Fallback used if the beacon isn't already placed where the profile expects it
    private static BlockPos findBeacon(ServerLevel level, BlockPos origin) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // Scans a 25 × 20 × 25 box from origin, up to 12,500 reads, in x, then y, then z order, so
        // the first hit has the smallest x, then y, then z.
        for (int x = 0; x < 25; x++) {
            for (int y = 0; y < 20; y++) {
                for (int z = 0; z < 25; z++) {
                    BlockState state = level.getBlockState(cursor.set(origin.getX() + x, origin.getY() + y, origin.getZ() + z));
                    if (state.is(PlanetBlocks.HOMING_BEACON)) return cursor.immutable();
                }
            }
        }
        return origin;
    }

    //Turns packed ice, blue ice and snow over the window area into plain ice, working down until the first fluid
    private static void openIce(ServerLevel level, BlockPos origin, PlanetProfiles.Profile profile) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // Bounds are inclusive offsets from origin; the defaults x 3–7 and z 12–14 give 15
        // columns.
        for (int x = profile.iceFromX; x <= profile.iceToX; x++) {
            for (int z = profile.iceFromZ; z <= profile.iceToZ; z++) {
                // Each column runs from 20 above origin down to the world's min Y and stops at the
                // first block holding any fluid, so that block and everything below it are left
                // alone.
                for (int y = origin.getY() + 20; y >= level.getMinY(); y--) {
                    BlockState state = level.getBlockState(cursor.set(origin.getX() + x, y, origin.getZ() + z));
                    if (!state.getFluidState().isEmpty()) break;
                    if (state.is(Blocks.PACKED_ICE)) {
                        // UPDATE_CLIENTS sends the change to clients without triggering neighbour
                        // updates.
                        level.setBlock(cursor, Blocks.ICE.defaultBlockState(), Block.UPDATE_CLIENTS);
                    } else if (state.is(Blocks.BLUE_ICE) || state.is(Blocks.SNOW_BLOCK) || state.is(Blocks.SNOW)) {
                        level.setBlock(cursor, Blocks.ICE.defaultBlockState(), Block.UPDATE_CLIENTS);
                    }
                }
            }
        }
    }

    //One dimension's recorded landing site, kept per world so placement only ever happens once
    public static final class Site extends SavedData {
        /**
         * Every field is optional and defaults to the same value empty() uses, so missing data
         * decodes to an unplaced site.
         */
        public static final Codec<Site> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.BOOL.optionalFieldOf("placed", false).forGetter(site -> site.placed),
            Codec.INT.optionalFieldOf("origin_x", 0).forGetter(site -> site.originX),
            Codec.INT.optionalFieldOf("origin_y", 64).forGetter(site -> site.originY),
            Codec.INT.optionalFieldOf("origin_z", 0).forGetter(site -> site.originZ),
            Codec.INT.optionalFieldOf("arrive_x", 12).forGetter(site -> site.arriveX),
            Codec.INT.optionalFieldOf("arrive_y", 69).forGetter(site -> site.arriveY),
            Codec.INT.optionalFieldOf("arrive_z", 6).forGetter(site -> site.arriveZ),
            Codec.INT.optionalFieldOf("centre_x", 12).forGetter(site -> site.centreX),
            Codec.INT.optionalFieldOf("centre_z", 12).forGetter(site -> site.centreZ),
            Codec.INT.optionalFieldOf("radius", 48).forGetter(site -> site.radius)
        ).apply(instance, Site::new));

        /**
         * ensure reuses the site, and blocksMonster tests spawns, only while this is true.
         */
        private boolean placed;
        /**
         * origin is the template corner, arrive is what ensure returns, and centre plus radius
         * bound the monster-free cylinder.
         */
        private int originX;
        private int originY;
        private int originZ;
        private int arriveX;
        private int arriveY;
        private int arriveZ;
        private int centreX;
        private int centreZ;
        private int radius;

        public Site(boolean placed, int originX, int originY, int originZ, int arriveX, int arriveY, int arriveZ, int centreX, int centreZ, int radius) {
            this.placed = placed;
            this.originX = originX;
            this.originY = originY;
            this.originZ = originZ;
            this.arriveX = arriveX;
            this.arriveY = arriveY;
            this.arriveZ = arriveZ;
            this.centreX = centreX;
            this.centreZ = centreZ;
            this.radius = radius;
        }

        public static Site empty() {
            // These defaults follow ensure's offsets: arrival (12, 69, 6) and centre (12, 12) are
            // origin (0, 64, 0) plus (12, 5, 6) and (12, 12).
            return new Site(false, 0, 64, 0, 12, 69, 6, 12, 12, 48);
        }
    }
}
