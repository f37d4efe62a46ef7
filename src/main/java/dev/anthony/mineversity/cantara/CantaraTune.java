/*
 * Holds one encounter's tuning values and its live state in public fields, and converts them to
 * and from a single semicolon-separated key=value string. seed fills the tuning values: applyLair
 * picks built-in defaults from the key's suffix, then matching entries in the ValueInput override
 * them. write serializes every field, and readBlob reads that same string back, using short keys
 * that differ from the longer names seed reads. resetRuntime returns most runtime fields to their
 * starting values and leaves the tuning values untouched.
 */
package dev.anthony.mineversity.cantara;

import java.util.UUID;

import net.minecraft.world.level.storage.ValueInput;

/** Cantara tuning values plus runtime state, persisted as a key=value blob. */
public final class CantaraTune {

    // --- lair / per-summon ---
    public String mode = "";
    /**
     * Initializers are the base values; applyLair replaces some by key suffix, and seed or
     * readBlob can then override any of them.
     */
    public double yRange = 12;
    public int strikeEvery = 120;
    public int stuckTicks = 80;
    public double shockwaveSpeed = 0.6;
    public double shockwaveHeight = 1;
    public int resonancePerWave = 1;
    public int linkWindow = 100;
    public double reviveFraction = 0.5;
    public int groundedTicks = 120;
    public int crackHits = 3;
    public int regrowTicks = 400;
    /**
     * Empty unless applyLair or an input supplies one; stored as comma-joined ints.
     */
    public int[] phrase = new int[0];
    public int plinthRadius = 12;
    public int windowTicks = 60;
    public int grid = 13;
    public int tile = 3;
    public int bpm = 100;
    public int bpm2 = 120;
    public int phase2At = 450;
    public int phase3At = 150;
    public double lookahead = 1.0;
    public double lookaheadFinale = 0.5;
    public int reflectWindow = 4;
    public int ceilingY = 0;
    public int overtureDz = 0;
    public boolean outerRing = false;
    public boolean triple = false;
    public boolean requiresGate = false;

    // --- runtime (persisted via the blob) ---
    public int phraseAt;
    /**
     * Runtime fields start at the same values resetRuntime restores, so a new instance and a reset
     * one agree on those fields.
     */
    public long phraseTime;
    public int lastNoteX = Integer.MIN_VALUE;
    public int strikes;
    public long stuckUntil;
    public long nextStrike;
    /**
     * readBlob and resetRuntime both leave exactly six entries here, with any missing entries
     * filled with 20.
     */
    public int[] knuckles = new int[]{20, 20, 20, 20, 20, 20};
    public long groundedUntil;
    public long linkUntil;
    public boolean linking;
    /**
     * Null when unset; write stores null as empty text and readBlob turns empty text back into
     * null.
     */
    public UUID soprano;
    public UUID alto;
    public UUID bass;
    public int erupted = -999;
    public int shown = -999;
    public boolean ringDropped;
    public boolean toldAllegro;
    public boolean toldFinale;
    public String saved = "";
    public String pads = "";
    public long shadowAt = -1;
    public int shadowX;
    public int shadowZ;

    /** Applies the lair defaults, then any overrides present in the input. */
    public void seed(String key, ValueInput w) {
        // applyLair runs first so input values win over lair defaults; with a null input only the
        // lair defaults apply.
        applyLair(key);
        if (w == null) return;
        String m = w.getStringOr("mode", "");
        // An absent or empty mode keeps the lair's mode, so the input cannot clear it to empty.
        if (!m.isEmpty()) mode = m;
        yRange = num(w, "y_range", yRange);
        // Integer settings go through num as a double and are cast, so a stored 120.7 becomes 120.
        strikeEvery = (int) num(w, "strike_every", strikeEvery);
        stuckTicks = (int) num(w, "stuck_ticks", stuckTicks);
        shockwaveSpeed = num(w, "shockwave_speed", shockwaveSpeed);
        shockwaveHeight = num(w, "shockwave_height", shockwaveHeight);
        resonancePerWave = (int) num(w, "resonance_per_wave", resonancePerWave);
        linkWindow = (int) num(w, "link_window_ticks", linkWindow);
        reviveFraction = num(w, "revive_hp_fraction", reviveFraction);
        groundedTicks = (int) num(w, "grounded_ticks", groundedTicks);
        crackHits = (int) num(w, "crack_hits", crackHits);
        regrowTicks = (int) num(w, "regrow_ticks", regrowTicks);
        plinthRadius = (int) num(w, "plinth_radius", plinthRadius);
        windowTicks = (int) num(w, "window_ticks", windowTicks);
        grid = (int) num(w, "grid", grid);
        tile = (int) num(w, "tile", tile);
        bpm = (int) num(w, "bpm", bpm);
        bpm2 = (int) num(w, "bpm_phase2", bpm2);
        phase2At = (int) num(w, "phase2_at", phase2At);
        phase3At = (int) num(w, "phase3_at", phase3At);
        lookahead = num(w, "lookahead_measures", lookahead);
        lookaheadFinale = num(w, "lookahead_finale", lookaheadFinale);
        reflectWindow = (int) num(w, "reflect_window_ticks", reflectWindow);
        ceilingY = (int) num(w, "ceiling_crystal_y", ceilingY);
        overtureDz = (int) num(w, "overture_controller_dz", overtureDz);
        outerRing = w.getBooleanOr("outer_ring_drop", outerRing);
        triple = w.getBooleanOr("triple_strike", triple);
        String req = w.getStringOr("requires", "");
        // An explicit requires_gate wins either way; without it the gate stays on if the lair set
        // it or if requires contains gate_open, e.g. requires "gate_open,x" on a plain lair gives
        // true, while requires_gate false turns off even the citadel_hall default.
        requiresGate = w.getBooleanOr("requires_gate", requiresGate || req.contains("gate_open"));
        String ph = w.getStringOr("phrase", "");
        // Only a non-empty phrase replaces the lair's phrase.
        if (!ph.isEmpty()) phrase = ints(ph);
    }

    public void readBlob(String raw) {
        if (raw == null || raw.isBlank()) return;
        // Each part is split at its first '=', so a value may contain '=' but not ';'; parts with
        // no '=' or an empty key are skipped.
        for (String part : raw.split(";")) {
            int eq = part.indexOf('=');
            if (eq <= 0) continue;
            String k = part.substring(0, eq);
            String v = part.substring(eq + 1);
            // Unknown keys are ignored, a repeated key keeps its last value, and absent keys leave
            // the current value, so a saved blob layers over values seeded earlier.
            switch (k) {
                case "mode" -> mode = v;
                // Numbers are parsed as doubles, so both "12.0" as write prints doubles and "120"
                // as it prints ints are read; a malformed value keeps the current one.
                case "y" -> yRange = parse(v, yRange);
                case "strike" -> strikeEvery = (int) parse(v, strikeEvery);
                case "stuck" -> stuckTicks = (int) parse(v, stuckTicks);
                case "wave" -> shockwaveSpeed = parse(v, shockwaveSpeed);
                case "wh" -> shockwaveHeight = parse(v, shockwaveHeight);
                case "res" -> resonancePerWave = (int) parse(v, resonancePerWave);
                case "link" -> linkWindow = (int) parse(v, linkWindow);
                case "revive" -> reviveFraction = parse(v, reviveFraction);
                case "ground" -> groundedTicks = (int) parse(v, groundedTicks);
                case "crack" -> crackHits = (int) parse(v, crackHits);
                case "regrow" -> regrowTicks = (int) parse(v, regrowTicks);
                case "plinth" -> plinthRadius = (int) parse(v, plinthRadius);
                case "window" -> windowTicks = (int) parse(v, windowTicks);
                case "grid" -> grid = (int) parse(v, grid);
                case "tile" -> tile = (int) parse(v, tile);
                case "bpm" -> bpm = (int) parse(v, bpm);
                case "bpm2" -> bpm2 = (int) parse(v, bpm2);
                case "p2" -> phase2At = (int) parse(v, phase2At);
                case "p3" -> phase3At = (int) parse(v, phase3At);
                case "look" -> lookahead = parse(v, lookahead);
                case "look3" -> lookaheadFinale = parse(v, lookaheadFinale);
                case "reflect" -> reflectWindow = (int) parse(v, reflectWindow);
                case "ceil" -> ceilingY = (int) parse(v, ceilingY);
                case "dz" -> overtureDz = (int) parse(v, overtureDz);
                // Flags are true only for the exact text "1", the form write uses.
                case "ring" -> outerRing = "1".equals(v);
                case "triple" -> triple = "1".equals(v);
                case "gate" -> requiresGate = "1".equals(v);
                // An empty value gives an empty array, matching what write emits for an empty
                // phrase.
                case "phrase" -> phrase = ints(v);
                case "at" -> phraseAt = (int) parse(v, phraseAt);
                case "ptime" -> phraseTime = (long) parse(v, phraseTime);
                case "nx" -> lastNoteX = (int) parse(v, lastNoteX);
                case "strikes" -> strikes = (int) parse(v, strikes);
                case "suntil" -> stuckUntil = (long) parse(v, stuckUntil);
                case "nstrike" -> nextStrike = (long) parse(v, nextStrike);
                // Padding keeps the array at six entries: "5,7" becomes 5,7,20,20,20,20, and extra
                // entries are dropped.
                case "knuckles" -> knuckles = pad(ints(v), 6, 20);
                case "guntil" -> groundedUntil = (long) parse(v, groundedUntil);
                case "luntil" -> linkUntil = (long) parse(v, linkUntil);
                case "linking" -> linking = "1".equals(v);
                case "sop" -> soprano = uuidOf(v);
                case "alt" -> alto = uuidOf(v);
                case "bas" -> bass = uuidOf(v);
                case "erupted" -> erupted = (int) parse(v, erupted);
                case "shown" -> shown = (int) parse(v, shown);
                case "dropped" -> ringDropped = "1".equals(v);
                case "allegro" -> toldAllegro = "1".equals(v);
                case "finale" -> toldFinale = "1".equals(v);
                case "saved" -> saved = v;
                case "pads" -> pads = v;
                case "shadow" -> shadowAt = (long) parse(v, shadowAt);
                case "sx" -> shadowX = (int) parse(v, shadowX);
                case "sz" -> shadowZ = (int) parse(v, shadowZ);
                default -> { }
            }
        }
    }

    public String write() {
        // Doubles print with a decimal point, flags as 1 or 0, arrays comma-joined and null UUIDs
        // as empty text, all forms that readBlob parses back.
        return "mode=" + mode
                + ";y=" + yRange
                + ";strike=" + strikeEvery
                + ";stuck=" + stuckTicks
                + ";wave=" + shockwaveSpeed
                + ";wh=" + shockwaveHeight
                + ";res=" + resonancePerWave
                + ";link=" + linkWindow
                + ";revive=" + reviveFraction
                + ";ground=" + groundedTicks
                + ";crack=" + crackHits
                + ";regrow=" + regrowTicks
                + ";plinth=" + plinthRadius
                + ";window=" + windowTicks
                + ";grid=" + grid
                + ";tile=" + tile
                + ";bpm=" + bpm
                + ";bpm2=" + bpm2
                + ";p2=" + phase2At
                + ";p3=" + phase3At
                + ";look=" + lookahead
                + ";look3=" + lookaheadFinale
                + ";reflect=" + reflectWindow
                + ";ceil=" + ceilingY
                + ";dz=" + overtureDz
                + ";ring=" + (outerRing ? 1 : 0)
                + ";triple=" + (triple ? 1 : 0)
                + ";gate=" + (requiresGate ? 1 : 0)
                + ";phrase=" + join(phrase)
                + ";at=" + phraseAt
                + ";ptime=" + phraseTime
                + ";nx=" + lastNoteX
                + ";strikes=" + strikes
                + ";suntil=" + stuckUntil
                + ";nstrike=" + nextStrike
                + ";knuckles=" + join(knuckles)
                + ";guntil=" + groundedUntil
                + ";luntil=" + linkUntil
                + ";linking=" + (linking ? 1 : 0)
                + ";sop=" + text(soprano)
                + ";alt=" + text(alto)
                + ";bas=" + text(bass)
                + ";erupted=" + erupted
                + ";shown=" + shown
                + ";dropped=" + (ringDropped ? 1 : 0)
                + ";allegro=" + (toldAllegro ? 1 : 0)
                + ";finale=" + (toldFinale ? 1 : 0)
                + ";saved=" + saved
                + ";pads=" + pads
                + ";shadow=" + shadowAt
                + ";sx=" + shadowX
                + ";sz=" + shadowZ;
    }

    /**
     * Tuning fields, ringDropped, saved, pads, shadowX and shadowZ keep their values here.
     */
    public void resetRuntime() {
        phraseAt = 0;
        phraseTime = 0;
        lastNoteX = Integer.MIN_VALUE;
        strikes = 0;
        stuckUntil = 0;
        nextStrike = 0;
        knuckles = new int[]{20, 20, 20, 20, 20, 20};
        groundedUntil = 0;
        linkUntil = 0;
        linking = false;
        soprano = null;
        alto = null;
        bass = null;
        erupted = -999;
        shown = -999;
        toldAllegro = false;
        toldFinale = false;
        shadowAt = -1;
    }

    private void applyLair(String key) {
        // A null key or one matching no suffix leaves the initializer values; suffixes are tested
        // in this order and the first match wins.
        if (key == null) return;
        // Built-in defaults chosen by the lair id's suffix.
        if (key.endsWith("lair_1")) {
            triple = true;
            yRange = 12;
        } else if (key.endsWith("lair_2")) {
            yRange = 20;
        } else if (key.endsWith("lair_3")) {
            yRange = 24;
        } else if (key.endsWith("overture_gate")) {
            mode = "gate";
            phrase = new int[]{6, 13, 18};
            plinthRadius = 12;
            windowTicks = 60;
            yRange = 16;
        } else if (key.endsWith("citadel_hall")) {
            // This default can still be turned off by requires_gate in seed's input.
            requiresGate = true;
            yRange = 24;
            outerRing = true;
            grid = 13;
            tile = 3;
        } else if (key.endsWith("amphitheater_puzzle")) {
            mode = "puzzle";
            phrase = new int[]{6, 10, 13, 18, 22};
            plinthRadius = 10;
            windowTicks = 60;
            yRange = 12;
        }
    }

    private static double num(ValueInput w, String k, double fallback) {
        // Tries the double, then the int, then the float form of the key, so a value stored as any
        // of the three is read; the double read comes first because the int read would cut a
        // fraction off. NaN and Integer.MIN_VALUE serve as the not-found markers, and the
        // fallback is used only when no form gives a number.
        double d = w.getDoubleOr(k, Double.NaN);
        if (!Double.isNaN(d)) return d;
        int i = w.getIntOr(k, Integer.MIN_VALUE);
        if (i != Integer.MIN_VALUE) return i;
        float f = w.getFloatOr(k, Float.NaN);
        return Float.isNaN(f) ? fallback : f;
    }

    private static double parse(String s, double fallback) {
        try {
            // Used for every numeric blob value, so one parser serves int, long and double fields
            // before they are cast.
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * Blank text gives an empty array and each piece that is not a plain integer becomes 0, so
     * "6,,x,13" gives 6,0,0,13 and " 13" with a space also gives 0.
     */
    private static int[] ints(String s) {
        if (s == null || s.isBlank()) return new int[0];
        String[] parts = s.split(",");
        int[] out = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            try {
                out[i] = Integer.parseInt(parts[i]);
            } catch (NumberFormatException e) {
                out[i] = 0;
            }
        }
        return out;
    }

    private static int[] pad(int[] src, int len, int fill) {
        int[] out = new int[len];
        // Copies up to len entries and fills the rest, so the result is always exactly len long.
        for (int i = 0; i < len; i++) out[i] = i < src.length ? src[i] : fill;
        return out;
    }

    private static String join(int[] a) {
        StringBuilder b = new StringBuilder();
        for (int v : a) {
            // A comma goes before every value but the first, and an empty array gives empty text.
            if (!b.isEmpty()) b.append(',');
            b.append(v);
        }
        return b.toString();
    }

    private static UUID uuidOf(String s) {
        if (s == null || s.isBlank()) return null;
        try {
            // Malformed text gives null instead of an exception, so one bad id in a blob does not
            // stop the rest from loading.
            return UUID.fromString(s);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static String text(UUID id) {
        return id == null ? "" : id.toString();
    }
}
