/*
 * Holds the tuning values and the saved fight state for one arena. seed first applies built-in
 * defaults picked by a substring of the segment, and then overwrites any value the ValueInput
 * supplies. The fields below the config are runtime state: write turns them into a
 * semicolon-separated key=value string, readBlob reads that string back, and clearRuntime zeroes
 * them. None of these three touches the config, and write and readBlob must use the same keys.
 */
package dev.anthony.mineversity.pelagia;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.world.level.storage.ValueInput;

public final class PelagiaTune {

    // config, seeded from the lair defaults and then the input values
    public String mode = "";
    public String medium = "water";
    public double yBelow = 4, yAbove = 40;
    public int gateRadius = 16, rearmTicks = 24000, sockets = 3, partTicks = 60, gateSearch = 220;
    public boolean requiresGate;

    /**
     * hatchBlock holds a bare block path, because seed strips any namespace before the colon.
     */
    public String spawnMarker = "", breathMarker = "mv_breath", hatchBlock = "pressure_seal";

    public int swallowEvery = 240, swallowTell = 30;
    public String gutMarker = "mv_gut_arena", nodeMarker = "mv_gut_node";
    public int nodeCount = 3, nodeWindow = 400;
    public double spitFraction = 0.1;

    public String lampMarker = "";
    public int lampCount = 8, relightEvery = 160;
    public double lampBuff = 0.08;

    public String hideMarker = "";
    public String laneMarker = "";
    public double dragSpeed = 1;

    public int phase2At = 775, crackTicks = 40;
    public int stareTell = 30, stareHypnotize = 30;
    public String inkMarker = "";
    public boolean inkSnuffs = true;

    public String gateLair = "pelagia_nox/tide_gate";

    // mutable runtime schedule / state
    public int away;
    /**
     * Each long here is written under a short key, such as partUntil as part and swallowUntil as
     * window, and clearRuntime resets it to 0.
     */
    public long partUntil, fightStart, nextSwallow, gapeUntil, swallowUntil;
    public String swallowed = "";
    public long relightLock, nextRelight, nextHide, revealedUntil;
    public String grabbed = "";
    public long crackUntil;
    public boolean phase2;
    public long stareUntil, nextStare;
    public boolean stareArmed;
    /**
     * The list is final, so readBlob clears and refills it in place; write stores it as one
     * comma-joined value.
     */
    public final List<String> nodes = new ArrayList<>();

    /**
     * apply must run first so that input values win over the arena defaults. With a null input
     * only the defaults apply. A numeric key missing from the input keeps its current value
     * through num's fallback.
     */
    public void seed(String segment, ValueInput vi) {
        apply(segment);
        if (vi == null) return;
        // mode and medium change only for a non-empty string, the same rule put applies to the
        // marker keys.
        String m = vi.getStringOr("mode", "");
        if (!m.isEmpty()) mode = m;
        String md = vi.getStringOr("medium", "");
        if (!md.isEmpty()) medium = md;
        yBelow = num(vi, "y_below", yBelow);
        yAbove = num(vi, "y_above", yAbove);
        // Integer settings are read as double and then cast, which truncates, so 16.7 becomes 16.
        gateRadius = (int) num(vi, "gate_radius", gateRadius);
        rearmTicks = (int) num(vi, "rearm_ticks", rearmTicks);
        sockets = (int) num(vi, "sockets", sockets);
        partTicks = (int) num(vi, "part_ticks", partTicks);
        gateSearch = (int) num(vi, "gate_search_radius", gateSearch);
        swallowEvery = (int) num(vi, "swallow_every", swallowEvery);
        swallowTell = (int) num(vi, "swallow_tell_ticks", swallowTell);
        nodeCount = (int) num(vi, "node_count", nodeCount);
        nodeWindow = (int) num(vi, "node_window_ticks", nodeWindow);
        spitFraction = num(vi, "spit_damage_fraction", spitFraction);
        lampCount = (int) num(vi, "lamp_count", lampCount);
        relightEvery = (int) num(vi, "relight_every", relightEvery);
        lampBuff = num(vi, "buff_per_lit_lamp", lampBuff);
        dragSpeed = num(vi, "drag_speed", dragSpeed);
        phase2At = (int) num(vi, "phase2_at", phase2At);
        crackTicks = (int) num(vi, "crack_ticks", crackTicks);
        stareTell = (int) num(vi, "stare_tell_ticks", stareTell);
        stareHypnotize = (int) num(vi, "stare_hypnotize_ticks", stareHypnotize);
        inkSnuffs = vi.getBooleanOr("ink_snuffs_lamps", inkSnuffs);
        String requires = vi.getStringOr("requires", "");
        // An explicit requires_gate wins. Without it the flag is true if a default already set it,
        // or if requires contains "gate_open"; for example, requires "gate_open" alone gives true.
        requiresGate = vi.getBooleanOr("requires_gate", requiresGate || requires.contains("gate_open"));

        put(vi, "spawn_marker", s -> spawnMarker = s);
        put(vi, "breath_marker", s -> breathMarker = s);
        put(vi, "gut_marker", s -> gutMarker = s);
        put(vi, "node_marker", s -> nodeMarker = s);
        put(vi, "lamp_marker", s -> lampMarker = s);
        put(vi, "hide_marker", s -> hideMarker = s);
        put(vi, "lane_marker", s -> laneMarker = s);
        put(vi, "ink_marker", s -> inkMarker = s);
        put(vi, "gate_lair", s -> gateLair = s);
        String hb = vi.getStringOr("hatch_block", "");
        // Anything before the first colon is dropped, so "ns:seal_block" stores "seal_block". An
        // empty value keeps the current block.
        if (hb.contains(":")) hatchBlock = hb.substring(hb.indexOf(':') + 1);
        else if (!hb.isEmpty()) hatchBlock = hb;
    }

    /**
     * Right after clearRuntime this gives
     * "away=0;part=0;start=0;...;who=;...;p2=0;...;armed=0;nodes=", with booleans written as 1 or
     * 0.
     */
    public String write() {
        StringBuilder b = new StringBuilder();
        pair(b, "away", away);
        pair(b, "part", partUntil);
        pair(b, "start", fightStart);
        pair(b, "swallow", nextSwallow);
        pair(b, "gape", gapeUntil);
        pair(b, "window", swallowUntil);
        pair(b, "who", swallowed);
        pair(b, "lock", relightLock);
        pair(b, "relight", nextRelight);
        pair(b, "hide", nextHide);
        pair(b, "reveal", revealedUntil);
        pair(b, "grab", grabbed);
        pair(b, "crack", crackUntil);
        pair(b, "p2", phase2 ? 1 : 0);
        pair(b, "stare", stareUntil);
        pair(b, "nextstare", nextStare);
        pair(b, "armed", stareArmed ? 1 : 0);
        pair(b, "nodes", String.join(",", nodes));
        return b.toString();
    }

    /**
     * A null or blank blob changes nothing. Keys absent from the blob and unknown keys leave their
     * fields as they were.
     */
    public void readBlob(String blob) {
        if (blob == null || blob.isBlank()) return;
        for (String part : blob.split(";")) {
            int eq = part.indexOf('=');
            // Skips pieces that have no '=' or an empty key, such as "=5" or "junk".
            if (eq <= 0) continue;
            String k = part.substring(0, eq), v = part.substring(eq + 1);
            switch (k) {
                // Numbers are parsed as double and then cast. Text that will not parse keeps the
                // field's current value.
                case "away" -> away = (int) parse(v, away);
                case "part" -> partUntil = (long) parse(v, partUntil);
                case "start" -> fightStart = (long) parse(v, fightStart);
                case "swallow" -> nextSwallow = (long) parse(v, nextSwallow);
                case "gape" -> gapeUntil = (long) parse(v, gapeUntil);
                case "window" -> swallowUntil = (long) parse(v, swallowUntil);
                case "who" -> swallowed = v;
                case "lock" -> relightLock = (long) parse(v, relightLock);
                case "relight" -> nextRelight = (long) parse(v, nextRelight);
                case "hide" -> nextHide = (long) parse(v, nextHide);
                case "reveal" -> revealedUntil = (long) parse(v, revealedUntil);
                case "grab" -> grabbed = v;
                case "crack" -> crackUntil = (long) parse(v, crackUntil);
                // Only the exact string "1" reads as true; any other value reads as false.
                case "p2" -> phase2 = "1".equals(v);
                case "stare" -> stareUntil = (long) parse(v, stareUntil);
                case "nextstare" -> nextStare = (long) parse(v, nextStare);
                case "armed" -> stareArmed = "1".equals(v);
                case "nodes" -> {
                    nodes.clear();
                    // Empty entries are dropped, so "a,,b" gives [a, b] and an empty value leaves
                    // the list empty.
                    if (!v.isEmpty()) for (String n : v.split(",")) if (!n.isEmpty()) nodes.add(n);
                }
            }
        }
    }

    /**
     * Resets only the runtime fields; the config from seed stays as it is.
     */
    public void clearRuntime() {
        away = 0;
        partUntil = 0;
        fightStart = 0;
        nextSwallow = 0;
        gapeUntil = 0;
        swallowUntil = 0;
        swallowed = "";
        relightLock = 0;
        nextRelight = 0;
        nextHide = 0;
        revealedUntil = 0;
        grabbed = "";
        crackUntil = 0;
        phase2 = false;
        stareUntil = 0;
        nextStare = 0;
        stareArmed = false;
        nodes.clear();
    }

    // ---- built-in per-arena defaults -------------------------------------------

    private void apply(String segment) {
        // With a null segment the field initializers stay as the defaults.
        if (segment == null) return;
        // The first matching branch wins and returns. A segment containing both "tide_gate" and
        // "lair_1" therefore gets only the gate settings.
        if (segment.contains("tide_gate")) {
            mode = "gate";
            sockets = 3;
            partTicks = 60;
            gateRadius = 16;
            yBelow = 4;
            yAbove = 16;
            return;
        }
        if (segment.contains("lair_1") || segment.contains("trench")) {
            spawnMarker = "mv_gulpmaw_spawn";
            yBelow = 6;
            yAbove = 64;
            gateRadius = 40;
            gutMarker = "mv_gut_arena";
            nodeMarker = "mv_gut_node";
            return;
        }
        if (segment.contains("lair_2") || segment.contains("abbey")) {
            spawnMarker = "mv_abbot_spawn";
            lampMarker = "mv_abbot_lamp";
            yBelow = 4;
            yAbove = 40;
            gateRadius = 48;
            lampCount = 8;
            return;
        }
        if (segment.contains("lair_3") || segment.contains("kelp_cathedral")) {
            spawnMarker = "mv_kelpwraith_spawn";
            hideMarker = "mv_kelp_hide";
            laneMarker = "mv_kelp_lane";
            yBelow = 4;
            yAbove = 112;
            gateRadius = 50;
            return;
        }
        // This is the only branch that sets requiresGate, and seed can still override it with
        // requires_gate.
        if (segment.contains("lowlight") || segment.contains("citadel")) {
            spawnMarker = "mv_nhal_spawn";
            lampMarker = "mv_nhal_lamp";
            inkMarker = "mv_nhal_ink";
            yBelow = 4;
            yAbove = 70;
            gateRadius = 48;
            lampCount = 10;
            requiresGate = true;
            gateSearch = 220;
            phase2At = 775;
        }
    }

    // ---- helpers --------------------------------------------------------------

    private static void put(ValueInput vi, String key, Consumer<String> set) {
        // An empty string counts as absent, so a key set to "" cannot clear a marker.
        String s = vi.getStringOr(key, "");
        if (!s.isEmpty()) set.accept(s);
    }

    private static void pair(StringBuilder b, String key, Object value) {
        // The separator goes before every pair except the first, so the result has no leading or
        // trailing ';'.
        if (!b.isEmpty()) b.append(';');
        b.append(key).append('=').append(value);
    }

    /**
     * Tries double, then int, then float; the int read would cut a fraction off, so it is not
     * first. A stored NaN or Integer.MIN_VALUE is indistinguishable from absent and falls through.
     */
    private static double num(ValueInput vi, String key, double fallback) {
        double d = vi.getDoubleOr(key, Double.NaN);
        if (!Double.isNaN(d)) return d;
        int i = vi.getIntOr(key, Integer.MIN_VALUE);
        if (i != Integer.MIN_VALUE) return i;
        float f = vi.getFloatOr(key, Float.NaN);
        if (!Float.isNaN(f)) return f;
        return fallback;
    }

    /**
     * Bad text returns the caller's current value, so one corrupt pair does not reset its field.
     */
    private static double parse(String v, double fallback) {
        try {
            return Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
