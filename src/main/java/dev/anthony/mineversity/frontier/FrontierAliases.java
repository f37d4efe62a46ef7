/*
 * Keeps two in-memory alias tables, one for items and one for blocks, each mapping an unregistered
 * old id to a registered replacement. apply fills them, first from a JSON resource and then from
 * built-in block renames. Each pair is checked against the live registry at that moment, so apply
 * must run after the target ids are registered or those pairs are dropped. redirect is the lookup
 * side: it picks the table by registry key and returns the replacement or null.
 */
package dev.anthony.mineversity.frontier;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Id aliases for items and blocks. An old id that is no longer registered is redirected to its
 * registered replacement; registered ids and unlisted ids are never redirected.
 */
public final class FrontierAliases {
    /**
     * Alias to target, filled only through add, so every key was unregistered and every value
     * registered when it was inserted.
     */
    private static final Map<Identifier, Identifier> ITEMS = new HashMap<>();
    private static final Map<Identifier, Identifier> BLOCKS = new HashMap<>();

    private FrontierAliases() {
    }

    /** Reads the bundled alias file, then adds the built-in block renames. */
    public static void apply() {
        // The JSON is read first, so a built-in rename below with the same alias overwrites the
        // file's entry through put.
        readJson();
        add(BLOCKS, BuiltInRegistries.BLOCK, "mineversity:dead_log", "mineversity:dead_wood_log");
        add(BLOCKS, BuiltInRegistries.BLOCK, "mineversity:elevator_block", "mineversity:elevator");
        add(BLOCKS, BuiltInRegistries.BLOCK, "mineversity:ancient_rock_bricks_slab",
                "mineversity:ancient_rock_brick_slab");
        add(BLOCKS, BuiltInRegistries.BLOCK, "mineversity:subgeothermic_bricks",
                "mineversity:subgeothermic_rock_bricks");
        add(BLOCKS, BuiltInRegistries.BLOCK, "mineversity:subgeothermic_cobble",
                "mineversity:cobbled_subgeothermic_rock");
        add(BLOCKS, BuiltInRegistries.BLOCK, "mineversity:subgeothermic_scorch", "mineversity:scorch");
        add(BLOCKS, BuiltInRegistries.BLOCK, "mineversity:polished_subgeothermic",
                "mineversity:polished_subgeothermic_rock");
    }

    private static void readJson() {
        try (InputStream in = FrontierAliases.class.getResourceAsStream(
                "/data/mineversity/frontier/id_aliases.json")) {
            if (in == null) return;
            try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                // A root that is not an object throws here and is swallowed below; a failure while
                // reading blocks keeps the item pairs added before it.
                JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                addObject(root, "item", ITEMS, BuiltInRegistries.ITEM);
                addObject(root, "block", BLOCKS, BuiltInRegistries.BLOCK);
            }
        } catch (Exception ignored) {
            // A missing or malformed file leaves only the built-in aliases.
        }
    }

    private static void addObject(JsonObject root, String name, Map<Identifier, Identifier> into, Registry<?> registry) {
        // Keys are aliases and values are targets, e.g. {"block": {"a:old": "a:new"}}; values that
        // are objects or arrays are skipped.
        if (!root.has(name) || !root.get(name).isJsonObject()) return;
        for (Map.Entry<String, JsonElement> entry : root.getAsJsonObject(name).entrySet()) {
            if (entry.getValue().isJsonPrimitive()) add(into, registry, entry.getKey(), entry.getValue().getAsString());
        }
    }

    private static void add(Map<Identifier, Identifier> into, Registry<?> registry, String aliasRaw, String targetRaw) {
        Identifier alias;
        Identifier target;
        try {
            // An unparsable id drops just this pair.
            alias = Identifier.parse(aliasRaw);
            target = Identifier.parse(targetRaw);
        } catch (RuntimeException ignored) {
            return;
        }
        // An alias never shadows a registered id and must point at a registered one.
        if (!alias.equals(target) && !registry.containsKey(alias) && registry.containsKey(target)) {
            into.put(alias, target);
        }
    }

    /**
     * Returns the replacement id, or null when there is nothing to redirect: a null argument, a
     * registry whose key cannot be read or is neither items nor blocks, or an id with no alias.
     */
    public static Identifier redirect(MappedRegistry<?> registry, Identifier id) {
        if (registry == null || id == null) return null;
        ResourceKey<?> key;
        try {
            key = registry.key();
        } catch (RuntimeException ignored) {
            return null;
        }
        Map<Identifier, Identifier> map;
        if (Registries.ITEM.equals(key)) map = ITEMS;
        else if (Registries.BLOCK.equals(key)) map = BLOCKS;
        else return null;
        Identifier mapped = map.get(id);
        // An alias equal to its own target is treated as no redirect.
        if (mapped == null || mapped.equals(id)) return null;
        return mapped;
    }
}
