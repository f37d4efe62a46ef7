/*
 * Holds a lair's tuning knobs and its running timers and flags. seed first applies presets picked
 * by substrings of the lair name, then overrides each knob whose key appears in the init input.
 * write and readBlob move a subset of fields through a "key=value;" string: mode, y range, spawn
 * offset, gate radius, and the live counters, deadlines and flags. The other knobs, marker,
 * scanned and platforms are absent from that string, so they keep whatever seed or other code set.
 */
package dev.anthony.mineversity.nimbrel;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.storage.ValueInput;

/**
 * Tuning and live state for a Nimbrel lair. Defaults come from the lair name;
 * any key present in the init input overrides them.
 */
public final class NimbrelTune {

    // archetype knobs (seeded from lair defaults and init)
    public String mode = "";
    /**
     * Field defaults stand when apply matches no preset and init lacks the key.
     */
    public double yRange = 16, wallRadius = 46, wallThickness = 2, orbitRadius = 22;
    public int spawnDy = 1, gateRadius = 16, rearmTicks = 24000, sockets = 3, partTicks = 60;
    public int gateSearch = 160, phase2At = 550, songEvery = 240, songTell = 30;
    public int reverseTicks = 60, gustEvery = 100, cellEvery = 160, maxCells = 3;
    public int cellDamage = 40, cellsToExpose = 2, deckY = 1, period = 900, diveTicks = 200, hover = 3;
    public double gustPush = 1.4;
    public int plateSolid = 90, plateFade = 40;
    public boolean requiresGate;
    public String marker = "";

    // live state
    public int away, cells;
    public long nextSong, tellUntil, reverseUntil, nextGust, nextCell, partUntil, defeatedAt;
    public boolean telling, split, toldPlates, scanned;
    /**
     * The list itself is final; its contents are not written to or read from the blob.
     */
    public final List<BlockPos> platforms = new ArrayList<>();

    /** Seed from the lair's defaults, overlaid with any keys in the init input. */
    public void seed(String kind, ValueInput init) {
        // Presets go in first so any init key below overrides them.
        apply(kind);
        if (init != null) {
            // An empty or absent "mode" keeps the preset mode.
            String m = init.getStringOr("mode", "");
            if (!m.isEmpty()) {
                mode = m;
            }
            yRange = num(init, "y_range", yRange);
            // num returns a double, and the int casts truncate toward zero, so 3.9 becomes 3.
            spawnDy = (int) num(init, "spawn_dy", spawnDy);
            gateRadius = (int) num(init, "gate_radius", gateRadius);
            rearmTicks = (int) num(init, "rearm_ticks", rearmTicks);
            sockets = (int) num(init, "sockets", sockets);
            partTicks = (int) num(init, "part_ticks", partTicks);
            gateSearch = (int) num(init, "gate_search_radius", gateSearch);
            phase2At = (int) num(init, "phase2_at", phase2At);
            songEvery = (int) num(init, "song_every", songEvery);
            songTell = (int) num(init, "song_tell_ticks", songTell);
            reverseTicks = (int) num(init, "reverse_ticks", reverseTicks);
            gustEvery = (int) num(init, "gust_every", gustEvery);
            gustPush = num(init, "gust_push", gustPush);
            cellEvery = (int) num(init, "cell_spawn_every", cellEvery);
            maxCells = (int) num(init, "max_cells", maxCells);
            cellDamage = (int) num(init, "cell_damage", cellDamage);
            cellsToExpose = (int) num(init, "cells_to_expose", cellsToExpose);
            // "radius_orbit" takes priority over "orbit_radius"; with neither present, the current
            // value stays.
            orbitRadius = num(init, "radius_orbit", num(init, "orbit_radius", orbitRadius));
            period = (int) num(init, "period", period);
            diveTicks = (int) num(init, "dive_ticks", diveTicks);
            hover = (int) num(init, "hover", hover);
            wallRadius = num(init, "wall_radius", wallRadius);
            // Read from the key "thickness".
            wallThickness = num(init, "thickness", wallThickness);
            String marker = init.getStringOr("spawn_marker", "");
            if (!marker.isEmpty()) {
                this.marker = marker;
            }
            String requires = init.getStringOr("requires", "");
            // An explicit "requires_gate" wins, even false over a citadel preset. Otherwise the
            // flag stays true if already set, or becomes true when "requires" contains
            // "gate_open".
            requiresGate = init.getBooleanOr("requires_gate", requiresGate || requires.contains("gate_open"));
        }
    }

    public String write() {
        // Doubles are printed in Java's default form, such as "16.0", and booleans as 1 or 0.
        return "mode=" + mode + ";y=" + yRange + ";dy=" + spawnDy + ";gate=" + gateRadius
                + ";away=" + away + ";cells=" + cells
                + ";song=" + nextSong + ";tell=" + tellUntil + ";rev=" + reverseUntil
                + ";gust=" + nextGust + ";cell=" + nextCell + ";part=" + partUntil
                + ";def=" + defeatedAt + ";telling=" + (telling ? 1 : 0)
                + ";split=" + (split ? 1 : 0) + ";plates=" + (toldPlates ? 1 : 0);
    }

    public void readBlob(String blob) {
        // Null or blank input changes nothing.
        if (blob == null || blob.isBlank()) {
            return;
        }
        for (String part : blob.split(";")) {
            int eq = part.indexOf('=');
            // Parts with no '=' or a leading '=' are skipped. The value runs from the first '=' to
            // the part's end, and unknown keys fall to the empty default.
            if (eq <= 0) {
                continue;
            }
            String key = part.substring(0, eq);
            String value = part.substring(eq + 1);
            switch (key) {
                case "mode" -> mode = value;
                case "y" -> yRange = parse(value, yRange);
                // Numbers are parsed as doubles and then cast; an unparsable value keeps the
                // current field.
                case "dy" -> spawnDy = (int) parse(value, spawnDy);
                case "gate" -> gateRadius = (int) parse(value, gateRadius);
                case "away" -> away = (int) parse(value, away);
                case "cells" -> cells = (int) parse(value, cells);
                case "song" -> nextSong = (long) parse(value, nextSong);
                case "tell" -> tellUntil = (long) parse(value, tellUntil);
                case "rev" -> reverseUntil = (long) parse(value, reverseUntil);
                case "gust" -> nextGust = (long) parse(value, nextGust);
                case "cell" -> nextCell = (long) parse(value, nextCell);
                case "part" -> partUntil = (long) parse(value, partUntil);
                case "def" -> defeatedAt = (long) parse(value, defeatedAt);
                // Any value other than "1", "true" included, gives false.
                case "telling" -> telling = "1".equals(value);
                case "split" -> split = "1".equals(value);
                case "plates" -> toldPlates = "1".equals(value);
                default -> {
                }
            }
        }
    }

    private void apply(String kind) {
        // A null kind keeps every default.
        if (kind == null) {
            return;
        }
        // Only the first matching branch applies, in this order; "stormfold" does not contain
        // "storm_wall", so it reaches its own branch. Only this preset sets mode ("gate"). A name
        // ending in "lair_1" picks the whale preset.
        if (kind.contains("storm_wall")) {
            mode = "gate"; sockets = 3; partTicks = 60;
            gateRadius = 40; yRange = 24; wallRadius = 46; wallThickness = 2;
        } else if (kind.contains("citadel") || kind.contains("court")) {
            spawnDy = 8; yRange = 26; gateRadius = 32;
            requiresGate = true; gateSearch = 160; phase2At = 550;
            gustEvery = 90; gustPush = 1.5;
        } else if (kind.contains("whale") || kind.endsWith("lair_1")) {
            yRange = 24; gateRadius = 96; marker = "mv_whale_path";
            orbitRadius = 22; deckY = 1; period = 900; diveTicks = 200;
        } else if (kind.contains("siren") || kind.endsWith("lair_2")) {
            yRange = 22; gateRadius = 12; marker = "mv_siren_perch";
            hover = 3; songEvery = 240; songTell = 30; reverseTicks = 60;
            gustEvery = 100; gustPush = 1.4;
        } else if (kind.contains("stormfold") || kind.endsWith("lair_3")) {
            yRange = 18; spawnDy = 4; gateRadius = 16;
            cellEvery = 160; maxCells = 3; cellDamage = 40; cellsToExpose = 2;
        }
    }

    private static double num(ValueInput input, String key, double fallback) {
        // The double read is tried first with NaN as the absent marker, then the int read with
        // Integer.MIN_VALUE as the absent marker. A stored MIN_VALUE or NaN therefore counts as
        // absent.
        double asDouble = input.getDoubleOr(key, Double.NaN);
        if (!Double.isNaN(asDouble)) {
            return asDouble;
        }
        int asInt = input.getIntOr(key, Integer.MIN_VALUE);
        return asInt != Integer.MIN_VALUE ? asInt : fallback;
    }

    private static double parse(String value, double fallback) {
        try {
            // For example, "abc" returns the fallback unchanged.
            return Double.parseDouble(value);
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }
}
