/*
 * Holds one lair's tuning values and its live fight state for the Last Light encounters. seed
 * first sets defaults chosen by substring matches on the lair id, then overrides each knob that
 * the lair's data input supplies. The runtime fields are flattened by write into a
 * semicolon-separated key=value string. readBlob parses that string back, leaving any field whose
 * key is absent, or whose number fails to parse, at its current value. clearRuntime resets the
 * fight-progress fields and empties the cell and id lists.
 */
package dev.anthony.mineversity.lastlight;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.world.level.storage.ValueInput;

/**
 * Per-lair config + live runtime state for the Last Light dragons. {@link #seed} applies the lair's defaults and
 * its {@code data} fields; {@link #write}/{@link #readBlob} round-trip the mutable state as a string blob;
 * {@link #clearRuntime} wipes it.
 */
public final class LastLightTune {

    // ---- data-driven knobs ----
    public String mode = "";
    public double yBelow = 12;
    public double yAbove = 16;
    public int gateRadius = 16;
    public int rearmTicks = 24_000;
    public int sockets = 3;
    public int partTicks = 40;
    public int gateSearch = 220;
    public boolean requiresGate;
    public String gateLair = "last_light/halo_gate";

    public String spawnMarker = "";
    public String moonMarker = "mv_twin_moon_spawn";
    public String centreMarker = "mv_horizon_singularity";
    public String lensMarker = "mv_horizon_lens";
    public String bridgeMarker = "mv_horizon_bridge";
    public String pedestalMarker = "mv_gallery_pedestal";
    public String orbitMarker = "mv_nocthalis_orbit";
    public String duelMarker = "mv_nocthalis_duel";
    public String ringMarker = "mv_throne_ring";
    public String hatchMarker = "mv_throne_hatch";

    public String sigil = "";

    // mechanics
    public double discRadius = 22, innerSafe = 5, pullBase = 0.015, pullPer = 0.0035, pullMax = 0.11;
    public double dialRadius = 20, wallHalf = 1.0, sunHeat = 1.0;
    public int swapSeconds = 20;
    public int tile = 3, tiles = 15, fadeTicks = 40;
    public int restoreSize = 3; public String restoreItem = "starlight_shard";
    public int ringFallSeconds = 20;
    public double mergePull = 2.0;

    // ---- mutable runtime (persisted via write/readBlob) ----
    public int away, swap, nextRing = 1;
    public long partUntil, swapAt, phaseAt, edgeAt;
    public boolean told;
    public int gridX = Integer.MIN_VALUE, gridY, gridZ; // MIN_VALUE = unset
    public String moonId = "";
    /**
     * fading and plates keep each cell's extra long through write and readBlob, while erased and
     * veil save only coordinates, so their extra reads back as 0.
     */
    public final List<Cell> fading = new ArrayList<>();
    public final List<Cell> erased = new ArrayList<>();
    public final List<Cell> veil = new ArrayList<>();
    public final List<Cell> plates = new ArrayList<>();
    /**
     * Saved as one comma-joined string, so an id containing a comma would come back as two ids.
     */
    public final List<String> sings = new ArrayList<>();

    /**
     * Block coordinates plus one long payload; the extra flag passed to the cells helpers decides
     * whether that payload is saved.
     */
    public static final class Cell { public int x, y, z; public long extra; }

    /** Apply the lair's own {@code data} fields, with family defaults first. */
    public void seed(final String lair, final ValueInput in) {
        // Defaults go first so data keys can override them; with a null input only the defaults
        // and field initializers apply.
        this.apply(lair);
        if (in == null) return;
        final String m = in.getStringOr("mode", ""); if (!m.isEmpty()) this.mode = m;
        this.yBelow = num(in, "y_below", this.yBelow); this.yAbove = num(in, "y_above", this.yAbove);
        // num returns a double, so the int knobs are truncated toward zero: a stored 14.9 for
        // gate_radius becomes 14.
        this.gateRadius = (int) num(in, "gate_radius", this.gateRadius);
        this.rearmTicks = (int) num(in, "rearm_ticks", this.rearmTicks);
        this.sockets = (int) num(in, "sockets", this.sockets);
        this.partTicks = (int) num(in, "part_ticks", this.partTicks);
        this.gateSearch = (int) num(in, "gate_search_radius", this.gateSearch);

        this.discRadius = num(in, "disc_radius", this.discRadius);
        this.innerSafe = num(in, "inner_safe_radius", this.innerSafe);
        // The three pull values are read under the short keys base, per_block and max.
        this.pullBase = num(in, "base", this.pullBase); this.pullPer = num(in, "per_block", this.pullPer); this.pullMax = num(in, "max", this.pullMax);
        this.dialRadius = num(in, "dial_radius", this.dialRadius);
        this.wallHalf = num(in, "wall_half", this.wallHalf);
        this.sunHeat = num(in, "sun_half_heat_per_second", this.sunHeat);
        this.swapSeconds = (int) num(in, "swap_seconds", this.swapSeconds);
        this.tile = (int) num(in, "tile", this.tile); this.tiles = (int) num(in, "tiles", this.tiles);
        this.fadeTicks = (int) num(in, "erase_fade_ticks", this.fadeTicks);
        this.restoreSize = (int) num(in, "restore_size", this.restoreSize);
        this.ringFallSeconds = (int) num(in, "ring_fall_seconds", this.ringFallSeconds);
        this.mergePull = num(in, "merge_pull_multiplier", this.mergePull);

        final String req = in.getStringOr("requires", "");
        // An explicit requires_gate boolean wins; when it is absent the fallback is true if the
        // defaults already required the gate or requires contains gate_open, e.g. requires
        // "gate_open,night" gives true.
        this.requiresGate = in.getBooleanOr("requires_gate", this.requiresGate || req.contains("gate_open"));

        // str only calls the setter for non-empty values, so an empty string in the data cannot
        // clear a default marker.
        str(in, "spawn_marker", v -> this.spawnMarker = v);
        str(in, "moon_spawn_marker", v -> this.moonMarker = v);
        str(in, "pedestal_marker", v -> this.pedestalMarker = v);
        str(in, "orbit_marker", v -> this.orbitMarker = v);
        str(in, "duel_marker", v -> this.duelMarker = v);
        str(in, "ring_marker", v -> this.ringMarker = v);
        str(in, "hatch_marker", v -> this.hatchMarker = v);
        str(in, "gate_lair", v -> this.gateLair = v);
        str(in, "sigil", v -> this.sigil = v);
        // The namespace is dropped, so "minecraft:amethyst_shard" is stored as "amethyst_shard".
        str(in, "restore_item", v -> this.restoreItem = strip(v));
        in.getStringOr("damageable_first", "");
    }

    // ---- persistence ----
    public String write() {
        // readBlob matches by key, not by position, so the order here does not matter for a round
        // trip; told is stored as 1 or 0 and the grid keeps its MIN_VALUE unset marker.
        final StringBuilder s = new StringBuilder();
        p(s, "away", this.away); p(s, "part", this.partUntil); p(s, "swap", this.swap); p(s, "swapAt", this.swapAt);
        p(s, "ring", this.nextRing); p(s, "phase", this.phaseAt); p(s, "told", this.told ? 1 : 0); p(s, "edge", this.edgeAt);
        p(s, "gx", this.gridX); p(s, "gy", this.gridY); p(s, "gz", this.gridZ); p(s, "moon", this.moonId);
        p(s, "sings", String.join(",", this.sings));
        // Cells become x,y,z[,extra] groups joined by '/', which keeps them free of the ';' that
        // separates entries.
        p(s, "fade", cells(this.fading, true)); p(s, "erased", cells(this.erased, false));
        p(s, "veil", cells(this.veil, false)); p(s, "plates", cells(this.plates, true));
        return s.toString();
    }

    public void readBlob(final String blob) {
        // A null or blank blob leaves every field as it was.
        if (blob == null || blob.isBlank()) return;
        for (final String part : blob.split(";")) {
            // q <= 0 skips pieces with no '=' or with an empty key; splitting at the first '='
            // keeps any later '=' inside the value.
            final int q = part.indexOf('='); if (q <= 0) continue;
            final String k = part.substring(0, q), v = part.substring(q + 1);
            switch (k) {
                // A malformed number falls back to the field's current value, e.g. "away=x" leaves
                // away unchanged; the double result is cast back to the field type.
                case "away" -> this.away = (int) parse(v, this.away);
                case "part" -> this.partUntil = (long) parse(v, this.partUntil);
                case "swap" -> this.swap = (int) parse(v, this.swap);
                case "swapAt" -> this.swapAt = (long) parse(v, this.swapAt);
                case "ring" -> this.nextRing = (int) parse(v, this.nextRing);
                case "phase" -> this.phaseAt = (long) parse(v, this.phaseAt);
                // Only the exact text "1" counts as true.
                case "told" -> this.told = "1".equals(v);
                case "edge" -> this.edgeAt = (long) parse(v, this.edgeAt);
                case "gx" -> this.gridX = (int) parse(v, this.gridX);
                case "gy" -> this.gridY = (int) parse(v, this.gridY);
                case "gz" -> this.gridZ = (int) parse(v, this.gridZ);
                case "moon" -> this.moonId = v;
                // The list helpers clear the target first, so a list key replaces the list rather
                // than appending to it.
                case "sings" -> split(v, this.sings);
                case "fade" -> cells(v, this.fading, true);
                case "erased" -> cells(v, this.erased, false);
                case "veil" -> cells(v, this.veil, false);
                case "plates" -> cells(v, this.plates, true);
                default -> { /* unknown — ignore */ }
            }
        }
    }

    public void clearRuntime() {
        // nextRing restarts at 1, matching its field initializer.
        this.away = 0; this.partUntil = 0; this.swap = 0; this.swapAt = 0; this.nextRing = 1;
        this.phaseAt = 0; this.told = false; this.edgeAt = 0; this.moonId = "";
        this.sings.clear(); this.fading.clear(); this.erased.clear(); this.veil.clear(); this.plates.clear();
    }

    // ---- per-lair defaults from the lair id ----
    private void apply(final String lair) {
        // With a null id the field initializers stay in place.
        if (lair == null) return;
        // Branches are tested in this order and only the first match applies, so an id containing
        // both halo_gate and horizon gets gate defaults. Each branch sets only some fields; the
        // rest keep what they already held.
        if (lair.contains("halo_gate")) { this.mode = "gate"; this.sockets = 3; this.partTicks = 40; this.gateRadius = 14; this.yBelow = 8; this.yAbove = 16; }
        else if (lair.contains("lair_1") || lair.contains("horizon")) { this.spawnMarker = "mv_sentinel_spawn"; this.yBelow = 12; this.yAbove = 16; this.gateRadius = 52; this.sigil = "sigil_event_horizon_sentinel"; }
        else if (lair.contains("lair_2") || lair.contains("twin")) { this.spawnMarker = "mv_twin_sun_spawn"; this.yBelow = 10; this.yAbove = 22; this.gateRadius = 50; this.sigil = "sigil_eclipse_twins"; }
        else if (lair.contains("lair_3") || lair.contains("gallery")) { this.spawnMarker = "mv_cartographer_spawn"; this.yBelow = 30; this.yAbove = 22; this.gateRadius = 34; this.sigil = "sigil_cartographer_of_nothing"; }
        else if (lair.contains("sunswallow") || lair.contains("citadel")) { this.spawnMarker = "mv_nocthalis_spawn"; this.yBelow = 14; this.yAbove = 24; this.gateRadius = 36; this.requiresGate = true; this.gateSearch = 220; }
    }

    // ---- helpers ----
    private static void str(final ValueInput in, final String k, final Consumer<String> s) {
        final String v = in.getStringOr(k, ""); if (!v.isEmpty()) s.accept(v);
    }

    /**
     * Keeps only the text after the first colon, e.g. "ns:item" gives "item"; an id with no colon
     * is returned unchanged.
     */
    private static String strip(final String id) { final int c = id.indexOf(':'); return c >= 0 ? id.substring(c + 1) : id; }

    /**
     * Tries double, then int, then float; the int read would cut a fraction off, so it is not
     * first. The sentinels mean a stored NaN or Integer.MIN_VALUE counts as missing and falls
     * through to the next type or to fb.
     */
    private static double num(final ValueInput in, final String k, final double fb) {
        final double d = in.getDoubleOr(k, Double.NaN); if (!Double.isNaN(d)) return d;
        final int i = in.getIntOr(k, Integer.MIN_VALUE); if (i != Integer.MIN_VALUE) return i;
        final float f = in.getFloatOr(k, Float.NaN); if (!Float.isNaN(f)) return f;
        return fb;
    }

    private static void p(final StringBuilder s, final String k, final Object v) {
        // The separator goes before every entry but the first, so the blob has no leading or
        // trailing ';'.
        if (!s.isEmpty()) s.append(';'); s.append(k).append('=').append(v);
    }

    /**
     * E.g. two cells with extra give "1,2,3,40/5,6,7,0"; with extra false the same list gives
     * "1,2,3/5,6,7".
     */
    private static String cells(final List<Cell> list, final boolean extra) {
        final StringBuilder s = new StringBuilder();
        for (final Cell c : list) {
            if (!s.isEmpty()) s.append('/');
            s.append(c.x).append(',').append(c.y).append(',').append(c.z);
            if (extra) s.append(',').append(c.extra);
        }
        return s.toString();
    }

    private static void cells(final String v, final List<Cell> into, final boolean extra) {
        // An empty value leaves the list empty.
        into.clear(); if (v.isEmpty()) return;
        for (final String part : v.split("/")) {
            final String[] a = part.split(",");
            // Groups with fewer than three parts are dropped; an unparsable coordinate becomes 0.
            if (a.length < 3) continue;
            final Cell c = new Cell(); c.x = (int) parse(a[0], 0); c.y = (int) parse(a[1], 0); c.z = (int) parse(a[2], 0);
            // extra is read only when the flag is set and a fourth part exists; otherwise it stays
            // 0.
            if (extra && a.length > 3) c.extra = (long) parse(a[3], 0);
            into.add(c);
        }
    }

    private static void split(final String v, final List<String> into) {
        into.clear(); if (v.isEmpty()) return;
        // Empty ids are skipped, so "a,,b" yields [a, b].
        for (final String id : v.split(",")) if (!id.isEmpty()) into.add(id);
    }

    private static double parse(final String s, final double fb) { try { return Double.parseDouble(s); } catch (final NumberFormatException e) { return fb; } }
}
