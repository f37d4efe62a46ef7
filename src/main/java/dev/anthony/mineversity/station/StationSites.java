package dev.anthony.mineversity.station;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.anthony.mineversity.Mineversity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Per-station saved state: each gate's condition and holes, its cells and gold,
 * the overseer, the locked chests players have already opened, and the rolled
 * race manifest behind its lock slots; plus per-player collection, nav and
 * return records.
 */
public final class StationSites extends SavedData {
    public static final String[] RACES = {"thrumm", "chorai", "kilnborn", "vael", "skitterwake", "drownlit", "hourless", "umbrine"};
    /** Lock slots in manifest order. */
    public static final String[] SLOTS = {"overseer", "cryo_a", "cryo_b", "cryo_c", "relay_1", "relay_2", "sample_case", "captain_safe"};
    /** Selection weight per slot: cryo storage is the likeliest, the captain's safe the rarest. */
    private static final int[] SLOT_WEIGHTS = {0, 3, 3, 3, 2, 2, 2, 1};
    /** How many of a station's slots hold an alien; 1 is most likely, 8 the rarest. */
    private static final double[] COUNT_WEIGHTS = {35, 25, 17, 13, 4.5, 2.5, 2, 1};

    public static final Codec<StationSites> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            Site.CODEC.listOf().optionalFieldOf("stations", List.of()).forGetter(StationSites::sites),
            Codec.STRING.listOf().optionalFieldOf("collected", List.of()).forGetter(s -> List.copyOf(s.collected)),
            Codec.STRING.listOf().optionalFieldOf("nav", List.of()).forGetter(s -> List.copyOf(s.nav)),
            Codec.STRING.listOf().optionalFieldOf("returns", List.of()).forGetter(s -> List.copyOf(s.returns))
    ).apply(inst, StationSites::new));

    public static final SavedDataType<StationSites> TYPE = new SavedDataType<>(
            Mineversity.id("space_stations"),
            StationSites::empty,
            CODEC,
            null);

    /** chunk key -> site. */
    private final Map<Long, Site> stations = new HashMap<>();
    /** "uuid:race" collection records. */
    private final List<String> collected;
    /** "uuid:planet" nav records. */
    private final List<String> nav;
    /** "uuid:x:y:z:dimension" per player: where to drop them when they leave the ship; dimension is optional, defaulting to the space pocket. */
    private final List<String> returns;

    public StationSites(List<Site> sites, List<String> collected, List<String> nav, List<String> returns) {
        // With duplicate chunks in saved data, the later site wins.
        for (Site site : sites) this.stations.put(site.chunk, site);
        // Copied into ArrayLists because the decoded lists may be immutable and these are mutated
        // in place.
        this.collected = new ArrayList<>(collected);
        this.nav = new ArrayList<>(nav);
        this.returns = new ArrayList<>(returns);
    }

    public static StationSites empty() {
        return new StationSites(List.of(), List.of(), List.of(), List.of());
    }

    public static StationSites get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(TYPE);
    }

    /**
     * Weighted condition roll from a per-structure seed. A null or empty map
     * falls back to the built-in defaults.
     */
    public static String rollCondition(long stationSeed, java.util.Map<String, Integer> weights) {
        if (weights == null || weights.isEmpty()) {
            weights = java.util.Map.of("pristine", 15, "derelict", 55, "breached", 22, "overgrown", 8);
        }

        int total = 0;
        // Negative weights count as 0.
        for (int weight : weights.values()) total += Math.max(0, weight);
        // All weights zero or negative gives derelict.
        if (total <= 0) return "derelict";

        // A fresh Random per seed makes the roll repeatable. With the defaults the total is 100: 0
        // to 14 pristine, 15 to 69 derelict, 70 to 91 breached, 92 to 99 overgrown.
        int pick = new Random(stationSeed).nextInt(total);
        int cursor = 0;
        // Fixed iteration order so the same seed always lands the same way,
        // whatever the map implementation hands back
        for (String condition : new String[] {"pristine", "derelict", "breached", "overgrown"}) {
            cursor += Math.max(0, weights.getOrDefault(condition, 0));
            if (pick < cursor) return condition;
        }
        // Weights under names other than the four add to the total but match nothing, so picks
        // landing there give derelict.
        return "derelict";
    }

    /** Returns the site, filling in its condition, holes, hall scan, ship race and manifest where missing. */
    public synchronized Site ensure(ServerLevel level, StructureStart start) {
        // Packed chunk of the structure start. Every other method keys gates by this same value.
        long chunk = start.getChunkPos().pack();
        Site site = stations.computeIfAbsent(chunk, Site::new);

        if (site.condition == null || site.condition.isEmpty()) {
            // Adopt the condition the processor already rolled for this gate, if any
            String condition = StationConditionProcessor.cached(chunk);
            if (condition == null) {
                // Gates 6000 or more from the entry use the harsher table.
                double entry = StationWorld.entryDistance(start.getChunkPos());
                // Both tables sum to 100. Far from the entry, breaches and
                // overgrowth become more common.
                java.util.Map<String, Integer> defaults = entry >= 6000.0
                        ? java.util.Map.of("pristine", 5, "derelict", 45, "breached", 35, "overgrown", 15)
                        : java.util.Map.of("pristine", 15, "derelict", 55, "breached", 22, "overgrown", 8);
                // Uses the same per-structure seed as the manifest and the holes, so one gate
                // always rolls the same.
                condition = rollCondition(StationWorld.stationSeed(level.getSeed(), start.getChunkPos()), defaults);
            }
            site.condition = condition;
            setDirty();
        }

        // Holes are stored only for breached gates, and once stored they are never recomputed.
        if (site.holes.isEmpty() && "breached".equals(site.condition)) {
            // Prefer the holes the processor cached; otherwise recompute them from the layout
            java.util.List<StationConditionProcessor.Hole> holes =
                    StationConditionProcessor.cachedHoles(chunk);
            if (holes.isEmpty()) {
                holes = StationConditionProcessor.cutHoles(
                        start, StationWorld.stationSeed(level.getSeed(), start.getChunkPos()));
            }
            site.holes = flatten(holes);
            setDirty();
        }

        if (!site.scanned) {
            // Which halls this gate rolled, read off the assembled layout
            site.hasXeno = false;
            site.hasCaptain = false;
            for (StructurePiece piece : start.getPieces()) {
                String what = StationWorld.template(piece);
                if (what.contains("xeno_lab")) site.hasXeno = true;
                if (what.contains("captain_quarters")) site.hasCaptain = true;
            }
            // Scanned gates are not read again, even if both flags came out false.
            site.scanned = true;
            setDirty();
        }

        // An unknown race is retried on every ensure until the structure reports one. Until then
        // the manifest rolls without it.
        if (site.shipRace == null || site.shipRace.isEmpty()) {
            // Filled in from the structure itself
            String staged = ShipPlay.shipRaceOf(level, start);
            if (staged != null && !staged.isEmpty()) {
                site.shipRace = staged;
                setDirty();
            }
        }

        // A manifest counts as rolled once it has an entry per slot. A shorter list, such as one
        // saved before a slot was added, is rolled again from the seed, and any earlier entries
        // are replaced.
        if (site.slots.size() < SLOTS.length) {
            site.slots = manifest(StationWorld.stationSeed(level.getSeed(), start.getChunkPos()), site.shipRace);
            setDirty();
        } else if (site.shipRace != null && !site.shipRace.isEmpty()
                && !site.slots.isEmpty() && !site.shipRace.equals(site.slots.get(0))) {
            // The ship's race differs from the overseer slot: move it there and
            // clear it from every other slot
            for (int index = 1; index < site.slots.size(); index++) {
                // Blanking other copies keeps the ship race in exactly one slot, so it is never
                // sealed twice.
                if (site.shipRace.equals(site.slots.get(index))) site.slots.set(index, "");
            }
            site.slots.set(0, site.shipRace);
            setDirty();
        }

        return site;
    }

    /** Cells inserted at one gate; 0 for an unknown gate. */
    public synchronized int cells(long chunk) {
        Site site = stations.get(chunk);
        return site == null ? 0 : site.cells;
    }

    public synchronized int insertCell(long chunk) {
        Site site = stations.computeIfAbsent(chunk, Site::new);
        // At most 3 cells per gate. Further inserts return 3 and do not dirty the data.
        if (site.cells < 3) {
            site.cells++;
            setDirty();
        }
        return site.cells;
    }

    public synchronized void acceptGold(long chunk) {
        Site site = stations.computeIfAbsent(chunk, Site::new);
        if (!site.gold) { site.gold = true; setDirty(); }
    }

    public synchronized boolean goldAccepted(long chunk) {
        Site site = stations.get(chunk);
        return site != null && site.gold;
    }

    public synchronized boolean overseerDefeated(long chunk) {
        Site site = stations.get(chunk);
        return site != null && site.overseer;
    }

    public synchronized void defeatOverseer(long chunk, UUID killer) {
        Site site = stations.computeIfAbsent(chunk, Site::new);
        // The overseer counts as defeated even with no known killer. Each killer is listed once.
        site.overseer = true;
        if (killer != null) {
            String record = killer.toString();
            if (!site.kills.contains(record)) site.kills.add(record);
        }
        setDirty();
    }

    /** Has this player already opened this locked chest? */
    public synchronized boolean safeOpened(long chunk, UUID player, BlockPos pos) {
        Site site = stations.get(chunk);
        return site != null && site.opened.contains(openKey(player, pos));
    }

    public synchronized void markSafe(long chunk, UUID player, BlockPos pos) {
        Site site = stations.computeIfAbsent(chunk, Site::new);
        String key = openKey(player, pos);
        if (!site.opened.contains(key)) {
            site.opened.add(key);
            setDirty();
        }
    }

    /**
     * The race sealed behind a lock slot, or "" for an empty container. The
     * sample case at a gate without a xeno lab, and the captain's safe at a gate
     * without captain's quarters, are empty. An unknown slot reads as the first
     * overflow lock.
     */
    public synchronized String slotRace(ServerLevel level, StructureStart start, String slot) {
        Site site = ensure(level, start);
        int index = index(slot);
        // A slot name not in SLOTS reads as overflow lock 0, not as an empty container.
        if (index < 0) return overflowRace(site, 0);
        if ("sample_case".equals(slot) && !site.hasXeno) return "";
        if ("captain_safe".equals(slot) && !site.hasCaptain) return "";
        return index < site.slots.size() ? site.slots.get(index) : "";
    }

    /**
     * The race sealed in the nth overflow lock: the races rolled into the sample
     * case or the captain's safe at a gate missing that hall, in slot order.
     * "" past the last one.
     */
    public synchronized String overflowRace(ServerLevel level, StructureStart start, int nth) {
        return overflowRace(ensure(level, start), nth);
    }

    private String overflowRace(Site site, int nth) {
        List<String> spill = new ArrayList<>();
        // Indices 6 and 7 are sample_case and captain_safe in SLOTS. Reordering SLOTS must update
        // these.
        if (!site.hasXeno && site.slots.size() > 6 && !site.slots.get(6).isEmpty()) spill.add(site.slots.get(6));
        if (!site.hasCaptain && site.slots.size() > 7 && !site.slots.get(7).isEmpty()) spill.add(site.slots.get(7));
        return nth >= 0 && nth < spill.size() ? spill.get(nth) : "";
    }

    /** Does this gate's manifest include this race in any slot? */
    public synchronized boolean manifestContains(ServerLevel level, StructureStart start, String race) {
        Site site = ensure(level, start);
        return site.slots.contains(race);
    }

    public synchronized boolean collected(Player player, String race) {
        if (player == null || race == null || race.isEmpty()) return false;
        // Collection records take the form "uuid:race".
        if (collected.contains(player.getUUID() + ":" + race)) return true;

        // Carrying the race's transponder also counts
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
            // Matches on path alone, so a transponder item from any namespace counts.
            if (id != null && id.getPath().equals("transponder_" + race)) return true;
        }
        return false;
    }

    /** Records that this player has collected this race. */
    public synchronized void collect(Player player, String race) {
        if (player == null || race == null || race.isEmpty()) return;
        String key = player.getUUID() + ":" + race;
        if (!collected.contains(key)) { collected.add(key); setDirty(); }
    }

    public synchronized String condition(long chunk) {
        Site site = stations.get(chunk);
        return site == null ? "" : site.condition;
    }

    /**
     * The holes of a breached gate: the stored ones, or else those cached by
     * the condition processor.
     */
    public synchronized List<StationConditionProcessor.Hole> holes(long chunk) {
        Site site = stations.get(chunk);
        // Stored holes win. Otherwise whatever the processor has cached for the chunk is returned
        // as is.
        if (site != null && !site.holes.isEmpty()) return inflate(site.holes);
        return StationConditionProcessor.cachedHoles(chunk);
    }

    /** Whether a block sits inside one of the gate's holes. */
    public synchronized boolean inBreachedArm(long chunk, BlockPos pos) {
        for (StationConditionProcessor.Hole hole : holes(chunk)) {
            if (hole.contains(pos)) return true;
        }
        return false;
    }

    /**
     * Keyed per player and position, so each player opens a given chest once, independently of
     * others.
     */
    private static String openKey(UUID player, BlockPos pos) {
        return player + ":" + pos.getX() + ":" + pos.getY() + ":" + pos.getZ();
    }

    private static int index(String slot) {
        for (int i = 0; i < SLOTS.length; i++) {
            if (SLOTS[i].equals(slot)) return i;
        }
        return -1;
    }

    /** This gate's ship race, or "" if none is known. */
    public synchronized String shipRace(long chunk) {
        Site site = stations.get(chunk);
        return site == null || site.shipRace == null ? "" : site.shipRace;
    }

    /** Has this gate's mount at this position spawned already? */
    public synchronized boolean mountSpawned(long chunk, long pos) {
        Site site = stations.get(chunk);
        return site != null && site.mounts.contains(pos);
    }

    public synchronized void markMount(long chunk, long pos) {
        Site site = stations.computeIfAbsent(chunk, Site::new);
        if (!site.mounts.contains(pos)) {
            site.mounts.add(pos);
            setDirty();
        }
    }

    /**
     * Records a planet in this player's nav list.
     * Returns whether the planet was newly added.
     */
    public synchronized boolean registerNav(UUID player, String planet) {
        // Duplicate planets are ignored and report false.
        String key = player + ":" + planet;
        if (nav.contains(key)) return false;
        nav.add(key);
        setDirty();
        return true;
    }

    /** Every planet registered for this player. */
    public synchronized List<String> navPlanets(UUID player) {
        // The trailing colon keeps one UUID from matching another's records.
        String prefix = player.toString() + ":";
        List<String> planets = new ArrayList<>();
        for (String record : nav) {
            if (record.startsWith(prefix)) planets.add(record.substring(prefix.length()));
        }
        return planets;
    }

    /** Remembers where to drop a player when they walk out, in the space dimension. */
    public synchronized void rememberReturn(UUID player, BlockPos pos) {
        rememberReturn(player, pos, "mineversity:space");
    }

    /**
     * Remembers the one spot to drop a player when they walk out, and the
     * dimension it lies in. Replaces any earlier spot.
     */
    public synchronized void rememberReturn(UUID player, BlockPos pos, String dimension) {
        String prefix = player.toString() + ":";
        // Dropping every earlier record keeps at most one return spot per player.
        returns.removeIf(record -> record.startsWith(prefix));
        returns.add(prefix + pos.getX() + ":" + pos.getY() + ":" + pos.getZ() + ":" + dimension);
        setDirty();
    }

    /** Where to drop this player when they walk out, or null if none is stored. */
    public synchronized Spot spot(UUID player) {
        String prefix = player.toString() + ":";
        for (String record : returns) {
            if (!record.startsWith(prefix)) continue;
            // Split into at most five tokens - dimensions carry a colon ("mineversity:space"),
            // and spots with no dimension are x:y:z alone
            String[] parts = record.substring(prefix.length()).split(":", 5);
            // The first record for the player decides. A malformed one gives null, even if another
            // record follows.
            if (parts.length < 3) return null;
            try {
                int x = Integer.parseInt(parts[0]);
                int y = Integer.parseInt(parts[1]);
                int z = Integer.parseInt(parts[2]);
                String dimension = parts.length >= 5
                        ? parts[3] + ":" + parts[4]
                        : "mineversity:space";
                return new Spot(new BlockPos(x, y, z),
                        ResourceKey.create(Registries.DIMENSION, Identifier.parse(dimension)));
            } catch (NumberFormatException ignored) {
                return null;
            }
        }
        return null;
    }

    /** Where to drop this player when they walk out, or null if none is stored. */
    public static Spot findReturn(MinecraftServer server, UUID player) {
        // Each level keeps its own return table, so ask them all
        for (ServerLevel level : server.getAllLevels()) {
            Spot spot = StationSites.get(level).spot(player);
            if (spot != null) return spot;
        }
        return null;
    }

    /** A return spot and the dimension it lies in. */
    public record Spot(BlockPos pos, ResourceKey<Level> dimension) {}

    /** Rolls which race sits behind each slot. Slot 0 gets the ship's race when it
     *  is known, otherwise the first of the shuffled races. */
    private static List<String> manifest(long seed, String ship) {
        Random random = new Random(seed);
        // Draw order from the seeded Random is pickCount, then the shuffle, then the slot picks.
        // Reordering these, or RACES, changes the manifest of every gate not yet saved.
        int count = pickCount(random);
        List<String> pool = new ArrayList<>(List.of(RACES));

        List<String> picks;
        // remove only succeeds for a race listed in RACES. An unlisted ship race takes the plain
        // shuffle path, and ensure then forces it into slot 0 on a later call.
        if (ship != null && !ship.isEmpty() && pool.remove(ship)) {
            Collections.shuffle(pool, random);
            picks = new ArrayList<>();
            picks.add(ship);
        } else {
            Collections.shuffle(pool, random);
            picks = new ArrayList<>();
        }
        picks.addAll(pool);

        List<String> slots = new ArrayList<>();
        for (int i = 0; i < SLOTS.length; i++) slots.add("");
        // The overseer slot is always filled
        slots.set(0, picks.get(0));

        List<Integer> open = new ArrayList<>();
        for (int i = 1; i < SLOTS.length; i++) open.add(i);
        // Up to count - 1 more races are placed in slots 1 to 7. picks always holds 8 races, so
        // picks.get(placed) stays in range.
        for (int placed = 1; placed < count && !open.isEmpty(); placed++) {
            int total = 0;
            // With all seven open, the total is 3+3+3+2+2+2+1 = 16. Picks 0 to 8 land in cryo, 9
            // to 14 in the relays or the sample case, and 15 in the captain's safe.
            for (int slot : open) total += SLOT_WEIGHTS[slot];
            // Guards nextInt against a zero total if every open slot weighs 0.
            int pick = random.nextInt(Math.max(1, total));
            int chosen = open.get(0);
            for (int slot : open) {
                pick -= SLOT_WEIGHTS[slot];
                if (pick < 0) { chosen = slot; break; }
            }
            open.remove(Integer.valueOf(chosen));
            slots.set(chosen, picks.get(placed));
        }
        return slots;
    }

    private static int pickCount(Random random) {
        double total = 0;
        // The weights sum to 100, so the chance of a single alien is 35%.
        for (double weight : COUNT_WEIGHTS) total += weight;
        double pick = random.nextDouble() * total;
        double cursor = 0;
        for (int i = 0; i < COUNT_WEIGHTS.length; i++) {
            cursor += COUNT_WEIGHTS[i];
            if (pick < cursor) return i + 1;
        }
        // Only reached if floating-point rounding puts pick at the very top of the range.
        return 1;
    }

    /** Ten ints per hole: centre, radius, box. */
    private static List<Integer> flatten(java.util.List<StationConditionProcessor.Hole> holes) {
        List<Integer> flat = new ArrayList<>();
        for (StationConditionProcessor.Hole hole : holes) {
            flat.add(hole.x());
            flat.add(hole.y());
            flat.add(hole.z());
            flat.add(hole.radius());
            flat.add(hole.minX());
            flat.add(hole.minY());
            flat.add(hole.minZ());
            flat.add(hole.maxX());
            flat.add(hole.maxY());
            flat.add(hole.maxZ());
        }
        return flat;
    }

    private static java.util.List<StationConditionProcessor.Hole> inflate(java.util.List<Integer> flat) {
        List<StationConditionProcessor.Hole> holes = new ArrayList<>();
        // A trailing group of fewer than ten ints is dropped.
        for (int i = 0; i + 9 < flat.size(); i += 10) {
            holes.add(new StationConditionProcessor.Hole(flat.get(i), flat.get(i + 1),
                    flat.get(i + 2), flat.get(i + 3), flat.get(i + 4), flat.get(i + 5),
                    flat.get(i + 6), flat.get(i + 7), flat.get(i + 8), flat.get(i + 9)));
        }
        return holes;
    }

    /**
     * A copy, so encoding does not read the live map.
     */
    private List<Site> sites() {
        return new ArrayList<>(stations.values());
    }

    public static final class Site {
        public static final Codec<Site> CODEC = RecordCodecBuilder.create(inst -> inst.group(
                Codec.LONG.fieldOf("chunk").forGetter(site -> site.chunk),
                Codec.STRING.optionalFieldOf("condition", "").forGetter(site -> site.condition),
                Codec.INT.optionalFieldOf("cells", 0).forGetter(site -> site.cells),
                Codec.BOOL.optionalFieldOf("gold", false).forGetter(site -> site.gold),
                Codec.BOOL.optionalFieldOf("overseer", false).forGetter(site -> site.overseer),
                Codec.BOOL.optionalFieldOf("has_xeno", false).forGetter(site -> site.hasXeno),
                Codec.BOOL.optionalFieldOf("has_captain", false).forGetter(site -> site.hasCaptain),
                Codec.BOOL.optionalFieldOf("scanned", false).forGetter(site -> site.scanned),
                Codec.STRING.listOf().optionalFieldOf("slots", List.of()).forGetter(site -> site.slots),
                Codec.INT.listOf().optionalFieldOf("holes", List.of()).forGetter(site -> site.holes),
                Codec.STRING.listOf().optionalFieldOf("opened", List.of()).forGetter(site -> site.opened),
                Codec.STRING.listOf().optionalFieldOf("kills", List.of()).forGetter(site -> site.kills),
                Codec.STRING.optionalFieldOf("ship_race", "").forGetter(site -> site.shipRace),
                Codec.LONG.listOf().optionalFieldOf("mounts", List.of()).forGetter(site -> site.mounts)
        ).apply(inst, Site::new));

        final long chunk;
        /** Empty until first rolled. */
        String condition;
        int cells;
        boolean gold;
        boolean overseer;
        /** Which rare halls this gate rolled; read off the layout on first ensure. */
        boolean hasXeno;
        boolean hasCaptain;
        boolean scanned;
        /** One entry per {@link #SLOTS}. Empty entries are empty containers. */
        List<String> slots;
        List<Integer> holes;
        List<String> opened;
        List<String> kills;
        /** The race of the ship's creature, or "" if unknown. */
        String shipRace;
        /** Mounts already spawned here, by position key. */
        List<Long> mounts;

        /** A fresh site with every field at its default. */
        public Site(long chunk) {
            this(chunk, "", 0, false, false, false, false, false, List.of(), List.of(), List.of(), List.of(), "", List.of());
        }

        public Site(long chunk, String condition, int cells, boolean gold, boolean overseer,
                    boolean hasXeno, boolean hasCaptain, boolean scanned,
                    List<String> slots, List<Integer> holes, List<String> opened,
                    List<String> kills, String shipRace, List<Long> mounts) {
            this.chunk = chunk;
            this.condition = condition;
            this.cells = cells;
            this.gold = gold;
            this.overseer = overseer;
            this.hasXeno = hasXeno;
            this.hasCaptain = hasCaptain;
            this.scanned = scanned;
            // Mutable copies, because ensure and the mark methods edit these lists in place.
            this.slots = new ArrayList<>(slots);
            this.holes = new ArrayList<>(holes);
            this.opened = new ArrayList<>(opened);
            this.kills = new ArrayList<>(kills);
            // A null ship race is stored as "" so the emptiness checks in ensure hold.
            this.shipRace = shipRace == null ? "" : shipRace;
            this.mounts = new ArrayList<>(mounts);
        }
    }
}
