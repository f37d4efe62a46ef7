/*
 * Reads the [wildWest] section of the common TOML config into a static string map and serves it
 * through typed getters. load() makes sure the file exists and contains the section, writing the
 * default text when needed. It then calls parse(), which rebuilds VALUES from the section's key =
 * value lines. Each getter looks up its raw string and parses it on every call, returning its own
 * hardcoded default when the key is absent or unparsable. Until load() succeeds, or after it hits
 * an IOException, the map is empty and every getter returns its fallback.
 */
package dev.anthony.mineversity.frontier;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Reader for the {@code [wildWest]} section of {@code mineversity-common.toml}. The full default
 * section is written when the file is missing or lacks the section; any key that is absent or
 * unparsable falls back to the default passed by its getter.
 */
public final class FrontierConfig {
    /**
     * The default section is written verbatim and then parsed like any user file. Each value here
     * matches the fallback its getter passes, so a fresh file and an unreadable one produce the
     * same settings.
     */
    private static final String HEADER = """
# Mineversity Wild West config — section [wildWest] of mineversity-common.toml (W1 declares every key; consumer noted per key)
[wildWest]
# Block damage toggle for dynamite [Creator default: no block damage] (consumer: Items (dynamite))
dynamiteBreaksBlocks = false
# Dynamite per TNT [Creator: 9] (consumer: Items (recipe))
dynamiteRecipeOutput = 9
# Scales dynamite damage (consumer: Items (dynamite))
dynamiteDamageMultiplier = 1.0
# Scales all guns, bandit and player (consumer: Items / Mobs (guns))
bulletDamageMultiplier = 1.0
# Master switch for ambushes (consumer: W1)
debtAmbushEnabled = true
# Ambush check rate (Tier 4 uses x0.67) (consumer: W1)
ambushCheckIntervalTicks = 12000
# Tier 1 ambush chance per check (consumer: W1)
ambushChanceTier1 = 0.1
# Tier 2 ambush chance per check (consumer: W1)
ambushChanceTier2 = 0.2
# Tier 3 ambush chance per check (consumer: W1)
ambushChanceTier3 = 0.3
# Tier 4 ambush chance per check (consumer: W1)
ambushChanceTier4 = 0.4
# [Creator biomes]; entries may be biome IDs or #tags (savanna / meadow are config-addable) (consumer: W1)
ambushBiomes = ["minecraft:plains", "minecraft:sunflower_plains", "minecraft:desert", "minecraft:badlands", "minecraft:wooded_badlands", "minecraft:eroded_badlands", "mineversity:harsh_desert"]
# No ambushes near home (consumer: W1)
ambushSafeRadiusFromBed = 64
# Cap per player per MC day (consumer: W1)
maxAmbushesPerDay = 1
# Ambush kills move 10% of wallet cash to debt (consumer: W1)
collectorsPayDebt = true
# Scales hire prices (consumer: W1)
hireCostMultiplier = 1.0
# Hires per player (consumer: W1)
maxHires = 3
# Scales every ledger timer (consumer: W1)
banditRespawnDaysMultiplier = 1.0
# Ledger bandits loaded per player (consumer: W1)
frontierEntityCap = 48
# HP at which vultures hunt [Creator: 4] (consumer: W1)
vultureHealthThreshold = 4.0
# High circling vultures in badlands (consumer: W1)
vultureAmbientEnabled = true
# Whether grazing removes grass (consumer: W1)
herdGrazingEatsPlants = false
# Sheriffs, stars and arrests (consumer: W1 (meter) / W2 (sheriffs))
wantedEnabled = true
# Dollars per reroll (consumer: W2)
questRerollCost = 5
# Boss HP (consumer: W6)
kingpinHealth = 350
# Cover shredding (consumer: W6)
kingpinArenaShredding = true
# Arena restore (consumer: W6)
kingpinArenaRestore = true
# Medallion returned on a wipe (consumer: W6)
kingpinMedallionRefundOnReset = true
# Drop the nerfed trophy (consumer: W6 / Items)
minigunTrophyEnabled = true
# USER LOCK: owed at or above this counts as 'in debt' for guard hostility (§2.8), ambushes and hiring; below it the player is debt-free (consumer: W1)
inDebtMinOwed = 500
# USER LOCK: Grudge length in MC days (3) (consumer: W1)
grudgeDurationDays = 3
# USER LOCK: ambush grace in minutes after respawn or after paying down a tier (10) (consumer: W1)
ambushGraceMinutes = 10
# USER LOCK: badlands patrol spawner on (§9.2) (consumer: W1)
banditPatrolsEnabled = true
# USER LOCK: tumbleweed ambient spawner on (§3.20) (consumer: W1)
tumbleweedsEnabled = true
# W1 addition: herd goals on vanilla horses/donkeys (§3.18) (consumer: W1)
herdAiEnabled = true
""";

    /**
     * Raw, trimmed value strings keyed by setting name, in file order. parse clears and refills
     * the map, and load clears it on failure.
     */
    private static final Map<String, String> VALUES = new LinkedHashMap<>();

    private FrontierConfig() {
    }

    public static void load() {
        Path file = FabricLoader.getInstance().getConfigDir().resolve("mineversity-common.toml");
        try {
            // When the file is absent, the config directory is created first so that writeString
            // has a parent to write into.
            if (Files.notExists(file)) {
                Files.createDirectories(file.getParent());
                Files.writeString(file, HEADER, StandardCharsets.UTF_8);
            } else {
                String text = Files.readString(file, StandardCharsets.UTF_8);
                // An existing file that already has the section is never rewritten, so user edits
                // and any other sections survive.
                if (!text.contains("[wildWest]")) {
                    // the existing file lacks the section — append the default section after its content
                    String separator = text.endsWith("\n") ? "" : "\n";
                    Files.writeString(file, text + separator + "\n" + HEADER, StandardCharsets.UTF_8);
                }
            }
            // The file is re-read from disk instead of parsing HEADER, so the appended and
            // pre-existing cases both parse exactly what is stored.
            parse(Files.readString(file, StandardCharsets.UTF_8));
        } catch (IOException exception) {
            // unreadable config: the getters fall back to hardcoded defaults, no boot failure
            VALUES.clear();
        }
    }

    private static void parse(String text) {
        VALUES.clear();
        boolean inSection = false;
        // Lines are split only on \n, but the trim below strips a trailing \r, so CRLF files parse
        // the same way.
        for (String raw : text.split("\n")) {
            String line = raw.trim();
            // Any bracketed line is a section header. Entering another section turns inSection
            // off, so keys after it are ignored until [wildWest] appears again.
            if (line.startsWith("[") && line.endsWith("]")) {
                inSection = "[wildWest]".equals(line);
                continue;
            }
            // Only whole-line comments are skipped. A value like "1.0 # note" is kept whole and
            // later fails numeric parsing, so it falls back.
            if (!inSection || line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // The line is split at the first '=', so a value may itself contain '='. cut > 0 drops
            // lines with no '=' or with an empty key. A repeated key overwrites the earlier value.
            int cut = line.indexOf('=');
            if (cut > 0) {
                VALUES.put(line.substring(0, cut).trim(), line.substring(cut + 1).trim());
            }
        }
    }

    /**
     * Accepts anything Double.parseDouble takes, such as "2", "0.5" or "1e3". A missing or empty
     * value, or text that does not parse, returns the fallback.
     */
    public static double number(String key, double fallback) {
        String raw = VALUES.get(key);
        if (raw == null || raw.isEmpty()) {
            return fallback;
        }
        try {
            return Double.parseDouble(raw);
        } catch (NumberFormatException exception) {
            return fallback;
        }
    }

    public static int integer(String key, int fallback) {
        // The cast truncates toward zero, so "2.9" gives 2 and "-1.5" gives -1. Doubles beyond the
        // int range saturate at Integer.MIN_VALUE or MAX_VALUE.
        return (int) number(key, fallback);
    }

    public static boolean flag(String key, boolean fallback) {
        String raw = VALUES.get(key);
        // Only an absent key yields the fallback. Any present value other than a case-insensitive
        // "true", such as "yes" or "1", reads as false.
        return raw == null ? fallback : "true".equalsIgnoreCase(raw);
    }

    /**
     * The list must sit on one line starting with '['. A multi-line array stores only "[" as its
     * value, which leaves an empty body and returns the fallback.
     */
    public static List<String> strings(String key, List<String> fallback) {
        String raw = VALUES.get(key);
        if (raw == null || !raw.startsWith("[")) {
            return fallback;
        }
        // A missing closing bracket is tolerated, and the body runs to the end of the value.
        String body = raw.substring(1, raw.endsWith("]") ? raw.length() - 1 : raw.length());
        List<String> out = new ArrayList<>();
        // Items are split on every comma with no quote awareness, so a quoted entry containing a
        // comma becomes two items.
        for (String item : body.split(",")) {
            String trimmed = item.trim();
            // At most one leading and one trailing quote is removed per item. Items that end up
            // empty, as from a trailing comma, are dropped.
            if (trimmed.startsWith("\"")) {
                trimmed = trimmed.substring(1);
            }
            if (trimmed.endsWith("\"")) {
                trimmed = trimmed.substring(0, trimmed.length() - 1);
            }
            if (!trimmed.isEmpty()) {
                out.add(trimmed);
            }
        }
        // A list that ends up empty falls back to the defaults instead of meaning "no biomes".
        // Otherwise an unmodifiable copy is returned.
        return out.isEmpty() ? fallback : List.copyOf(out);
    }

    // typed surface — callers read named settings, not raw keys
    public static boolean dynamiteBreaksBlocks() {
        return flag("dynamiteBreaksBlocks", false);
    }

    public static int dynamiteRecipeOutput() {
        return integer("dynamiteRecipeOutput", 9);
    }

    public static double dynamiteDamageMultiplier() {
        return number("dynamiteDamageMultiplier", 1.0);
    }

    public static double bulletDamageMultiplier() {
        return number("bulletDamageMultiplier", 1.0);
    }

    public static boolean debtAmbushEnabled() {
        return flag("debtAmbushEnabled", true);
    }

    public static int ambushCheckIntervalTicks() {
        // Clamped to at least 1, so a configured 0 or -5 becomes a check every tick rather than a
        // zero or negative interval.
        return Math.max(1, integer("ambushCheckIntervalTicks", 12000));
    }

    public static double ambushChance(int tier) {
        // Only tiers 1 to 4 have configurable chances. Tier 0, 5 or a negative tier yields 0.0.
        return switch (tier) {
            case 1 -> number("ambushChanceTier1", 0.1);
            case 2 -> number("ambushChanceTier2", 0.2);
            case 3 -> number("ambushChanceTier3", 0.3);
            case 4 -> number("ambushChanceTier4", 0.4);
            default -> 0.0;
        };
    }

    public static List<String> ambushBiomes() {
        return strings("ambushBiomes", List.of("minecraft:plains", "minecraft:sunflower_plains",
                "minecraft:desert", "minecraft:badlands", "minecraft:wooded_badlands",
                "minecraft:eroded_badlands", "mineversity:harsh_desert"));
    }

    public static int ambushSafeRadiusFromBed() {
        return integer("ambushSafeRadiusFromBed", 64);
    }

    public static int maxAmbushesPerDay() {
        return integer("maxAmbushesPerDay", 1);
    }

    public static boolean collectorsPayDebt() {
        return flag("collectorsPayDebt", true);
    }

    public static double hireCostMultiplier() {
        return number("hireCostMultiplier", 1.0);
    }

    public static int maxHires() {
        return integer("maxHires", 3);
    }

    public static double banditRespawnDaysMultiplier() {
        return number("banditRespawnDaysMultiplier", 1.0);
    }

    public static int frontierEntityCap() {
        return integer("frontierEntityCap", 48);
    }

    public static double vultureHealthThreshold() {
        return number("vultureHealthThreshold", 4.0);
    }

    public static boolean vultureAmbientEnabled() {
        return flag("vultureAmbientEnabled", true);
    }

    public static boolean herdGrazingEatsPlants() {
        return flag("herdGrazingEatsPlants", false);
    }

    public static boolean wantedEnabled() {
        return flag("wantedEnabled", true);
    }

    public static int questRerollCost() {
        return integer("questRerollCost", 5);
    }

    public static int kingpinHealth() {
        return integer("kingpinHealth", 350);
    }

    public static boolean kingpinArenaShredding() {
        return flag("kingpinArenaShredding", true);
    }

    public static boolean kingpinArenaRestore() {
        return flag("kingpinArenaRestore", true);
    }

    public static boolean kingpinMedallionRefundOnReset() {
        return flag("kingpinMedallionRefundOnReset", true);
    }

    public static boolean minigunTrophyEnabled() {
        return flag("minigunTrophyEnabled", true);
    }

    public static int inDebtMinOwed() {
        return integer("inDebtMinOwed", 500);
    }

    public static int grudgeDurationDays() {
        return integer("grudgeDurationDays", 3);
    }

    public static int ambushGraceMinutes() {
        return integer("ambushGraceMinutes", 10);
    }

    public static long graceTicks() {
        // Minutes are converted at 20 ticks per second, using long arithmetic, so the default 10
        // gives 10 × 60 × 20 = 12000 ticks.
        return ambushGraceMinutes() * 60L * 20L;
    }

    public static boolean banditPatrolsEnabled() {
        return flag("banditPatrolsEnabled", true);
    }

    public static boolean tumbleweedsEnabled() {
        return flag("tumbleweedsEnabled", true);
    }

    public static boolean herdAiEnabled() {
        return flag("herdAiEnabled", true);
    }

    /** Strips a case-insensitive {@code config:} prefix from a ref, leaving its KEY; null yields an empty string. */
    public static String keyOf(String configRef) {
        // A null reference gives an empty string rather than throwing.
        if (configRef == null) {
            return "";
        }
        String lower = configRef.toLowerCase(Locale.ROOT);
        // The prefix match uses a lowercased copy, but the rest keeps its original casing.
        // "Config:maxHires" gives "maxHires", and a reference without the prefix is returned
        // unchanged.
        return lower.startsWith("config:") ? configRef.substring("config:".length()) : configRef;
    }
}
