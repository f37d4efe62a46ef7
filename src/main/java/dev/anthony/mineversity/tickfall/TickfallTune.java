/*
 * Holds a Tickfall boss's tuning in three groups of public fields: fixed settings, landmark tag
 * ids and per-fight numbers, plus runtime state that changes during a fight. seed builds the
 * settings in two passes. applyLair first sets defaults chosen by substrings of the lair name,
 * then each tag present in the ValueInput overwrites its field. write flattens the runtime fields
 * into semicolon-separated key=value pairs that readBlob parses back, and clearRuntime returns
 * them to the values their declarations give.
 */
package dev.anthony.mineversity.tickfall;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.world.level.storage.ValueInput;

/**
 * Boss tuning for the Tickfall lairs.
 *
 * <p>{@link #seed} fills defaults keyed off the spawned lair model plus any hand values in the
 * landmark tags. The mutable runtime half round-trips through a single string via
 * {@link #write}/{@link #readBlob}.
 */
public final class TickfallTune {
    // ---- configuration ----
    public String mode = "";
    public double yBelow = 2, yAbove = 40;
    /**
     * These values stay in effect only when no applyLair branch sets them and no tag overrides
     * them.
     */
    public int gateRadius = 16, rearmTicks = 24000, sockets = 3, partTicks = 60, gateSearch = 160;
    public boolean requiresGate = false;
    public String gateLair = "tickfall/gear_gate";

    // ---- landmark markers (role → tag id) ----
    public String spawnMarker = "", pivotMarker = "mv_pendulum_pivot", ledgeMarker = "mv_pendulum_ledge";
    public String pocketMarker = "mv_time_pocket", hourglassMarker = "mv_chrono_hourglass";
    public String poolMarker = "mv_echo_pool", handMarker = "mv_ostrum_hand_tick";
    public String coverMarker = "mv_ostrum_cover", hatchMarker = "mv_orrery_hatch";
    public String springMarker = "mv_ostrum_mainspring", gearMarker = "mv_escapement_gear";

    // ---- per-fight knobs (see seed) ----
    public double armLength = 50, swingDeg = 38, bobRadius = 2;
    public int period = 120, drainTicks = 100;
    public double healPerSecond = 6;
    public int echoDelay = 20;
    public double echoBonus = 0.25;
    public double sweepRadius = 23, dialRadius = 30;

    // ---- runtime ----
    public int away;
    public long partUntil;
    public boolean swingTold, rewindUsed;
    public long rewindUntil;
    public boolean rewindBlocked;
    public long nextStop;
    public long stopUntil;
    /**
     * The value -1 marks these as unset. clearRuntime restores it, and readBlob keeps the current
     * value when the stored text fails to parse.
     */
    public int stopLeft = -1;
    public int handHour = -1, handMinute = -1;
    /**
     * springs survives write/readBlob as a comma-joined list. echoes is emptied by clearRuntime
     * but never written.
     */
    public final List<String> springs = new ArrayList<>();
    public final List<String> echoes = new ArrayList<>();

    /** Stream defaults for {@code lair}, then overlay any hand tags. */
    public void seed(String lair, ValueInput t) {
        // Lair defaults go first so that any tag read below wins over them. With a null t, only
        // the lair defaults apply.
        applyLair(lair);
        if (t == null) return;
        // An empty or absent mode tag leaves the mode set by applyLair in place.
        String m = t.getStringOr("mode", ""); if (!m.isEmpty()) mode = m;
        yBelow = num(t, "y_below", yBelow); yAbove = num(t, "y_above", yAbove);
        // Integer fields take the double from num and cast it, which truncates toward zero, so
        // gate_radius 16.9 becomes 16.
        gateRadius = (int) num(t, "gate_radius", gateRadius);
        rearmTicks = (int) num(t, "rearm_ticks", rearmTicks);
        sockets = (int) num(t, "sockets", sockets);
        partTicks = (int) num(t, "part_ticks", partTicks);
        gateSearch = (int) num(t, "gate_search_radius", gateSearch);
        armLength = num(t, "arm_length", armLength);
        swingDeg = num(t, "swing_deg", swingDeg);
        bobRadius = num(t, "bob_radius", bobRadius);
        period = (int) num(t, "period_ticks", period);
        drainTicks = (int) num(t, "drain_ticks_per_hit", drainTicks);
        healPerSecond = num(t, "heal_per_hourglass", healPerSecond);
        echoDelay = (int) num(t, "echo_delay_ticks", echoDelay);
        echoBonus = num(t, "echo_repeat_bonus", echoBonus);
        sweepRadius = num(t, "sweep_radius", sweepRadius);
        dialRadius = num(t, "dial_radius", dialRadius);

        // `requires = gate_open` arms the gate check just like `requires_gate`.
        String req = t.getStringOr("requires", "");
        // A requires_gate tag, when present, decides alone, so a citadel lair tagged
        // requires_gate=false ends up false. Without that tag the fallback keeps true from
        // applyLair or from a requires string containing gate_open.
        requiresGate = t.getBooleanOr("requires_gate", requiresGate || req.contains("gate_open"));
        // put skips empty strings, so a tag cannot reset a marker to "".
        put(t, "spawn_marker", s -> spawnMarker = s);
        put(t, "pivot_marker", s -> pivotMarker = s);
        put(t, "ledge_marker", s -> ledgeMarker = s);
        put(t, "pocket_marker", s -> pocketMarker = s);
        put(t, "hourglass_marker", s -> hourglassMarker = s);
        put(t, "pool_marker", s -> poolMarker = s);
        put(t, "hand_marker", s -> handMarker = s);
        put(t, "cover_marker", s -> coverMarker = s);
        put(t, "hatch_marker", s -> hatchMarker = s);
        put(t, "mainspring_marker", s -> springMarker = s);
        put(t, "gear_marker", s -> gearMarker = s);
        put(t, "gate_lair", s -> gateLair = s);
    }

    /** Defaults keyed off the spawned lair model. */
    private void applyLair(String lair) {
        // The first branch whose substring matches wins: "lair_1_gear_gate" gets the gate
        // defaults. Fields a branch does not touch keep whatever value they already had.
        if (lair == null) return;
        if (lair.contains("gear_gate")) {                 // Ostrum
            mode = "gate"; sockets = 3; partTicks = 60;
            gateRadius = 16; yBelow = 4; yAbove = 16;
        } else if (lair.contains("lair_1") || lair.contains("pendulum")) { // Pendulum
            spawnMarker = "mv_pendulum_core"; yBelow = 2; yAbove = 102; gateRadius = 64;
        } else if (lair.contains("lair_2") || lair.contains("library")) {  // Chronophage
            spawnMarker = "mv_chronophage_spawn"; yBelow = 2; yAbove = 30; gateRadius = 32;
        } else if (lair.contains("lair_3") || lair.contains("cloister")) { // Echo Knight
            spawnMarker = "mv_echo_knight_spawn"; yBelow = 3; yAbove = 24; gateRadius = 44;
        } else if (lair.contains("grand_orrery") || lair.contains("citadel")) { // Ostrum
            spawnMarker = "mv_ostrum_spawn"; yBelow = 14; yAbove = 45; gateRadius = 40;
            requiresGate = true; gateSearch = 160;
        }
    }

    // ============================== persistence ==============================

    /** The mutable runtime half, flattened into one string. */
    public String write() {
        // Keys come out in a fixed order, for example
        // "away=0;part=0;told=0;...;minute=-1;springs=a,b".
        StringBuilder s = new StringBuilder();
        pair(s, "away", away); pair(s, "part", partUntil);
        pair(s, "told", swingTold ? 1 : 0); pair(s, "rew", rewindUsed ? 1 : 0);
        pair(s, "until", rewindUntil); pair(s, "block", rewindBlocked ? 1 : 0);
        pair(s, "next", nextStop); pair(s, "stop", stopUntil); pair(s, "left", stopLeft);
        pair(s, "hour", handHour); pair(s, "minute", handMinute);
        pair(s, "springs", String.join(",", springs));
        // echoes are not persisted.
        return s.toString();
    }

    public void readBlob(String blob) {
        // Null or blank input changes nothing. It does not reset the fields, so a caller that
        // needs a fresh state calls clearRuntime first.
        if (blob == null || blob.isBlank()) return;
        for (String part : blob.split(";")) {
            int i = part.indexOf('=');
            // A part with no '=' or an empty key is skipped. Splitting at the first '=' keeps
            // later '=' characters in the value.
            if (i <= 0) continue;
            String k = part.substring(0, i), v = part.substring(i + 1);
            switch (k) {
                // Numbers parse as double and then cast. Unparsable text keeps the field's current
                // value.
                case "away" -> away = (int) parse(v, away);
                case "part" -> partUntil = (long) parse(v, partUntil);
                // Only the exact text "1" reads as true. Any other value, "true" included, sets
                // false.
                case "told" -> swingTold = "1".equals(v);
                case "rew" -> rewindUsed = "1".equals(v);
                case "until" -> rewindUntil = (long) parse(v, rewindUntil);
                case "block" -> rewindBlocked = "1".equals(v);
                case "next" -> nextStop = (long) parse(v, nextStop);
                case "stop" -> stopUntil = (long) parse(v, stopUntil);
                case "left" -> stopLeft = (int) parse(v, stopLeft);
                case "hour" -> handHour = (int) parse(v, handHour);
                case "minute" -> handMinute = (int) parse(v, handMinute);
                case "springs" -> {
                    springs.clear();
                    // "springs=" yields an empty list, and empty ids from doubled commas are
                    // dropped, so "a,,b" gives [a, b].
                    if (!v.isEmpty()) for (String id : v.split(",")) if (!id.isEmpty()) springs.add(id);
                }
                // Unknown keys are ignored.
                default -> {}
            }
        }
    }

    /** A reset wipes everything the room was in the middle of. */
    public void clearRuntime() {
        // Each reset value matches its field's initializer, so a cleared instance writes the same
        // blob as a new one.
        away = 0; partUntil = 0; swingTold = false; rewindUsed = false; rewindUntil = 0; rewindBlocked = false;
        nextStop = 0; stopUntil = 0; stopLeft = -1; handHour = -1; handMinute = -1;
        springs.clear(); echoes.clear();
    }

    // ================================ helpers ================================
    private static void put(ValueInput t, String key, Consumer<String> set) {
        // A missing key and an empty string both count as absent.
        String v = t.getStringOr(key, ""); if (!v.isEmpty()) set.accept(v);
    }
    private static void pair(StringBuilder s, String k, Object v) {
        // The ';' goes only between pairs, so the blob has no leading or trailing separator.
        if (!s.isEmpty()) s.append(';');
        s.append(k).append('=').append(v);
    }
    /** Reads a numeric tag as double, then int, then float, falling back to {@code dflt}. */
    private static double num(ValueInput t, String k, double dflt) {
        // The double read comes first, as the int read would cut a fraction off. NaN and
        // Integer.MIN_VALUE mark a missing value.
        double d = t.getDoubleOr(k, Double.NaN); if (!Double.isNaN(d)) return d;
        int i = t.getIntOr(k, Integer.MIN_VALUE);
        // Because Integer.MIN_VALUE is the sentinel, a tag that actually stores that value falls
        // through to the float read.
        if (i != Integer.MIN_VALUE) return i;
        float f = t.getFloatOr(k, Float.NaN); if (!Float.isNaN(f)) return f;
        return dflt;
    }
    private static double parse(String s, double dflt) {
        // Failure returns the caller's current value instead of zero, so a corrupt entry leaves
        // that field unchanged.
        try { return Double.parseDouble(s); } catch (NumberFormatException ignored) { return dflt; }
    }
}
