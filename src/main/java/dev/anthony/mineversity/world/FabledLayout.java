package dev.anthony.mineversity.world;

import dev.anthony.mineversity.Mineversity;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;

/**
 * The world's deterministic layout, derived from the world seed. 240-block
 * coverage cells hold their floor height, wall gap, dirt depth and tree list;
 * 720-block biome cells decide whether a column is open ground or caverns,
 * and which biome it gets.
 */
public final class FabledLayout {
    /** Coverage cell edge in blocks. */
    public static final int CELL = 240;

    /** Biome cell edge in blocks: 3x3 coverage cells per biome cell. */
    public static final int BIOME_CELL = 720;

    public enum Kind { CAVES, OVERGROWTH, PLAINS }

    public static final ResourceKey<Biome> OVERGROWTH = ResourceKey.create(Registries.BIOME,
            Mineversity.id("fabled_overgrowth"));
    public static final ResourceKey<Biome> PLAINS = ResourceKey.create(Registries.BIOME,
            Mineversity.id("fabled_plains"));
    public static final ResourceKey<Biome> CRAIG = ResourceKey.create(Registries.BIOME,
            Mineversity.id("craig_open"));
    public static final ResourceKey<Biome> PRISM = ResourceKey.create(Registries.BIOME,
            Mineversity.id("prism_beach"));
    public static final ResourceKey<Biome> OCEAN = ResourceKey.create(Registries.BIOME,
            Mineversity.id("prismatic_ocean"));

    public static final ResourceKey<Biome> FOREST = ResourceKey.create(Registries.BIOME,
            Mineversity.id("fabled_forest"));
    public static final ResourceKey<Biome> FIRE = ResourceKey.create(Registries.BIOME,
            Mineversity.id("fire_caves"));
    public static final ResourceKey<Biome> ICE = ResourceKey.create(Registries.BIOME,
            Mineversity.id("ice_caves"));

    /** Salt for the per-biome-cell Ancient Jungle roll. */
    private static final int JUNGLE_SALT = 83;

    private static long seed;
    private static Holder<Biome> caves;
    private static Holder<Biome> overgrowth;
    private static Holder<Biome> plains;
    private static Holder<Biome> craig;
    private static Holder<Biome> prism;
    private static Holder<Biome> ocean;
    private static Holder<Biome> forest;
    private static Holder<Biome> fire;
    private static Holder<Biome> ice;
    private static Holder<Biome> jungle;

    private FabledLayout() {
    }

    public static void seed(long seed) {
        // Every hash in mix folds in this seed. Set it before any layout query, because changing
        // it changes all results.
        FabledLayout.seed = seed;
    }

    /** Resolve the layout's biomes — call once a registry is live. */
    public static void bind(RegistryAccess registries) {
        // getOrThrow fails at once if any key is absent from the registry, instead of leaving a
        // null holder.
        Registry<Biome> biomes = registries.lookupOrThrow(Registries.BIOME);
        caves = biomes.getOrThrow(DeeperCaves.BIOME);
        overgrowth = biomes.getOrThrow(OVERGROWTH);
        plains = biomes.getOrThrow(PLAINS);
        craig = biomes.getOrThrow(CRAIG);
        prism = biomes.getOrThrow(PRISM);
        ocean = biomes.getOrThrow(OCEAN);
        forest = biomes.getOrThrow(FOREST);
        fire = biomes.getOrThrow(FIRE);
        ice = biomes.getOrThrow(ICE);
        jungle = biomes.getOrThrow(AncientJungle.KEY);
    }

    public static Holder<Biome> caves() {
        return caves;
    }

    public static Holder<Biome> overgrowth() {
        return overgrowth;
    }

    public static Holder<Biome> plains() {
        return plains;
    }

    public static Holder<Biome> craig() {
        return craig;
    }

    public static Holder<Biome> prism() {
        return prism;
    }

    public static Holder<Biome> ocean() {
        return ocean;
    }

    public static Holder<Biome> forest() {
        return forest;
    }

    /** Salt for the per-biome-cell Fabled Forest roll. */
    private static final int FOREST_SALT = 653455589;

    public static boolean forestColumn(int x, int z) {
        Kind kind = kind(x, z);
        // Jungle cells are excluded so jungle wins over forest. Of the remaining open cells, 1 in
        // 5 becomes forest.
        if (kind == Kind.CAVES || jungleColumn(x, z)) {
            return false;
        }
        return Math.floorMod(mix(biomeX(x), biomeZ(z), FOREST_SALT), 5) == 4;
    }

    public static Holder<Biome> fire() {
        return fire;
    }

    /** True where the picked biome is the prism beach. */
    public static boolean prismColumn(int x, int z) {
        Holder<Biome> biome = pick(x, z);
        return biome != null && biome.is(PRISM);
    }

    public static Holder<Biome> ice() {
        return ice;
    }

    public static Holder<Biome> jungle() {
        return jungle;
    }

    public static boolean jungleColumn(int x, int z) {
        Kind kind = kind(x, z);
        // Open cells are 3/5 of all cells, so about 1 biome cell in 10 is jungle.
        if (kind == Kind.CAVES) {
            return false;
        }
        return Math.floorMod(mix(biomeX(x), biomeZ(z), JUNGLE_SALT), 6) == 0; // ~1/6 of open biome cells
    }

    /** Jungle floor: blended per-cell base plus a wave, faded to the shared floor at non-jungle borders. */
    public static int jungleFloor(int x, int z) {
        double base = blend(x, z, FabledLayout::cellJungle)
                + wave(x, z, 85, 36) * 5.0;
        int rolled = (int) Math.round(base);
        // Castle grounds: terrace toward the height sampled at the biome cell's center.
        if (AncientJungleCastle.covers(x, z)) {
            // The pad height is sampled once at the biome cell center, so every column under the
            // castle terraces toward one level.
            int cx = biomeX(x) * BIOME_CELL + BIOME_CELL / 2;
            int cz = biomeZ(z) * BIOME_CELL + BIOME_CELL / 2;
            int plateau = (int) Math.round(blend(cx, cz, FabledLayout::cellJungle)
                    + wave(cx, cz, 85, 36) * 5.0);
            rolled = terrace(x, z, cx, cz, AncientJungleCastle.HALF_X, AncientJungleCastle.HALF_Z, rolled, plateau);
        }
        double f = jungleEdge(x, z);
        int shared = floorY(x, z);
        // At f = 1 the jungle height holds. At f = 0 it equals the shared floor, so the jungle
        // meets neighbouring terrain without a step.
        return (int) Math.round(shared + (rolled - shared) * f);
    }

    /** Jungle canopy: a tall wavy gap over the floor, at least one block clear and capped at 230. */
    public static int jungleCeiling(int x, int z) {
        int floor = jungleFloor(x, z);
        double f = jungleEdge(x, z);
        // toward non-jungle borders, blend to this column's regular ceiling
        int shared = ceilingY(x, z, kind(x, z));
        // Before blending toward the shared ceiling, the gap spans 66..106 blocks.
        double gap = 86.0 + wave(x, z, 88, 64) * 8.0 + wave(x, z, 89, 160) * 12.0;
        int rolled = floor + (int) Math.round(gap);
        int ceiling = (int) Math.round(shared + (rolled - shared) * f);
        return Math.min(230, Math.max(floor + 1, ceiling));
    }

    public static Kind kind(int x, int z) {
        // Band 0 is plains (1/5), 1..2 overgrowth (2/5) and 3..4 caverns (2/5). The whole biome
        // cell shares one kind.
        int band = Math.floorMod(mix(biomeX(x), biomeZ(z), 1), 5);
        if (band == 0) {
            return Kind.PLAINS;
        }
        return band <= 2 ? Kind.OVERGROWTH : Kind.CAVES;
    }

    public static Holder<Biome> pick(int x, int z) {
        // The null checks let pick run before bind(). Jungle and forest then fall through to the
        // kind switch.
        if (jungleColumn(x, z) && jungle != null) {
            return jungle;
        }
        Kind kind = kind(x, z);
        // rare forest pockets inside lit biomes; caverns never bloom
        if (kind != Kind.CAVES && forestColumn(x, z) && forest != null) {
            return forest;
        }
        return switch (kind) {
            case CAVES -> cave(x, z);
            case OVERGROWTH -> overgrowth;
            case PLAINS -> plains;
        };
    }

    /** Caverns vary per 720 cell: plain, Craig, or a lagoon basin — ~3/5 plain. */
    private static Holder<Biome> cave(int x, int z) {
        int band = Math.floorMod(mix(biomeX(x), biomeZ(z), 9), 5);
        if (band == 0) {
            return craig;
        }
        if (band == 1) {
            // round basin around the biome cell's center, radius 180..540 blocks
            int size = 2 + Math.floorMod(mix(biomeX(x), biomeZ(z), 17), 5);
            int cx = biomeX(x) * BIOME_CELL + BIOME_CELL / 2;
            int cz = biomeZ(z) * BIOME_CELL + BIOME_CELL / 2;
            // Only this biome cell's own center counts, and past the cell edge another cell
            // decides, so the basin is clipped to the cell. At size 6 the radius is 540, which
            // reaches past the corners about 509 blocks out and covers the whole cell.
            int radius = 90 * size;
            long dx = (long) x - cx;
            long dz = (long) z - cz;
            // 58 is the water line SEA. With radius 180 the floor reaches it where t squared is
            // 24/36, about 147 blocks from the center.
            if (dx * dx + dz * dz <= (long) radius * radius) {
                // beach where the floor reaches the water line, ocean below it
                return basinFloor(x, z) >= SEA
                        ? (prism != null ? prism : ocean)
                        : (ocean != null ? ocean : prism);
            }
        }
        return caves;
    }

    /** True within 180 blocks of the center of the coverage cell containing (x, z). */
    public static boolean inside(int x, int z) {
        double dx = x - (cellX(x) * CELL + CELL / 2.0);
        double dz = z - (cellZ(z) * CELL + CELL / 2.0);
        return dx * dx + dz * dz <= 180.0 * 180.0;
    }

    /**
     * Wall gap scalar, 0 = closed, 1 = fully open: open within 140 blocks of
     * the cell center, fading to closed at 180. Caverns are always closed.
     */
    public static double opening(int x, int z) {
        if (kind(x, z) == Kind.CAVES) {
            return 0.0;
        }
        double dx = x - (cellX(x) * CELL + CELL / 2.0);
        double dz = z - (cellZ(z) * CELL + CELL / 2.0);
        double d = Math.sqrt(dx * dx + dz * dz);
        // Example: 160 blocks from the center gives fade(0.5) = 0.5.
        return fade((180.0 - d) / 40.0);
    }

    /** Lagoon floor: a bowl rising from the center to the rim, with a small wave. */
    public static int basinFloor(int x, int z) {
        int cx = biomeX(x) * BIOME_CELL + BIOME_CELL / 2;
        int cz = biomeZ(z) * BIOME_CELL + BIOME_CELL / 2;
        double dist = Math.hypot(x - cx, z - cz);
        // Math.max(1, ...) guards the division. t stops at 1 beyond the radius.
        double t = Math.min(1.0, dist / Math.max(1, lagoonRadius(x, z)));
        // ~34 at the center, ~70 at the rim, clamped to 12..76
        double floor = 34.0 + t * t * 36.0 + wave(x, z, 210, 20) * 1.0;
        return (int) Math.round(Math.max(12.0, Math.min(76.0, floor)));
    }

    /** Basin roof: tall toward the center, closing down onto the floor at the rim. */
    public static int basinCeiling(int x, int z, int floor) {
        int cx = biomeX(x) * BIOME_CELL + BIOME_CELL / 2;
        int cz = biomeZ(z) * BIOME_CELL + BIOME_CELL / 2;
        double dist = Math.hypot(x - cx, z - cz);
        double t = Math.min(1.0, dist / Math.max(1, lagoonRadius(x, z)));
        double gap = 14.0 + (1.0 - t) * 22.0 + wave(x, z, 211, 40) * 4.0;
        // shore is 1 while t is at most 0.92, so only the outer 8% of the radius narrows. At the
        // rim (t = 1) the gap is 0 and the roof meets the floor.
        double shore = Math.min(1.0, (1.0 - t) / 0.08);
        gap *= fade(shore);
        int ceiling = floor + (int) Math.round(gap);
        // This applies only where shore exceeds 0.5, that is t below 0.96.
        if (floor < SEA && shore > 0.5) {
            ceiling = Math.max(ceiling, 66); // roofs over water stay above the water line
        }
        return Math.min(120, Math.max(floor, ceiling));
    }

    /** Final floor at (x, z) — wiggly blended plateaus with the opening pinch. */
    public static int floorY(int x, int z) {
        int floor = baseFloor(x, z);
        int gap = baseGap(x, z);
        // The floor rises by the same pinch that ceilingY takes off the ceiling, so a closing wall
        // squeezes both toward the middle of the gap. Keep the two formulas alike.
        int pinch = (int) Math.round((1.0 - opening(x, z)) * gap * 0.5);
        return floor + pinch;
    }

    /** Final ceiling at (x, z) — blended like the floor, capped at 200. */
    public static int ceilingY(int x, int z, Kind kind) {
        int floor = baseFloor(x, z);
        int gap = baseGap(x, z);
        // plains never run below their nominal gap
        if (kind == Kind.PLAINS) {
            gap = Math.max(gap, 46);
        }
        int pinch = (int) Math.round((1.0 - opening(x, z)) * gap * 0.5);
        return Math.min(200, floor + gap - pinch);
    }

    /** Grass block plus this many dirt layers: 1..4 (1..7 on plains). */
    public static int dirtDepth(int x, int z, Kind kind) {
        int spread = kind == Kind.PLAINS ? 7 : 4;
        // This is hashed per column, not per cell, so the depth varies from block to block.
        return 1 + Math.floorMod(mix(x, z, 11), spread);
    }

    /** Trees placed in this cell: 1..3. */
    public static int treeCount(int x, int z) {
        return 1 + Math.floorMod(mix(cellX(x), cellZ(z), 13), 3);
    }

    /** Absolute X of tree slot i in the cell containing (x, z), inset 40 from edges. */
    public static int treeX(int x, int z, int slot) {
        // The hashed offset spans 0..159, which places trees 40..199 blocks into the 240 cell. X
        // uses salts 20 + slot and Z uses 40 + slot; treeCount only yields slots 0..2.
        return cellX(x) * CELL + 40 + Math.floorMod(mix(cellX(x), cellZ(z), 20 + slot), CELL - 80);
    }

    /**
     * Same as treeX, on the Z axis.
     */
    public static int treeZ(int x, int z, int slot) {
        return cellZ(z) * CELL + 40 + Math.floorMod(mix(cellX(x), cellZ(z), 40 + slot), CELL - 80);
    }

    private static int cellX(int x) {
        return Math.floorDiv(x, CELL);
    }

    private static int cellZ(int z) {
        return Math.floorDiv(z, CELL);
    }

    private static int biomeX(int x) {
        return Math.floorDiv(x, BIOME_CELL);
    }

    private static int biomeZ(int z) {
        return Math.floorDiv(z, BIOME_CELL);
    }

    /** Plateau floor before the opening pinch, clamped to 18..64. */
    private static int baseFloor(int x, int z) {
        double noise = blend(x, z, FabledLayout::cellFloor);
        // two waves of different periods roll the blended plateaus
        double rolled = noise
                + wave(x, z, 101, 32) * 5.0
                + wave(x, z, 102, 80) * 3.0;
        int y = (int) Math.round(Math.max(18.0, Math.min(64.0, rolled)));
        // Castle terrain: terrace toward the height sampled at the cell's center.
        if (!FabledCastle.covers(x, z)) {
            return y;
        }
        int cx = cellX(x) * CELL + CELL / 2;
        int cz = cellZ(z) * CELL + CELL / 2;
        // The pad uses the blended cell value without waves, so the castle ground is level. It is
        // clamped to the same 18..64 as the rolled floor.
        int plateau = (int) Math.round(Math.max(18.0,
                Math.min(64.0, blend(cx, cz, FabledLayout::cellFloor))));
        return terrace(x, z, cx, cz, FabledCastle.HALF, FabledCastle.HALF, y, plateau);
    }

    /** Height of the wall gap: blended per-cell openness plus a wave, at least 36 (46 on plains). */
    private static int baseGap(int x, int z) {
        double noise = blend(x, z, FabledLayout::cellOpen);
        double open = noise + wave(x, z, 120, 48) * 5.0;
        // Blending pulls the cavern value 20 into neighbouring cells near biome borders. This
        // minimum lifts the gap back to 36, or 46 on plains.
        int min = kind(x, z) == Kind.PLAINS ? 46 : 36;
        return (int) Math.round(Math.max(min, open));
    }

    private static int cellFloor(int cx, int cz) {
        return 26 + Math.floorMod(mix(cx, cz, 4), 16); // 26..41
    }

    /** Per-cell openness: 20 in caverns, 40..53 in overgrowth, 52..69 on plains. */
    private static int cellOpen(int cx, int cz) {
        int sx = cx * CELL + CELL / 2;
        int sz = cz * CELL + CELL / 2;
        // Exactly three coverage cells span a biome cell. A coverage cell's center therefore lies
        // in the same biome cell as all its columns, so this kind holds for the whole cell.
        Kind kind = kind(sx, sz);
        if (kind == Kind.CAVES) {
            return 20;
        }
        int base = kind == Kind.PLAINS ? 52 : 40; // plains ceilings float higher
        return base + Math.floorMod(mix(cx, cz, 7), kind == Kind.PLAINS ? 18 : 14);
    }

    /** Per-cell jungle floor base: 38..47. */
    private static int cellJungle(int cx, int cz) {
        return 38 + Math.floorMod(mix(cx, cz, 84), 10);
    }

    /** A basin cell's lagoon radius — must match cave(). */
    private static int lagoonRadius(int x, int z) {
        int size = 2 + Math.floorMod(mix(biomeX(x), biomeZ(z), 17), 5);
        return 90 * size;
    }

    /**
     * Jungle blend weight: 1 inside the biome cell, fading to 0 over 56 blocks
     * toward each side whose neighbouring biome cell is not jungle.
     */
    private static double jungleEdge(int x, int z) {
        int bx = biomeX(x);
        int bz = biomeZ(z);
        int gx = x - bx * BIOME_CELL;
        int gz = z - bz * BIOME_CELL;
        double f = 1.0;
        // Each side tests one column just across that edge, at its midpoint. jungleColumn decides
        // per biome cell, so any column of the neighbour gives the same answer. Example: gx = 28
        // toward a non-jungle neighbour gives fade(0.5) = 0.5.
        f = Math.min(f, borderFade(gx, jungleColumn(bx * BIOME_CELL - 1, bz * BIOME_CELL + BIOME_CELL / 2)));
        f = Math.min(f, borderFade(BIOME_CELL - 1 - gx, jungleColumn((bx + 1) * BIOME_CELL, bz * BIOME_CELL + BIOME_CELL / 2)));
        f = Math.min(f, borderFade(gz, jungleColumn(bx * BIOME_CELL + BIOME_CELL / 2, bz * BIOME_CELL - 1)));
        f = Math.min(f, borderFade(BIOME_CELL - 1 - gz, jungleColumn(bx * BIOME_CELL + BIOME_CELL / 2, (bz + 1) * BIOME_CELL)));
        return f;
    }

    private static double borderFade(int depth, boolean neighbourJungle) {
        return neighbourJungle ? 1.0 : fade(depth / 56.0);
    }

    /**
     * Castle terraces: flat at the pad height within the footprint, blending
     * over 12 blocks at its edge back to the rolled height.
     */
    private static int terrace(int x, int z, int cx, int cz, int halfX, int halfZ, int rolled, int pad) {
        int dx = Math.abs(x - cx);
        int dz = Math.abs(z - cz);
        // Within halfX - 12 of the center the weight is 0 and the pad height holds. It reaches 1
        // at halfX. Example with halfX = 48: dx = 42 gives 0.5. A half-size of 12 or less leaves
        // the rolled height untouched. Taking the max of both axes makes the flat part a
        // rectangle.
        double courtX = halfX <= 12 ? 1.0 : Math.max(0.0, (dx - (halfX - 12)) / 12.0);
        double courtZ = halfZ <= 12 ? 1.0 : Math.max(0.0, (dz - (halfZ - 12)) / 12.0);
        double u = Math.min(1.0, Math.max(courtX, courtZ));
        return (int) Math.round(pad + (rolled - pad) * u);
    }

    /** Smoothstep-weighted bilinear blend of per-cell values. */
    private static double blend(int x, int z, CellValue value) {
        // Subtracting 0.5 puts each value at its cell's center. At x = 120, fx = 0 and cell 0 gets
        // the full weight. At x = 240, a cell edge, the two neighbours weigh equally.
        double fx = x / (double) CELL - 0.5;
        double fz = z / (double) CELL - 0.5;
        int cx = (int) Math.floor(fx);
        int cz = (int) Math.floor(fz);
        double tx = fade(fx - cx);
        double tz = fade(fz - cz);
        double v00 = value.at(cx, cz);
        double v10 = value.at(cx + 1, cz);
        double v01 = value.at(cx, cz + 1);
        double v11 = value.at(cx + 1, cz + 1);
        return lerp(tz, lerp(tx, v00, v10), lerp(tx, v01, v11));
    }

    /** Smoothly interpolated noise on an absolute period, from the vertex lattice. */
    private static double wave(int x, int z, int salt, int period) {
        // Vertices sit on absolute multiples of the period, so every caller gets the same value
        // for a column whatever its chunk. Different salts give independent waves. The result
        // stays in [-1, 1].
        int vx = Math.floorDiv(x, period) * period;
        int vz = Math.floorDiv(z, period) * period;
        double tx = fade((x - vx) / (double) period);
        double tz = fade((z - vz) / (double) period);
        double v00 = unit(vx, vz, salt);
        double v10 = unit(vx + period, vz, salt);
        double v01 = unit(vx, vz + period, salt);
        double v11 = unit(vx + period, vz + period, salt);
        return lerp(tz, lerp(tx, v00, v10), lerp(tx, v01, v11));
    }

    /** Lattice vertex value in [-1, 1]. */
    private static double unit(int x, int z, int salt) {
        // 0..2000 maps to -1.0..1.0 in steps of 0.001.
        return Math.floorMod(mix(x, z, salt), 2001) / 1000.0 - 1.0;
    }

    /** Cubic smoothstep, clamped: 0 at or below 0, 1 at or above 1. */
    private static double fade(double t) {
        // The clamp lets callers pass raw ratios such as distance over a fade width.
        if (t <= 0.0) {
            return 0.0;
        }
        if (t >= 1.0) {
            return 1.0;
        }
        return t * t * (3.0 - 2.0 * t);
    }

    private static double lerp(double t, double a, double b) {
        return a + (b - a) * t;
    }

    @FunctionalInterface
    private interface CellValue {
        int at(int cx, int cz);
    }

    public static int mix(int a, int b, int salt) {
        // Multiplication binds tighter than ^, so each input is scaled by its own constant before
        // the XOR. The shift-multiply rounds then spread every input bit. The result keeps the low
        // 32 bits and may be negative, so callers reduce it with Math.floorMod.
        long h = seed ^ a * 73428767L ^ b * 912931L ^ salt * 374761393L;
        h = (h ^ (h >>> 33)) * -49064778989728563L;
        h ^= h >>> 33;
        return (int) h;
    }

    /** Sea level. */
    public static final int SEA = 58;
}
