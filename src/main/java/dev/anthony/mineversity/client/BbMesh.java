/*
 * Loads a Blockbench JSON model through the client resource manager and turns it into immutable
 * cubes, each carrying the pivots of the outliner groups that contain it. Each element first
 * becomes a mutable CubeDraft keyed by uuid. For ids starting with "dog_", sealDogs then grows the
 * drafts' bounds. Only after that does the outliner walk freeze each draft into a Cube, so every
 * Cube copies the sealed bounds. Drafts the outliner never reaches are still emitted, with no
 * pivots. Successful loads are cached per id, and any exception during loading makes the result
 * null.
 */
package dev.anthony.mineversity.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.anthony.mineversity.Mineversity;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.server.packs.resources.Resource;

/**
 * A Blockbench .bbmodel from models/entity/<id>.bbmodel, parsed into cubes
 * that each carry their chain of parent group pivots from the outliner.
 */
public final class BbMesh {

    /**
     * Holds only successful loads, so an id whose file is missing or broken is looked up and
     * parsed again on each get call.
     */
    private static final Map<String, BbMesh> CACHE = new HashMap<>();
    /**
     * The position here is the face index used everywhere else: face[i] and uv slots i*4 to i*4+3,
     * so "up" is index 4 and uses uv 16 to 19.
     */
    private static final String[] FACE = {"north", "east", "south", "west", "up", "down"};

    /**
     * Texture size in image pixels from the model's "resolution" object; the uv values are in the
     * same units.
     */
    public final int texW, texH;
    public final Cube[] cubes;

    private BbMesh(int texW, int texH, Cube[] cubes) {
        this.texW = texW;
        this.texH = texH;
        this.cubes = cubes;
    }

    /**
     * The mesh for id, null when its bbmodel is absent or unparseable.
     * Null results are not cached.
     */
    public static BbMesh get(String id) {
        BbMesh mesh = CACHE.get(id);
        if (mesh != null) return mesh;
        mesh = load(id);
        if (mesh != null) CACHE.put(id, mesh);
        return mesh;
    }

    private static BbMesh load(String id) {
        try {
            Optional<Resource> resource = Minecraft.getInstance().getResourceManager()
                    .getResource(Mineversity.id("models/entity/" + id + ".bbmodel"));
            // A missing resource returns null without throwing, and that null is not cached.
            if (resource.isEmpty()) return null;
            try (InputStreamReader reader = new InputStreamReader(resource.get().open(), StandardCharsets.UTF_8)) {
                JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                JsonObject resolution = root.getAsJsonObject("resolution");
                // If "resolution" or either key is missing, a NullPointerException is thrown,
                // which the outer catch turns into null.
                int texW = resolution.get("width").getAsInt(), texH = resolution.get("height").getAsInt();

                // Keyed by element uuid; a repeated uuid keeps only the last element parsed.
                Map<String, CubeDraft> drafts = new HashMap<>();
                for (JsonElement element : root.getAsJsonArray("elements")) {
                    JsonObject cube = element.getAsJsonObject();
                    drafts.put(cube.get("uuid").getAsString(), CubeDraft.from(cube));
                }
                // Dog models only: seams are sealed on the raw parts, before
                // the outliner walk attaches the pivot chains.
                if (id.startsWith("dog_")) sealDogs(new ArrayList<>(drafts.values()));
                List<Cube> cubes = new ArrayList<>();
                // The walk starts with an empty chain, so top-level cubes get no pivots.
                walk(root.get("outliner"), new ArrayList<>(), drafts, cubes);
                // Covers elements the outliner never references, or every element if there is no
                // outliner; their order follows HashMap iteration.
                for (CubeDraft draft : drafts.values()) {
                    if (!draft.used) cubes.add(draft.build(List.of()));
                }
                return new BbMesh(texW, texH, cubes.toArray(Cube[]::new));
            }
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Arrays recurse with the same chain, a string is a cube uuid to emit, and a group object
     * extends the chain for its children. The used flag makes a uuid listed twice emit only once,
     * at its first occurrence in walk order, and unknown uuids are ignored.
     */
    private static void walk(JsonElement node, List<Pivot> chain, Map<String, CubeDraft> drafts, List<Cube> cubes) {
        if (node == null || node.isJsonNull()) return;
        if (node.isJsonArray()) {
            for (JsonElement child : node.getAsJsonArray()) walk(child, chain, drafts, cubes);
        } else if (node.isJsonPrimitive()) {
            CubeDraft draft = drafts.get(node.getAsString());
            if (draft != null && !draft.used) {
                draft.used = true;
                cubes.add(draft.build(chain));
            }
        } else {
            JsonObject object = node.getAsJsonObject();
            // name + children = a group (deeper chain); other objects are skipped
            if (object.has("name") && object.has("children")) {
                // Copied so sibling groups never see each other's pivots; the chain here runs
                // outermost first.
                List<Pivot> group = new ArrayList<>(chain);
                group.add(Pivot.from(object));
                walk(object.get("children"), group, drafts, cubes);
            }
        }
    }

    /** One box with its parent pivot chain, innermost group first. */
    public static final class Cube {
        public final String name;
        public final Pivot[] pivots;
        /**
         * Corners from "from" and "to" in model pixels, already grown for dog models; neither
         * corner is guaranteed to be the lower one.
         */
        public final float x0, y0, z0, x1, y1, z1;
        /**
         * The cube's own rotation origin and rotation angles, separate from the group pivots.
         */
        public final float ox, oy, oz, rx, ry, rz;
        /** Per face in bb order - n,e,s,w,u,d - u0,v0,u1,v1 image px. */
        public final float[] uv;
        /**
         * True where the model defines that face; faces left false keep zero uv values.
         */
        public final boolean[] face;

        private Cube(String name, Pivot[] pivots, float x0, float y0, float z0, float x1, float y1, float z1,
                     float ox, float oy, float oz, float rx, float ry, float rz, float[] uv, boolean[] face) {
            this.name = name;
            this.pivots = pivots;
            this.x0 = x0;
            this.y0 = y0;
            this.z0 = z0;
            this.x1 = x1;
            this.y1 = y1;
            this.z1 = z1;
            this.ox = ox;
            this.oy = oy;
            this.oz = oz;
            this.rx = rx;
            this.ry = ry;
            this.rz = rz;
            this.uv = uv;
            this.face = face;
        }
    }

    /**
     * Origin and rotation of one outliner group; missing values read as zero through vec.
     */
    public static final class Pivot {
        public final String name;
        public final float x, y, z, rx, ry, rz;

        private Pivot(String name, float x, float y, float z, float rx, float ry, float rz) {
            this.name = name;
            this.x = x;
            this.y = y;
            this.z = z;
            this.rx = rx;
            this.ry = ry;
            this.rz = rz;
        }

        private static Pivot from(JsonObject group) {
            float[] origin = vec(group, "origin"), rotation = vec(group, "rotation");
            return new Pivot(group.get("name").getAsString(), origin[0], origin[1], origin[2], rotation[0], rotation[1], rotation[2]);
        }
    }

    /**
     * Mutable bounds let sealDogs grow a part before it is frozen; used marks drafts already
     * emitted by the walk.
     */
    private static final class CubeDraft {
        private final String name;
        private float x0, y0, z0, x1, y1, z1;
        private final float ox, oy, oz, rx, ry, rz;
        /**
         * Six faces times four uv values each.
         */
        private final float[] uv = new float[24];
        private final boolean[] face = new boolean[6];
        private boolean used;

        private CubeDraft(String name, float x0, float y0, float z0, float x1, float y1, float z1,
                          float ox, float oy, float oz, float rx, float ry, float rz) {
            this.name = name;
            this.x0 = x0;
            this.y0 = y0;
            this.z0 = z0;
            this.x1 = x1;
            this.y1 = y1;
            this.z1 = z1;
            this.ox = ox;
            this.oy = oy;
            this.oz = oz;
            this.rx = rx;
            this.ry = ry;
            this.rz = rz;
        }

        private static CubeDraft from(JsonObject cube) {
            float[] from = vec(cube, "from"), to = vec(cube, "to");
            float[] origin = vec(cube, "origin"), rotation = vec(cube, "rotation");
            CubeDraft draft = new CubeDraft(cube.get("name").getAsString(),
                    from[0], from[1], from[2], to[0], to[1], to[2],
                    origin[0], origin[1], origin[2], rotation[0], rotation[1], rotation[2]);
            JsonObject faces = cube.getAsJsonObject("faces");
            for (int i = 0; i < FACE.length; i++) {
                // A cube with no "faces" object gets all faces off.
                if (faces == null || !faces.has(FACE[i])) continue;
                // A face object without a "uv" array yields null here, and the failing get below
                // aborts the whole load.
                JsonArray uv = faces.getAsJsonObject(FACE[i]).getAsJsonArray("uv");
                draft.face[i] = true;
                for (int k = 0; k < 4; k++) draft.uv[i * 4 + k] = uv.get(k).getAsFloat();
            }
            return draft;
        }

        private Cube build(List<Pivot> chain) {
            Pivot[] pivots = new Pivot[chain.size()];
            // Reverses the chain so pivots[0] is the innermost group: a chain [body, head] becomes
            // [head, body].
            for (int i = 0; i < pivots.length; i++) pivots[i] = chain.get(pivots.length - 1 - i);
            return new Cube(this.name, pivots, this.x0, this.y0, this.z0, this.x1, this.y1, this.z1,
                    this.ox, this.oy, this.oz, this.rx, this.ry, this.rz, this.uv.clone(), this.face.clone());
        }
    }

    /*
     * Dog-part seam sealing. Unrotated parts that overlap another part by at
     * least 1.15 px on every axis count as buried. Each unrotated part then
     * grows toward every partner of at least its own volume (leg/cuff pairs
     * excepted) along the join axis, by the separation plus 1.6 px, capped at
     * 2 px; buried parts only grow where the join axis is not already
     * overlapping. Growth per side is the largest over all partners and is
     * applied after all pairs are measured.
     */
    private static void sealDogs(List<CubeDraft> drafts) {
        // Unlike the rules above, this works in three passes: mark buried parts, measure the
        // growth for every pair, then apply it.
        int n = drafts.size();
        boolean[] buried = new boolean[n];
        // Scratch buffer reused for every pair; each separation call overwrites it.
        float[] sep = new float[3];
        // How far each draft's low bounds (sub) and high bounds (add) move. They are stored apart
        // from the bounds so every pair is measured on the original geometry.
        float[] subX = new float[n], subY = new float[n], subZ = new float[n];
        float[] addX = new float[n], addY = new float[n], addZ = new float[n];
        for (int i = 0; i < n; i++) {
            if (turned(drafts.get(i))) continue;
            for (int j = 0; j < n; j++) {
                if (i == j || turned(drafts.get(j))) continue;
                separation(drafts.get(i), drafts.get(j), sep);
                // Example: overlaps of 2, 1.5 and 1.2 px on the three axes bury part i. One such
                // partner is enough.
                if (sep[0] <= -1.15F && sep[1] <= -1.15F && sep[2] <= -1.15F) {
                    buried[i] = true;
                    break;
                }
            }
        }
        for (int i = 0; i < n; i++) {
            CubeDraft a = drafts.get(i);
            if (turned(a)) continue;
            float volA = volume(a);
            for (int j = 0; j < n; j++) {
                if (i == j || turned(drafts.get(j))) continue;
                CubeDraft b = drafts.get(j);
                // Only grow toward partners at least as large; two leg parts never seal to each other.
                if (!(volume(b) + 0.01F < volA) && !(legFamily(a) && legFamily(b))) {
                    separation(a, b, sep);
                    // -1 means there is no usable axis, so this partner is skipped.
                    int axis = joinAxis(sep);
                    if (axis < 0) continue;
                    if (!faceFits(a, b, axis, sep)) continue;
                    // A buried part still grows across a gap or touch, but not where it already
                    // overlaps its partner along the join.
                    if (buried[i] && sep[axis] <= -0.05F) continue;
                    // Examples: a 0.3 px gap gives min(2, 1.9) = 1.9, and a 0.5 px overlap gives
                    // 1.1.
                    float sink = Math.min(2.0F, sep[axis] + 1.6F);

                    if (sink <= 0.05F) continue;
                    float ca = center(a, axis), cb = center(b, axis);
                    // When a's center is at or below b's, the high bound grows toward b; otherwise
                    // the low bound moves down.
                    boolean towardLo = ca <= cb;
                    if (axis == 0) {
                        // Taking the largest over all partners, not the sum, keeps each side's
                        // growth within 2 px.
                        if (towardLo) addX[i] = Math.max(addX[i], sink);
                        else subX[i] = Math.max(subX[i], sink);
                    } else if (axis == 1) {
                        if (towardLo) addY[i] = Math.max(addY[i], sink);
                        else subY[i] = Math.max(subY[i], sink);
                    } else {
                        if (towardLo) addZ[i] = Math.max(addZ[i], sink);
                        else subZ[i] = Math.max(subZ[i], sink);
                    }
                }
            }
        }
        // All growth is applied only after the loop, so parts grown earlier do not change how
        // later pairs measure.
        for (int i = 0; i < n; i++) {
            CubeDraft a = drafts.get(i);
            a.x0 -= subX[i];
            a.y0 -= subY[i];
            a.z0 -= subZ[i];
            a.x1 += addX[i];
            a.y1 += addY[i];
            a.z1 += addZ[i];
        }
    }

    private static boolean legFamily(CubeDraft draft) {
        String name = draft.name;
        // Case-sensitive substring test, so "front_leg_upper" and "paw_cuff" both match.
        return name.indexOf("leg") >= 0 || name.indexOf("cuff") >= 0;
    }

    /** Parts rotated by more than one degree in total are left alone. */
    private static boolean turned(CubeDraft draft) {
        // Example: rotations (0, 0.6, 0.6) sum to 1.2, so the part counts as turned.
        return Math.abs(draft.rx) + Math.abs(draft.ry) + Math.abs(draft.rz) > 1.0F;
    }

    private static float volume(CubeDraft draft) {
        // Abs values make the result independent of which corner is listed first.
        return Math.abs(draft.x1 - draft.x0) * Math.abs(draft.y1 - draft.y0) * Math.abs(draft.z1 - draft.z0);
    }

    private static void separation(CubeDraft a, CubeDraft b, float[] out) {
        // On each axis this is the larger low bound minus the smaller high bound: a positive
        // result is the gap width and a negative one is the overlap depth. For x 0..4 against 3..8
        // it is 3 - 4 = -1, a 1 px overlap; against 5..8 it is 5 - 4 = 1, a 1 px gap.
        out[0] = Math.max(Math.min(a.x0, a.x1), Math.min(b.x0, b.x1))
                - Math.min(Math.max(a.x0, a.x1), Math.max(b.x0, b.x1));
        out[1] = Math.max(Math.min(a.y0, a.y1), Math.min(b.y0, b.y1))
                - Math.min(Math.max(a.y0, a.y1), Math.max(b.y0, b.y1));
        out[2] = Math.max(Math.min(a.z0, a.z1), Math.min(b.z0, b.z1))
                - Math.min(Math.max(a.z0, a.z1), Math.max(b.z0, b.z1));
    }

    /**
     * The axis to join along, or -1 when two or more axes show a real gap.
     * Among separations within 1.15 px, the smallest near-zero or positive
     * one wins; failing that, the shallowest overlap.
     */
    private static int joinAxis(float[] sep) {
        // Counts axes with a gap wider than 0.05 px.
        int deep = 0;
        int forced = -1;
        float forcedGap = 99.0F;
        int center = -1;
        float centerSep = -99.0F;
        for (int i = 0; i < 3; i++) {
            float s = sep[i];
            if (s > 0.05F) deep++;
            // Axes overlapping by 1.15 px or more, or with a gap over 1.15 px, are never
            // candidates.
            if (s <= -1.15F || s > 1.15F) continue;
            if (s > -0.05F) {
                if (s < forcedGap) {
                    forcedGap = s;
                    forced = i;
                }
            } else if (s > centerSep) {
                centerSep = s;
                center = i;
            }
        }
        // Example: sep (0.3, -2, -3) has one gap, and only axis 0 is in range, so 0 wins. Sep
        // (-0.5, -0.8, -2) has no touch or gap, so the shallowest overlap, axis 0, wins.
        if (deep >= 2) return -1;
        return forced >= 0 ? forced : center;
    }

    /**
     * Whether a's cross-section on the non-join axes overlaps b enough and
     * has its center within b's span, allowing 0.4 px of slack.
     */
    private static boolean faceFits(CubeDraft a, CubeDraft b, int join, float[] sep) {
        for (int axis = 0; axis < 3; axis++) {
            if (axis == join) continue;
            float extentA = extent(a, axis), center = center(a, axis);
            // A zero-thickness part on a cross axis never fits.
            if (extentA < 0.01F) return false;
            // The join must carry real cross-overlap; a sliver contact is
            // one corner grazing, not a seal.
            if (-sep[axis] < extentA * 0.2F) return false;
            // Min and max are used because b's raw bounds may be reversed.
            float lo = Math.min(bound(b, axis, true), bound(b, axis, false)) - 0.4F;
            float hi = Math.max(bound(b, axis, true), bound(b, axis, false)) + 0.4F;
            if (center < lo || center > hi) return false;
        }
        return true;
    }

    private static float center(CubeDraft d, int axis) {
        // Midpoint of the raw bounds, correct whichever corner is lower.
        return (bound(d, axis, true) + bound(d, axis, false)) * 0.5F;
    }

    private static float extent(CubeDraft d, int axis) {
        return Math.abs(bound(d, axis, false) - bound(d, axis, true));
    }

    /**
     * Axis 0 is x, 1 is y, and any other value is z. The lo flag picks the raw first corner, not
     * the minimum.
     */
    private static float bound(CubeDraft d, int axis, boolean lo) {
        return switch (axis) {
            case 0 -> lo ? d.x0 : d.x1;
            case 1 -> lo ? d.y0 : d.y1;
            default -> lo ? d.z0 : d.z1;
        };
    }

    // Vectors may be JSON arrays or whitespace-separated "x y z" strings;
    // missing keys read as zero.
    private static float[] vec(JsonObject object, String key) {
        float[] out = new float[3];
        if (object == null || !object.has(key)) return out;
        JsonElement element = object.get(key);
        if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            // Short arrays leave the remaining components at zero, and extra entries are ignored.
            for (int i = 0; i < array.size() && i < 3; i++) out[i] = array.get(i).getAsFloat();
        } else {
            // A non-numeric part throws NumberFormatException; in load this is caught and the mesh
            // is null.
            String[] parts = element.getAsString().trim().split("\\s+");
            for (int i = 0; i < parts.length && i < 3; i++) out[i] = Float.parseFloat(parts[i]);
        }
        return out;
    }
}
