package dev.anthony.mineversity.sound;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import dev.anthony.mineversity.Mineversity;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

/** ModSounds — registry of the mod's sound events. Events register even when
 * their ogg files are missing; such events simply stay silent. */
public final class ModSounds {
    private ModSounds() {}

    public static SoundEvent IRONHOWL_HOWL;

    /** Built-in music and record files. Each gets an event whether or not its
     * OGG exists, so a missing file leaves the channel silent. */
    public static final String[] MUSIC_FILES = {
            // 10 record discs.
            "disc_neon_stride", "disc_gold_floor", "disc_rearview", "disc_borough_night",
            "disc_soft_hands", "disc_bass_crush", "disc_swing_lane", "disc_ink_score",
            "disc_island_haze", "disc_grit_loop",
            // Biome themes.
            "biome_pine_woods", "biome_prismatic_beach", "biome_ancient_jungle",
            "biome_deeper_caves", "biome_fire_caves", "biome_bee",
            "biome_purgatory", "boss_red_magus",
            // Records and boss themes.
            "disc_sky", "disc_icestone", "disc_magmastone", "disc_mossstone",
            "disc_oilsteel", "disc_sewer", "boss_sky", "boss_icestone",
            "boss_magmastone", "boss_mossstone", "boss_oilsteel", "boss_sewer",
            // Boss themes.
            "boss_prism_roc", "boss_void_star", "boss_barrel_bruiser",
            "boss_ringmaster", "boss_crown_brute", "boss_bee_monarch",
            "boss_spider_queen", "boss_western_kingpin", "boss_mantis_matriarch",
            // World boss themes.
            "boss_maskmaw_leviathan", "boss_scarfhood_gremlin", "boss_soulpike_lancer",
            "boss_stormmane_revenant", "boss_galecloak_duelist", "boss_tasselcrown_wraith",
            "boss_mantid_sovereign", "boss_spinecoil_wyrm", "boss_antlered_abbot",
            "boss_plumed_banshee", "boss_inkveil_drifter", "boss_hundredgrin_mass",
            "boss_horned_maskreaver", "boss_prismwing_fae"
    };

    private static final Map<String, SoundEvent> MUSIC = new LinkedHashMap<>();

    /** Path of a music file's OGG, relative to assets/mineversity/. Records
     * live under sounds/records; biome themes drop their prefix. */
    public static String ogg(final String fileName) {
        // Examples: "disc_sky" gives "sounds/records/disc_sky.ogg", "biome_bee" gives
        // "sounds/music/bee.ogg", and "boss_sky" gives "sounds/music/boss_sky.ogg".
        if (fileName.startsWith("disc_")) return "sounds/records/" + fileName + ".ogg";
        if (fileName.startsWith("biome_"))
            return "sounds/music/" + fileName.substring("biome_".length()) + ".ogg";
        return "sounds/music/" + fileName + ".ogg";
    }

    /** Registered event for a music file — null for unknown file names so
     * callers can skip the channel. */
    public static SoundEvent musicEvent(final String fileName) {
        // MUSIC is filled only by register(), so before that this returns null for every name.
        return MUSIC.get(fileName);
    }

    /** Music files whose OGG is currently missing, filled by {@link #listMissing}. */
    public static final List<String> MISSING = new ArrayList<>();

    public static void listMissing() {
        // Cleared first so a repeated call lists each file only once.
        MISSING.clear();
        for (final var name : MUSIC_FILES) {
            if (ModSounds.class.getResource("/assets/mineversity/" + ogg(name)) == null) {
                // Recorded as "mineversity:" plus the OGG path, and used only for the log line
                // below.
                MISSING.add("mineversity:" + ogg(name));
            }
        }
        if (!MISSING.isEmpty()) {
            Mineversity.LOGGER.info("Missing music files (skipped, no crash): {}", String.join(", ", MISSING));
        }
    }

    /** Reads sounds.json: every listed event is registered, and those whose
     * ogg files are all present are marked ready for EntityVoices. Read
     * errors are only logged. */
    private static void loadSoundJson() {
        try (final var in = ModSounds.class.getResourceAsStream("/assets/mineversity/sounds.json")) {
            // With no sounds.json there are no extra events and no ready voices, and nothing is
            // logged.
            if (in == null) return;
            final var root = JsonParser
                    .parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject();
            for (final var entry : root.entrySet()) {
                final var id = Mineversity.id(entry.getKey());
                // Ids already taken are kept as they are, including the music events register()
                // adds first. Such an entry can still be marked ready.
                if (!BuiltInRegistries.SOUND_EVENT.containsKey(id)) {
                    Registry.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
                }
                // Only events whose ogg files all exist get voiced.
                if (filesPresent(entry.getValue())) {
                    EntityVoices.markReady(entry.getKey());
                }
            }
        } catch (final Exception exception) {
            // A failure part-way through keeps the earlier entries registered and marked, and
            // skips the rest.
            Mineversity.LOGGER.warn("Could not read sounds.json: {}", exception.toString());
        }
    }

    private static boolean filesPresent(final JsonElement manifest) {
        // An entry with no "sounds" array never counts as present, but an empty array does.
        if (!manifest.isJsonObject() || !manifest.getAsJsonObject().has("sounds")) return false;
        for (final var sound : manifest.getAsJsonObject().getAsJsonArray("sounds")) {
            final String name = sound.isJsonPrimitive() ? sound.getAsString()
                    : sound.isJsonObject() && sound.getAsJsonObject().has("name")
                    ? sound.getAsJsonObject().get("name").getAsString() : null;
            // A sound that is neither a string nor an object with "name" makes the whole event
            // count as absent.
            if (name == null) return false;
            final int colon = name.indexOf(':');
            // Sounds in other namespaces are not checked, so they never block readiness. A bare
            // name counts as this mod's.
            if (colon >= 0 && !"mineversity".equals(name.substring(0, colon))) continue;
            final var path = colon >= 0 ? name.substring(colon + 1) : name;
            if (ModSounds.class.getResource("/assets/mineversity/sounds/" + path + ".ogg") == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Each registration checks the registry first, so a second call reuses existing events instead
     * of registering the same id again.
     */
    public static void register() {
        Identifier id = Mineversity.id("ironhowl_howl");
        if (BuiltInRegistries.SOUND_EVENT.containsKey(id)) {
            IRONHOWL_HOWL = BuiltInRegistries.SOUND_EVENT.getValue(id);
        } else {
            IRONHOWL_HOWL = Registry.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
        }
        // Music + discs: registered whether or not their OGG exists.
        // Path convention: disc_<name> → records.<file>, boss_<name> → music.<file>,
        // biome_<kind> → music.<kind>
        for (final var file : MUSIC_FILES) {
            final String path;
            // Every MUSIC_FILES name must start with disc_, boss_ or biome_, because any other
            // name reaches the last branch and loses its first six characters. Examples:
            // "disc_sky" gives "records.disc_sky", and "biome_fire_caves" gives
            // "music.fire_caves".
            if (file.startsWith("disc_")) path = "records." + file;
            else if (file.startsWith("boss_")) path = "music." + file;
            else path = "music." + file.substring("biome_".length());
            final var musicId = Mineversity.id(path);
            final var event = BuiltInRegistries.SOUND_EVENT.containsKey(musicId)
                    ? BuiltInRegistries.SOUND_EVENT.getValue(musicId)
                    : Registry.register(BuiltInRegistries.SOUND_EVENT, musicId,
                            SoundEvent.createVariableRangeEvent(musicId));
            // Keyed by the plain file name and kept in MUSIC_FILES order.
            MUSIC.put(file, event);
        }
        // Runs last, so the ids above are already taken when sounds.json is read.
        loadSoundJson();
    }
}
