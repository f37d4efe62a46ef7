/*
 * Keeps each player's quest profile in an attachment and keeps rep and outlaw standing equal in
 * the attachment and in FrontierState. Callers take the live profile from get, change it in place,
 * then pass it to save, which writes the attachment and pushes both values across. rankFor and
 * discount look up rows in the "reputation" data file and use hard-coded tables only when that
 * file has no rank array. Active and Profile are mutable holders whose codecs default every field
 * but the quest id, so partial saved data still decodes.
 */
package dev.anthony.mineversity.frontier;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.anthony.mineversity.Mineversity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.server.level.ServerPlayer;

/**
 * Per-player quest state.
 * <p>
 * One {@link Profile} holds everything: reputation + rank, the active quests, what's been finished,
 * the chain step, and jail info, stored as a persistent attachment that is copied on death.
 * <p>
 * Rep and outlaw standing are also mirrored into {@link FrontierState}; this keeps the two in step via
 * {@link #save(ServerPlayer, Profile)}. {@link #get} pulls the rep forward when the profile has none,
 * so existing saves keep their standing.
 */
public final class FrontierQuestState {
    /** Persistent, copied on death, initialized to an empty profile. */
    public static final AttachmentType<Profile> QUESTS = AttachmentRegistry.create(Mineversity.id("frontier_quests"), builder -> builder.persistent(Profile.CODEC).copyOnDeath().initializer(Profile::empty));

    private FrontierQuestState() {
    }

    /** Touches the attachment so it registers. */
    public static void init() {
        // Reading any member forces this class to load, which runs the static QUESTS initializer
        // and so creates the attachment type; the returned id itself is discarded.
        QUESTS.identifier();
    }

    /**
     * Returns the attached object itself, not a copy, so edits made through it are kept in memory
     * but reach FrontierState only when save is called.
     */
    public static Profile get(ServerPlayer player) {
        Profile profile = player.getAttached(QUESTS);
        if (profile == null) {
            profile = Profile.empty();
            player.setAttached(QUESTS, profile);
        }
        // The carry-over runs on every call while rep stays zero, so a player whose FrontierState
        // rep is also zero pays for the lookup each time. Example: a profile with rep 0 and a
        // legacy rep of 175 and no rank data becomes rep 175, rank "trusted".
        if (profile.rep == 0) {
            int legacy = FrontierState.player(player).frontierRep();
            if (legacy > 0) {
                profile.rep = legacy;
                profile.rank = rankFor(legacy);
                // Outlaw standing is copied only when the profile has none; otherwise the
                // profile's value wins and overwrites FrontierState in the save below.
                if (profile.outlaw == 0) {
                    profile.outlaw(FrontierState.player(player).outlawStanding());
                }
                // This save also writes the profile's outlaw value, carried forward above, to FrontierState.
                save(player, profile);
            }
        }
        return profile;
    }

    /** Saves the attachment and mirrors rep and outlaw standing to {@link FrontierState}. */
    public static void save(ServerPlayer player, Profile profile) {
        // The attachment is set first and FrontierState written after, so both hold the same rep
        // and outlaw once FrontierState.save has run.
        player.setAttached(QUESTS, profile);
        FrontierState.FrontierPlayer state = FrontierState.player(player);
        state.frontierRep(profile.rep);
        state.outlawStanding(profile.outlaw);
        FrontierState.save(player);
    }

    /** The rank id for a rep total, read from the reputation data file. */
    public static String rankFor(int rep) {
        // With a data file, the row with the highest min not above rep wins; on equal mins the
        // later row wins, and a row without min counts as 0 and always qualifies. Example: rows
        // stranger 0, regular 50, trusted 150 give "regular" for rep 120. A matching row without
        // an id keeps the previous best id.
        String best = "stranger";
        int bestMin = 0;
        JsonObject file = FrontierData.file("reputation");
        if (file != null && file.has("ranks") && file.get("ranks").isJsonArray()) {
            for (JsonElement element : file.getAsJsonArray("ranks")) {
                if (!element.isJsonObject()) {
                    continue;
                }
                JsonObject row = element.getAsJsonObject();
                int min = FrontierData.integer(row.get("min"), 0);
                if (rep >= min && min >= bestMin) {
                    bestMin = min;
                    best = FrontierData.text(row.get("id"), best);
                }
            }
            // Once the data file has a rank array, its result is final even when no row qualified,
            // and the built-in thresholds are not consulted.
            return best;
        }
        // No rank list in the data: built-in thresholds.
        if (rep >= 600) {
            return "legend";
        }
        if (rep >= 300) {
            return "partner";
        }
        if (rep >= 150) {
            return "trusted";
        }
        if (rep >= 50) {
            return "regular";
        }
        return "stranger";
    }

    /** Position of a rank, from stranger (0) up to legend (4). */
    public static int rankIndex(String rank) {
        // Null is mapped to an empty string because a switch on null throws; any id not listed,
        // including ranks defined only in the data file, ranks as 0.
        return switch (rank == null ? "" : rank) {
            case "regular" -> 1;
            case "trusted" -> 2;
            case "partner" -> 3;
            case "legend" -> 4;
            default -> 0;
        };
    }

    /** The shop discount a rank buys, read from the reputation data file. */
    public static double discount(String rank) {
        // The first row whose id equals the rank decides, and a matching row without a discount
        // gives 0.0 rather than the built-in value; only when no row matches does the switch below
        // apply.
        JsonObject file = FrontierData.file("reputation");
        if (file != null && file.has("ranks") && file.get("ranks").isJsonArray()) {
            for (JsonElement element : file.getAsJsonArray("ranks")) {
                if (!element.isJsonObject()) {
                    continue;
                }
                JsonObject row = element.getAsJsonObject();
                if (rank.equals(FrontierData.text(row.get("id"), ""))) {
                    return FrontierData.num(row.get("discount"), 0.0);
                }
            }
        }
        // Stranger and regular get no discount here; the values are fractions, so 0.15 is fifteen
        // percent.
        return switch (rank) {
            case "trusted" -> 0.10;
            case "partner" -> 0.15;
            case "legend" -> 0.20;
            default -> 0.0;
        };
    }

    /** One active quest: which one, when taken, progress, and an optional target position. */
    public static final class Active {
        /**
         * Only the quest id is required when decoding; has_target is what tells a real target at
         * 0, 0, 0 apart from no target, since both store zeros.
         */
        public static final Codec<Active> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.STRING.fieldOf("quest").forGetter(Active::quest),
                Codec.INT.optionalFieldOf("day", 0).forGetter(Active::day),
                Codec.INT.optionalFieldOf("progress", 0).forGetter(Active::progress),
                Codec.INT.optionalFieldOf("x", 0).forGetter(Active::x),
                Codec.INT.optionalFieldOf("y", 0).forGetter(Active::y),
                Codec.INT.optionalFieldOf("z", 0).forGetter(Active::z),
                Codec.BOOL.optionalFieldOf("has_target", false).forGetter(Active::hasTarget)
        ).apply(instance, Active::new));

        private final String quest;
        private final int day;
        /**
         * Progress is the one field that can change after construction; everything else is fixed
         * when the quest is taken.
         */
        private int progress;
        private final int x;
        private final int y;
        private final int z;
        private final boolean hasTarget;

        public Active(String quest, int day, int progress, int x, int y, int z, boolean hasTarget) {
            // A null quest becomes an empty string so the codec's getter never hands null to the
            // string field.
            this.quest = quest == null ? "" : quest;
            this.day = day;
            this.progress = progress;
            this.x = x;
            this.y = y;
            this.z = z;
            this.hasTarget = hasTarget;
        }

        public String quest() {
            return quest;
        }

        public int day() {
            return day;
        }

        public int progress() {
            return progress;
        }

        public void progress(int progress) {
            this.progress = progress;
        }

        public int x() {
            return x;
        }

        public int y() {
            return y;
        }

        public int z() {
            return z;
        }

        public boolean hasTarget() {
            return hasTarget;
        }
    }

    /** All quest state for a player. */
    public static final class Profile {
        /**
         * Every field is optional, so data missing newer fields decodes with defaults matching
         * empty(), including a reroll day of -1.
         */
        public static final Codec<Profile> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.INT.optionalFieldOf("rep", 0).forGetter(Profile::rep),
                Codec.STRING.optionalFieldOf("rank", "stranger").forGetter(Profile::rank),
                Active.CODEC.listOf().optionalFieldOf("active", List.of()).forGetter(Profile::active),
                Codec.unboundedMap(Codec.STRING, Codec.INT).optionalFieldOf("completed", Map.of()).forGetter(Profile::completed),
                Codec.INT.optionalFieldOf("chain_step", 0).forGetter(Profile::chainStep),
                Codec.INT.optionalFieldOf("frozen_until", 0).forGetter(Profile::frozenUntil),
                Codec.INT.optionalFieldOf("reroll_day", -1).forGetter(Profile::rerollDay),
                Codec.LONG.optionalFieldOf("reroll_salt", 0L).forGetter(Profile::rerollSalt),
                Codec.LONG.optionalFieldOf("blessing_ready", 0L).forGetter(Profile::blessingReady),
                Codec.LONG.optionalFieldOf("jail_until", 0L).forGetter(Profile::jailUntil),
                Codec.INT.optionalFieldOf("jail_x", 0).forGetter(Profile::jailX),
                Codec.INT.optionalFieldOf("jail_y", 0).forGetter(Profile::jailY),
                Codec.INT.optionalFieldOf("jail_z", 0).forGetter(Profile::jailZ),
                Codec.INT.optionalFieldOf("outlaw", 0).forGetter(Profile::outlaw),
                Codec.BOOL.optionalFieldOf("pay_debt", false).forGetter(Profile::payDebt)
        ).apply(instance, Profile::new));

        /**
         * Changing rep does not recompute rank; within this class they are paired only by the
         * carry-over in get, through rankFor.
         */
        private int rep;
        private String rank;
        /**
         * The collections are final but mutable and handed out directly by their accessors, so
         * callers edit them in place.
         */
        private final List<Active> active;
        private final Map<String, Integer> completed;
        private int chainStep;
        private int frozenUntil;
        private int rerollDay;
        private long rerollSalt;
        private long blessingReady;
        private long jailUntil;
        private int jailX;
        private int jailY;
        private int jailZ;
        private int outlaw;
        private boolean payDebt;

        public Profile(int rep, String rank, List<Active> active, Map<String, Integer> completed, int chainStep, int frozenUntil, int rerollDay, long rerollSalt, long blessingReady, long jailUntil, int jailX, int jailY, int jailZ, int outlaw, boolean payDebt) {
            // Negative rep is clamped to 0 on construction as well as in the setter, so decoded
            // data can never hold a negative total.
            this.rep = Math.max(0, rep);
            this.rank = rank == null || rank.isEmpty() ? "stranger" : rank;
            // Copying into ArrayList and HashMap makes the collections mutable even when the
            // source is an immutable List.of or Map.of, as in empty() and the codec defaults.
            this.active = new ArrayList<>(active);
            this.completed = new HashMap<>(completed);
            this.chainStep = chainStep;
            this.frozenUntil = frozenUntil;
            this.rerollDay = rerollDay;
            this.rerollSalt = rerollSalt;
            this.blessingReady = blessingReady;
            this.jailUntil = jailUntil;
            this.jailX = jailX;
            this.jailY = jailY;
            this.jailZ = jailZ;
            // Outlaw standing is clamped to 0 the same way as rep.
            this.outlaw = Math.max(0, outlaw);
            this.payDebt = payDebt;
        }

        public static Profile empty() {
            // Reroll day starts at -1 rather than 0.
            return new Profile(0, "stranger", List.of(), Map.of(), 0, 0, -1, 0L, 0L, 0L, 0, 0, 0, 0, false);
        }

        public int rep() {
            return rep;
        }

        public void rep(int rep) {
            this.rep = Math.max(0, rep);
        }

        public String rank() {
            return rank;
        }

        public void rank(String rank) {
            this.rank = rank == null || rank.isEmpty() ? "stranger" : rank;
        }

        /**
         * The internal list, not a copy; adding or removing here changes the profile directly.
         */
        public List<Active> active() {
            return active;
        }

        public Map<String, Integer> completed() {
            return completed;
        }

        public int chainStep() {
            return chainStep;
        }

        public void chainStep(int chainStep) {
            this.chainStep = chainStep;
        }

        public int frozenUntil() {
            return frozenUntil;
        }

        public void frozenUntil(int frozenUntil) {
            this.frozenUntil = frozenUntil;
        }

        public int rerollDay() {
            return rerollDay;
        }

        public void rerollDay(int rerollDay) {
            this.rerollDay = rerollDay;
        }

        public long rerollSalt() {
            return rerollSalt;
        }

        public void rerollSalt(long rerollSalt) {
            this.rerollSalt = rerollSalt;
        }

        public long blessingReady() {
            return blessingReady;
        }

        public void blessingReady(long blessingReady) {
            this.blessingReady = blessingReady;
        }

        public long jailUntil() {
            return jailUntil;
        }

        public void jailUntil(long jailUntil) {
            this.jailUntil = jailUntil;
        }

        public int jailX() {
            return jailX;
        }

        public int jailY() {
            return jailY;
        }

        public int jailZ() {
            return jailZ;
        }

        /**
         * Sets all three jail coordinates together; jailUntil is set separately.
         */
        public void jail(int x, int y, int z) {
            this.jailX = x;
            this.jailY = y;
            this.jailZ = z;
        }

        public int outlaw() {
            return outlaw;
        }

        public void outlaw(int outlaw) {
            this.outlaw = Math.max(0, outlaw);
        }

        public boolean payDebt() {
            return payDebt;
        }

        public void payDebt(boolean payDebt) {
            this.payDebt = payDebt;
        }
    }
}
