package dev.anthony.mineversity.world;

import dev.anthony.mineversity.block.FacilityAndTempleBlocks;
import dev.anthony.mineversity.block.SpaceBlocks;
import dev.anthony.mineversity.entity.ModEntities;
import dev.anthony.mineversity.entity.HostileFamilies;
import dev.anthony.mineversity.entity.HostileSpecies;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * An underwater oilsteel facility. The top deck is a set of hull rooms (a
 * central hall plus four side rooms) sharing one floor plane, decorated with
 * props, trials, spawners, pots and loot chests. Below it hangs a stack of
 * 2..5 lower floors, each slightly larger than the one above, joined to the
 * deck by a ladder shaft.
 *
 * <pre>
 *  Y = BASE_Y        floor plane  (y 0 in the room tables)
 *  Y = BASE_Y + 10   top of the deck footprint
 *  x -20 .. 20, z -14 .. 26   deck footprint
 *  lower floor q: 10 tall, footprint padded by 4 * q on every side
 * </pre>
 */
public final class FacilityRooms {

    /** Prism sea level. */
    public static final int PRISM_SEA = FabledLayout.SEA;
    /** World y of the deck floor. */
    public static final int BASE_Y = 46;
    /** Deck footprint relative to the origin; the top sits 10 above the floor. */
    public static final int TOP_MIN_X = -20, TOP_MAX_X = 20;
    public static final int TOP_MIN_Y = 0, TOP_MAX_Y = 10;
    public static final int TOP_MIN_Z = -14, TOP_MAX_Z = 26;
    /** Whole-footprint bounds: the deck plus the largest 5-floor descent stack. */
    public static final int MIN_X = -40, MAX_X = 40;
    public static final int MIN_Y = -55, MAX_Y = 10;
    public static final int MIN_Z = -34, MAX_Z = 46;

    private FacilityRooms() {}

    /** True only if the floor estimate at every corner of the deck footprint
     *  lies at or below {@link #BASE_Y} and below {@link #PRISM_SEA}. */
    public static boolean fitsWater(int originX, int originZ) {
        // Only the four deck corners are tested, not the wider footprint of the lower floors.
        for (int dx : new int[]{TOP_MIN_X, TOP_MAX_X}) {
            for (int dz : new int[]{TOP_MIN_Z, TOP_MAX_Z}) {
                double d = Math.sqrt((double) dx * dx + (double) dz * dz);
                // Beyond 46 blocks out, the estimate rises one block per 3, capped at 70; d = 55
                // gives 46 + 3 = 49. The farthest deck corner, (20, 26), is about 32.8 out, so
                // with this footprint every corner takes the flat 46 branch.
                int floor = d > 46.0 ? Math.min(70, 46 + (int) ((d - 46.0) / 3.0)) : 46;
                if (floor > BASE_Y || floor >= PRISM_SEA) return false;
            }
        }
        return true;
    }

    /** True when this block lies inside the deck or one of the lower floors. */
    public static boolean occupies(int x, int y, int z) {
        // floorDiv puts negative coordinates in the right cell; x = -1 falls in cell -1, not 0.
        int cellX = Math.floorDiv(x, FabledLayout.CELL);
        int cellZ = Math.floorDiv(z, FabledLayout.CELL);
        if (Math.floorMod(FabledLayout.mix(cellX, cellZ, 21), 3) != 0) return false;
        // Anchoring at the cell centre leaves a margin of at least 74 blocks, since the widest
        // footprint spans x -40..40 and z -34..46. A facility therefore never crosses into a
        // neighbouring cell.
        int originX = cellX * FabledLayout.CELL + FabledLayout.CELL / 2;
        int originZ = cellZ * FabledLayout.CELL + FabledLayout.CELL / 2;
        Holder<Biome> biome = FabledLayout.pick(originX, originZ);
        // Facilities only anchor on ocean cells with a deep enough basin.
        if (biome == null || !biome.is(FabledLayout.OCEAN)
                || FabledLayout.basinFloor(originX, originZ) >= PRISM_SEA - 8) return false;
        int dx = x - originX;
        int dy = y - BASE_Y;
        int dz = z - originZ;
        if (dx >= TOP_MIN_X && dx <= TOP_MAX_X && dy >= TOP_MIN_Y && dy <= TOP_MAX_Y
                && dz >= TOP_MIN_Z && dz <= TOP_MAX_Z) return true;
        // Descent stack: same footprint shape, each lower floor slightly larger.
        int n = floorsBelow(originX, originZ);
        for (int q = 1; q <= n; q++) {
            int yHi = ceilingOf(q);
            int yLo = yHi - 10;
            int pad = 4 * q;
            if (dy >= yLo && dy <= yHi
                    && dx >= TOP_MIN_X - pad && dx <= TOP_MAX_X + pad
                    && dz >= TOP_MIN_Z - pad && dz <= TOP_MAX_Z + pad) return true;
        }
        return false;
    }

    /** Lower floors under this facility — 2..5, deterministic by anchor. */
    public static int floorsBelow(int originX, int originZ) {
        // floorMod keeps the remainder in 0..3 even when mix is negative, giving 2..5 floors.
        return 2 + Math.floorMod(FabledLayout.mix(originX, originZ, 77), 4);
    }

    /** Ceiling y offset of lower floor {@code q}, relative to the deck floor. */
    private static int ceilingOf(int q) {
        // Floors sit 11 apart and are 10 tall, so neighbours never share a layer. q = 1 spans
        // -11..-1, just under the deck floor at 0, and q = 2 spans -22..-12. q = 5 ends at -55,
        // which is MIN_Y, and its pad of 20 gives the x -40..40 and z -34..46 of MIN/MAX.
        return -1 - (q - 1) * 11;
    }

    /** Origin-relative bounds {minX, minY, minZ, maxX, maxY, maxZ} of the
     *  whole facility including its lower floors. */
    public static int[] bounds(int originX, int originZ) {
        // The deepest floor is also the widest, so its pad bounds every floor. n = 2 gives x
        // -28..28, z -22..34 and y -22..10.
        int pad = 4 * floorsBelow(originX, originZ);
        return new int[]{TOP_MIN_X - pad, ceilingOf(floorsBelow(originX, originZ)) - 10,
                TOP_MIN_Z - pad, TOP_MAX_X + pad, TOP_MAX_Y, TOP_MAX_Z + pad};
    }

    /**
     * Builds the facility into the given chunk box. The deck is assembled
     * from {@link #room} boxes around {@code ox/oz}; ends with the lower
     * floors and ladder shaft below.
     */
    public static void place(
            WorldGenLevel level, BoundingBox chunkBox,
            int ox, int oy, int oz, RandomSource random) {
        BlockState hull = SpaceBlocks.OILSTEEL.defaultBlockState();
        BlockState plated = SpaceBlocks.OILSTEEL_PLATED.defaultBlockState();
        BlockState glass = SpaceBlocks.CLEARTECH_REINFORCED.defaultBlockState();
        BlockState air = Blocks.AIR.defaultBlockState();
        BlockState clear = SpaceBlocks.CLEARTECH_GLASS.defaultBlockState();

        // Central hall running along z.
        room(level, chunkBox, ox, oy, oz, -2, 2, -12, 22, 0, 6, plated, hull, glass, air);

        // Side rooms west, east, south and north of the hall.
        room(level, chunkBox, ox, oy, oz, -18, -3, -8, 8, 0, 8, plated, hull, clear, air);
        room(level, chunkBox, ox, oy, oz, 3, 18, -8, 8, 0, 8, plated, hull, glass, air);
        // A later room overwrites any earlier one it overlaps. The south and north rooms both
        // cross the hall's x -2..2 strip, so their walls and air replace the hall's there.
        room(level, chunkBox, ox, oy, oz, -8, 8, 13, 24, 0, 8, plated, hull, hull, air);
        room(level, chunkBox, ox, oy, oz, -8, 8, -12, -3, 0, 6, plated, hull, glass, air);
        // Doorways between the hall and the side rooms.
        opening(level, chunkBox, ox, oy, oz, -3, -1, 1, 1, 4);
        opening(level, chunkBox, ox, oy, oz, -2, -1, 1, 1, 4);
        opening(level, chunkBox, ox, oy, oz, 3, -1, 1, 1, 4);
        opening(level, chunkBox, ox, oy, oz, 2, -1, 1, 1, 4);
        // The south room's z = 13 wall and the north room's z = -3 wall run across the hall; this
        // reopens a 3-wide, 4-tall gap in each.
        for (int x = -1; x <= 1; x++) {
            for (int y = 1; y <= 4; y++) {
                set(level, chunkBox, ox + x, oy + y, oz + 13, air);
                set(level, chunkBox, ox + x, oy + y, oz - 3, air);
            }
        }

        // Decor and trials go in after every room, so no room fill's air wipes them.
        props(level, chunkBox, ox, oy, oz);
        trials(level, chunkBox, ox, oy, oz, random);
        // Lower floors run last so the shaft's ladder and air win over the
        // stripe props lays on the deck floor at z = 0 and the trim it puts at x = 1.
        lowerFloors(level, chunkBox, ox, oy, oz);
    }

    /**
     * Runs {@link StructureTrials#strip} over the deck footprint and every
     * lower floor, using the oilsteel hull as the shell block.
     */
    public static void stripShell(
            WorldGenLevel level, BoundingBox chunkBox, int ox, int oy, int oz) {
        BlockState shell = SpaceBlocks.OILSTEEL.defaultBlockState();
        StructureTrials.strip(level, chunkBox, ox + TOP_MIN_X, oy + TOP_MIN_Y,
                oz + TOP_MIN_Z, ox + TOP_MAX_X, oy + TOP_MAX_Y, oz + TOP_MAX_Z, shell);
        // The floor count and boxes are the same ones occupies tests, so the strip covers what
        // that test claims only when ox, oy, oz are that same anchor.
        int n = floorsBelow(ox, oz);
        for (int q = 1; q <= n; q++) {
            int yHi = ceilingOf(q);
            int yLo = yHi - 10;
            int pad = 4 * q;
            StructureTrials.strip(level, chunkBox,
                    ox + TOP_MIN_X - pad, oy + yLo, oz + TOP_MIN_Z - pad,
                    ox + TOP_MAX_X + pad, oy + yHi, oz + TOP_MAX_Z + pad, shell);
        }
    }

    // ------------------------------------------------------------------
    // Lower floors
    // ------------------------------------------------------------------

    /** The descent stack: 2..5 hull rooms below the deck, each with stripes,
     *  neon lights, a loot chest, a pot, a spawner and a dungeon trial, plus
     *  a ladder shaft from the bottom floor up to the deck. */
    private static void lowerFloors(
            WorldGenLevel level, BoundingBox box, int ox, int oy, int oz) {
        BlockState hull = SpaceBlocks.OILSTEEL.defaultBlockState();
        BlockState plated = SpaceBlocks.OILSTEEL_PLATED.defaultBlockState();
        BlockState air = Blocks.AIR.defaultBlockState();
        BlockState stripe = FacilityAndTempleBlocks.WARNING_STRIPE.defaultBlockState();
        int n = floorsBelow(ox, oz);
        for (int q = 1; q <= n; q++) {
            int pad = 4 * q;
            int yHi = ceilingOf(q);
            int yLo = yHi - 10;
            int x0 = TOP_MIN_X - pad, x1 = TOP_MAX_X + pad;
            int z0 = TOP_MIN_Z - pad, z1 = TOP_MAX_Z + pad;
            room(level, box, ox, oy, oz,
                    x0, x1, z0, z1, yLo, yHi, plated, hull, hull, air);
            // Stripes start two in and step by 4; with pad 4 that is x -22, -18, ..., 18, 22, so
            // none lands on the ladder column at x = 0.
            for (int x = x0 + 2; x <= x1 - 2; x += 4) { // centreline stripes
                set(level, box, ox + x, oy + yLo, oz, stripe);
            }
            set(level, box, ox + x0 + 3, oy + yLo + 2, oz + z0 + 3,
                    SpaceBlocks.NEON_LIME.defaultBlockState());
            set(level, box, ox + x1 - 3, oy + yLo + 2, oz + z1 - 3,
                    SpaceBlocks.NEON_CYAN.defaultBlockState());
            // Chest, pot, spawner and trial shift outward with pad, keeping a fixed distance from
            // the walls as the floors widen.
            StructureTrials.lootChest(level, box,
                    ox + 6 + pad, oy + yLo + 1, oz, "facility");      // east
            StructureTrials.pot(level, box,
                    ox - 6 - pad, oy + yLo + 1, oz, "facility");      // west
            StructureTrials.mobSpawner(level, box,
                    ox - 4 - pad, oy + yLo + 1, oz + 4,
                    HostileFamilies.Kind.METAL_GUARDIAN.type());
            StructureTrials.dungeonTrial(level, box,
                    ox + 4 + pad, oy + yLo + 1, oz - 4,
                    HostileFamilies.Kind.JACK.type(), "oilsteel");
        }
        // Ladder shaft from the bottom floor up to the deck.
        int floorHi = ceilingOf(n);
        // This runs from one above the bottom floor's slab up to y = 1 in the hall, punching
        // through every slab between; n = 2 gives y -21..1. A south-facing ladder hangs on the
        // block to its north, so the hull at z - 1 is its support, and the air at z + 1 and x + 1
        // leaves room to climb.
        for (int y = floorHi - 10 + 1; y <= 1; y++) {
            set(level, box, ox, oy + y, oz - 1, hull);
            set(level, box, ox, oy + y, oz, ladder(Direction.SOUTH));
            set(level, box, ox, oy + y, oz + 1, air);
            set(level, box, ox + 1, oy + y, oz, air);
        }
    }

    /** Fills a box clipped to the chunk: floor, ceiling and walls on the
     *  shell, air inside. */
    private static void room(
            WorldGenLevel level, BoundingBox box, int ox, int oy, int oz,
            int x0, int x1, int z0, int z1, int y0, int y1,
            BlockState floor, BlockState wall, BlockState ceiling, BlockState air) {
        // The bounds are clipped to the chunk box in origin-relative terms. If the box misses the
        // room, lo exceeds hi and nothing is written.
        int xLo = Math.max(x0, box.minX() - ox), xHi = Math.min(x1, box.maxX() - ox);
        int yLo = Math.max(y0, box.minY() - oy), yHi = Math.min(y1, box.maxY() - oy);
        int zLo = Math.max(z0, box.minZ() - oz), zHi = Math.min(z1, box.maxZ() - oz);
        for (int x = xLo; x <= xHi; x++) {
            for (int z = zLo; z <= zHi; z++) {
                for (int y = yLo; y <= yHi; y++) {
                    // The shell test uses the unclipped x0..x1, z0..z1 and y0, y1, so a room cut
                    // by a chunk edge still gets walls only at its true edges, not at the cut.
                    boolean shell = x == x0 || x == x1 || z == z0 || z == z1
                            || y == y0 || y == y1;
                    BlockState state = air;
                    if (shell) {
                        // Floor and ceiling take precedence over wall, so edges and corners on y0
                        // or y1 get the floor or ceiling block.
                        if (y == y0) state = floor;
                        else if (y == y1) state = ceiling;
                        else state = wall;
                    }
                    set(level, box, ox + x, oy + y, oz + z, state);
                }
            }
        }
    }

    /** Clears a doorway in the wall at column {@code x}. */
    private static void opening(
            WorldGenLevel level, BoundingBox box, int ox, int oy, int oz,
            int x, int z0, int z1, int y0, int y1) {
        // Both ranges are inclusive; the hall doorways are 3 wide and 4 tall.
        for (int z = z0; z <= z1; z++) {
            for (int y = y0; y <= y1; y++) {
                set(level, box, ox + x, oy + y, oz + z, Blocks.AIR.defaultBlockState());
            }
        }
    }

    /** Deck decor: pipes, neon trim, warning stripes, hatch, ladders,
     *  consoles and machines. */
    private static void props(
            WorldGenLevel level, BoundingBox box, int ox, int oy, int oz) {
        BlockState pipe = FacilityAndTempleBlocks.PIPE_STRAIGHT.defaultBlockState()
                .setValue(RotatedPillarBlock.AXIS, Direction.Axis.Z);
        BlockState trim = FacilityAndTempleBlocks.NEON_TRIM_LIME.defaultBlockState();
        BlockState stripe = FacilityAndTempleBlocks.WARNING_STRIPE.defaultBlockState();
        // Central hall: overhead pipe, trim on both sides, striped floor.
        for (int z = -10; z <= 20; z++) {
            set(level, box, ox, oy + 5, oz + z, pipe);
            set(level, box, ox - 1, oy + 1, oz + z, trim);
            set(level, box, ox + 1, oy + 1, oz + z, trim);
            // z & 1 is 0 for every even z, negatives included (-10, -8, ...), so stripes fall on
            // every other block.
            if ((z & 1) == 0) set(level, box, ox, oy, oz + z, stripe);
        }
        set(level, box, ox, oy + 4, oz, FacilityAndTempleBlocks.FACILITY_HATCH.defaultBlockState());
        set(level, box, ox, oy + 1, oz - 10, ladder(Direction.SOUTH));
        // West room: control panels, console, locker and tank.
        set(level, box, ox - 14, oy + 1, oz - 6, FacilityAndTempleBlocks.CONTROL_PANEL.defaultBlockState());
        set(level, box, ox - 12, oy + 1, oz - 6, FacilityAndTempleBlocks.CONTROL_PANEL_ALT.defaultBlockState());
        set(level, box, ox - 10, oy + 1, oz - 6, SpaceBlocks.MACHINE_CONSOLE.defaultBlockState());
        set(level, box, ox - 16, oy + 1, oz + 2, FacilityAndTempleBlocks.FACILITY_LOCKER.defaultBlockState());
        set(level, box, ox - 16, oy + 1, oz + 4, SpaceBlocks.MACHINE_TANK.defaultBlockState());
        // Neon accents.
        set(level, box, ox - 4, oy + 3, oz, FacilityAndTempleBlocks.NEON_TRIM_PINK.defaultBlockState());
        set(level, box, ox - 8, oy + 6, oz, SpaceBlocks.NEON_LIME.defaultBlockState());
        // East room: two hangar marker pads, ladder and cyan trim.
        set(level, box, ox + 8, oy + 1, oz - 2, FacilityAndTempleBlocks.HANGAR_MARKER_PAD.defaultBlockState());
        set(level, box, ox + 12, oy + 1, oz + 2, FacilityAndTempleBlocks.HANGAR_MARKER_PAD.defaultBlockState());
        set(level, box, ox + 4, oy + 1, oz, ladder(Direction.WEST));
        set(level, box, ox + 16, oy + 3, oz - 6, FacilityAndTempleBlocks.NEON_TRIM_CYAN.defaultBlockState());
        set(level, box, ox + 16, oy + 3, oz + 6, FacilityAndTempleBlocks.NEON_TRIM_CYAN.defaultBlockState());
        // East-west pipe, catwalk and light.
        set(level, box, ox + 10, oy + 5, oz,
                FacilityAndTempleBlocks.PIPE_STRAIGHT.defaultBlockState()
                        .setValue(RotatedPillarBlock.AXIS, Direction.Axis.X));
        set(level, box, ox + 6, oy + 1, oz - 6, FacilityAndTempleBlocks.FACILITY_CATWALK.defaultBlockState());
        set(level, box, ox + 10, oy + 7, oz, SpaceBlocks.NEON_CYAN.defaultBlockState());
        // Engine room: generator, reactor core, pipes and pump.
        set(level, box, ox, oy + 1, oz + 20, SpaceBlocks.MACHINE_GENERATOR.defaultBlockState());
        set(level, box, ox, oy + 2, oz + 20, FacilityAndTempleBlocks.REACTOR_CORE.defaultBlockState());
        set(level, box, ox - 3, oy + 1, oz + 18, FacilityAndTempleBlocks.NEON_TRIM_CYAN.defaultBlockState());
        set(level, box, ox + 3, oy + 1, oz + 18, FacilityAndTempleBlocks.NEON_TRIM_CYAN.defaultBlockState());
        set(level, box, ox - 3, oy + 1, oz + 22, FacilityAndTempleBlocks.NEON_TRIM_CYAN.defaultBlockState());
        set(level, box, ox + 3, oy + 1, oz + 22, FacilityAndTempleBlocks.NEON_TRIM_CYAN.defaultBlockState());
        set(level, box, ox, oy + 1, oz + 16, FacilityAndTempleBlocks.PIPE_JUNCTION.defaultBlockState());
        set(level, box, ox + 1, oy + 1, oz + 16, FacilityAndTempleBlocks.PIPE_ELBOW.defaultBlockState());
        set(level, box, ox - 4, oy, oz + 20, FacilityAndTempleBlocks.WARNING_STRIPE.defaultBlockState());
        set(level, box, ox + 4, oy, oz + 20, FacilityAndTempleBlocks.WARNING_STRIPE.defaultBlockState());
        set(level, box, ox, oy + 6, oz + 20, SpaceBlocks.NEON_CYAN.defaultBlockState());
        set(level, box, ox, oy + 1, oz + 23, SpaceBlocks.MACHINE_PUMP.defaultBlockState());
    }

    private static void trials(
            WorldGenLevel level, BoundingBox box, int ox, int oy, int oz,
            RandomSource random) {
        // Dungeon trials; one in five rolls a UFO for the middle trial.
        StructureTrials.dungeonTrial(level, box, ox - 10, oy + 1, oz,
                HostileFamilies.Kind.METAL_GUARDIAN.type(), "oilsteel");
        StructureTrials.dungeonTrial(level, box, ox + 10, oy + 1, oz,
                HostileFamilies.Kind.JACK.type(), "oilsteel");
        StructureTrials.dungeonTrial(level, box, ox, oy + 1, oz + 18,
                HostileSpecies.Kind.ORBITSMITH.type(), "oilsteel");
        // nextInt runs before the null check, so the roll is always drawn and later random use
        // does not depend on whether UFO is set.
        EntityType<?> rare = random.nextInt(5) == 0 && ModEntities.UFO != null
                ? ModEntities.UFO : HostileFamilies.Kind.METAL_GUARDIAN.type();
        StructureTrials.dungeonTrial(level, box, ox, oy + 1, oz + 6,
                rare, "oilsteel");
        // Mob spawners: west = metal guardian, east = jack,
        // engine room = orbitsmith.
        StructureTrials.mobSpawner(level, box, ox - 12, oy + 1, oz + 3,
                HostileFamilies.Kind.METAL_GUARDIAN.type());
        StructureTrials.mobSpawner(level, box, ox + 12, oy + 1, oz - 3,
                HostileFamilies.Kind.JACK.type());
        StructureTrials.mobSpawner(level, box, ox - 2, oy + 1, oz + 16,
                HostileSpecies.Kind.ORBITSMITH.type());
        // Pots and loot chests around the rooms.
        StructureTrials.pot(level, box, ox - 16, oy + 1, oz - 6, "facility");
        StructureTrials.pot(level, box, ox + 16, oy + 1, oz + 6, "facility");
        StructureTrials.pot(level, box, ox - 6, oy + 1, oz + 22, "facility");
        StructureTrials.pot(level, box, ox + 6, oy + 1, oz - 10, "facility");
        StructureTrials.lootChest(level, box, ox - 14, oy + 1, oz + 6, "facility");
        StructureTrials.lootChest(level, box, ox + 14, oy + 1, oz - 6, "facility");
        StructureTrials.lootChest(level, box, ox + 4, oy + 1, oz + 21, "facility");
        StructureTrials.lootChest(level, box, ox, oy + 1, oz - 8, "facility");
    }

    private static BlockState ladder(Direction facing) {
        return FacilityAndTempleBlocks.FACILITY_LADDER.defaultBlockState()
                .setValue(LadderBlock.FACING, facing);
    }

    private static void set(WorldGenLevel level, BoundingBox box, int x, int y, int z, BlockState state) {
        BlockPos pos = new BlockPos(x, y, z);
        // Flag 2 sends the change to clients without neighbour updates. Writing only inside the
        // chunk box lets each chunk's call place just its own slice of the facility.
        if (box.isInside(pos)) level.setBlock(pos, state, Block.UPDATE_CLIENTS);
    }
}
