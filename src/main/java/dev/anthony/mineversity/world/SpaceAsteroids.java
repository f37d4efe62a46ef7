/*
 * Places asteroids deterministically from the world seed on a grid of CELL-sized square cells in X
 * and Z. A cell holds a field when the low three bits of its hash are zero, and a field holds 1 to
 * 3 rocks. Each rock is an ellipsoid or sphere whose size, centre, yaw and pitch come from mix
 * with a different salt per property, offset by the rock index. sample and kind classify a block
 * as 0 outside, 1 core or 2 crust, and mottled swaps some of those results. collect fills a
 * reusable Shape array with the rocks that overlap a rectangle, and cave carves pockets into long
 * rocks. Every result depends only on the seed and the coordinates.
 */
package dev.anthony.mineversity.world;

public final class SpaceAsteroids {

    /**
     * Cell width in blocks. floorDiv keeps negative coordinates correct: x = -1 lies in cell -1,
     * which spans -896 to -1.
     */
    public static final int CELL = 896;

    /**
     * norm returns a squared distance, so this threshold equals 0.65², and the inner 65% of each
     * radius counts as core.
     */
    private static final double CRUST = 0.4225;

    /**
     * One Shape per thread, reused by inside so that sampling allocates nothing and threads never
     * share it.
     */
    private static final ThreadLocal<Shape> SCRATCH = ThreadLocal.withInitial(Shape::new);

    private SpaceAsteroids() {
    }

    public static boolean nearField(long seed, int x, int y, int z) {
        // A 48-block pad on every axis makes this true near a rock's surface as well as inside it.
        return sample(seed, x, y, z, 48.0) != 0;
    }

    public static int sample(long seed, int x, int y, int z) {
        return sample(seed, x, y, z, 0.0);
    }

    private static int sample(long seed, int x, int y, int z, double pad) {
        // Checking the 3 × 3 neighbouring cells is enough. Centres sit at least 64 blocks inside
        // their cell and the largest half-length is 347, so a rock reaches at most 283 blocks into
        // a neighbour, or 331 with the 48-block pad, which is less than CELL.
        int originX = Math.floorDiv(x, CELL);
        int originZ = Math.floorDiv(z, CELL);
        double px = x + 0.5;
        double py = y + 0.5;
        double pz = z + 0.5;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                int cellX = originX + dx;
                int cellZ = originZ + dz;
                if (!field(seed, cellX, cellZ)) {
                    continue;
                }
                int rocks = 1 + (int) Long.remainderUnsigned(mix(seed, cellX, cellZ, 1), 3L);
                for (int rock = 0; rock < rocks; rock++) {
                    // The first rock hit in loop order wins where rocks overlap.
                    int hit = inside(seed, cellX, cellZ, rock, px, py, pz, pad);
                    if (hit == 0) {
                        continue;
                    }
                    // A padded query only reports presence, so it returns 1 without mottling.
                    if (pad > 0.0) {
                        return 1;
                    }
                    return mottled(hit, x, y, z);
                }
            }
        }
        return 0;
    }

    // 0 = outside, 1 = core, 2 = outer crust
    private static int inside(long seed, int cellX, int cellZ, int rock,
                              double px, double py, double pz, double pad) {
        // The shared Shape is prepared again on every call, so an earlier call's result never
        // leaks into this one; norm's bounding-box value of 2.0 also falls through as outside.
        Shape shape = SCRATCH.get();
        shape.prepare(seed, cellX, cellZ, rock);
        double norm = shape.norm(px, py, pz, pad);
        if (norm > 1.0) {
            return 0;
        }
        return norm > CRUST ? 2 : 1;
    }

    public static int collect(long seed, int minX, int minZ, int maxX, int maxZ, Shape[] out) {
        // The 380-block margin exceeds the largest half-length of 347, so every rock that can
        // overlap the rectangle has its cell scanned.
        int margin = 380;
        int cell0X = Math.floorDiv(minX - margin, CELL);
        int cell1X = Math.floorDiv(maxX + margin, CELL);
        int cell0Z = Math.floorDiv(minZ - margin, CELL);
        int cell1Z = Math.floorDiv(maxZ + margin, CELL);
        int count = 0;
        for (int cellX = cell0X; cellX <= cell1X; cellX++) {
            for (int cellZ = cell0Z; cellZ <= cell1Z; cellZ++) {
                if (!field(seed, cellX, cellZ)) {
                    continue;
                }
                int rocks = rocks(seed, cellX, cellZ);
                for (int rock = 0; rock < rocks; rock++) {
                    // When out is full the method returns early, so the array length caps how many
                    // shapes are reported.
                    if (count >= out.length) {
                        return count;
                    }
                    // Slots are created lazily and reused. A rock rejected below leaves count
                    // unchanged, so its slot is overwritten by the next rock.
                    Shape shape = out[count];
                    if (shape == null) {
                        shape = new Shape();
                        out[count] = shape;
                    }
                    shape.prepare(seed, cellX, cellZ, rock);
                    // Using half on both axes is a conservative box, because neither minor radius
                    // exceeds half.
                    if (shape.cx + shape.half < minX || shape.cx - shape.half > maxX
                            || shape.cz + shape.half < minZ || shape.cz - shape.half > maxZ) {
                        continue;
                    }
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Mutable, allocation-free description of one rock filled by prepare: half is the semi-axis
     * along the rock's local z, minorA along local x and minorB along local y.
     */
    public static final class Shape {

        public int cellX;
        public int cellZ;
        public int index;
        public double cx;
        public double cy;
        public double cz;
        public double minorA;
        public double minorB;
        public double half;
        public double length;
        public double cosYaw;
        public double sinYaw;
        public double cosPitch;
        public double sinPitch;
        public boolean ball;

        public void prepare(long seed, int cellX, int cellZ, int index) {
            this.cellX = cellX;
            this.cellZ = cellZ;
            this.index = index;
            // Salts separate the rolls: 10 for length, 20 to 22 for the centre, 30 and 40 for the
            // minor radii, 50 and 51 for the angles and 60 for the sphere choice.
            double roll = unit(mix(seed, cellX, cellZ, 10 + index));
            // Squaring the roll makes small rocks common: a roll of 0.5 gives 14 + 0.25 × 680 =
            // 184 blocks, and the full range is 14 to 694.
            length = lengthOf(roll);
            half = length * 0.5;
            // About 42% of rocks are spheres with all three radii equal to half.
            ball = unit(mix(seed, cellX, cellZ, 60 + index)) < 0.42;
            if (ball) {
                minorA = half;
                minorB = half;
            } else {
                // Minor radii fall between 35% and 80% of half, with a floor of 2 blocks.
                minorA = Math.max(2.0, half * (0.35 + 0.45 * unit(mix(seed, cellX, cellZ, 30 + index))));
                minorB = Math.max(2.0, half * (0.35 + 0.45 * unit(mix(seed, cellX, cellZ, 40 + index))));
            }
            // Centres stay 64 blocks inside the cell edges on X and Z, and cy lies between 32 and
            // 352.
            cx = cellX * (double) CELL + 64.0 + unit(mix(seed, cellX, cellZ, 20 + index)) * (CELL - 128.0);
            cz = cellZ * (double) CELL + 64.0 + unit(mix(seed, cellX, cellZ, 22 + index)) * (CELL - 128.0);
            cy = 32.0 + unit(mix(seed, cellX, cellZ, 21 + index)) * 320.0;
            double yaw = unit(mix(seed, cellX, cellZ, 50 + index)) * Math.PI * 2.0;
            // Pitch is kept within ±0.35 radians, so rocks tilt only slightly.
            double pitch = (unit(mix(seed, cellX, cellZ, 51 + index)) - 0.5) * 0.7;
            cosYaw = Math.cos(yaw);
            sinYaw = Math.sin(yaw);
            cosPitch = Math.cos(pitch);
            sinPitch = Math.sin(pitch);
        }

        // Ellipsoid distance in the rock's rotated frame; <= 1 means inside, 2 when outside the bounding box
        public double norm(double px, double py, double pz, double pad) {
            // Quick rejection with an axis-aligned cube, valid because half is the largest
            // semi-axis; the returned 2.0 only signals outside.
            double reach = half + pad;
            if (Math.abs(px - cx) > reach || Math.abs(py - cy) > reach || Math.abs(pz - cz) > reach) {
                return 2.0;
            }
            double dx = px - cx;
            double dy = py - cy;
            double dz = pz - cz;
            // Undoes the yaw about Y and then the pitch in the local y–z plane, giving coordinates
            // along the rock's own axes.
            double x1 = dx * cosYaw + dz * sinYaw;
            double z1 = -dx * sinYaw + dz * cosYaw;
            double y2 = dy * cosPitch - z1 * sinPitch;
            double z2 = dy * sinPitch + z1 * cosPitch;
            double a = minorA + pad;
            double b = minorB + pad;
            double c = half + pad;
            // A point on the long axis at distance half with no pad gives exactly 1.0, which is on
            // the surface.
            return (x1 * x1) / (a * a) + (y2 * y2) / (b * b) + (z2 * z2) / (c * c);
        }

        public boolean contains(double px, double py, double pz) {
            return norm(px, py, pz, 0.0) <= 1.0;
        }

        public boolean cave(int x, int y, int z) {
            // Only rocks at least 200 blocks long get caves.
            if (length < 200.0) {
                return false;
            }
            double dx = x + 0.5 - cx;
            double dy = y + 0.5 - cy;
            double dz = z + 0.5 - cz;
            double x1 = dx * cosYaw + dz * sinYaw;
            double z1 = -dx * sinYaw + dz * cosYaw;
            double ly = dy * cosPitch - z1 * sinPitch;
            double lz = dy * sinPitch + z1 * cosPitch;
            // length 320 gives 3 + 2 = 5 pockets, and length 500 or more gives the maximum of 8.
            int pockets = 3 + (int) Math.min(5.0, (length - 200.0) / 60.0);
            for (int i = 0; i < pockets; i++) {
                // Pockets 0, 3 and 6 may sit up to 90% of the way out, so they can reach the
                // surface; the others stay within 58%.
                boolean open = i % 3 == 0;
                double span = open ? 0.9 : 0.58;
                double ox = (unit(caveMix(i, 1)) * 2.0 - 1.0) * minorA * span;
                double oy = (unit(caveMix(i, 2)) * 2.0 - 1.0) * minorB * span;
                double oz = (unit(caveMix(i, 3)) * 2.0 - 1.0) * half * span;
                // For length 400 the extra radius is capped at 22, so radii range from 7 to 29.
                double radius = 7.0 + unit(caveMix(i, 4)) * Math.min(34.0, length * 0.055);
                if (near(x1, ly, lz, ox, oy, oz, radius)) {
                    return true;
                }
                // Rocks of at least 320 blocks add four smaller spheres stepping along local x,
                // stretching each pocket into a tunnel.
                if (length >= 320.0) {
                    double step = radius * 0.8;
                    for (int s = 1; s <= 4; s++) {
                        if (near(x1, ly, lz, ox + step * s, oy, oz, radius * 0.65)) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        private long caveMix(int pocket, int salt) {
            // Seeded from the centre's bit pattern rather than the world seed, which still makes
            // it repeatable because the centre comes from the seed.
            return mix(Double.doubleToLongBits(cx), cellZ + pocket * 17, index + salt * 31, cellX);
        }

        private static boolean near(double x, double y, double z, double ox, double oy, double oz, double radius) {
            double dx = x - ox;
            double dy = y - oy;
            double dz = z - oz;
            return dx * dx + dy * dy + dz * dz < radius * radius;
        }
    }

    public static boolean field(long seed, int cellX, int cellZ) {
        // One cell in eight, on average, holds a field.
        return (mix(seed, cellX, cellZ, 0) & 7L) == 0L;
    }

    public static int rocks(long seed, int cellX, int cellZ) {
        return 1 + (int) Long.remainderUnsigned(mix(seed, cellX, cellZ, 1), 3L);
    }

    public static double reach(long seed, int cellX, int cellZ, int rock) {
        // Gives the same value as Shape.half without preparing a Shape.
        return lengthOf(unit(mix(seed, cellX, cellZ, 10 + rock))) * 0.5;
    }

    public static int kind(long seed, int cellX, int cellZ, int rock, int x, int y, int z) {
        // Classifies a block against one chosen rock only, and applies the same mottling as
        // sample.
        int hit = inside(seed, cellX, cellZ, rock, x + 0.5, y + 0.5, z + 0.5, 0.0);
        return hit == 0 ? 0 : mottled(hit, x, y, z);
    }

    // Swaps core and crust on roughly one block in eight for a speckled look
    private static int mottled(int hit, int x, int y, int z) {
        // The hash depends only on coordinates, so a given block always gets the same result; int
        // overflow simply wraps.
        int hash = (x * 73428767) ^ (y * 912931) ^ (z * 123457);
        if ((hash & 7) == 0) {
            return hit == 1 ? 2 : 1;
        }
        return hit;
    }

    public static void center(long seed, int cellX, int cellZ, int rock, double[] out) {
        // Uses the same salts as prepare, so the output matches Shape cx, cy and cz, stored in x,
        // y, z order.
        out[0] = cellX * (double) CELL + 64.0 + unit(mix(seed, cellX, cellZ, 20 + rock)) * (CELL - 128.0);
        out[1] = 32.0 + unit(mix(seed, cellX, cellZ, 21 + rock)) * 320.0;
        out[2] = cellZ * (double) CELL + 64.0 + unit(mix(seed, cellX, cellZ, 22 + rock)) * (CELL - 128.0);
    }

    private static long mix(long seed, int a, int b, int c) {
        // Each int is promoted to long before multiplying, and the three shifts and multiplies
        // that follow are the SplitMix64 finalizer.
        long value = seed
                + a * 0x9E3779B97F4A7C15L
                + b * 0xC2B2AE3D27D4EB4FL
                + c * 1609587929392839161L;
        value = (value ^ (value >>> 30)) * 0xBF58476D1CE4E5B9L;
        value = (value ^ (value >>> 27)) * 0x94D049BB133111EBL;
        return value ^ (value >>> 31);
    }

    private static double lengthOf(double unit) {
        // Shared by prepare and reach so the two always agree on rock size.
        return 14.0 + unit * unit * 680.0;
    }

    // Top 53 bits as a double in [0, 1)
    private static double unit(long value) {
        return (value >>> 11) * 0x1.0p-53;
    }
}
