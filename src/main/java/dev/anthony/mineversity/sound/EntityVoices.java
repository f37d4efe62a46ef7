/*
 * Picks a voice set for each living entity in the mineversity namespace and plays sound events
 * keyed "entity.<set>.<slot>" through it. setOf resolves the set from the entity, and sound turns
 * a set and slot into a registered event only if ModSounds has passed that key to markReady. The
 * public play methods return false whenever no event resolves, and playAttack and playStep also
 * check the ATTACK, STEP and PACK sets first. The lookup tables are filled once in the static
 * initializer, while READY grows only through markReady calls.
 */
package dev.anthony.mineversity.sound;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.entity.Dog;
import dev.anthony.mineversity.entity.Werewolf;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.LivingEntity;

/** Routes entity sound events to per-entity voice sets. Mobs either have an
 * own-namespace set, a set named after themselves, or share a broader family.
 *
 * Audio is used only where sounds.json lists files that are present. When a
 * set's files are absent the lookups return null/false and vanilla stands in.
 * {@link #markReady} is fed by ModSounds. */
public final class EntityVoices {
    /** entity path → shared voice set. */
    private static final Map<String, String> SETS = new HashMap<>();
    /** Sets that voice a footstep; everything else stays silent. */
    private static final Set<String> STEP = new HashSet<>();
    /** Sets that voice an attack swing. */
    private static final Set<String> ATTACK = new HashSet<>();
    /** Sound event keys whose files are present — fed from sounds.json by ModSounds. */
    private static final Set<String> READY = new HashSet<>();

    private EntityVoices() {}

    /** Marks one voice event as having its files present (called by ModSounds). */
    public static void markReady(String soundKey) { READY.add(soundKey); }

    /** This entity's death sound; tumbleweeds use their break sound instead.
     * Returns null when no files are present. */
    public static SoundEvent death(final LivingEntity entity) {
        // The check compares only the registry path, so a tumbleweed with set "tumbleweed"
        // resolves "entity.tumbleweed.break" instead of "entity.tumbleweed.death".
        final var key = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        if (key != null && "tumbleweed".equals(key.getPath())) return sound(entity, "break");
        return sound(entity, "death");
    }

    /**
     * The boolean from play is dropped here, so the caller cannot tell whether anything sounded.
     */
    public static void playSlot(final LivingEntity entity, final String slot) { play(entity, slot, 1.0F); }

    public static void playSlot(final LivingEntity entity, final String slot, final float volume) {
        play(entity, slot, volume);
    }

    /** Plays the mob's ambient voice. Returns false (caller falls back to
     * vanilla) when nothing is present. */
    public static boolean playAmbient(final LivingEntity entity, final float volume) {
        return play(entity, "ambient", volume);
    }

    /**
     * Works like playAmbient but with the "hurt" slot, e.g. key "entity.dog.hurt" for a
     * large-breed dog.
     */
    public static boolean playHurt(final LivingEntity entity, final float volume) {
        return play(entity, "hurt", volume);
    }

    public static boolean playAttack(final LivingEntity entity, final float volume) {
        final var set = setOf(entity);
        // Own-namespace sets pass on their "mineversity." prefix alone, and others need ATTACK or
        // PACK membership. For example "mineversity.snortwing" and "beast_small" pass, while a
        // cloud_goat (set "cloud_goat") returns false before any lookup.
        if (set == null || !(set.startsWith("mineversity.") || ATTACK.contains(set) || PACK.contains(set))) return false;
        return play(entity, "attack", volume);
    }

    /** Quiet footstep voice for the sets that have one. */
    public static boolean playStep(final LivingEntity entity) {
        final var set = setOf(entity);
        // Own-namespace sets are never in STEP or PACK, so a snooter, resolved to
        // "mineversity.snortwing", takes no step voice, whereas a fly (PACK set "fly") does.
        if (set == null || !(STEP.contains(set) || PACK.contains(set))) return false;
        // Footsteps use a fixed low volume of 0.15, whatever the caller would pass elsewhere.
        return play(entity, "step", 0.15F);
    }

    /**
     * Shared by every public player: it resolves the event through sound and plays it only when
     * one exists, returning true exactly when playSound was called.
     */
    private static boolean play(final LivingEntity entity, final String slot, final float volume) {
        final var sound = sound(entity, slot);
        if (sound == null) return false;
        // The pitch comes from the entity's own voice pitch, so only the volume is set by the
        // caller.
        entity.playSound(sound, volume, entity.getVoicePitch());
        return true;
    }

    private static SoundEvent sound(final LivingEntity entity, final String slot) {
        final var set = setOf(entity);
        if (set == null) return null;
        // READY holds the raw keys of sounds.json entries whose files all exist, so the built key
        // must match one exactly. For example set "mineversity.propjaw" with slot "hurt" must
        // appear as "entity.mineversity.propjaw.hurt".
        if (!READY.contains("entity." + set + "." + slot)) return null; // absent → vanilla
        final var id = Mineversity.id("entity." + set + "." + slot);
        // A ready key with no registered event still yields null rather than reaching getValue.
        if (!BuiltInRegistries.SOUND_EVENT.containsKey(id)) return null;
        return BuiltInRegistries.SOUND_EVENT.getValue(id);
    }

    /** The voice set one of our entities speaks in. Null = no set. */
    private static String setOf(final LivingEntity entity) {
        final var key = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        // Entities outside the mineversity namespace get no set, which sends every public method
        // down its null/false path.
        if (key == null || !"mineversity".equals(key.getNamespace())) return null;
        // Dogs never consult the tables: breed "yorkie" gives "dog_small" and any breed not in
        // SMALL_DOG gives "dog".
        if (entity instanceof Dog dog) return SMALL_DOG.contains(dog.breed()) ? "dog_small" : "dog";
        // Only the non-beast form is voiced as "citizen". A beast werewolf falls through, ownVoice
        // and PACK both miss, and SETS gives "werewolf".
        if (entity instanceof Werewolf wolf && !wolf.beast()) return "citizen";
        // This step runs before PACK and SETS, so it overrides their entries. For example
        // prop_shark maps to "propjaw", which returns "mineversity.propjaw", and its SETS value
        // "shark" is never read.
        final var own = ownVoice(key.getPath());
        if (own != null) return own;
        // PACK wins over SETS for the same path: fly resolves to "fly", not to the "insect" listed
        // in SETS.
        if (PACK.contains(key.getPath())) return key.getPath();
        // A path missing from SETS returns null, so the entity has no voice.
        return SETS.get(key.getPath());
    }

    /**
     * Adds each given name in turn. The names are set names, not entity paths.
     */
    private static void add(final Set<String> set, final String... paths) {
        for (final var path : paths) set.add(path);
    }

    /** Mobs that speak in a set named after themselves, with step and attack voices. */
    private static final Set<String> PACK = Set.of(
            "fly", "infected_bat", "slug", "glurk", "metal_guardian", "tunnelclaw",
            "purgatory_beast", "purgatory_screech", "cyclone_eye", "cinder_drake",
            "prism_roc", "void_star", "glacier_king", "barrel_bruiser", "ringmaster",
            "thorn_engine", "crown_brute", "red_magus", "bee_monarch");

    /**
     * Compared against Dog.breed(), so breed strings must match these spellings exactly.
     */
    private static final Set<String> SMALL_DOG = Set.of(
            "chihuahua", "yorkie", "pomeranian", "shih_tzu", "wiener_dog", "terrier");

    /** Own-namespace voice set for mobs that have one; aliases first map onto
     * the mob whose set they share. Null when the mob has no own set. */
    private static String ownVoice(final String path) {
        // The first switch turns an alias into the name of the mob whose set it shares, and any
        // other path passes through unchanged. For example rocky becomes "cordstone".
        final var id = switch (path) {
            case "snooter" -> "snortwing";
            case "bitebox" -> "snarecube";
            case "foley" -> "sproutcopter";
            case "scarfy" -> "emberpuff";
            case "soarar" -> "aetherdart";
            case "giant_rocky" -> "titan_cordstone";
            case "flamer" -> "blaze_mote";
            case "shooty" -> "pelletbud";
            case "boxerroo" -> "knucklebouncer";
            case "gluttonham" -> "bellyflopper";
            case "twister" -> "gale_spindle";
            case "sealdiver" -> "plungepup";
            case "prop_shark" -> "propjaw";
            case "bang_bang" -> "fusemissile";
            case "snapper" -> "chompriver";
            case "cupie" -> "heartling";
            case "acewing" -> "verdant_dive";
            case "pengy" -> "frostbill";
            case "heavy_knight" -> "crimson_bulwark";
            case "leap" -> "mawhopper";
            case "kibble" -> "disc_warden";
            case "needlemouse" -> "spikeshade";
            case "orbitsmith" -> "hammerorbit";
            case "rocky" -> "cordstone";
            case "laser_ball" -> "beamspore";
            case "jack" -> "jarling";
            default -> path;
        };
        // Only names in this list get a "mineversity."-prefixed set. For example "cordstone" gives
        // "mineversity.cordstone", while "yeti" passes through the first switch and returns null
        // here.
        return switch (id) {
            case "bouldze", "blizz", "stizz", "bubblze", "spaze", "leavze", "sleeter", "gale_spindle",
                    "sword_knight", "chompriver", "snortwing", "aetherdart", "disc_warden", "pelletbud",
                    "emberpuff", "cordstone", "prank", "frostbill", "mawhopper", "beamspore", "jarling",
                    "crimson_bulwark", "haley", "sproutcopter", "titan_cordstone", "glitch_knight",
                    "blaze_mote", "heartling", "fusemissile", "verdant_dive", "plungepup", "spikeshade",
                    "propjaw", "snarecube", "knucklebouncer", "tuskling", "bubblecluster", "phantomfin",
                    "bellyflopper", "hammerorbit", "frost_walker", "charred", "ufo", "alien_saucer" ->
                    "mineversity." + id;
            default -> null;
        };
    }

    static {
        // The entries are collected in a local map, then copied into SETS in one putAll.
        final var map = new HashMap<String, String>();
        // A flat list of pairs: each even index is an entity path and the odd index after it is
        // its set. The length must stay even for the loop below.
        final var entries = new String[] {
            "dog", "dog", "demon", "demon", "yeti", "yeti", "ogre", "ogre", "antlion", "antlion",
            "duck", "duck", "river_otter", "river_otter", "rat", "rat", "rat_dirty", "rat",
            "scorpion", "scorpion", "mummy", "mummy", "werewolf", "werewolf", "scarab", "scarab",
            "praying_mantis", "praying_mantis", "shark", "shark", "prop_shark", "shark",
            "whale", "whale", "angry_bee", "bee", "bee_soldier", "bee", "bee_monarch", "bee_monarch",
            "alien", "alien", "beaver", "beaver", "tarantula", "tarantula",
            "advanced_citizen", "citizen", "ent", "ent", "glurk", "glurk",
            "space_dolphin", "space_dolphin", "baby_skeleton", "baby_skeleton",
            "baby_creeper", "baby_creeper", "baby_enderman", "baby_enderman",
            "baby_spider", "baby_spider", "dirty_slime", "small_slime", "water_slime", "small_slime",
            "love_slime", "small_slime", "living_backpack", "small_slime",
            "living_backpack_cube", "small_slime", "snarecube", "small_slime",
            "fly", "insect", "bee_larva", "insect", "ladybug", "ladybug",
            "infected_bat", "bat", "echo_bat", "bat", "flamebat", "bat", "cinderwing", "bat",
            "frost_walker", "undead", "charred", "undead",
            "needlemouse", "beast_small", "tunnelclaw", "beast_small", "gluttonham", "beast_small",
            "acewing", "beast_small", "shooty", "beast_small", "sealdiver", "beast_small",
            "snooter", "beast_small", "tuskling", "beast_small", "bitebox", "beast_small",
            "mawhopper", "beast_small", "snortwing", "beast_small", "spikeshade", "beast_small",
            "leap", "beast_small", "plungepup", "beast_small",
            "cloud_goat", "cloud_goat", "boxerroo", "beast_large", "knucklebouncer", "beast_large",
            "bellyflopper", "beast_large",
            "cherry_shrimp", "cherry_shrimp", "glittercrab", "glittercrab",
            "giant_clam", "giant_clam", "bubblecluster", "aquatic_small", "snapper", "fish",
            "chompriver", "fish", "soarar", "fish", "metal_guardian", "construct",
            "laser_ball", "construct", "jack", "construct", "orbitsmith", "construct",
            "disc_warden", "construct", "propjaw", "construct", "fusemissile", "construct",
            "bang_bang", "construct", "ufo", "construct", "hammerorbit", "construct",
            "sword_knight", "knight", "heavy_knight", "knight", "crimson_bulwark", "knight",
            "glitch_knight", "knight", "kibble", "knight",
            "cordstone", "stone_golem", "titan_cordstone", "stone_golem",
            "rocky", "stone_golem", "giant_rocky", "stone_golem",
            "emberpuff", "elemental_fire", "blaze_mote", "elemental_fire", "flamer", "elemental_fire",
            "gale_spindle", "elemental_air", "twister", "elemental_air", "aetherdart", "elemental_air",
            "ice_spirit", "ice_spirit", "haley", "elemental_ice",
            "pelletbud", "plant", "sproutcopter", "plant", "beamspore", "plant",
            "leavze", "plant", "foley", "plant",
            "verdant_dive", "bird", "frostbill", "bird", "pengy", "bird",
            "prank", "spirit", "jarling", "spirit", "heartling", "spirit", "cupie", "spirit",
            "scarfy", "spirit", "phantomfin", "spirit",
            "cinder_drake", "boss_beast", "prism_roc", "boss_beast",
            "crown_brute", "boss_brute", "barrel_bruiser", "boss_brute", "ringmaster", "boss_brute", "glacier_king", "boss_brute",
            "cyclone_eye", "boss_arcane", "void_star", "boss_arcane", "thorn_engine", "boss_arcane", "red_magus", "boss_arcane",
            "bandit_gunslinger", "bandit_gunslinger", "bandit_rider", "bandit_rider",
            "bandit_brawler", "bandit_brawler", "bandit_lancer", "bandit_lancer",
            "bandit_dynamiter", "bandit_dynamiter", "bandit_shieldhand", "bandit_shieldhand",
            "bandit_captain", "bandit_captain", "western_kingpin", "western_kingpin",
            "prisoner", "prisoner", "tavern_keeper", "tavern_keeper", "bartender", "bartender",
            "townsfolk", "townsfolk", "sheriff", "sheriff", "deputy", "deputy",
            "vulture", "vulture", "dustrunner", "dustrunner", "tumbleweed", "tumbleweed",
            "coconut_spirit", "coconut_spirit", "fire_spirit", "fire_spirit",
            "water_spirit", "water_spirit", "lightning_spirit", "lightning_spirit",
            "life_spirit", "life_spirit", "nature_spirit", "nature_spirit",
            "earth_spirit", "earth_spirit", "light_spirit", "light_spirit",
            "dark_spirit", "dark_spirit", "wind_spirit", "wind_spirit",
            "unicorn", "unicorn", "pegasus", "pegasus",
            "raptor", "raptor", "pteranodon", "pteranodon", "stegosaurus", "stegosaurus",
            "brontosaurus", "brontosaurus", "tyrannosaurus", "tyrannosaurus",
            "megalodon", "megalodon",
            "fabled_rabbit", "fabled_rabbit", "gila_monster", "gila_monster",
            "thunder_boar", "thunder_boar", "pirate", "pirate",
        };
        // Steps two at a time. For example "rat_dirty","rat" maps rat_dirty to the rat set. A path
        // listed twice keeps its later value.
        for (var i = 0; i < entries.length; i += 2) map.put(entries[i], entries[i + 1]);
        SETS.putAll(map);

        // Lists set names, not entity paths, for the footstep gate in playStep. Sets in PACK get
        // steps without being listed here.
        add(STEP, "dog", "dog_small", "yeti", "ogre", "antlion", "duck", "river_otter", "rat",
                "scorpion", "mummy", "werewolf", "scarab", "praying_mantis", "beaver", "tarantula",
                "ent", "glurk", "baby_skeleton", "small_slime",
                "undead", "beast_small", "beast_large", "aquatic_small", "fish", "construct",
                "knight", "stone_golem", "plant", "bird", "boss_beast", "boss_brute",
                "raptor", "stegosaurus", "brontosaurus", "tyrannosaurus", "dustrunner");

        // Sets with an attack swing voice.
        add(ATTACK, "dog", "dog_small", "demon", "yeti", "ogre", "antlion", "rat", "scorpion",
                "mummy", "werewolf", "scarab", "praying_mantis", "shark", "bee", "bee_monarch", "beaver", "tarantula",
                "ent", "glurk",
                "baby_creeper", "baby_enderman", "small_slime", "insect", "bat",
                "undead", "beast_small", "beast_large", "fish", "construct", "knight",
                "stone_golem", "elemental_fire", "elemental_air", "elemental_ice", "plant",
                "bird", "spirit", "boss_beast", "boss_brute", "boss_arcane",
                "raptor", "pteranodon", "stegosaurus", "brontosaurus", "tyrannosaurus", "megalodon");
    }
}
