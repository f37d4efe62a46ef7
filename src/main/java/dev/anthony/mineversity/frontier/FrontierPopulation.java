/*
 * Keeps a per-world roster of frontier structures and the mobs, markers and player flags tied to
 * them, stored in overworld saved data as one flat list of strings whose first field is a
 * one-letter tag. When a chunk loads, onChunk adds a ledger row for each tagged structure start
 * and imports that chunk's markers and guarded containers into slot, scene, entrance, jail,
 * blessing, arena and container rows. Each server tick, tick visits ledgers whose check time has
 * passed and whose centre is entity-ticking, pushes the next check forward, then refills slots and
 * spawns scenes. Ledger and Slot records are parsed fresh from the rows on every call and are
 * never cached. A change removes the old row by its key prefix and appends the new one, and
 * setDirty is what gets the list saved.
 */
package dev.anthony.mineversity.frontier;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.anthony.mineversity.Mineversity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The population ledger: a roster of frontier structures and their slots,
 * persisted as a list of separator-joined string rows. Rows are
 * L{ledger,dim,structure,x1,y1,z1,x2,y2,z2,profile,state,boss,next,rescue},
 * S{ledger,slot,kind,role,entity,x,y,z,uuid,respawnTick,soused,chance,extra},
 * C{ledger,x,y,z} guarded containers, E{ledger,x,y,z} entrances,
 * J{ledger,slot,x,y,z,bail} jail cells, B{ledger,x,y,z} blessing spots,
 * N{ledger,job,slot,entity,x,y,z,spawned,persist,uuid,extra} scenes,
 * P{ledger,kind,x,y,z,metadata,rotation} arena markers,
 * F{ledger,player,item,cells} a noted fight, W{player,ledger} a heard train,
 * G{home,player,setTick} grudge, R{ledger,endTick} the cooling cycle,
 * H{home,player,atTick} a scheduled grudge, Q{player} the first kingpin and
 * A{player,untilTick} a damped ambush.
 */
public final class FrontierPopulation extends SavedData {
    /**
     * Joins and splits every row. A field that itself contained this character would split into
     * extra parts and shift every later index.
     */
    private static final String SEP = "\u001F";

    /**
     * Saves the rows under "rows". A missing field loads as an empty list.
     */
    public static final Codec<FrontierPopulation> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.listOf().optionalFieldOf("rows", List.of()).forGetter(FrontierPopulation::rows)
    ).apply(instance, FrontierPopulation::new));

    /**
     * get resolves this type in the overworld's storage, so one instance holds ledgers for every
     * dimension.
     */
    public static final SavedDataType<FrontierPopulation> TYPE = new SavedDataType<>(
            Mineversity.id("frontier_population"), FrontierPopulation::empty, CODEC, null);

    private final List<String> rows;

    public FrontierPopulation(List<String> rows) {
        // Copied into an ArrayList because the incoming list may be immutable (empty passes
        // List.of()), and rows are edited in place with add and removeIf.
        this.rows = new ArrayList<>(rows);
    }

    public static FrontierPopulation empty() {
        return new FrontierPopulation(List.of());
    }

    /**
     * Always uses the overworld's data storage, whatever level the caller is in. Each ledger
     * records its own dimension instead.
     */
    public static FrontierPopulation get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(TYPE);
    }

    /**
     * Returns the live list, which the codec reads when saving. Edits made through it do not call
     * setDirty.
     */
    public List<String> rows() {
        return rows;
    }

    /**
     * Registers each valid structure start in the chunk whose structure carries LEDGER_STRUCTURES,
     * then imports the chunk's markers and containers. It marks the data dirty only when a row was
     * added.
     */
    public static void onChunk(ServerLevel level, LevelChunk chunk) {
        FrontierPopulation data = get(level.getServer());
        boolean changed = false;
        Registry<Structure> registry = level.registryAccess().lookupOrThrow(Registries.STRUCTURE);
        for (StructureStart start : chunk.getAllStarts().values()) {
            if (!start.isValid()) {
                continue;
            }
            // The start holds a bare Structure, so it is wrapped as a registry holder before the
            // tag can be tested.
            Holder<Structure> structure = registry.wrapAsHolder(start.getStructure());
            if (!structure.is(FrontierTags.LEDGER_STRUCTURES)) {
                continue;
            }
            Identifier key = registry.getKey(start.getStructure());
            if (key == null) {
                continue;
            }
            // ensure is keyed by structure id and box minimum, so meeting the same start again
            // adds nothing.
            changed |= data.ensure(level, key.toString(), start.getBoundingBox());
        }
        // Runs after the ledger pass so that markers in this chunk can attach to a ledger created
        // just above.
        changed |= data.importChunk(level, chunk);

        if (changed) {
            data.setDirty();
        }
    }

    /**
     * The list of ledgers is taken once before the loop. replace changes rows during the loop, but
     * the loop keeps iterating over that snapshot.
     */
    public void tick(MinecraftServer server) {
        long now = server.overworld().getGameTime();
        boolean dirty = false;
        for (Ledger ledger : ledgers()) {
            // A fresh ledger has next 0, so it is due on its first tick.
            if (now < ledger.next) {
                continue;
            }
            ServerLevel level = server.getLevel(ResourceKey.create(
                    net.minecraft.core.registries.Registries.DIMENSION, net.minecraft.resources.Identifier.parse(ledger.dimension)));
            if (level == null) {
                continue;
            }
            // Integer midpoint of the box. For example, minX -10 and maxX 20 give 5, and the
            // division truncates toward zero.
            BlockPos center = new BlockPos((ledger.minX + ledger.maxX) / 2, (ledger.minY + ledger.maxY) / 2, (ledger.minZ + ledger.maxZ) / 2);

            // A ledger whose centre is not entity-ticking keeps its old next value, so it is
            // handled on the first tick after the area loads.
            if (!level.isPositionEntityTicking(center)) {
                continue;
            }
            int interval = 600;
            JsonObject profile = FrontierData.population(ledger.profile);
            if (profile != null) {
                // The profile's interval is floored at 20 ticks, so a profile value of 5 becomes
                // 20. The default is 600.
                interval = Math.max(20, FrontierData.integer(profile.get("check_interval_ticks"), 600));
            }
            // The next check is written before refilling, so a refill that spawns nothing still
            // waits a full interval before the next attempt.
            replace(ledger.withNext(now + interval));
            dirty = true;

            dirty |= refill(level, ledger, now);
            dirty |= spawnScenes(level, ledger);
        }
        if (dirty) {
            setDirty();
        }
    }

    public void addGrudge(String home, UUID player, long since) {
        if (home == null || home.isEmpty() || player == null) {
            return;
        }
        String prefix = "G" + SEP + home + SEP + player;
        // Removes the pair's row whether or not it carries a time field, so each home and player
        // pair keeps one G row.
        rows.removeIf(row -> row.startsWith(prefix + SEP) || row.equals(prefix));
        rows.add(join("G", home, player.toString(), Long.toString(since)));
        setDirty();
    }

    public boolean hasGrudge(MinecraftServer server, String home, UUID player) {
        long now = server.overworld().getGameTime();
        for (String row : rows) {
            String[] parts = split(row);
            // Only the first matching G row is read. home and player must be non-null here.
            if (parts.length >= 4 && "G".equals(parts[0]) && home.equals(parts[1]) && player.toString().equals(parts[2])) {
                // An unreadable start time falls back to now, which makes the grudge run a full
                // duration from this call.
                long since = parseLong(parts[3], now);
                // For example, a since of 1000 with a 3-day setting gives an until of 1000 + 72000
                // = 73000.
                long until = since + FrontierConfig.grudgeDurationDays() * 24000L;
                // After the duration ends, the grudge still holds while notFull reports the home
                // as depleted.
                return now < until || notFull(server, home);
            }
        }
        return false;
    }

    /**
     * Drops this player's grudges against any ledger home whose centre lies within radius of pos
     * on the horizontal plane. Height is ignored.
     */
    public void clearWithin(ServerPlayer player, BlockPos pos, int radius) {
        // Compared as squares. For example, radius 10 gives 100, and a centre offset of (6, 8)
        // gives 36 + 64 = 100, so that grudge is removed.
        double reach = radius * (double) radius;
        rows.removeIf(row -> {
            String[] parts = split(row);
            // Only homes written as "ledger:"+id qualify. Other home keys are kept.
            if (parts.length < 4 || !"G".equals(parts[0]) || !player.getStringUUID().equals(parts[2]) || !parts[1].startsWith("ledger:")) {
                return false;
            }
            Ledger ledger = ledger(parts[1].substring("ledger:".length()));
            if (ledger == null) {
                return false;
            }
            double dx = (ledger.minX + ledger.maxX) / 2.0 - pos.getX();
            double dz = (ledger.minZ + ledger.maxZ) / 2.0 - pos.getZ();
            return dx * dx + dz * dz <= reach;
        });
        // Marks the data dirty even when nothing was removed.
        setDirty();
    }

    public void clearGrudges(UUID player) {
        if (player == null) {
            return;
        }
        String id = player.toString();
        rows.removeIf(row -> {
            String[] parts = split(row);
            // Removes every G row for the player, whatever the home.
            return parts.length >= 3 && "G".equals(parts[0]) && id.equals(parts[2]);
        });
        setDirty();
    }

    public List<String> grudgesOf(MinecraftServer server, UUID player) {
        List<String> homes = new ArrayList<>();
        for (String row : rows) {
            String[] parts = split(row);
            // Each candidate is checked again through hasGrudge, so expired grudges on full homes
            // are left out. addGrudge keeps one row per pair, so a home appears at most once.
            if (parts.length >= 3 && "G".equals(parts[0]) && player.toString().equals(parts[2]) && hasGrudge(server, parts[1], player)) {
                homes.add(parts[1]);
            }
        }
        return homes;
    }

    /**
     * Returns the first ledger in this dimension whose box contains pos. Failing that, it returns
     * the ledger whose centre is horizontally nearest, if that centre is within 96 blocks.
     */
    public Ledger ledgerAt(ServerLevel level, BlockPos pos) {
        String dimension = level.dimension().identifier().toString();
        Ledger nearest = null;
        double best = Double.MAX_VALUE;
        for (Ledger ledger : ledgers()) {
            if (!dimension.equals(ledger.dimension)) {
                continue;
            }
            if (pos.getX() >= ledger.minX && pos.getX() <= ledger.maxX
                    && pos.getY() >= ledger.minY && pos.getY() <= ledger.maxY
                    && pos.getZ() >= ledger.minZ && pos.getZ() <= ledger.maxZ) {
                return ledger;
            }
            double dx = (ledger.minX + ledger.maxX) / 2.0 - pos.getX();
            double dz = (ledger.minZ + ledger.maxZ) / 2.0 - pos.getZ();
            double distance = dx * dx + dz * dz;
            if (distance < best) {
                best = distance;
                nearest = ledger;
            }
        }
        // For example, a centre 90 blocks away gives 8100, which is within 9216, so that ledger is
        // returned. At 100 blocks the result is 10000, and the method returns null.
        return best <= 96.0 * 96.0 ? nearest : null;
    }

    public boolean guarded(BlockPos pos, String home) {
        // Accepts either a "ledger:"-prefixed home or a bare ledger id.
        String id = home.startsWith("ledger:") ? home.substring("ledger:".length()) : home;
        String prefix = join("C", id, Integer.toString(pos.getX()), Integer.toString(pos.getY()), Integer.toString(pos.getZ()));
        for (String row : rows) {
            // Matches the whole row exactly against ledger and position.
            if (row.equals(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Switches a ledger between LIBERATED and RETAKEN and announces the change to nearby players.
     * Asking for the state it already has does nothing.
     */
    public void setLiberated(MinecraftServer server, String home, boolean liberated) {
        Ledger ledger = ledger(home.startsWith("ledger:") ? home.substring("ledger:".length()) : home);
        if (ledger == null) {
            return;
        }
        String next = liberated ? "LIBERATED" : "RETAKEN";
        // A new ledger starts as LIVE, so its first liberation always goes through.
        if (next.equals(ledger.state)) {
            return;
        }
        // Each retake raises the rescue count, and rescueReward uses that count to index the
        // falloff table.
        int rescue = liberated ? ledger.rescue : ledger.rescue + 1;
        replace(new Ledger(ledger.id, ledger.dimension, ledger.structure, ledger.minX, ledger.minY, ledger.minZ, ledger.maxX, ledger.maxY, ledger.maxZ, ledger.profile, next, ledger.boss, ledger.next, rescue));
        setDirty();
        announce(server, ledger, liberated ? "frontier.mineversity.ledger.liberated" : "frontier.mineversity.ledger.retaken");
    }

    /**
     * Sets the boss flag only once. From then on delay reads respawn_days_after_boss when the
     * profile has it.
     */
    public void markBossDown(String home) {
        Ledger ledger = ledger(home.startsWith("ledger:") ? home.substring("ledger:".length()) : home);
        if (ledger == null || ledger.boss) {
            return;
        }
        replace(new Ledger(ledger.id, ledger.dimension, ledger.structure, ledger.minX, ledger.minY, ledger.minZ, ledger.maxX, ledger.maxY, ledger.maxZ, ledger.profile, ledger.state, true, ledger.next, ledger.rescue));
        setDirty();
    }

    /**
     * Returns a reward multiplier from the profile's rescue_reward_falloff array, indexed by
     * rescue count. It returns 1.0 when there is no ledger, no array or an empty array.
     */
    public double rescueReward(String home) {
        Ledger ledger = ledger(home.startsWith("ledger:") ? home.substring("ledger:".length()) : home);
        if (ledger == null) {
            return 1.0;
        }
        JsonObject profile = FrontierData.population(ledger.profile);
        if (profile == null || !profile.has("rescue_reward_falloff") || !profile.get("rescue_reward_falloff").isJsonArray()) {
            return 1.0;
        }
        JsonArray array = profile.getAsJsonArray("rescue_reward_falloff");
        if (array.isEmpty()) {
            return 1.0;
        }
        // Clamped to the last entry. For example, with [1.0, 0.5, 0.25] and a rescue count of 5,
        // index 2 gives 0.25.
        int index = Math.min(ledger.rescue, array.size() - 1);
        return FrontierData.num(array.get(index), 1.0);
    }

    public String describe(Ledger ledger) {
        int slots = 0;
        int alive = 0;
        for (Slot slot : slots(ledger.id)) {
            slots++;
            // Counts slots that have a recorded occupant UUID. It does not check whether that
            // entity is still alive in the world.
            if (!slot.uuid.isEmpty()) {
                alive++;
            }
        }
        return ledger.structure + " slots " + alive + "/" + slots + " " + ledger.state;
    }

    /**
     * Clears the occupant and the timer of every slot that can respawn (next not -1), then runs a
     * refill at once if the ledger's dimension is loaded.
     */
    public void forceRefill(MinecraftServer server, Ledger ledger) {
        long now = server.overworld().getGameTime();
        for (Slot slot : slots(ledger.id)) {
            if (slot.next >= 0L) {
                // With next at 0 and no UUID, refillSlot skips the respawn delay and the watched
                // check and goes straight to spawning. The slot stops tracking its previous
                // occupant.
                writeSlot(new Slot(slot.ledger, slot.slot, slot.kind, slot.role, slot.entity, slot.x, slot.y, slot.z, "", 0L, slot.soused, slot.chance, slot.extra));
            }
        }
        ServerLevel level = server.getLevel(ResourceKey.create(
                net.minecraft.core.registries.Registries.DIMENSION,
                net.minecraft.resources.Identifier.parse(ledger.dimension)));
        if (level != null) {
            refill(level, ledger, now);
        }
        setDirty();
    }

    /**
     * Removes a ledger's tracked mobs from the world when its dimension is loaded, then deletes
     * all its rows.
     */
    public void clear(MinecraftServer server, Ledger ledger) {
        String id = ledger.id;
        ServerLevel level = server.getLevel(ResourceKey.create(
                net.minecraft.core.registries.Registries.DIMENSION, net.minecraft.resources.Identifier.parse(ledger.dimension)));
        if (level != null) {
            for (Slot slot : slots(id)) {
                discard(level, slot.uuid);
            }
            for (String row : new ArrayList<>(rows)) {
                String[] parts = split(row);
                if (parts.length > 10 && "N".equals(parts[0]) && id.equals(parts[1])) {
                    // Index 10 of an N row is the UUID of the scene mob.
                    discard(level, parts[10]);
                }
            }
        }
        rows.removeIf(row -> {
            String[] parts = split(row);
            if (parts.length <= 1) {
                return false;
            }
            // These tags keep the bare ledger id at index 1. G and H rows hold "ledger:"+id there,
            // so grudges survive. Q and A rows are keyed by player and are left alone.
            if (id.equals(parts[1]) && ("L".equals(parts[0]) || "S".equals(parts[0]) || "C".equals(parts[0]) || "E".equals(parts[0]) || "J".equals(parts[0]) || "B".equals(parts[0]) || "N".equals(parts[0]) || "P".equals(parts[0]) || "R".equals(parts[0]) || "F".equals(parts[0]))) {
                return true;
            }
            // W rows put the player first and the ledger id second.
            return parts.length > 2 && "W".equals(parts[0]) && id.equals(parts[2]);
        });
        setDirty();
    }

    /**
     * The home key form that many methods accept and strip again with substring.
     */
    public static String homeKey(Ledger ledger) {
        return "ledger:" + ledger.id;
    }

    public Ledger findLedger(String id) {
        return ledger(id);
    }

    public record ArenaMark(String ledgerId, String kind, int x, int y, int z, String extra, String rotation) {}

    public List<ArenaMark> arenaMarks() {
        List<ArenaMark> list = new ArrayList<>();
        for (String row : rows) {
            String[] parts = split(row);
            if (parts.length >= 7 && "P".equals(parts[0])) {
                // Rows written without the eighth field read their rotation as "NONE".
                list.add(new ArenaMark(parts[1], parts[2], parseInt(parts[3], 0), parseInt(parts[4], 0), parseInt(parts[5], 0), parts[6], parts.length > 7 ? parts[7] : "NONE"));
            }
        }
        return list;
    }

    /** F: a noted stakes fight — who staked what, and which arena cells. */
    public void noteFight(String ledgerId, UUID player, String itemId, String cells) {
        // The trailing separator makes the prefix match this ledger id only, not a longer id that
        // starts with it. A ledger keeps one noted fight, and a new note replaces the old one.
        String prefix = "F" + SEP + ledgerId + SEP;
        rows.removeIf(row -> row.startsWith(prefix));
        rows.add(join("F", ledgerId, player == null ? "" : player.toString(),
                itemId == null ? "" : itemId, cells == null ? "" : cells));
        setDirty();
    }

    /** Drop a ledger's noted fight. */
    public void clearFight(String ledgerId) {
        String prefix = "F" + SEP + ledgerId + SEP;
        // Marks the data dirty only when a row was actually removed.
        if (rows.removeIf(row -> row.startsWith(prefix))) {
            setDirty();
        }
    }

    /** Every noted fight. */
    public List<String[]> notedFights() {
        // Returns raw split rows. Index 1 is the ledger, 2 the player, 3 the item and 4 the cells,
        // and absent values are stored as empty strings.
        List<String[]> list = new ArrayList<>();
        for (String row : rows) {
            String[] parts = split(row);
            if (parts.length >= 5 && "F".equals(parts[0])) {
                list.add(parts);
            }
        }
        return list;
    }

    /**
     * The first R row for the ledger decides. An unreadable end tick reads as 0, which means not
     * cooling.
     */
    public boolean cooling(String ledgerId, long now) {
        String prefix = "R" + SEP + ledgerId + SEP;
        for (String row : rows) {
            if (!row.startsWith(prefix)) {
                continue;
            }
            String[] parts = split(row);
            return parts.length > 2 && now < parseLong(parts[2], 0L);
        }
        return false;
    }

    public void setCooling(String ledgerId, long until) {
        String prefix = "R" + SEP + ledgerId + SEP;
        // A ledger keeps one R row, and setting a new end replaces the old one.
        rows.removeIf(row -> row.startsWith(prefix));
        rows.add(join("R", ledgerId, Long.toString(until)));
        setDirty();
    }

    /**
     * Appends without removing anything, so several pending H rows can exist for the same home and
     * player.
     */
    public void scheduleGrudge(String home, UUID player, long at) {
        if (home == null || player == null) {
            return;
        }
        rows.add(join("H", home, player.toString(), Long.toString(at)));
        setDirty();
    }

    /**
     * Turns every scheduled grudge that is due into a G row that starts at now, not at the
     * scheduled tick. For example, one due at 5000 and flushed at 5200 gets a since of 5200.
     */
    public void flushGrudges(MinecraftServer server, long now) {
        List<String> due = new ArrayList<>();
        for (String row : rows) {
            String[] parts = split(row);
            // An unreadable due tick falls back to now, so that row counts as due at once.
            if (parts.length >= 4 && "H".equals(parts[0]) && now >= parseLong(parts[3], now)) {
                due.add(row);
            }
        }
        if (due.isEmpty()) {
            return;
        }
        // Removes all due rows before they are processed, so a row that fails to parse below is
        // still gone. Several due rows for one pair collapse into a single G row through
        // addGrudge.
        rows.removeAll(due);
        for (String row : due) {
            String[] parts = split(row);
            try {
                addGrudge(parts[1], UUID.fromString(parts[2]), now);
            } catch (IllegalArgumentException ignored) {
                // A corrupted row — dropped with the rest, never held.
            }
        }
        setDirty();
    }

    /** True exactly once per player. */
    public boolean firstKingpin(UUID player) {
        if (player == null) {
            return false;
        }
        // The presence of the Q row is the whole record. clear does not remove Q rows.
        String row = join("Q", player.toString());
        if (rows.contains(row)) {
            return false;
        }
        rows.add(row);
        setDirty();
        return true;
    }

    public void dampAmbush(UUID player, long until) {
        if (player == null) {
            return;
        }
        String prefix = "A" + SEP + player + SEP;
        // Replaces the player's earlier A row, with or without its time field.
        rows.removeIf(row -> row.startsWith(prefix) || row.equals("A" + SEP + player));
        rows.add(join("A", player.toString(), Long.toString(until)));
        setDirty();
    }

    public boolean ambushDamped(UUID player, long now) {
        if (player == null) {
            return false;
        }
        String prefix = "A" + SEP + player + SEP;
        for (String row : rows) {
            if (!row.startsWith(prefix)) {
                continue;
            }
            String[] parts = split(row);
            // An unreadable end tick reads as 0, which means not damped.
            return parts.length > 2 && now < parseLong(parts[2], 0L);
        }
        return false;
    }

    public record Post(String slot, String kind, String role, String extra, int x, int y, int z, String uuid, long next) {}

    /**
     * Exposes a ledger's slots as public Post records. A null or empty home gives an empty list.
     */
    public List<Post> markers(String home) {
        if (home == null || home.isEmpty()) {
            return List.of();
        }
        String id = home.startsWith("ledger:") ? home.substring("ledger:".length()) : home;
        List<Post> list = new ArrayList<>();
        for (Slot slot : slots(id)) {
            list.add(new Post(slot.slot, slot.kind, slot.role, slot.extra, slot.x, slot.y, slot.z, slot.uuid, slot.next));
        }
        return list;
    }

    /** Whether a given ledger has a bandit slot. */
    public boolean hasBandit(String ledgerId) {
        // Strips the "ledger:" prefix only when it is present, so a bare id works too.
        String id = ledgerId == null || !ledgerId.startsWith("ledger:") ? ledgerId : ledgerId.substring("ledger:".length());
        for (Slot slot : slots(id)) {
            if ("bandit".equals(slot.kind)) {
                return true;
            }
        }
        return false;
    }

    /** Whether a player has heard the train at a ledger; a null player or
     *  ledger counts as heard. */
    public boolean heardTrain(UUID player, String ledgerId) {
        if (player == null || ledgerId == null) {
            return true;
        }
        // Matches the exact W row for this player and ledger.
        return rows.contains(join("W", player.toString(), ledgerId));
    }

    public void hearTrain(UUID player, String ledgerId) {
        // Checking first keeps a player from getting a second W row for the same ledger.
        if (player == null || ledgerId == null || heardTrain(player, ledgerId)) {
            return;
        }
        rows.add(join("W", player.toString(), ledgerId));
        setDirty();
    }

    /**
     * Returns the entity only if it is a living Mob. Blank or malformed UUID text gives null.
     */
    public net.minecraft.world.entity.Entity livingEntity(ServerLevel level, String uuid) {
        if (uuid == null || uuid.isEmpty()) {
            return null;
        }
        try {
            net.minecraft.world.entity.Entity entity = level.getEntity(UUID.fromString(uuid));
            return entity instanceof net.minecraft.world.entity.Mob mob && mob.isAlive() ? mob : null;
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /**
     * Returns the entrance of this ledger nearest to the player, measured to the block's centre in
     * X and Z, or null when there is none.
     */
    public BlockPos entrance(String homeKey, net.minecraft.server.level.ServerPlayer player) {
        if (homeKey == null || !homeKey.startsWith("ledger:")) {
            return null;
        }
        String id = homeKey.substring("ledger:".length());
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;
        for (String row : rows) {
            String[] parts = split(row);
            if (parts.length >= 5 && "E".equals(parts[0]) && id.equals(parts[1])) {
                BlockPos pos = new BlockPos(parseInt(parts[2], 0), parseInt(parts[3], 0), parseInt(parts[4], 0));
                double distance = player.distanceToSqr(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = pos;
                }
            }
        }
        return best;
    }

    /**
     * A null or empty slotId checks every slot of the ledger. The token is a plain substring test
     * on the slot's metadata, so it also matches inside a longer key or value.
     */
    public boolean hasMarker(String homeKey, String slotId, String token) {
        if (homeKey == null || !homeKey.startsWith("ledger:") || token == null || token.isEmpty()) {
            return false;
        }
        String id = homeKey.substring("ledger:".length());
        for (Slot slot : slots(id)) {
            if (slotId != null && !slotId.isEmpty() && !slot.slot.equals(slotId)) {
                continue;
            }
            if (slot.extra.contains(token)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A slot whose UUID equals exceptUuid is skipped. A null exceptUuid matches no slot, so
     * nothing is excluded.
     */
    public boolean banditsAlive(String homeKey, ServerLevel level, String exceptUuid) {
        if (homeKey == null || !homeKey.startsWith("ledger:")) {
            return false;
        }
        String id = homeKey.substring("ledger:".length());
        for (Slot slot : slots(id)) {
            if ("bandit".equals(slot.kind) && !slot.uuid.equals(exceptUuid) && living(level, slot)) {
                return true;
            }
        }
        return false;
    }

    public void tell(MinecraftServer server, String homeKey, String key) {
        if (homeKey == null || !homeKey.startsWith("ledger:")) {
            return;
        }
        Ledger ledger = ledger(homeKey.substring("ledger:".length()));
        if (ledger != null) {
            announce(server, ledger, key);
        }
    }

    /**
     * Creates the ledger row for a structure start unless one already exists, and reports whether
     * it added one. The caller marks the data dirty.
     */
    private boolean ensure(ServerLevel level, String structure, BoundingBox box) {
        // For example, a start whose box minimum is (100, 60, -40) gets the id
        // "<structure>@100,60,-40".
        String id = structure + "@" + box.minX() + "," + box.minY() + "," + box.minZ();
        if (ledger(id) != null) {
            return false;
        }
        String profile = "";
        for (java.util.Map.Entry<String, JsonObject> entry : FrontierData.files().entrySet()) {
            // Profiles are the population/ data files, excluding the shared _global entry.
            if (!entry.getKey().startsWith("population/") || entry.getKey().endsWith("/_global")) {
                continue;
            }
            JsonObject object = entry.getValue();
            if (object.has("structures") && object.get("structures").isJsonArray()) {
                for (com.google.gson.JsonElement listed : object.getAsJsonArray("structures")) {
                    if (structure.equals(listed.getAsString())) {
                        // Keeps scanning after a match, so when several files list the structure,
                        // the last one in the map's iteration order wins. With no match the
                        // profile stays empty.
                        profile = entry.getKey().substring("population/".length());
                    }
                }
            }
        }
        // A new ledger starts LIVE, with no boss down, next 0 so the first tick checks it, and a
        // rescue count of 0.
        rows.add(join("L", id, level.dimension().identifier().toString(), structure,
                Integer.toString(box.minX()), Integer.toString(box.minY()), Integer.toString(box.minZ()),
                Integer.toString(box.maxX()), Integer.toString(box.maxY()), Integer.toString(box.maxZ()),
                profile, "LIVE", "0", "0", "0"));
        return true;
    }

    /**
     * First attaches each marker in this chunk to the ledger that contains it. Then it scans the
     * part of the chunk inside each ledger box in this dimension for guarded containers.
     */
    private boolean importChunk(ServerLevel level, LevelChunk chunk) {
        boolean changed = false;
        ChunkPos pos = chunk.getPos();
        // Markers outside every ledger box are ignored.
        for (FrontierMarkers.Marker marker : FrontierMarkers.in(ChunkPos.pack(pos.x(), pos.z()))) {
            Ledger ledger = containing(level, marker.pos());
            if (ledger == null) {
                continue;
            }
            changed |= addMarker(ledger, marker);
        }
        // Shifting by 4 turns chunk coordinates into the chunk's first block. Chunk x = 2 starts
        // at block 32.
        BlockPos min = new BlockPos(pos.x() << 4, level.getMinY(), pos.z() << 4);
        for (Ledger ledger : ledgers()) {
            if (!ledger.dimension.equals(level.dimension().identifier().toString())) {
                continue;
            }
            // Intersects the chunk's 16-block span with the ledger box. For example, chunk blocks
            // 32 to 47 against a box from 40 to 90 leaves 40 to 47, and no overlap skips the
            // ledger.
            int fromX = Math.max(min.getX(), ledger.minX);
            int toX = Math.min(min.getX() + 15, ledger.maxX);
            int fromZ = Math.max(min.getZ(), ledger.minZ);
            int toZ = Math.min(min.getZ() + 15, ledger.maxZ);
            if (fromX > toX || fromZ > toZ) {
                continue;
            }
            for (int x = fromX; x <= toX; x++) {
                for (int z = fromZ; z <= toZ; z++) {
                    // The height range is clamped to the level's build limits as well as the box.
                    for (int y = Math.max(ledger.minY, level.getMinY()); y <= Math.min(ledger.maxY, level.getMaxY()); y++) {
                        BlockPos at = new BlockPos(x, y, z);
                        if (chunk.getBlockState(at).is(FrontierTags.GUARDED_CONTAINERS)) {
                            changed |= addContainer(ledger.id, at);
                        }
                    }
                }
            }
        }
        return changed;
    }

    /**
     * Turns one marker into a row and reports whether it added one. Arena points, edges, jails and
     * blessings get their own rows. npc markers with a scene job become scenes, and every other
     * kind becomes a respawning slot.
     */
    private boolean addMarker(Ledger ledger, FrontierMarkers.Marker marker) {
        if (marker.metadata().contains("mineversity:arena_point")) {
            return addArena(ledger, marker);
        }
        String kind = marker.kind();
        if (kind.isEmpty()) {
            return false;
        }
        if ("edge".equals(kind)) {
            String row = join("E", ledger.id, Integer.toString(marker.pos().getX()), Integer.toString(marker.pos().getY()), Integer.toString(marker.pos().getZ()));
            if (rows.contains(row)) {
                return false;
            }
            rows.add(row);
            return true;
        }
        if (!"jail".equals(kind) && !"blessing".equals(kind)) {
            // An npc slot takes its role from the marker's job value. Other kinds use the role
            // value.
            String role = "npc".equals(kind) ? marker.value("job") : marker.value("role");
            String slot = marker.value("slot");
            if (slot.isEmpty()) {
                // Unnamed slots are keyed by kind and packed position, so they stay distinct and
                // dedupe on re-import.
                slot = kind + "@" + marker.pos().asLong();
            }
            if ("npc".equals(kind) && FrontierTrain.scene(role)) {
                return addScene(ledger, marker, role, slot);
            }
            for (Slot existing : slots(ledger.id)) {
                // An existing slot is left as it is, so a chunk reload keeps its recorded occupant
                // and timer.
                if (existing.slot.equals(slot)) {
                    return false;
                }
            }
            String explicit = marker.value("entity");
            String entity = explicit.isEmpty() ? FrontierMobs.entityFor(kind, role) : explicit;
            String rawSoused = marker.value("soused");
            String soused = rawSoused.isEmpty() ? "0" : rawSoused;
            String chance = marker.value("chance").isEmpty() ? "1" : marker.value("chance");
            // -1 marks a slot that refill never fills, forceRefill skips and notFull ignores. 0
            // makes it due at once.
            String when = never(ledger, entity) ? "-1" : "0";
            rows.add(join("S", ledger.id, slot, kind, role, entity, Integer.toString(marker.pos().getX()),
                    Integer.toString(marker.pos().getY()), Integer.toString(marker.pos().getZ()), "", when, soused, chance, marker.metadata()));
            return true;
        }
        // Jail cells default to the slot name cell@ followed by the packed position, and to a bail
        // of 40. Rows are deduplicated by exact text, so a marker re-imported with a different
        // bail or slot value adds a separate row.
        String row = "blessing".equals(kind)
                ? join("B", ledger.id, Integer.toString(marker.pos().getX()), Integer.toString(marker.pos().getY()), Integer.toString(marker.pos().getZ()))
                : join("J", ledger.id, marker.value("slot").isEmpty() ? "cell@" + marker.pos().asLong() : marker.value("slot"),
                        Integer.toString(marker.pos().getX()), Integer.toString(marker.pos().getY()), Integer.toString(marker.pos().getZ()),
                        marker.value("bail").isEmpty() ? "40" : marker.value("bail"));
        if (rows.contains(row)) {
            return false;
        }
        rows.add(row);
        return true;
    }

    /**
     * Arena points are keyed by ledger, kind and position. The trailing separator in the prefix
     * means changed metadata or rotation never adds a second row for the same spot.
     */
    private boolean addArena(Ledger ledger, FrontierMarkers.Marker marker) {
        String kind = marker.value("kind");
        if (kind.isEmpty()) {
            kind = "point";
        }
        String prefix = join("P", ledger.id, kind, Integer.toString(marker.pos().getX()),
                Integer.toString(marker.pos().getY()), Integer.toString(marker.pos().getZ())) + SEP;
        for (String row : rows) {
            if (row.startsWith(prefix)) {
                return false;
            }
        }
        String rot = marker.rotation() == null ? "NONE" : marker.rotation().name();
        rows.add(join("P", ledger.id, kind, Integer.toString(marker.pos().getX()),
                Integer.toString(marker.pos().getY()), Integer.toString(marker.pos().getZ()),
                marker.metadata(), rot));
        return true;
    }

    /**
     * Scenes are keyed by ledger, job and slot. The entity defaults by job, with a vulture for any
     * job not listed.
     */
    private boolean addScene(Ledger ledger, FrontierMarkers.Marker marker, String job, String slot) {
        String prefix = join("N", ledger.id, job, slot) + SEP;
        for (String row : rows) {
            if (row.startsWith(prefix)) {
                return false;
            }
        }
        String entity = marker.value("entity");
        if (entity.isEmpty()) {
            entity = switch (job) {
                case "bandit_horse", "mansion_horse" -> "minecraft:horse";
                case "servant" -> "mineversity:townsfolk";
                case "escaped_cattle" -> "minecraft:cow";
                default -> "mineversity:vulture";
            };
        }
        // Escaped cattle start non-persistent. A persistent value of "false" or "0" clears the
        // flag for any job, but no value turns it on for cattle.
        boolean persist = !"escaped_cattle".equals(job);
        String flag = marker.value("persistent");
        if ("false".equals(flag) || "0".equals(flag)) {
            persist = false;
        }
        // "1" at index 8 means the scene will not spawn, so a scene that loses its chance roll
        // here is settled for good.
        String spawned = sceneChance(marker) ? "0" : "1";
        rows.add(join("N", ledger.id, job, slot, entity,
                Integer.toString(marker.pos().getX()), Integer.toString(marker.pos().getY()), Integer.toString(marker.pos().getZ()),
                spawned, persist ? "1" : "0", "", marker.metadata()));
        return true;
    }

    /**
     * Spawns each pending scene of this ledger once its position is entity-ticking and the bandit
     * cap allows it, then records the mob's UUID and marks the scene spawned.
     */
    private boolean spawnScenes(ServerLevel level, Ledger ledger) {
        boolean dirty = false;
        // Iterates over a copy because writeScene removes and appends rows.
        for (String row : new ArrayList<>(rows)) {
            String[] parts = split(row);
            if (parts.length < 12 || !"N".equals(parts[0]) || !ledger.id.equals(parts[1]) || "1".equals(parts[8])) {
                continue;
            }
            int x = parseInt(parts[5], 0);
            int y = parseInt(parts[6], 0);
            int z = parseInt(parts[7], 0);
            BlockPos at = new BlockPos(x, y, z);
            if (!level.isPositionEntityTicking(at) || !room(level, x, y, z)) {
                continue;
            }
            String extra = parts[11];
            net.minecraft.world.entity.Mob mob = FrontierTrain.spawnScene(level, parts[4], x + 0.5, y, z + 0.5, parts[2], homeKey(ledger), "1".equals(parts[9]), extra);
            if (mob == null) {
                // A spawn that fails leaves the scene pending, so the next check of the ledger
                // tries again.
                continue;
            }
            writeScene(parts, mob.getStringUUID());
            dirty = true;
        }
        return dirty;
    }

    private void writeScene(String[] parts, String uuid) {
        String prefix = join("N", parts[1], parts[2], parts[3]) + SEP;
        rows.removeIf(row -> row.startsWith(prefix));
        // Once a scene is marked spawned it is never spawned again. Nothing here resets the flag.
        rows.add(join("N", parts[1], parts[2], parts[3], parts[4], parts[5], parts[6], parts[7], "1", parts[9], uuid, parts.length > 11 ? parts[11] : ""));
    }

    /**
     * Decides from the marker's position alone, so reloading a chunk gives the same result. A
     * missing or unreadable chance always spawns.
     */
    private static boolean sceneChance(FrontierMarkers.Marker marker) {
        String text = marker.value("chance");
        if (text.isEmpty()) {
            return true;
        }
        double chance;
        try {
            chance = Double.parseDouble(text);
        } catch (NumberFormatException ignored) {
            return true;
        }
        if (chance >= 1.0) {
            return true;
        }
        if (chance <= 0.0) {
            return false;
        }
        // Multiplies the packed position by a fixed odd constant, wrapping on overflow, to scatter
        // nearby positions.
        long mix = marker.pos().asLong() * -7046029254386353131L;
        // Keeps the top 53 bits and divides by 2^53, which gives a roll in [0, 1). A chance of
        // 0.25 spawns the scene at positions whose roll is below 0.25.
        double roll = (mix >>> 11 & 0x1FFFFFFFFFFFFFL) / (double) (1L << 53);
        return roll < chance;
    }

    private boolean addContainer(String id, BlockPos pos) {
        String row = join("C", id, Integer.toString(pos.getX()), Integer.toString(pos.getY()), Integer.toString(pos.getZ()));
        if (rows.contains(row)) {
            return false;
        }
        rows.add(row);
        return true;
    }

    /**
     * Refills a ledger's slots in three passes. Bandits come first, under the peaceful, npc_only
     * and captain rules. Prisoners follow only when every respawning bandit slot has a living
     * occupant, and npc slots come last. Kinds other than prisoner and npc go through the bandit
     * pass.
     */
    private boolean refill(ServerLevel level, Ledger ledger, long now) {
        JsonObject profile = FrontierData.population(ledger.profile);
        boolean peaceful = level.getDifficulty() == Difficulty.PEACEFUL;
        boolean npcOnly = profile != null && profile.has("npc_only") && profile.get("npc_only").getAsBoolean();
        // captain_returns_last defaults to true, including when there is no profile.
        boolean captainLast = profile == null || !profile.has("captain_returns_last") || profile.get("captain_returns_last").getAsBoolean();
        boolean dirty = false;
        List<Slot> bandits = new ArrayList<>();
        List<Slot> prisoners = new ArrayList<>();
        List<Slot> npcs = new ArrayList<>();
        for (Slot slot : slots(ledger.id)) {
            if ("prisoner".equals(slot.kind)) {
                prisoners.add(slot);
            } else if ("npc".equals(slot.kind)) {
                npcs.add(slot);
            } else {
                bandits.add(slot);
            }
        }
        for (Slot slot : bandits) {
            dirty |= refillSlot(level, ledger, profile, slot, now, peaceful, npcOnly, captainLast, false);
        }
        boolean guardsReady = true;
        // Slots are read again so that bandits spawned in the first pass count as living.
        for (Slot slot : slots(ledger.id)) {
            if ("bandit".equals(slot.kind) && slot.next >= 0L && !living(level, slot)) {
                guardsReady = false;
            }
        }
        if (guardsReady) {
            for (Slot slot : prisoners) {
                // The prisoner flag adds prisoners_after_guards_days to the respawn delay when the
                // slot is rescheduled.
                dirty |= refillSlot(level, ledger, profile, slot, now, false, false, false, true);
            }
        }
        for (Slot slot : npcs) {
            dirty |= refillSlot(level, ledger, profile, slot, now, false, false, false, false);
        }
        return dirty;
    }

    /**
     * Moves one slot through its states: -1 is never filled, an empty UUID with a past next is
     * due, a recorded UUID with next 0 is occupied, and a positive next is a scheduled respawn. It
     * returns true when it changed the slot.
     */
    private boolean refillSlot(ServerLevel level, Ledger ledger, JsonObject profile, Slot slot, long now, boolean peaceful, boolean npcOnly, boolean captainLast, boolean prisoner) {
        if (slot.next < 0L || never(ledger, slot.entity)) {
            return false;
        }
        if (living(level, slot)) {
            return false;
        }
        // The occupant is gone but no timer is set yet, so the respawn is scheduled from this
        // check. For example, now 10000 with a 3-day delay gives next 82000 and an empty UUID.
        if (!slot.uuid.isEmpty() && slot.next == 0L) {
            long when = now + delay(ledger, profile, slot, prisoner);
            writeSlot(new Slot(slot.ledger, slot.slot, slot.kind, slot.role, slot.entity, slot.x, slot.y, slot.z, "", when, slot.soused, slot.chance, slot.extra));
            return true;
        }
        if (slot.next > now) {
            return false;
        }
        if (("bandit".equals(slot.kind) && (peaceful || npcOnly))
                || (captainLast && isCaptain(slot) && !othersFilled(level, ledger.id, slot.slot))) {
            return false;
        }
        // Any vanilla entity id is treated as townsfolk, whatever the slot's kind.
        boolean townsfolk = "npc".equals(slot.kind) || slot.entity.startsWith("minecraft:");
        if (townsfolk && !certain(slot) && folkCap(level, ledger, slot)) {
            // When the town is at its cap, an uncertain npc is put off for a full day of 24000
            // ticks instead of spawning.
            writeSlot(new Slot(slot.ledger, slot.slot, slot.kind, slot.role, slot.entity, slot.x, slot.y, slot.z, "", now + 24000L, slot.soused, slot.chance, slot.extra));
            return true;
        }
        if (!certain(slot) && ("prisoner".equals(slot.kind) || townsfolk)
                && level.getRandom().nextDouble() >= chanceOf(slot)) {
            writeSlot(new Slot(slot.ledger, slot.slot, slot.kind, slot.role, slot.entity, slot.x, slot.y, slot.z, "", now + 24000L, slot.soused, slot.chance, slot.extra));
            return true;
        }
        // When the bandit cap is reached, next is left unchanged, so the next interval check tries
        // again.
        if (!room(level, slot.x, slot.y, slot.z)) {
            return false;
        }
        // Chosen before the watch test so that the test looks at the actual spawn block, which may
        // be an entrance rather than the slot's post.
        BlockPos at = spawnPos(ledger, profile, slot, level);
        // A slot waiting to refill is held back while a player watches the spawn point; a new or
        // force-refilled slot (next 0) spawns at once.
        if (slot.next > 0L && watched(level, at)) {
            return false;
        }
        FrontierState.FrontierMob data = FrontierState.FrontierMob.create(homeKey(ledger), "LEDGER");
        data.slotId(slot.slot);
        data.role(slot.role.isEmpty() ? slot.kind : slot.role);
        String lieutenant = token(slot.extra, "lieutenant");
        // Lieutenant A or B, in either case, takes priority over the finest marker.
        if ("A".equalsIgnoreCase(lieutenant)) {
            data.skin("lieutenant_a");
        } else if ("B".equalsIgnoreCase(lieutenant)) {
            data.skin("lieutenant_b");
        } else if (slot.extra.contains("finest=true")) {
            int slotNo = 0;
            try {
                slotNo = Integer.parseInt(slot.slot);
            } catch (NumberFormatException ignored) {
                // A non-numeric slot stamps the primary.
            }
            // Skins alternate by slot number. Slot "4" gets finest, slot "7" gets finest_2, and a
            // name like "north" counts as 0 and gets finest.
            data.skin((slotNo & 1) == 0 ? "finest" : "finest_2");
        }
        // Home is always the slot's post, even when the mob arrives at an entrance.
        data.home(slot.x, slot.y, slot.z);
        data.soused(rollSoused(level, ledger, slot));
        if (townsfolk) {
            data.kit("none");
            data.mode(slot.extra.contains("sympathizer=true") ? "sympathizer" : "town");
        } else {
            String markerKit = token(slot.extra, "kit");
            String table = markerKit.isEmpty() ? kitTable(ledger, profile)
                    : (markerKit.contains(":") ? markerKit : "mineversity:" + markerKit);
            data.kit(FrontierKits.roll(table, data.soused(), level.getRandom()));
            JsonObject kits = FrontierData.child(profile, "kit");
            if (markerKit.isEmpty() && kits != null) {
                // When the profile has a kit object and the marker gave no kit, the first roll and
                // that object go to FrontierData.text, and the returned name is rolled again
                // without soused.
                data.kit(FrontierKits.roll(FrontierData.text(kits, data.kit()), false, level.getRandom()));
            }
        }
        net.minecraft.world.entity.Mob mob = FrontierMobs.spawn(level, slot.entity, at.getX() + 0.5, at.getY(), at.getZ() + 0.5, 0.0F, data, true);
        if (mob == null) {
            return false;
        }
        // Any non-empty mount value mounts the mob.
        if (!token(slot.extra, "mount").isEmpty()) {
            FrontierMobs.mount(level, mob);
        }
        if ("prisoner".equals(slot.kind)) {
            FrontierMines.leash(level, mob, slot.x, slot.y, slot.z, token(slot.extra, "shackle"));
        }
        // Records the new occupant with next 0, so the delay branch above notices when it dies.
        writeSlot(new Slot(slot.ledger, slot.slot, slot.kind, slot.role, slot.entity, slot.x, slot.y, slot.z, mob.getStringUUID(), 0L, slot.soused, slot.chance, slot.extra));
        return true;
    }

    private BlockPos spawnPos(Ledger ledger, JsonObject profile, Slot slot, ServerLevel level) {
        // Without a profile, any kind arrives from outside with probability 0.3. With a profile,
        // arrival_from_outside is used, defaulting to 1.0 for npc slots and 0.3 for others.
        double arrive = profile == null ? 0.3 : FrontierData.num(profile.get("arrival_from_outside"), "npc".equals(slot.kind) ? 1.0 : 0.3);
        if ("npc".equals(slot.kind) && profile != null && profile.has("arrival_from_outside")) {
            arrive = FrontierData.num(profile.get("arrival_from_outside"), 1.0);
        }
        // For example, with 0.3, about seven rolls in ten spawn at the slot's own post.
        if (level.getRandom().nextDouble() >= arrive) {
            return new BlockPos(slot.x, slot.y, slot.z);
        }
        for (String row : rows) {
            String[] parts = split(row);
            if (parts.length >= 5 && "E".equals(parts[0]) && ledger.id.equals(parts[1])) {
                // Uses the first entrance in row order, not the one nearest the slot.
                return new BlockPos(parseInt(parts[2], slot.x), parseInt(parts[3], slot.y), parseInt(parts[4], slot.z));
            }
        }
        // With no entrance recorded, the ledger's minimum X and Z corner is used at the slot's
        // height.
        return new BlockPos(ledger.minX, slot.y, ledger.minZ);
    }

    /**
     * A spot counts as watched when a player in the level is within 32 blocks of the block centre,
     * or has a clear line from their eyes to it at any range. Only collision blocks interrupt that
     * line, and fluids are ignored.
     */
    private static boolean watched(ServerLevel level, BlockPos pos) {
        Vec3 spot = Vec3.atCenterOf(pos);
        for (net.minecraft.server.level.ServerPlayer player : level.players()) {
            if (player.distanceToSqr(spot) <= 32.0 * 32.0) {
                return true;
            }
            BlockHitResult hit = level.clip(new ClipContext(player.getEyePosition(), spot, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
            if (hit.getType() == HitResult.Type.MISS) {
                return true;
            }
        }
        return false;
    }

    /**
     * Applies the frontier entity cap around each player near the spawn point. Within the radius,
     * it counts living mobs of LEDGER origin whose type is tagged BANDITS, and any such player at
     * or over the cap blocks the spawn. With no player in range there is always room.
     */
    private boolean room(ServerLevel level, int x, int y, int z) {
        int cap = FrontierConfig.frontierEntityCap();
        int radius = 128;
        JsonObject global = FrontierData.global();
        if (global != null) {
            radius = FrontierData.integer(global.get("cap_radius"), 128);
        }
        for (net.minecraft.server.level.ServerPlayer player : level.players()) {
            // The radius comes from the global data file's cap_radius, defaulting to 128.
            if (player.distanceToSqr(x, y, z) > (double) radius * radius) {
                continue;
            }
            int count = 0;
            for (net.minecraft.world.entity.Entity entity : level.getAllEntities()) {
                if (entity instanceof net.minecraft.world.entity.Mob mob && mob.isAlive()) {
                    FrontierState.FrontierMob data = FrontierState.mob(mob);
                    if (data != null && "LEDGER".equals(data.origin()) && mob.getType().builtInRegistryHolder().is(FrontierTags.BANDITS)
                            && mob.distanceToSqr(player) <= (double) radius * radius) {
                        count++;
                    }
                }
            }
            if (count >= cap) {
                return false;
            }
        }
        return true;
    }

    private static String kindOf(FrontierState.FrontierMob data) {
        // Any role containing "prisoner" maps to "prisoner". Every other role maps to "bandit".
        return data.role().contains("prisoner") || "prisoner".equals(data.role()) ? "prisoner" : "bandit";
    }

    /**
     * True when every other respawning, non-captain bandit slot has a living occupant. The slot
     * named by except is not checked.
     */
    private boolean othersFilled(ServerLevel level, String id, String except) {
        for (Slot slot : slots(id)) {
            if (!slot.slot.equals(except) && "bandit".equals(slot.kind) && slot.next >= 0L && !isCaptain(slot) && !living(level, slot)) {
                return false;
            }
        }
        return true;
    }

    private static boolean isCaptain(Slot slot) {
        return slot.role.contains("captain") || slot.entity.endsWith("bandit_captain");
    }

    /**
     * Respawn delay in ticks. The base is 3 days, or 7 days after the boss falls when the profile
     * lists that key. Role overrides apply next and a lieutenant override last, so the lieutenant
     * value wins.
     */
    private long delay(Ledger ledger, JsonObject profile, Slot slot, boolean prisoner) {
        int[] days = new int[]{3, 3};
        if (profile != null) {
            if (ledger.boss && profile.has("respawn_days_after_boss")) {
                days = FrontierData.pair(profile.get("respawn_days_after_boss"), 7, 7);
            } else {
                days = FrontierData.pair(profile.get("respawn_days"), 3, 3);
            }
            JsonObject overrides = FrontierData.child(profile, "slot_overrides");
            if (overrides != null && overrides.has(slot.role)) {
                days = FrontierData.pair(overrides.get(slot.role), days[0], days[1]);
            }
            if (overrides != null && slot.extra != null && slot.extra.contains("lieutenant=") && overrides.has("lieutenant")) {
                days = FrontierData.pair(overrides.get("lieutenant"), days[0], days[1]);
            }
        }
        // Picks a whole number of days from min to max inclusive. If max is not above min, the
        // delay is the min.
        int span = days[0] + (days[1] > days[0] ? levelRandom(days[1] - days[0] + 1) : 0);
        if (prisoner && profile != null) {
            span += FrontierData.integer(profile.get("prisoners_after_guards_days"), 1);
        }
        // For example, a pair [2, 4] for a prisoner with a multiplier of 1.0 gives 3 to 5 days,
        // which is 72000 to 120000 ticks.
        return (long) (span * FrontierConfig.banditRespawnDaysMultiplier() * 24000.0);
    }

    private int levelRandom(int bound) {
        // Draws from ThreadLocalRandom rather than the level's random. A bound of 1 or less gives
        // 0.
        return bound <= 1 ? 0 : java.util.concurrent.ThreadLocalRandom.current().nextInt(bound);
    }

    private static String kitTable(Ledger ledger, JsonObject profile) {
        // A plain substring test on the structure id, with mansion checked before prison.
        if (ledger.structure.contains("mansion")) {
            return "mineversity:mansion";
        }
        if (ledger.structure.contains("prison")) {
            return "mineversity:prison_mine";
        }
        return "mineversity:open_world";
    }

    private static String markerSoused(Slot slot) {
        return "0";
    }

    /**
     * True when the entity id appears exactly in the profile's never_respawn list. Without a
     * profile or list it is false.
     */
    private boolean never(Ledger ledger, String entity) {
        JsonObject profile = FrontierData.population(ledger.profile);
        if (profile == null || !profile.has("never_respawn") || !profile.get("never_respawn").isJsonArray()) {
            return false;
        }
        for (com.google.gson.JsonElement listed : profile.getAsJsonArray("never_respawn")) {
            if (entity.equals(listed.getAsString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reports a ledger home as not full when a respawning slot lacks a living occupant, when the
     * dimension is not loaded, or when the ledger has no respawning slots. It is false for homes
     * that are not ledger keys and for unknown ledgers.
     */
    private boolean notFull(MinecraftServer server, String home) {
        if (!home.startsWith("ledger:")) {
            return false;
        }
        Ledger ledger = ledger(home.substring("ledger:".length()));
        if (ledger == null) {
            return false;
        }
        ServerLevel level = server.getLevel(ResourceKey.create(net.minecraft.core.registries.Registries.DIMENSION, net.minecraft.resources.Identifier.parse(ledger.dimension)));
        boolean saw = false;
        for (Slot slot : slots(ledger.id)) {
            if (slot.next < 0L) {
                continue;
            }
            saw = true;
            if (level == null || !living(level, slot)) {
                return true;
            }
        }
        return !saw;
    }

    /**
     * getEntity finds only entities loaded in the level, so an occupant in an unloaded chunk
     * counts as not living.
     */
    private boolean living(ServerLevel level, Slot slot) {
        if (slot.uuid.isEmpty()) {
            return false;
        }
        try {
            net.minecraft.world.entity.Entity entity = level.getEntity(UUID.fromString(slot.uuid));
            return entity instanceof net.minecraft.world.entity.Mob mob && mob.isAlive();
        } catch (IllegalArgumentException ignored) {
            return false;
        }
    }

    private void discard(ServerLevel level, String uuid) {
        if (uuid.isEmpty()) {
            return;
        }
        try {
            net.minecraft.world.entity.Entity entity = level.getEntity(UUID.fromString(uuid));
            if (entity != null) {
                entity.discard();
            }
        } catch (IllegalArgumentException ignored) {
            // Not a valid UUID; nothing to discard.
        }
    }

    /**
     * Sends the message to players in the ledger's dimension who stand within 32 blocks of its box
     * in X and Z, at any height.
     */
    private void announce(MinecraftServer server, Ledger ledger, String key) {
        ServerLevel level = server.getLevel(ResourceKey.create(
                net.minecraft.core.registries.Registries.DIMENSION, net.minecraft.resources.Identifier.parse(ledger.dimension)));
        if (level == null) {
            return;
        }
        Component title = Component.translatable(key);
        for (net.minecraft.server.level.ServerPlayer player : level.players()) {
            if (player.getX() >= ledger.minX - 32 && player.getX() <= ledger.maxX + 32
                    && player.getZ() >= ledger.minZ - 32 && player.getZ() <= ledger.maxZ + 32) {
                player.sendSystemMessage(title);
            }
        }
    }

    /**
     * Unlike ledgerAt, there is no nearest fallback. Where boxes overlap, the first ledger in row
     * order wins.
     */
    private Ledger containing(ServerLevel level, BlockPos pos) {
        String dimension = level.dimension().identifier().toString();
        for (Ledger ledger : ledgers()) {
            if (dimension.equals(ledger.dimension) && pos.getX() >= ledger.minX && pos.getX() <= ledger.maxX && pos.getY() >= ledger.minY && pos.getY() <= ledger.maxY && pos.getZ() >= ledger.minZ && pos.getZ() <= ledger.maxZ) {
                return ledger;
            }
        }
        return null;
    }

    private List<Ledger> ledgers() {
        List<Ledger> list = new ArrayList<>();
        for (String row : rows) {
            String[] parts = split(row);
            // Rows with fewer than 15 fields are skipped. Unreadable numbers read as 0.
            if (parts.length >= 15 && "L".equals(parts[0])) {
                list.add(new Ledger(parts[1], parts[2], parts[3], parseInt(parts[4], 0), parseInt(parts[5], 0), parseInt(parts[6], 0), parseInt(parts[7], 0), parseInt(parts[8], 0), parseInt(parts[9], 0), parts[10], parts[11], "1".equals(parts[12]), parseLong(parts[13], 0L), parseInt(parts[14], 0)));
            }
        }
        return list;
    }

    private Ledger ledger(String id) {
        for (Ledger ledger : ledgers()) {
            if (ledger.id.equals(id)) {
                return ledger;
            }
        }
        return null;
    }

    private List<Slot> slots(String id) {
        List<Slot> list = new ArrayList<>();
        for (String row : rows) {
            String[] parts = split(row);
            // Fields 11 to 13 are optional, so older, shorter rows read with soused "0", chance
            // "1" and empty metadata.
            if (parts.length >= 11 && "S".equals(parts[0]) && id.equals(parts[1])) {
                list.add(new Slot(parts[1], parts[2], parts[3], parts[4], parts[5], parseInt(parts[6], 0), parseInt(parts[7], 0), parseInt(parts[8], 0), parts[9], parseLong(parts[10], 0L), parts.length > 11 ? parts[11] : "0", parts.length > 12 ? parts[12] : "1", parts.length > 13 ? parts[13] : ""));
            }
        }
        return list;
    }

    private void writeSlot(Slot slot) {
        String prefix = "S" + SEP + slot.ledger + SEP + slot.slot + SEP;
        // Removing then appending moves the slot's row to the end of the list.
        rows.removeIf(row -> row.startsWith(prefix));
        rows.add(join("S", slot.ledger, slot.slot, slot.kind, slot.role, slot.entity, Integer.toString(slot.x), Integer.toString(slot.y), Integer.toString(slot.z), slot.uuid, Long.toString(slot.next), slot.soused, slot.chance, slot.extra));
    }

    private void replace(Ledger ledger) {
        String prefix = "L" + SEP + ledger.id + SEP;
        rows.removeIf(row -> row.startsWith(prefix));
        rows.add(join("L", ledger.id, ledger.dimension, ledger.structure, Integer.toString(ledger.minX), Integer.toString(ledger.minY), Integer.toString(ledger.minZ), Integer.toString(ledger.maxX), Integer.toString(ledger.maxY), Integer.toString(ledger.maxZ), ledger.profile, ledger.state, ledger.boss ? "1" : "0", Long.toString(ledger.next), Integer.toString(ledger.rescue)));
    }

    private static String join(String... parts) {
        return String.join(SEP, parts);
    }

    private static String[] split(String row) {
        // The limit of -1 keeps trailing empty fields, so a row ending in empty metadata keeps its
        // full field count.
        return row.split(SEP, -1);
    }

    private static int parseInt(String text, int fallback) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    private static long parseLong(String text, long fallback) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    /**
     * state is LIVE, LIBERATED or RETAKEN. next is the game tick of the next population check, and
     * rescue counts retakes.
     */
    public record Ledger(String id, String dimension, String structure, int minX, int minY, int minZ, int maxX, int maxY, int maxZ, String profile, String state, boolean boss, long next, int rescue) {
        private Ledger withNext(long next) {
            return new Ledger(id, dimension, structure, minX, minY, minZ, maxX, maxY, maxZ, profile, state, boss, next, rescue);
        }
    }

    /**
     * uuid is empty when no occupant is recorded. next is -1 for never, 0 for occupied or due at
     * once, and a positive game tick for a scheduled respawn.
     */
    private record Slot(String ledger, String slot, String kind, String role, String entity, int x, int y, int z, String uuid, long next, String soused, String chance, String extra) {}

    private static double chanceOf(Slot slot) {
        try {
            return Double.parseDouble(slot.chance);
        } catch (NumberFormatException ignored) {
            // An unreadable chance counts as 1.0, which makes the slot certain.
            return 1.0;
        }
    }

    private static boolean certain(Slot slot) {
        return chanceOf(slot) >= 1.0;
    }

    /**
     * The soused field is read as a probability, with "1" or "true" meaning certain. Uncertain
     * rolls are refused once the ledger already has its cap of living soused occupants.
     */
    private boolean rollSoused(ServerLevel level, Ledger ledger, Slot slot) {
        double chance;
        try {
            chance = Double.parseDouble(slot.soused);
        } catch (NumberFormatException ignored) {
            chance = "1".equals(slot.soused) || "true".equals(slot.soused) ? 1.0 : 0.0;
        }
        if (chance >= 1.0) {
            return true;
        }
        if (chance <= 0.0) {
            return false;
        }
        // For example, chance 0.5 with a cap of 2 and one living soused occupant comes down to a
        // plain roll.
        if (sousedLiving(level, ledger) >= sousedCap(ledger)) {
            return false;
        }
        return level.getRandom().nextDouble() < chance;
    }

    private int sousedCap(Ledger ledger) {
        JsonObject file = FrontierData.file("bandit_sites");
        JsonObject structures = file == null ? null : FrontierData.child(file, "structures");
        JsonObject site = structures != null && structures.has(ledger.structure) && structures.get(ledger.structure).isJsonObject()
                ? structures.getAsJsonObject(ledger.structure) : null;
        JsonObject soused = site == null ? null : FrontierData.child(site, "soused");
        // The cap comes from the structure's soused entry in the bandit_sites file, defaulting to
        // 2.
        return soused == null ? 2 : FrontierData.integer(soused.get("cap"), 2);
    }

    /**
     * Counts living slot occupants whose frontier record is marked soused.
     */
    private int sousedLiving(ServerLevel level, Ledger ledger) {
        int count = 0;
        for (Slot slot : slots(ledger.id)) {
            if (!living(level, slot) || slot.uuid.isEmpty()) {
                continue;
            }
            try {
                net.minecraft.world.entity.Entity entity = level.getEntity(UUID.fromString(slot.uuid));
                FrontierState.FrontierMob data =
                        entity == null ? null : FrontierState.mob(entity);
                if (data != null && data.soused()) {
                    count++;
                }
            } catch (IllegalArgumentException ignored) {
                // Not a valid UUID; nothing to count.
            }
        }
        return count;
    }

    private static String token(String extra, String key) {
        if (extra == null || extra.isEmpty()) {
            return "";
        }
        // Metadata is read as space-separated key=value words, and the first match wins. For
        // example, "kit=mansion mount=1" gives "mansion" for kit.
        for (String part : extra.split(" ")) {
            if (part.startsWith(key + "=")) {
                return part.substring(key.length() + 1);
            }
        }
        return "";
    }

    /** Whether a town already has its cap of living npc slots (excluded jobs
     *  aside), so an uncertain npc slot defers instead of spawning. */
    private boolean folkCap(ServerLevel level, Ledger ledger, Slot slot) {
        if (!"npc".equals(slot.kind) || excludedJob(slot.role, ledger.structure)) {
            return false;
        }
        JsonObject services = FrontierData.file("town_services");
        JsonObject caps = services == null ? null : FrontierData.child(services, "population_caps");
        JsonObject town = caps == null ? null : FrontierData.child(caps, ledger.structure);
        // The town's cap comes from town_services under population_caps, keyed by structure id,
        // defaulting to 10.
        int cap = town == null ? 10 : FrontierData.integer(town.get("cap"), 10);
        int living = 0;
        for (Slot other : slots(ledger.id)) {
            if ("npc".equals(other.kind) && !excludedJob(other.role, ledger.structure)
                    && living(level, other)) {
                living++;
            }
        }
        return living >= cap;
    }

    /** Roles exempt from the town cap: the town's jobs_excluded list, or a
     *  built-in default set when the town has none. */
    private boolean excludedJob(String role, String structure) {
        JsonObject services = FrontierData.file("town_services");
        JsonObject caps = services == null ? null : FrontierData.child(services, "population_caps");
        JsonObject town = caps == null ? null : FrontierData.child(caps, structure);
        // An explicit list replaces the built-in defaults entirely, even when it is empty.
        if (town != null && town.has("jobs_excluded") && town.get("jobs_excluded").isJsonArray()) {
            for (com.google.gson.JsonElement element : town.getAsJsonArray("jobs_excluded")) {
                if (element.isJsonPrimitive() && element.getAsString().equals(role)) {
                    return true;
                }
            }
            return false;
        }
        return "tavern_keeper".equals(role) || "bartender".equals(role) || "sheriff".equals(role)
                || "deputy".equals(role) || "piano_player".equals(role)
                || "corral_horse".equals(role) || "stable_horse".equals(role) || "coop_chicken".equals(role);
    }
}
