package dev.anthony.mineversity.frontier;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.Dynamic;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;

import dev.anthony.mineversity.Mineversity;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

/**
 * Reloads every {@code frontier} server data file (population recipes, ambush parties and the
 * like) and keeps each one verbatim as a {@link JsonObject}, keyed by its path below
 * {@code frontier/} without the {@code .json} extension. Consumers walk the JSON themselves,
 * using the thin accessors below for the recurring shapes.
 */
public final class FrontierData extends SimpleJsonResourceReloadListener<JsonElement> {
    /**
     * Pass-through codec that converts whatever the loader decodes into a Gson tree, so frontier
     * files need no fixed schema.
     */
    private static final Codec<JsonElement> JSON = Codec.PASSTHROUGH.xmap(
            dynamic -> dynamic.convert(JsonOps.INSTANCE).getValue(),
            element -> new Dynamic<>(JsonOps.INSTANCE, element));

    /**
     * Replaced as a whole on each reload with an unmodifiable copy and never changed in place. It
     * is empty until the first reload.
     */
    private static Map<String, JsonObject> FILES = Map.of();

    public FrontierData() {
        super(JSON, FileToIdConverter.json("frontier"));
    }

    public static void init() {
        ResourceLoader.get(PackType.SERVER_DATA).registerReloadListener(Mineversity.id("frontier"), new FrontierData());
    }

    /** The file registered at a {@code frontier}-relative path without extension, or null. */
    public static JsonObject file(String path) {
        if (path == null) {
            return null;
        }
        String key = path;
        // Stored keys carry no namespace, so the namespace of a full id is dropped rather than
        // matched.
        int colon = key.indexOf(':');
        if (colon >= 0) {
            key = key.substring(colon + 1); // strip a namespace if a full id was passed
        }
        return FILES.get(key);
    }

    /** An ambush party file by its id (a bare id means the {@code ambush_party/} subfolder). */
    public static JsonObject party(String id) {
        if (id == null || id.isEmpty()) {
            return null;
        }
        String key = id;
        int colon = key.indexOf(':');
        if (colon >= 0) {
            key = key.substring(colon + 1);
        }
        // A bare id gets the subfolder added, so "bandits" looks up "ambush_party/bandits". An id
        // that already contains a slash is used as a full frontier path.
        if (!key.contains("/")) {
            key = "ambush_party/" + key;
        }
        return FILES.get(key);
    }

    /** A {@code population/<id>} recipe file. */
    public static JsonObject population(String biomeId) {
        if (biomeId == null) {
            return null;
        }
        // An id already starting with population/ is used unchanged. No namespace is removed here.
        String key = biomeId.startsWith("population/") ? biomeId : "population/" + biomeId;
        return FILES.get(key);
    }

    /** The {@code _global} population table. */
    public static JsonObject global() {
        return FILES.get("population/_global");
    }

    /**
     * Unmodifiable snapshot of the latest reload. A later reload swaps in a new map and does not
     * change this one.
     */
    public static Map<String, JsonObject> files() {
        return FILES;
    }

    // --- typed accessors honouring the config-ref idiom ("config:KEY" resolves against FrontierConfig) ---

    public static double num(JsonElement element, double fallback) {
        if (element == null || element.isJsonNull() || !element.isJsonPrimitive()) {
            return fallback;
        }
        if (element.getAsJsonPrimitive().isNumber()) {
            return element.getAsDouble();
        }
        String text = element.getAsString();
        if (text.startsWith("config:")) {
            return FrontierConfig.number(text.substring("config:".length()), fallback);
        }
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException exception) {
            return fallback;
        }
    }

    /**
     * Truncates toward zero, the same as FrontierConfig.integer.
     */
    public static int integer(JsonElement element, int fallback) {
        return (int) num(element, fallback);
    }

    /**
     * Non-boolean text other than "true" or a config ref reads as false, not as the fallback. For
     * example, a JSON 1 gives false.
     */
    public static boolean flag(JsonElement element, boolean fallback) {
        if (element == null || element.isJsonNull() || !element.isJsonPrimitive()) {
            return fallback;
        }
        if (element.getAsJsonPrimitive().isBoolean()) {
            return element.getAsBoolean();
        }
        String text = element.getAsString();
        return text.startsWith("config:") ? FrontierConfig.flag(text.substring("config:".length()), fallback)
                : "true".equalsIgnoreCase(text);
    }

    /**
     * Numbers and booleans come back as their string form, and non-primitive values give the
     * fallback.
     */
    public static String text(JsonElement element, String fallback) {
        return element == null || element.isJsonNull() || !element.isJsonPrimitive() ? fallback : element.getAsString();
    }

    /** An {@code [min, max]} pair, or both ends set to a scalar; nulls fall back to the given pair. */
    public static int[] pair(JsonElement element, int fallbackMin, int fallbackMax) {
        if (element == null || element.isJsonNull()) {
            return new int[] {fallbackMin, fallbackMax};
        }
        if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            int low = array.isEmpty() ? fallbackMin : integer(array.get(0), fallbackMin);
            // A one-element array repeats its value, so [3] gives {3, 3}.
            int high = array.size() < 2 ? low : integer(array.get(1), low);
            return new int[] {Math.min(low, high), Math.max(low, high)};
        }
        int value = integer(element, fallbackMin);
        return new int[] {value, value};
    }

    /** A nested sub-object by key, or null. */
    public static JsonObject child(JsonObject object, String key) {
        if (object == null || !object.has(key) || !object.get(key).isJsonObject()) {
            return null;
        }
        return object.getAsJsonObject(key);
    }

    @Override
    protected void apply(Map<Identifier, JsonElement> loaded, ResourceManager resourceManager,
                         ProfilerFiller profiler) {
        // Built in a local map and swapped in at the end, so readers never see a half-loaded set.
        Map<String, JsonObject> next = new HashMap<>();
        for (Map.Entry<Identifier, JsonElement> entry : loaded.entrySet()) {
            // A file whose root is not a JSON object is skipped without a log message.
            if (!entry.getValue().isJsonObject()) {
                continue;
            }
            // path as registered under the frontier converter, e.g. "population/desert_plains"
            next.put(entry.getKey().getPath(), entry.getValue().getAsJsonObject());
        }
        FILES = Map.copyOf(next);
        Mineversity.LOGGER.info("Loaded {} frontier tables", FILES.size());
    }
}
