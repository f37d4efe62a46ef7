/*
 * Loads one Profile for each JSON file in the planet directory of server data packs and keeps them
 * in two static maps, one keyed by file path and one by the dimension id the file names. Each data
 * reload clears both maps before refilling them, so removed files disappear. Lookups return null
 * before the first reload and for dimensions with no file. Profile.read fills every missing field
 * with a default derived from the path, so an empty JSON object still yields a complete profile.
 */
package dev.anthony.mineversity.planet;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.Dynamic;
import com.mojang.serialization.JsonOps;

import dev.anthony.mineversity.Mineversity;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.level.Level;

/**
 * Reads the per-planet JSON files (data/&lt;namespace&gt;/planet/*.json).
 */
public final class PlanetProfiles extends SimpleJsonResourceReloadListener<JsonElement> {
    /**
     * Passthrough codec that turns the decoded Dynamic back into a Gson JsonElement, so apply gets
     * the raw JSON and Profile.read does all field parsing.
     */
    private static final Codec<JsonElement> JSON = Codec.PASSTHROUGH.xmap(
        dynamic -> dynamic.convert(JsonOps.INSTANCE).getValue(),
        element -> new Dynamic<>(JsonOps.INSTANCE, element)
    );

    /**
     * Static, so every instance and caller shares one set. If two files name the same dimension,
     * the one applied later replaces the other here, while both stay in BY_PATH.
     */
    private static final Map<String, Profile> BY_DIMENSION = new HashMap<>();
    /**
     * Keyed by the id path alone: data/mineversity/planet/loamreach.json gives "loamreach". Equal
     * paths in different namespaces overwrite each other.
     */
    private static final Map<String, Profile> BY_PATH = new HashMap<>();

    public PlanetProfiles() {
        // FileToIdConverter strips the planet/ prefix and the .json suffix from each file id.
        super(JSON, FileToIdConverter.json("planet"));
    }

    public static void init() {
        ResourceLoader.get(PackType.SERVER_DATA).registerReloadListener(Mineversity.id("planets"), new PlanetProfiles());
    }

    public static Profile byDimension(ResourceKey<Level> dimension) {
        // Matches the full dimension id string, such as "mineversity:loamreach", which is read's
        // default for the path "loamreach".
        return BY_DIMENSION.get(dimension.identifier().toString());
    }

    public static Profile byPath(String path) {
        return BY_PATH.get(path);
    }

    public static boolean isPlanet(ResourceKey<Level> dimension) {
        return BY_DIMENSION.containsKey(dimension.identifier().toString());
    }

    public static int color(String path) {
        // A fixed table keyed by path, not read from JSON. Unknown paths get the same value as
        // PlanetMeter.EMPTY's colour.
        return switch (path) {
            case "loamreach" -> 0xFF6FA05A;
            case "tickfall" -> 0xFFC9B6FF;
            case "chitterdeep" -> 0xFFC6A15A;
            case "nimbrel" -> 0xFFB7D4F0;
            case "cantara" -> 0xFF9B7ED9;
            case "pelagia_nox" -> 0xFF1E4E8C;
            case "ashkettle" -> 0xFFE07A32;
            case "last_light" -> 0xFFFFD76A;
            default -> 0xFFFFFFFF;
        };
    }

    @Override
    protected void apply(Map<Identifier, JsonElement> map, ResourceManager manager, ProfilerFiller profiler) {
        BY_DIMENSION.clear();
        BY_PATH.clear();
        for (Map.Entry<Identifier, JsonElement> entry : map.entrySet()) {
            // Top-level values that are not objects are skipped without a log message.
            if (!entry.getValue().isJsonObject()) continue;
            Profile profile = Profile.read(entry.getKey().getPath(), entry.getValue().getAsJsonObject());
            BY_PATH.put(profile.path, profile);
            BY_DIMENSION.put(profile.dimension, profile);
        }
        // Counted from BY_PATH, so files sharing a path count once.
        Mineversity.LOGGER.info("Loaded {} planet profiles", BY_PATH.size());
    }

    public static final class Profile {
        public final String path;
        public final String dimension;
        public final String hazard;
        /**
         * Maps each key of gravity.attributes to its number as given.
         */
        public final Map<String, Double> gravity;
        public final String template;
        public final String processors;
        public final String biomes;
        /**
         * Beacon offsets are measured from the template origin; the pad values are handed to the
         * beacon unchanged.
         */
        public final int beaconX;
        public final int beaconY;
        public final int beaconZ;
        public final int padX;
        public final int padY;
        public final int padZ;
        public final int padSize;
        /**
         * Search settings: ring spacing, farthest ring, allowed height spread and the square
         * footprint side length.
         */
        public final int step;
        public final int maxRadius;
        public final int heightDelta;
        public final int footprint;
        public final String mode;
        public final int minSurfaceY;
        public final int maxTopY;
        /**
         * caveMin and caveMax come from y_min and y_max, and iceMinY from min_y.
         */
        public final int caveMin;
        public final int caveMax;
        public final int openAbove;
        public final int iceMinY;
        public final int iceFromX;
        public final int iceFromZ;
        public final int iceToX;
        public final int iceToZ;
        /**
         * True whenever landing has an ice_window key, even a non-object one, in which case the
         * default bounds apply.
         */
        public final boolean iceWindow;
        public final int hostileRadius;
        public final double starX;
        public final double starY;
        public final double starZ;

        private Profile(String path, String dimension, String hazard, Map<String, Double> gravity, String template, String processors, String biomes, int beaconX, int beaconY, int beaconZ, int padX, int padY, int padZ, int padSize, int step, int maxRadius, int heightDelta, int footprint, String mode, int minSurfaceY, int maxTopY, int caveMin, int caveMax, int openAbove, int iceMinY, int iceFromX, int iceFromZ, int iceToX, int iceToZ, boolean iceWindow, int hostileRadius, double starX, double starY, double starZ) {
            this.path = path;
            this.dimension = dimension;
            this.hazard = hazard;
            this.gravity = gravity;
            this.template = template;
            this.processors = processors;
            this.biomes = biomes;
            this.beaconX = beaconX;
            this.beaconY = beaconY;
            this.beaconZ = beaconZ;
            this.padX = padX;
            this.padY = padY;
            this.padZ = padZ;
            this.padSize = padSize;
            this.step = step;
            this.maxRadius = maxRadius;
            this.heightDelta = heightDelta;
            this.footprint = footprint;
            this.mode = mode;
            this.minSurfaceY = minSurfaceY;
            this.maxTopY = maxTopY;
            this.caveMin = caveMin;
            this.caveMax = caveMax;
            this.openAbove = openAbove;
            this.iceMinY = iceMinY;
            this.iceFromX = iceFromX;
            this.iceFromZ = iceFromZ;
            this.iceToX = iceToX;
            this.iceToZ = iceToZ;
            this.iceWindow = iceWindow;
            this.hostileRadius = hostileRadius;
            this.starX = starX;
            this.starY = starY;
            this.starZ = starZ;
        }

        /**
         * Missing sections become empty objects, so their fields fall back to defaults. A present
         * value of the wrong JSON type makes its Gson getter throw instead.
         */
        private static Profile read(String path, JsonObject json) {
            JsonObject hazard = object(json, "hazard");
            JsonObject gravity = object(object(json, "gravity"), "attributes");
            Map<String, Double> attributes = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : gravity.entrySet()) {
                attributes.put(entry.getKey(), entry.getValue().getAsDouble());
            }

            JsonObject landing = object(json, "landing");
            JsonObject search = object(landing, "search");
            // With the default (12, 5, 14) and ensure's origin at the column minus 12 and the
            // ground minus 4, the beacon is expected at the column's x, one block above ground,
            // two blocks toward positive z.
            int[] beacon = ints(landing, "beacon_offset", new int[]{12, 5, 14});
            int[] pad = ints(landing, "pad_offset_from_beacon", new int[]{0, -1, -8});
            JsonObject ice = object(landing, "ice_window");
            int[] iceFrom = ints(ice, "from", new int[]{3, 0, 12});
            int[] iceTo = ints(ice, "to", new int[]{7, 0, 14});

            JsonObject star = json.has("star") ? object(json, "star") : new JsonObject();
            double[] direction = doubles(star, "direction", new double[]{-0.866, 0.5, 0.0});

            // Ids default from the path: "loamreach" gives "mineversity:loamreach" and
            // "mineversity:planet/loamreach/landing_site".
            return new Profile(
                path,
                text(json, "dimension", "mineversity:" + path),
                text(hazard, "id", ""),
                attributes,
                text(landing, "template", "mineversity:planet/" + path + "/landing_site"),
                text(landing, "processors", "mineversity:planet/" + path + "/landing"),
                text(landing, "biomes", "#mineversity:" + path + "/landing_site_biomes"),
                beacon[0], beacon[1], beacon[2],
                pad[0], pad[1], pad[2],
                landing.has("pad_size") ? landing.get("pad_size").getAsInt() : 5,
                search.has("step") ? search.get("step").getAsInt() : 8,
                search.has("max_radius") ? search.get("max_radius").getAsInt() : 1024,
                search.has("max_height_delta") ? search.get("max_height_delta").getAsInt() : 6,
                search.has("footprint") ? search.get("footprint").getAsInt() : 25,
                text(search, "mode", "surface"),
                search.has("min_surface_y") ? search.get("min_surface_y").getAsInt() : Integer.MIN_VALUE,
                search.has("max_top_y") ? search.get("max_top_y").getAsInt() : Integer.MAX_VALUE,
                search.has("y_min") ? search.get("y_min").getAsInt() : 8,
                search.has("y_max") ? search.get("y_max").getAsInt() : 200,
                search.has("need_open_above") ? search.get("need_open_above").getAsInt() : 14,
                search.has("min_y") ? search.get("min_y").getAsInt() : Integer.MIN_VALUE,
                iceFrom[0], iceFrom[2], iceTo[0], iceTo[2], landing.has("ice_window"),
                landing.has("no_hostile_radius") ? landing.get("no_hostile_radius").getAsInt() : 48,
                direction[0], direction[1], direction[2]
            );
        }

        private static JsonObject object(JsonObject json, String key) {
            // Never returns null, so chained calls such as object(object(json, "gravity"),
            // "attributes") need no checks.
            return json.has(key) && json.get(key).isJsonObject() ? json.getAsJsonObject(key) : new JsonObject();
        }

        private static String text(JsonObject json, String key, String fallback) {
            // A present key wins over the fallback, even when it holds an empty string.
            return json.has(key) ? json.get(key).getAsString() : fallback;
        }

        private static int[] ints(JsonObject json, String key, int[] fallback) {
            if (!json.has(key) || !json.get(key).isJsonArray()) return fallback;
            JsonArray array = json.getAsJsonArray(key);
            // Pads to at least three entries with zeros, so [4, 2] becomes [4, 2, 0]. Entries
            // beyond three are kept, and callers read no index past 2.
            int[] values = new int[Math.max(3, array.size())];
            for (int i = 0; i < array.size(); i++) values[i] = array.get(i).getAsInt();
            return values;
        }

        private static double[] doubles(JsonObject json, String key, double[] fallback) {
            if (!json.has(key) || !json.get(key).isJsonArray()) return fallback;
            JsonArray array = json.getAsJsonArray(key);
            // Same padding as ints: [1.0] becomes [1.0, 0.0, 0.0].
            double[] values = new double[Math.max(3, array.size())];
            for (int i = 0; i < array.size(); i++) values[i] = array.get(i).getAsDouble();
            return values;
        }
    }
}
