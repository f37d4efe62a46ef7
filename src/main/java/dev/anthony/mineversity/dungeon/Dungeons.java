/*
 * Loads dungeon definitions and sewer layout variants from JSON data under the dungeon folder and
 * serves them through static lookups. On each data reload, apply builds fresh collections from
 * every JSON object file. A file named sewer_placement goes to the weighted variant list, and any
 * other file with a boss field becomes a DungeonDef. Both are then swapped in as immutable
 * snapshots held in volatile fields. Each lookup reads a field once, so it sees either the old set
 * or the complete new one.
 */
package dev.anthony.mineversity.dungeon;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.Dynamic;
import com.mojang.serialization.JsonOps;

import dev.anthony.mineversity.Mineversity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.entity.EntityType;

/**
 * Loads every {@code data/<ns>/dungeon/<id>.json} boss def plus the sewer
 * template placement table.
 */
public final class Dungeons extends SimpleJsonResourceReloadListener<JsonElement> {
    /**
     * Passes each file's parsed data through as a Gson JsonElement, converting whatever dynamic
     * form it arrives in.
     */
    private static final Codec<JsonElement> JSON = Codec.PASSTHROUGH.xmap(
        dyn -> dyn.convert(JsonOps.INSTANCE).getValue(),
        elem -> new Dynamic<>(JsonOps.INSTANCE, elem));

    /**
     * Dungeon id mapped to def; replaced wholesale on reload and empty until the first load
     * completes.
     */
    private static volatile Map<String, DungeonDef> BY_ID = Map.of();
    private static volatile List<SewerVariant> SEWERS = List.of();

    public Dungeons() {
        super(JSON, FileToIdConverter.json("dungeon"));
    }

    public static void init() {
        ResourceLoader.get(PackType.SERVER_DATA)
            .registerReloadListener(Mineversity.id("dungeons"), new Dungeons());
    }

    public static DungeonDef get(String id) {
        return BY_ID.get(id);
    }

    public static Collection<DungeonDef> all() {
        return BY_ID.values();
    }

    /** The dungeon def with {@code type} as its boss, or null. */
    public static DungeonDef byBoss(EntityType<?> type) {
        if (type == null) return null;
        Identifier key = BuiltInRegistries.ENTITY_TYPE.getKey(type);
        if (key == null) return null;
        // The registry key's string form is namespace:path, so def.boss must include its namespace
        // to match: minecraft:zombie matches, but zombie alone does not.
        String id = key.toString();
        // A linear scan over all defs; if two defs name the same boss, the one met first in the
        // map's iteration order wins.
        for (DungeonDef def : BY_ID.values()) {
            if (id.equals(def.boss)) return def;
        }
        return null;
    }

    /** Weighted sewer variant chosen by {@code roll}; null when no variant is configured. */
    public static SewerVariant pickSewer(int roll) {
        List<SewerVariant> variants = SEWERS;
        int total = 0;
        for (SewerVariant variant : variants) total += variant.weight;
        if (total <= 0) return null;
        // floorMod keeps pick within 0 to total-1 even for a negative roll. Example with weights 3
        // and 1 (total 4): roll -1 gives 3, which becomes 0 after the first subtraction and -1
        // after the second, choosing the second variant. Roll 2 gives -1 after the first
        // subtraction and chooses the first.
        int pick = Math.floorMod(roll, total);
        for (SewerVariant variant : variants) {
            pick -= variant.weight;
            if (pick < 0) return variant;
        }
        // Reached only when some weight is negative; with all weights non-negative, pick falls
        // below zero by the last variant.
        return variants.get(variants.size() - 1);
    }

    @Override
    protected void apply(Map<Identifier, JsonElement> entries, ResourceManager manager, ProfilerFiller profiler) {
        Map<String, DungeonDef> defs = new HashMap<>();
        List<SewerVariant> sewers = new ArrayList<>();
        for (var entry : entries.entrySet()) {
            if (!entry.getValue().isJsonObject()) continue;
            // The path is relative to the dungeon folder, without the .json suffix, so
            // data/<ns>/dungeon/sky.json yields "sky"; files with the same path in different
            // namespaces get the same name.
            String name = entry.getKey().getPath();
            JsonObject json = entry.getValue().getAsJsonObject();
            if ("sewer_placement".equals(name)) {
                sewers.addAll(readPlacement(json));
            } else if (json.has("boss")) {
                DungeonDef def = DungeonDef.read(name, json);
                // A later file with the same id replaces an earlier one in this map.
                defs.put(def.id, def);
            }
        }
        BY_ID = Map.copyOf(defs);
        SEWERS = List.copyOf(sewers);
        Mineversity.LOGGER.info("Loaded {} dungeon defs and {} sewer variants", defs.size(), sewers.size());
    }

    private static List<SewerVariant> readPlacement(JsonObject json) {
        List<SewerVariant> variants = new ArrayList<>();
        // A missing or non-object variants field yields no variants from this file; each key of
        // the variants object becomes a variant name.
        if (!json.has("variants") || !json.get("variants").isJsonObject()) return variants;
        for (var entry : json.getAsJsonObject("variants").entrySet()) {
            if (!entry.getValue().isJsonObject()) continue;
            variants.add(SewerVariant.read(entry.getKey(), entry.getValue().getAsJsonObject()));
        }
        return variants;
    }

    /** One weighted sewer layout; entry, altar and tile positions are offsets. */
    public static final class SewerVariant {
        public final String name;
        public final int weight, sizeX, sizeY, sizeZ;
        public final String processor;
        public final List<Tile> tiles;
        public final int entryX, entryY, entryZ;
        /** Whether this variant has a boss altar, and its offset. */
        public final boolean hasAltar;
        public final int altarX, altarY, altarZ;

        private SewerVariant(String name, int weight, int sx, int sy, int sz, String processor,
                             List<Tile> tiles, int ex, int ey, int ez, boolean hasAltar, int ax, int ay, int az) {
            this.name = name;
            this.weight = weight;
            this.sizeX = sx;
            this.sizeY = sy;
            this.sizeZ = sz;
            this.processor = processor;
            this.tiles = tiles;
            this.entryX = ex;
            this.entryY = ey;
            this.entryZ = ez;
            this.hasAltar = hasAltar;
            this.altarX = ax;
            this.altarY = ay;
            this.altarZ = az;
        }

        private static SewerVariant read(String name, JsonObject json) {
            // size and entry_manhole must be three-element arrays. weight defaults to 1 and the
            // processor to mineversity:dungeon/sewer; a missing altar gives a zero offset with
            // hasAltar false.
            JsonArray size = json.getAsJsonArray("size");
            int[] entry = ints(json, "entry_manhole");
            boolean hasAltar = json.has("boss_altar") && json.get("boss_altar").isJsonArray();
            int[] altar = hasAltar ? ints(json, "boss_altar") : new int[3];
            List<Tile> tiles = new ArrayList<>();
            if (json.has("tiles") && json.get("tiles").isJsonArray()) {
                for (JsonElement element : json.getAsJsonArray("tiles")) {
                    if (!element.isJsonObject()) continue;
                    JsonObject tile = element.getAsJsonObject();
                    int[] offset = ints(tile, "offset");
                    // Each tile needs a template string and a three-element offset; tile entries
                    // that are not objects are skipped.
                    tiles.add(new Tile(tile.get("template").getAsString(), offset[0], offset[1], offset[2]));
                }
            }
            return new SewerVariant(
                name,
                json.has("weight") ? json.get("weight").getAsInt() : 1,
                size.get(0).getAsInt(), size.get(1).getAsInt(), size.get(2).getAsInt(),
                json.has("processor") ? json.get("processor").getAsString() : "mineversity:dungeon/sewer",
                List.copyOf(tiles),
                entry[0], entry[1], entry[2],
                hasAltar, altar[0], altar[1], altar[2]);
        }

        private static int[] ints(JsonObject json, String field) {
            JsonArray array = json.getAsJsonArray(field);
            // Only the first three elements are read; any extra elements are ignored.
            return new int[] {array.get(0).getAsInt(), array.get(1).getAsInt(), array.get(2).getAsInt()};
        }
    }

    /**
     * One structure template, placed at an offset inside its variant.
     */
    public record Tile(String template, int x, int y, int z) {}
}
