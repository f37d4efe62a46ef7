/*
 * Holds one boss encounter's tuning and per-fight state, and turns that state into a single text
 * blob and back. seed fills the tuning from a hardcoded table picked by the lair id, then
 * overrides it from a ValueInput. write and readBlob convert the state to and from one
 * `;`-separated `key=value` string, and clearRuntime zeroes the fight state between rearms. The
 * blob also carries mode, the y-range values, spawnDy and gateRadius. So when readBlob runs after
 * seed, those six saved fields replace the seeded ones, while the other tuning fields keep their
 * seeded values.
 */
package dev.anthony.mineversity.chitterdeep;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.storage.ValueInput;

/**
 * The per-encounter knobs, plus the one {@code ;}-separated runtime blob the shared boss fields can
 * hold.
 */
public final class ChitterdeepTune {
    // ---- Encounter tuning (seeded per lair, then overridden from the input) ----
    public String mode = "";
    public double yRange = 16;
    public double yBelow = -1;
    public double yAbove = -1;
    public int spawnDy = 1;

    public int gateRadius = 16;
    public int rearmTicks = 24000;

    // Spire gate
    public int sockets = 3;
    public int partTicks = 60;
    public int gateSearch = 200;
    public boolean requiresGate = false;

    public int phase2At = 650;
    public int collapseTell = 30;
    public int platesOpen = 60;
    public int chargeEvery = 100;

    public int eggHatchAfter = 3600;
    public int swarmCount = 6;
    public int swarmMax = 12;

    public int eggEvery = 100;
    public int eggMax = 8;
    public int eggHatchTicks = 240;
    public int shardCount = 7;
    public int domeRadius = 14;
    public int diveEvery = 120;
    public int diveTell = 30;

    public String collapseBlock = "cobbled_hivestone";
    public String spawnMarker = "";
    public String phaseMarker = "";

    // ---- Persistent state, saved in the blob ----
    public int away;
    public long partUntil;
    public long fightStart;
    public long domeUntil;
    public long nextEgg;
    public long nextDive;
    public long diveUntil;
    public int diveX;
    public int diveY;
    public int diveZ;
    public boolean phase2;
    public boolean eggsTold;
    public boolean swarmSent;
    public boolean platesOpened;
    public boolean diving;
    /**
     * Each list holds raw longs. write encodes them as unsigned base-36 text joined by commas, and
     * readBlob decodes them back through fill.
     */
    public final List<Long> collapsed = new ArrayList<>();
    public final List<Long> domes = new ArrayList<>();
    public final List<Long> ladders = new ArrayList<>();
    public final List<Long> done = new ArrayList<>();
    public final List<Long> telling = new ArrayList<>();
    public final List<Long> tellUntil = new ArrayList<>();

    /** Seed the defaults for this lair, then layer on any per-instance overrides from the input. */
    public void seed(String lair, ValueInput v) {
        // The lair table runs first so that every input override below wins over it. With a null
        // input, only the lair table applies.
        applyLair(lair);
        if (v == null) return;
        String m = v.getStringOr("mode", "");
        // An empty or absent mode keeps the lair's value, for example "gate" for a spire_gate id.
        if (!m.isEmpty()) mode = m;
        yRange = num(v, "y_range", yRange);
        yBelow = num(v, "y_below", yBelow);
        yAbove = num(v, "y_above", yAbove);
        // num returns a double, so the int fields truncate toward zero: a stored 2.9 becomes 2.
        spawnDy = (int) num(v, "spawn_dy", spawnDy);
        gateRadius = (int) num(v, "gate_radius", gateRadius);
        rearmTicks = (int) num(v, "rearm_ticks", rearmTicks);
        sockets = (int) num(v, "sockets", sockets);
        partTicks = (int) num(v, "part_ticks", partTicks);
        gateSearch = (int) num(v, "gate_search_radius", gateSearch);
        phase2At = (int) num(v, "phase2_at", phase2At);
        collapseTell = (int) num(v, "collapse_tell_ticks", collapseTell);
        platesOpen = (int) num(v, "plates_open_ticks", platesOpen);
        chargeEvery = (int) num(v, "charge_every", chargeEvery);
        eggHatchAfter = (int) num(v, "egg_hatch_after", eggHatchAfter);
        swarmCount = (int) num(v, "swarm_count", swarmCount);
        swarmMax = (int) num(v, "swarm_max", swarmMax);
        eggEvery = (int) num(v, "egg_every", eggEvery);
        eggMax = (int) num(v, "egg_max", eggMax);
        eggHatchTicks = (int) num(v, "egg_hatch_ticks", eggHatchTicks);
        shardCount = (int) num(v, "shard_count", shardCount);
        domeRadius = (int) num(v, "dome_radius", domeRadius);
        diveEvery = (int) num(v, "dive_every", diveEvery);
        diveTell = (int) num(v, "dive_tell_ticks", diveTell);
        String cb = v.getStringOr("collapse_block", "");
        // Everything up to and including the first colon is dropped, so "ns:block" stores "block".
        // A value with no colon is stored whole, and an empty value keeps the current block.
        if (cb.contains(":")) collapseBlock = cb.substring(cb.indexOf(':') + 1);
        else if (!cb.isEmpty()) collapseBlock = cb;
        String sm = v.getStringOr("spawn_marker", "");
        if (!sm.isEmpty()) spawnMarker = sm;
        String pm = v.getStringOr("phase2_marker", "");
        if (!pm.isEmpty()) phaseMarker = pm;
        String requires = v.getStringOr("requires", "");
        // An explicit requires_gate boolean wins. Without it, the flag becomes true if the lair
        // already set it, or if the requires text contains "gate_open". For example, an unknown
        // lair with requires "gate_open,x" ends up true.
        requiresGate = v.getBooleanOr("requires_gate", requiresGate || requires.contains("gate_open"));
    }

    /** Known lairs keep hardcoded tuning; an unknown id keeps the field defaults. */
    private void applyLair(String lair) {
        // A null id leaves every field at its declared default.
        if (lair == null) return;
        // The branches are substring tests checked in order, and the first match wins. An id
        // containing both "spire_gate" and "lair_1" gets only the gate tuning.
        if (lair.contains("spire_gate")) {
            mode = "gate"; sockets = 3; partTicks = 60; gateRadius = 16; yRange = 16;
        } else if (lair.contains("brood_throne") || lair.contains("citadel")) {
            spawnDy = 2; yRange = 88; yBelow = 1; yAbove = 88;
            gateRadius = 90; requiresGate = true; gateSearch = 200; phase2At = 650;
            eggEvery = 100; eggMax = 8; eggHatchTicks = 240; shardCount = 7; domeRadius = 14;
            diveEvery = 120; diveTell = 30;
        } else if (lair.contains("lair_1") || lair.contains("collapse")) {
            yRange = 16; gateRadius = 90;
            spawnMarker = "mv_excavator_burrow"; phaseMarker = "mv_excavator_chamber";
            collapseTell = 30; platesOpen = 60; chargeEvery = 100;
        } else if (lair.contains("lair_2") || lair.contains("duelist")) {
            spawnDy = 2; yRange = 12; gateRadius = 20; eggHatchAfter = 3600;
        } else if (lair.contains("lair_3") || lair.contains("pheromone")) {
            spawnDy = 2; yRange = 14; gateRadius = 28;
            swarmCount = 6; swarmMax = 12;
        }
    }

    private static void pair(StringBuilder out, String key, Object value) {
        // The separator goes in only before the second and later entries, so the blob never starts
        // with `;`.
        if (!out.isEmpty()) out.append(';');
        out.append(key).append('=').append(value);
    }

    /** The whole runtime state as one {@code ;}-separated {@code key=value} string. */
    public String write() {
        StringBuilder out = new StringBuilder();
        pair(out, "mode", mode);
        // Values use Java's default string conversion, so doubles appear as "16.0". parse reads
        // these back with Double.parseDouble.
        pair(out, "y", yRange);
        pair(out, "below", yBelow);
        pair(out, "above", yAbove);
        pair(out, "dy", spawnDy);
        pair(out, "gate", gateRadius);
        pair(out, "away", away);
        pair(out, "part", partUntil);
        pair(out, "start", fightStart);
        pair(out, "dome", domeUntil);
        pair(out, "egg", nextEgg);
        pair(out, "dive", nextDive);
        pair(out, "tell", diveUntil);
        pair(out, "dx", diveX);
        pair(out, "dy2", diveY);
        pair(out, "dz", diveZ);
        // Booleans are written as 1 or 0, and readBlob treats only the exact text "1" as true.
        pair(out, "p2", phase2 ? 1 : 0);
        pair(out, "eggs", eggsTold ? 1 : 0);
        pair(out, "swarm", swarmSent ? 1 : 0);
        pair(out, "plates", platesOpened ? 1 : 0);
        pair(out, "diving", diving ? 1 : 0);
        // An empty list writes "collapsed=", and reading that entry back clears the list.
        pair(out, "collapsed", join(collapsed));
        pair(out, "domes", join(domes));
        pair(out, "ladders", join(ladders));
        pair(out, "done", join(done));
        pair(out, "telling", join(telling));
        pair(out, "until", join(tellUntil));
        return out.toString();
    }

    /** Restore runtime state written by {@link #write()}; safe on null / empty / unknown keys. */
    public void readBlob(String blob) {
        // A null or blank blob leaves every field unchanged.
        if (blob == null || blob.isBlank()) return;
        for (String pair : blob.split(";")) {
            int i = pair.indexOf('=');
            // Entries with no `=`, or with `=` first (an empty key), are skipped. The key ends at
            // the first `=`, so "a=b=c" yields the value "b=c".
            if (i <= 0) continue;
            String key = pair.substring(0, i);
            String v = pair.substring(i + 1);
            switch (key) {
                case "mode" -> mode = v;
                // Numbers are parsed as doubles and then cast. A malformed value keeps the field's
                // current value.
                case "y" -> yRange = parse(v, yRange);
                case "below" -> yBelow = parse(v, yBelow);
                case "above" -> yAbove = parse(v, yAbove);
                case "dy" -> spawnDy = (int) parse(v, spawnDy);
                case "gate" -> gateRadius = (int) parse(v, gateRadius);
                case "away" -> away = (int) parse(v, away);
                case "part" -> partUntil = (long) parse(v, partUntil);
                case "start" -> fightStart = (long) parse(v, fightStart);
                case "dome" -> domeUntil = (long) parse(v, domeUntil);
                case "egg" -> nextEgg = (long) parse(v, nextEgg);
                case "dive" -> nextDive = (long) parse(v, nextDive);
                case "tell" -> diveUntil = (long) parse(v, diveUntil);
                case "dx" -> diveX = (int) parse(v, diveX);
                case "dy2" -> diveY = (int) parse(v, diveY);
                case "dz" -> diveZ = (int) parse(v, diveZ);
                case "p2" -> phase2 = "1".equals(v);
                case "eggs" -> eggsTold = "1".equals(v);
                case "swarm" -> swarmSent = "1".equals(v);
                case "plates" -> platesOpened = "1".equals(v);
                case "diving" -> diving = "1".equals(v);
                // fill clears the list before adding, so a saved list replaces the current one
                // instead of appending to it.
                case "collapsed" -> fill(collapsed, v);
                case "domes" -> fill(domes, v);
                case "ladders" -> fill(ladders, v);
                case "done" -> fill(done, v);
                case "telling" -> fill(telling, v);
                case "until" -> fill(tellUntil, v);
                // Unknown keys are ignored. Keys missing from the blob leave their fields as they
                // are, so a partial blob overlays the current state.
                default -> { }
            }
        }
    }

    /** Reset the per-fight runtime state for a rearm (constants survive). */
    public void clearRuntime() {
        away = 0;
        // Only the persistent section is reset. The tuning fields, including the mode and y-range
        // values that write also saves, keep their values.
        partUntil = fightStart = domeUntil = nextEgg = nextDive = diveUntil = 0;
        phase2 = eggsTold = swarmSent = platesOpened = diving = false;
        collapsed.clear();
        domes.clear();
        ladders.clear();
        done.clear();
        telling.clear();
        tellUntil.clear();
    }

    public static BlockPos pos(long packed) { return BlockPos.of(packed); }

    private static String join(List<Long> in) {
        StringBuilder out = new StringBuilder();
        for (long v : in) {
            if (!out.isEmpty()) out.append(',');
            // Unsigned base 36 keeps all 64 bits, so negative longs round-trip through
            // parseUnsignedLong. For example, 35 is written "z" and 36 is written "10".
            out.append(Long.toUnsignedString(v, 36));
        }
        return out.toString();
    }

    private static void fill(List<Long> into, String value) {
        into.clear();
        if (value == null || value.isBlank()) return;
        for (String part : value.split(",")) {
            // Blank parts from doubled or trailing commas are skipped, and parts that are not
            // valid base 36 are dropped without error.
            if (part.isBlank()) continue;
            try { into.add(Long.parseUnsignedLong(part, 36)); } catch (NumberFormatException ignored) { }
        }
    }

    /**
     * Tries a double first, as an int read would cut a fraction off, and then an int. When
     * neither read finds the key, the current value is kept.
     */
    private static double num(ValueInput v, String key, double fallback) {
        double d = v.getDoubleOr(key, Double.NaN);
        if (!Double.isNaN(d)) return d;
        int i = v.getIntOr(key, Integer.MIN_VALUE);
        return i == Integer.MIN_VALUE ? fallback : i;
    }

    private static double parse(String v, double fallback) {
        // For example, "12.5" gives 12.5, while "abc" returns the fallback unchanged.
        try { return Double.parseDouble(v); } catch (NumberFormatException e) { return fallback; }
    }
}
