/*
 * Holds one dungeon encounter's tuning numbers and its running fight state in public fields that
 * other code reads and changes directly. seed first applies fixed defaults chosen by the lair
 * name's ending, then lets each key present in a ValueInput replace them. write flattens the
 * tuning, the scalar fight state, the optional UUIDs, the struck list and the flood cells into a
 * semicolon-separated key=value string. readBlob parses that string back into the same fields,
 * keyed by the short names write uses. The block lists, the pillar columns and the scanned flag
 * are not part of that string.
 */
package dev.anthony.mineversity.ashkettle;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.storage.ValueInput;

/**
 * The dungeon's tuning: per-lair defaults, overridden by the seeding input, plus the live fight state,
 * which round-trips through a "key=value;..." blob.
 */
public final class AshkettleTune {
    // Encounter
    public String mode = "";
    /**
     * Field initializers are the base values. applyDefaults and seed only overwrite them, so a
     * lair name matching no suffix keeps these numbers unless the input replaces them.
     */
    public double yRange = 12; public int spawnDy = 1; public int gateRadius = 12; public int rearmTicks = 24000;
    /**
     * All three start false and become true only through the proving_ground or lair_3 defaults or
     * through the input's boolean keys.
     */
    public boolean meleeOnly, singleChallenger, honorDuel;
    // Lair 1 — the channel flood
    public int floodEvery = 120; public int tellTicks = 40; public int coolTicks = 200; public int clearTicks = 600;
    public int chainHits = 2; public int downedTicks = 160;
    // Lair 2 — stacks
    public int maxStacks = 3; public int stackDecay = 100; public double stackBonus = 0.25; public int linkWindow = 0;
    // Lair 3 — honor duel
    public int enrageTicks = 200; public int parryWindow = 6; public int staggerTicks = 40; public int comboEvery = 80;
    // Bellows gate
    public int sockets = 3; public int heaveTicks = 60; public boolean requiresGate;
    // Citadel anvil
    public int gateSearch = 96; public int phase2At = 600; public int phase3At = 300;
    public int pillarHp = 80; public int pillarHot = 100; public int pillarCool = 120;
    public int slamEvery = 80; public int shockRadius = 10; public int waveEvery = 100; public int waveDamage = 8;

    // Live fight state
    public UUID challenger;          // the one duel challenger
    /**
     * Written under key steam only when non-null, and read back through uuid, so malformed text
     * comes back as null.
     */
    public UUID steam;
    public UUID blade;
    public long activeAt, heaveUntil, nextFlood, pourAt, pillarAt, defeatedAt;
    /**
     * Carried in the blob under key away; nothing in this class changes it.
     */
    public int away;
    /**
     * Only toldForging and toldPhase3 go into the blob; scanned keeps whatever value the object
     * already holds.
     */
    public boolean toldForging, toldPhase3, scanned;
    /**
     * Not written by write, so these lists keep their in-memory contents across a readBlob.
     */
    public final List<BlockPos> cross = new ArrayList<>();
    public final List<List<BlockPos>> channels = new ArrayList<>();
    public final List<BlockPos> telling = new ArrayList<>();
    /**
     * Serialized as cells entries of the form x:y:z:at. readBlob replaces the whole list when a
     * cells key appears.
     */
    public final List<Flood> floods = new ArrayList<>();
    /**
     * Written as comma-joined UUIDs only when non-empty, so an empty list leaves the key out and a
     * later readBlob keeps the list as it was.
     */
    public final List<UUID> struck = new ArrayList<>();
    public final List<Column> pillars = new ArrayList<>();

    /**
     * Call order matters: defaults go in first so that each present input key overrides them, and
     * a missing key falls back to what applyDefaults left. A null input leaves just the defaults.
     * A null lair skips the defaults but still applies the input.
     */
    public void seed(String lair, ValueInput input) {
        applyDefaults(lair);
        if (input == null) return;
        String mode = input.getStringOr("mode", "");
        // An empty mode counts as absent, so the input cannot blank out a mode set by the
        // defaults.
        if (!mode.isEmpty()) this.mode = mode;
        yRange = num(input, "y_range", yRange);
        spawnDy = (int) num(input, "spawn_dy", spawnDy);
        gateRadius = (int) num(input, "gate_radius", gateRadius);
        rearmTicks = (int) num(input, "rearm_ticks", rearmTicks);
        meleeOnly = input.getBooleanOr("melee_only", meleeOnly);
        singleChallenger = input.getBooleanOr("single_challenger", singleChallenger);
        honorDuel = input.getBooleanOr("honor_duel", honorDuel);
        floodEvery = (int) num(input, "flood_every", floodEvery);
        tellTicks = (int) num(input, "tell_ticks", tellTicks);
        coolTicks = (int) num(input, "cool_ticks", coolTicks);
        clearTicks = (int) num(input, "clear_ticks", clearTicks);
        chainHits = (int) num(input, "chain_hits", chainHits);
        downedTicks = (int) num(input, "downed_ticks", downedTicks);
        maxStacks = (int) num(input, "max_stacks", maxStacks);
        stackDecay = (int) num(input, "stack_decay_ticks", stackDecay);
        stackBonus = num(input, "stack_damage_bonus", stackBonus);
        linkWindow = (int) num(input, "link_window_ticks", linkWindow);
        enrageTicks = (int) num(input, "ranged_enrage_ticks", enrageTicks);
        parryWindow = (int) num(input, "parry_window_ticks", parryWindow);
        staggerTicks = (int) num(input, "stagger_ticks", staggerTicks);
        comboEvery = (int) num(input, "combo_every", comboEvery);
        sockets = (int) num(input, "sockets", sockets);
        heaveTicks = (int) num(input, "heave_ticks", heaveTicks);
        gateSearch = (int) num(input, "gate_search_radius", gateSearch);
        phase2At = (int) num(input, "phase2_at", phase2At);
        phase3At = (int) num(input, "phase3_at", phase3At);
        pillarHp = (int) num(input, "pillar_hp", pillarHp);
        pillarHot = (int) num(input, "pillar_hot_ticks", pillarHot);
        pillarCool = (int) num(input, "pillar_cool_ticks", pillarCool);
        slamEvery = (int) num(input, "slam_every", slamEvery);
        shockRadius = (int) num(input, "shockwave_radius", shockRadius);
        waveEvery = (int) num(input, "lava_wave_every", waveEvery);
        waveDamage = (int) num(input, "lava_wave_damage", waveDamage);
        String requires = input.getStringOr("requires", "");
        // An explicit requires_gate boolean wins. Without it the flag keeps its default, or turns
        // true when the requires string contains gate_open; for example, requires = "gate_open,x"
        // with no requires_gate gives true.
        requiresGate = input.getBooleanOr("requires_gate", requiresGate || requires.contains("gate_open"));
    }

    /** Defaults picked by the lair name's suffix. */
    private void applyDefaults(String lair) {
        if (lair == null) return;
        // Suffix tests run in order and only the first match applies. Fields a branch does not
        // name keep their current values, which on a fresh object are the field initializers.
        if (lair.endsWith("proving_ground")) {
            mode = "duel"; meleeOnly = true; singleChallenger = true; spawnDy = 2;
            gateRadius = 14; rearmTicks = 24000; yRange = 8;
        } else if (lair.endsWith("lair_1")) {
            // These match the initializers except yRange 20 and gateRadius 36, so re-seeding an
            // object used for another lair puts the flood numbers back to these values.
            yRange = 20; gateRadius = 36; floodEvery = 120; tellTicks = 40; coolTicks = 200;
            clearTicks = 600; chainHits = 2; downedTicks = 160;
        } else if (lair.endsWith("lair_2")) {
            yRange = 12; gateRadius = 30; maxStacks = 3; stackDecay = 100; stackBonus = 0.25; linkWindow = 0;
        } else if (lair.endsWith("lair_3")) {
            // lair_3 turns honorDuel on but leaves mode as it was.
            spawnDy = 3; yRange = 8; gateRadius = 6; honorDuel = true;
            enrageTicks = 200; parryWindow = 6; staggerTicks = 40; comboEvery = 80;
        } else if (lair.endsWith("bellows_gate")) {
            // bellows_gate and proving_ground are the only branches that assign mode.
            mode = "gate"; sockets = 3; heaveTicks = 60; gateRadius = 24;
        } else if (lair.endsWith("citadel_anvil")) {
            // citadel_anvil is the only branch that turns requiresGate on; seed can still override
            // it from the input.
            spawnDy = 2; yRange = 16; requiresGate = true; gateSearch = 96;
            phase2At = 600; phase3At = 300; pillarHp = 80; pillarHot = 100; pillarCool = 120;
            slamEvery = 80; shockRadius = 10; waveEvery = 100; waveDamage = 8; gateRadius = 6;
        }
    }

    /**
     * Builds entries in a fixed order. Booleans become 1 or 0, ints print plainly and the double
     * fields print with a decimal point. A proving_ground start thus begins
     * mode=duel;y=8.0;dy=2;gate=14.
     */
    public String write() {
        StringBuilder s = new StringBuilder();
        add(s, "mode", mode); add(s, "y", yRange); add(s, "dy", spawnDy);
        add(s, "gate", gateRadius); add(s, "rearm", rearmTicks);
        add(s, "melee", meleeOnly ? 1 : 0); add(s, "single", singleChallenger ? 1 : 0);
        add(s, "honor", honorDuel ? 1 : 0);
        add(s, "flood", floodEvery); add(s, "tell", tellTicks); add(s, "cool", coolTicks);
        add(s, "clear", clearTicks); add(s, "chains", chainHits); add(s, "down", downedTicks);
        add(s, "stacks", maxStacks); add(s, "decay", stackDecay); add(s, "bonus", stackBonus);
        add(s, "link", linkWindow); add(s, "enrage", enrageTicks); add(s, "parry", parryWindow);
        add(s, "stagger", staggerTicks); add(s, "combo", comboEvery);
        add(s, "sockets", sockets); add(s, "heave", heaveTicks); add(s, "search", gateSearch);
        add(s, "p2", phase2At); add(s, "p3", phase3At); add(s, "php", pillarHp);
        add(s, "phot", pillarHot); add(s, "pcool", pillarCool); add(s, "slam", slamEvery);
        add(s, "shock", shockRadius); add(s, "wave", waveEvery); add(s, "wdmg", waveDamage);
        add(s, "need", requiresGate ? 1 : 0);
        add(s, "away", away);
        add(s, "at", activeAt); add(s, "heaveat", heaveUntil); add(s, "next", nextFlood);
        add(s, "pour", pourAt); add(s, "pillar", pillarAt); add(s, "def", defeatedAt);
        add(s, "forging", toldForging ? 1 : 0); add(s, "phase3", toldPhase3 ? 1 : 0);
        // The three UUIDs are written only when set. readBlob leaves a field untouched when its
        // key is absent, so reading into an object that already holds a challenger keeps it.
        if (challenger != null) add(s, "who", challenger);
        if (steam != null) add(s, "steam", steam);
        if (blade != null) add(s, "blade", blade);
        if (!struck.isEmpty()) add(s, "struck", joinUuid(struck));
        if (!floods.isEmpty()) add(s, "cells", joinFloods());
        return s.toString();
    }

    /**
     * Applies each entry onto the current fields, so keys missing from the blob leave their fields
     * unchanged and a later duplicate key overwrites an earlier one. A null or blank blob does
     * nothing.
     */
    public void readBlob(String blob) {
        if (blob == null || blob.isBlank()) return;
        for (String kv : blob.split(";")) {
            int eq = kv.indexOf('=');
            // Skips entries with no '=' or with an empty key such as "=5". Only the first '='
            // splits, so the value keeps any later ones.
            if (eq <= 0) continue;
            String k = kv.substring(0, eq), v = kv.substring(eq + 1);
            switch (k) {
                case "mode" -> mode = v;
                // A value that does not parse keeps the field's current number. Integer fields
                // parse as double and are then cast, so "12.5" gives 12.
                case "y" -> yRange = parse(v, yRange);
                case "dy" -> spawnDy = (int) parse(v, spawnDy);
                case "gate" -> gateRadius = (int) parse(v, gateRadius);
                case "rearm" -> rearmTicks = (int) parse(v, rearmTicks);
                // Only the exact text 1 is true; 0, true or any other text gives false.
                case "melee" -> meleeOnly = "1".equals(v);
                case "single" -> singleChallenger = "1".equals(v);
                case "honor" -> honorDuel = "1".equals(v);
                case "flood" -> floodEvery = (int) parse(v, floodEvery);
                case "tell" -> tellTicks = (int) parse(v, tellTicks);
                case "cool" -> coolTicks = (int) parse(v, coolTicks);
                case "clear" -> clearTicks = (int) parse(v, clearTicks);
                case "chains" -> chainHits = (int) parse(v, chainHits);
                case "down" -> downedTicks = (int) parse(v, downedTicks);
                case "stacks" -> maxStacks = (int) parse(v, maxStacks);
                case "decay" -> stackDecay = (int) parse(v, stackDecay);
                case "bonus" -> stackBonus = parse(v, stackBonus);
                case "link" -> linkWindow = (int) parse(v, linkWindow);
                case "enrage" -> enrageTicks = (int) parse(v, enrageTicks);
                case "parry" -> parryWindow = (int) parse(v, parryWindow);
                case "stagger" -> staggerTicks = (int) parse(v, staggerTicks);
                case "combo" -> comboEvery = (int) parse(v, comboEvery);
                case "sockets" -> sockets = (int) parse(v, sockets);
                case "heave" -> heaveTicks = (int) parse(v, heaveTicks);
                case "search" -> gateSearch = (int) parse(v, gateSearch);
                case "p2" -> phase2At = (int) parse(v, phase2At);
                case "p3" -> phase3At = (int) parse(v, phase3At);
                case "php" -> pillarHp = (int) parse(v, pillarHp);
                case "phot" -> pillarHot = (int) parse(v, pillarHot);
                case "pcool" -> pillarCool = (int) parse(v, pillarCool);
                case "slam" -> slamEvery = (int) parse(v, slamEvery);
                case "shock" -> shockRadius = (int) parse(v, shockRadius);
                case "wave" -> waveEvery = (int) parse(v, waveEvery);
                case "wdmg" -> waveDamage = (int) parse(v, waveDamage);
                case "need" -> requiresGate = "1".equals(v);
                case "away" -> away = (int) parse(v, away);
                case "at" -> activeAt = (long) parse(v, activeAt);
                case "heaveat" -> heaveUntil = (long) parse(v, heaveUntil);
                case "next" -> nextFlood = (long) parse(v, nextFlood);
                case "pour" -> pourAt = (long) parse(v, pourAt);
                case "pillar" -> pillarAt = (long) parse(v, pillarAt);
                case "def" -> defeatedAt = (long) parse(v, defeatedAt);
                case "forging" -> toldForging = "1".equals(v);
                case "phase3" -> toldPhase3 = "1".equals(v);
                case "who" -> challenger = uuid(v);
                case "steam" -> steam = uuid(v);
                case "blade" -> blade = uuid(v);
                case "struck" -> {
                    struck.clear();
                    // uuid drops malformed or blank ids, so one bad id does not fail the whole
                    // read.
                    for (String id : v.split(",")) { UUID u = uuid(id); if (u != null) struck.add(u); }
                }
                case "cells" -> {
                    floods.clear();
                    // each cell is x:y:z:at
                    for (String id : v.split(",")) {
                        // Entries without exactly four colon-separated parts are skipped. A part
                        // that is not an integer throws NumberFormatException out of readBlob.
                        String[] a = id.split(":");
                        if (a.length == 4) floods.add(new Flood(
                                new BlockPos(Integer.parseInt(a[0]), Integer.parseInt(a[1]), Integer.parseInt(a[2])),
                                Long.parseLong(a[3])));
                    }
                }
                // Unknown keys are ignored.
                default -> { }
            }
        }
    }

    /**
     * One flooded cell: its block position plus the long stored in at, written as x:y:z:at.
     */
    public static final class Flood {
        public final BlockPos pos; public final long at;
        public Flood(BlockPos pos, long at) { this.pos = pos; this.at = at; }
    }
    /**
     * A pillar with its index, its blocks, its remaining hp from the constructor, the tick until
     * which it is hot and whether it is smashed. Columns live only in memory and are not part of
     * the blob.
     */
    public static final class Column {
        public final int index; public final List<BlockPos> blocks = new ArrayList<>();
        public int hp; public long hotUntil; public boolean smashed;
        public Column(int index, int hp) { this.index = index; this.hp = hp; }
    }

    /**
     * A comma separates cells and colons separate the parts inside each. For example, a cell at
     * (3, 64, -2) with at 1200 gives 3:64:-2:1200, which is the shape readBlob's cells branch
     * expects.
     */
    private String joinFloods() {
        StringBuilder s = new StringBuilder();
        for (Flood f : floods) {
            if (!s.isEmpty()) s.append(',');
            s.append(f.pos.getX()).append(':').append(f.pos.getY()).append(':').append(f.pos.getZ())
                    .append(':').append(f.at);
        }
        return s.toString();
    }

    private static String joinUuid(List<UUID> ids) {
        StringBuilder s = new StringBuilder();
        // The comma goes before every id but the first, giving a,b,c.
        for (UUID id : ids) { if (!s.isEmpty()) s.append(','); s.append(id); }
        return s.toString();
    }

    private static void add(StringBuilder s, String k, Object v) {
        // The separator goes only before entries after the first, so the string never starts with
        // ';'. Values are appended through their toString, so a UUID prints in the hyphenated form
        // that UUID.fromString reads back.
        if (!s.isEmpty()) s.append(';');
        s.append(k).append('=').append(v);
    }

    private static UUID uuid(String v) {
        // Null, blank or malformed text yields null instead of an exception.
        try { return v == null || v.isBlank() ? null : UUID.fromString(v); } catch (IllegalArgumentException ignored) { return null; }
    }

    /** Reads a number stored either as an int or as a double, else the fallback. */
    private static double num(ValueInput in, String key, double fallback) {
        // The double lookup comes first, as the int lookup would cut a fraction off. A stored
        // value of exactly Integer.MIN_VALUE reads as a double already. A double such as 2.9
        // survives this method but becomes 2 at the (int) casts in seed.
        double d = in.getDoubleOr(key, Double.NaN);
        if (!Double.isNaN(d)) return d;
        int i = in.getIntOr(key, Integer.MIN_VALUE);
        return i == Integer.MIN_VALUE ? fallback : i;
    }

    private static double parse(String v, double fallback) {
        // Used by readBlob so that a bad number keeps the field's current value instead of failing
        // the read.
        try { return Double.parseDouble(v); } catch (NumberFormatException ignored) { return fallback; }
    }
}
