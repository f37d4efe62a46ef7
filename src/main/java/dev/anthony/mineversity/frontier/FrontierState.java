/*
 * Keeps frontier data on game entities as Fabric data attachments: one record per player, one per
 * mob the frontier code manages, and one per herd animal. The three AttachmentType fields register
 * persistent codecs for those records, and the static helpers look up, lazily create or re-attach
 * them, so each entity holds a single mutable instance. Callers change a record through its
 * setters or the live hires list, then call save or saveHerd so the same instance is attached
 * again. Codec defaults mirror the values empty() or create() give, so a save that lacks a field
 * loads as if that field were never set.
 */
package dev.anthony.mineversity.frontier;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.anthony.mineversity.Mineversity;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public final class FrontierState {
    /**
     * The player record is persistent and, through copyOnDeath, carried over to the new player
     * entity after death; the initializer supplies empty() whenever Fabric creates the value on
     * demand.
     */
    public static final AttachmentType<FrontierPlayer> PLAYER =
        AttachmentRegistry.create(Mineversity.id("frontier_player"), builder -> builder
            .persistent(FrontierPlayer.CODEC)
            .copyOnDeath()
            .initializer(FrontierPlayer::empty));

    /**
     * The mob record has no initializer, so an entity carries one only once something attaches it,
     * for example through setMob; its absence is what hasMob reports as an unmanaged entity.
     */
    public static final AttachmentType<FrontierMob> MOB =
        AttachmentRegistry.create(Mineversity.id("frontier_mob"), builder -> builder.persistent(FrontierMob.CODEC));

    /**
     * Herd records are persistent and get empty() from the initializer, though herd() below also
     * creates one itself when none is attached.
     */
    public static final AttachmentType<HerdMember> HERD =
        AttachmentRegistry.create(Mineversity.id("herd_member"), builder -> builder
            .persistent(HerdMember.CODEC)
            .initializer(HerdMember::empty));

    private FrontierState() {
    }

    /**
     * Reading a member of each static field forces this class to load, so all three
     * AttachmentRegistry.create calls run when init is called rather than on whatever first
     * touches them later.
     */
    public static void init() {
        PLAYER.identifier();
        MOB.identifier();
        HERD.identifier();
    }

    /**
     * getAttached does not run the initializer, so a player without a record gets a fresh empty()
     * attached here; later calls return that same instance, which callers mutate and then hand to
     * save.
     */
    public static FrontierPlayer player(ServerPlayer player) {
        FrontierPlayer data = player.getAttached(PLAYER);
        if (data == null) {
            data = FrontierPlayer.empty();
            player.setAttached(PLAYER, data);
        }
        return data;
    }

    // Re-attaches the same instance so in-place changes get persisted.
    public static void save(ServerPlayer player) {
        FrontierPlayer data = player.getAttached(PLAYER);
        // Does nothing when no record is attached yet, so save never creates one; fetch it through
        // player() first.
        if (data != null) {
            player.setAttached(PLAYER, data);
        }
    }

    /**
     * A null entity reports false, as does any entity without a MOB attachment.
     */
    public static boolean hasMob(Entity entity) {
        return entity != null && entity.hasAttached(MOB);
    }

    /**
     * Returns null both for a null entity and for an entity without mob data, so callers must
     * check before reading fields.
     */
    public static FrontierMob mob(Entity entity) {
        return entity == null ? null : entity.getAttached(MOB);
    }

    /**
     * The entity must be non-null here, unlike in hasMob and mob; the given instance becomes the
     * attached record that mob() later returns.
     */
    public static void setMob(Entity entity, FrontierMob data) {
        entity.setAttached(MOB, data);
    }

    /**
     * Returns the empty string for a null entity or an entity without mob data, so an unmanaged
     * mob and a managed one whose home key is empty look the same to callers.
     */
    public static String home(Entity entity) {
        FrontierMob data = mob(entity);
        return data == null ? "" : data.homeKey;
    }

    /**
     * Same lazy create-and-attach pattern as player(), but without a null check on the entity.
     */
    public static HerdMember herd(Entity entity) {
        HerdMember data = entity.getAttached(HERD);
        if (data == null) {
            data = HerdMember.empty();
            entity.setAttached(HERD, data);
        }
        return data;
    }

    // Re-attaches the same instance so in-place changes get persisted.
    public static void saveHerd(Entity entity) {
        HerdMember data = entity.getAttached(HERD);
        // Like save, this does nothing when no herd record is attached, so it never creates one.
        if (data != null) {
            entity.setAttached(HERD, data);
        }
    }

    public static boolean isGuard(Mob mob) {
        // Membership is checked on the entity type's built-in registry holder, so the answer
        // depends only on the mob's type and the tag's contents, never on attached data.
        return mob.getType().builtInRegistryHolder().is(FrontierTags.GUARDS);
    }

    public static boolean isLawman(Mob mob) {
        return mob.getType().builtInRegistryHolder().is(FrontierTags.LAWMEN);
    }

    public static boolean isPosted(Mob mob) {
        // A posted mob is one whose type is in either the GUARDS or the LAWMEN tag; a type in both
        // still counts once.
        return isGuard(mob) || isLawman(mob);
    }

    /**
     * Mutable player record; the instance player() returns is shared, so a setter call changes
     * what every holder of that reference sees.
     */
    public static final class FrontierPlayer {
        /**
         * Fifteen optional fields, each defaulting to the value empty() uses, so a save written
         * before a field existed decodes that field to a new player's value. Day fields default to
         * -1, counters and timestamps to 0, flags to false and strings to empty.
         */
        public static final Codec<FrontierPlayer> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.optionalFieldOf("wanted_stars", 0).forGetter(FrontierPlayer::wantedStars),
            Codec.INT.optionalFieldOf("last_wanted_day", -1).forGetter(FrontierPlayer::lastWantedDecayDay),
            Codec.INT.optionalFieldOf("last_ambush_day", -1).forGetter(FrontierPlayer::lastAmbushDay),
            Codec.INT.optionalFieldOf("ambushes_today", 0).forGetter(FrontierPlayer::ambushesToday),
            Codec.LONG.optionalFieldOf("ambush_grace_until", 0L).forGetter(FrontierPlayer::ambushGraceUntil),
            Codec.INT.optionalFieldOf("last_tier", -1).forGetter(FrontierPlayer::lastTier),
            Codec.STRING.listOf().optionalFieldOf("hires", List.of()).forGetter(FrontierPlayer::hires),
            Codec.INT.optionalFieldOf("outlaw_standing", 0).forGetter(FrontierPlayer::outlawStanding),
            Codec.INT.optionalFieldOf("frontier_rep", 0).forGetter(FrontierPlayer::frontierRep),
            Codec.BOOL.optionalFieldOf("first_mine_captain_kill", false).forGetter(FrontierPlayer::firstMineCaptainKill),
            Codec.LONG.optionalFieldOf("next_ambush_check", 0L).forGetter(FrontierPlayer::nextAmbushCheck),
            Codec.INT.optionalFieldOf("last_runner_day", -1).forGetter(FrontierPlayer::lastRunnerDay),
            Codec.BOOL.optionalFieldOf("kingpin_paid", false).forGetter(FrontierPlayer::kingpinPaid),
            Codec.INT.optionalFieldOf("collected_notice", 0).forGetter(FrontierPlayer::collectedNotice),
            Codec.STRING.optionalFieldOf("hire_home", "").forGetter(FrontierPlayer::hireHome))
            .apply(instance, FrontierPlayer::new));

        private int wantedStars;
        private int lastWantedDecayDay;
        private int lastAmbushDay;
        private int ambushesToday;
        private long ambushGraceUntil;
        private int lastTier;
        /**
         * The list reference is final and has no setter; hires are added and removed on the list
         * returned by hires().
         */
        private final List<String> hires;
        private int outlawStanding;
        private int frontierRep;
        private boolean firstMineCaptainKill;
        private long nextAmbushCheck;
        private int lastRunnerDay;
        private boolean kingpinPaid;
        private int collectedNotice;
        private String hireHome;

        public FrontierPlayer(
                int wantedStars,
                int lastWantedDecayDay,
                int lastAmbushDay,
                int ambushesToday,
                long ambushGraceUntil,
                int lastTier,
                List<String> hires,
                int outlawStanding,
                int frontierRep,
                boolean firstMineCaptainKill,
                long nextAmbushCheck,
                int lastRunnerDay,
                boolean kingpinPaid,
                int collectedNotice,
                String hireHome) {
            this.wantedStars = wantedStars;
            this.lastWantedDecayDay = lastWantedDecayDay;
            this.lastAmbushDay = lastAmbushDay;
            this.ambushesToday = ambushesToday;
            this.ambushGraceUntil = ambushGraceUntil;
            this.lastTier = lastTier;
            // Copies into an ArrayList because the List.of() default from empty() and the codec is
            // immutable, while hires() hands this list out for in-place edits.
            this.hires = new ArrayList<>(hires);
            this.outlawStanding = outlawStanding;
            this.frontierRep = frontierRep;
            this.firstMineCaptainKill = firstMineCaptainKill;
            this.nextAmbushCheck = nextAmbushCheck;
            this.lastRunnerDay = lastRunnerDay;
            this.kingpinPaid = kingpinPaid;
            this.collectedNotice = collectedNotice;
            // hireHome is kept non-null here and in its setter, so readers can compare it without
            // a null check.
            this.hireHome = hireHome == null ? "" : hireHome;
        }

        public static FrontierPlayer empty() {
            // Argument order follows the constructor, so the three -1 values land on the
            // wanted-decay day, the ambush day and the tier, and the last -1 on the runner day.
            return new FrontierPlayer(0, -1, -1, 0, 0L, -1, List.of(), 0, 0, false, 0L, -1, false, 0, "");
        }

        public int wantedStars() {
            return this.wantedStars;
        }

        public void wantedStars(int value) {
            // Setters do no range checks; a negative star count or counter is stored as given.
            this.wantedStars = value;
        }

        public int lastWantedDecayDay() {
            return this.lastWantedDecayDay;
        }

        public void lastWantedDecayDay(int value) {
            this.lastWantedDecayDay = value;
        }

        public int lastAmbushDay() {
            return this.lastAmbushDay;
        }

        public void lastAmbushDay(int value) {
            this.lastAmbushDay = value;
        }

        public int ambushesToday() {
            return this.ambushesToday;
        }

        public void ambushesToday(int value) {
            this.ambushesToday = value;
        }

        public long ambushGraceUntil() {
            return this.ambushGraceUntil;
        }

        public void ambushGraceUntil(long value) {
            this.ambushGraceUntil = value;
        }

        public int lastTier() {
            return this.lastTier;
        }

        public void lastTier(int value) {
            this.lastTier = value;
        }

        /**
         * Returns the live internal list, not a copy; edits made through it are part of the
         * instance that save re-attaches.
         */
        public List<String> hires() {
            return this.hires;
        }

        public int outlawStanding() {
            return this.outlawStanding;
        }

        public void outlawStanding(int value) {
            this.outlawStanding = value;
        }

        public int frontierRep() {
            return this.frontierRep;
        }

        public void frontierRep(int value) {
            this.frontierRep = value;
        }

        public boolean firstMineCaptainKill() {
            return this.firstMineCaptainKill;
        }

        public void firstMineCaptainKill(boolean value) {
            this.firstMineCaptainKill = value;
        }

        public long nextAmbushCheck() {
            return this.nextAmbushCheck;
        }

        public void nextAmbushCheck(long value) {
            this.nextAmbushCheck = value;
        }

        public int lastRunnerDay() {
            return this.lastRunnerDay;
        }

        public void lastRunnerDay(int value) {
            this.lastRunnerDay = value;
        }

        public boolean kingpinPaid() {
            return this.kingpinPaid;
        }

        public void kingpinPaid(boolean value) {
            this.kingpinPaid = value;
        }

        public int collectedNotice() {
            return this.collectedNotice;
        }

        public void collectedNotice(int value) {
            this.collectedNotice = value;
        }

        public String hireHome() {
            return this.hireHome;
        }

        public void hireHome(String value) {
            // Null becomes the empty string, matching the constructor.
            this.hireHome = value == null ? "" : value;
        }
    }

    /**
     * Mutable record for a managed mob. Its thirty fields are split for serialization: fifteen are
     * encoded as top-level fields and the other fifteen go into the nested Tail record, which the
     * codec builds with tail() on encode and unpacks into the constructor on decode.
     */
    public static final class FrontierMob {
        /**
         * The group holds sixteen entries, the most RecordCodecBuilder's group accepts, which is
         * why the rest travel inside Tail. Tail values are passed by accessor name because Tail's
         * component order, with bountyId and skin last, differs from the constructor's, where
         * bountyId follows betrayed; a new field has to be added to this codec or Tail's, to Tail,
         * to tail() and to this lambda together.
         */
        public static final Codec<FrontierMob> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.optionalFieldOf("home", "").forGetter(FrontierMob::homeKey),
            Codec.STRING.optionalFieldOf("origin", "").forGetter(FrontierMob::origin),
            Codec.STRING.optionalFieldOf("slot", "").forGetter(FrontierMob::slotId),
            Codec.STRING.optionalFieldOf("first", "").forGetter(FrontierMob::nameFirst),
            Codec.STRING.optionalFieldOf("nick", "").forGetter(FrontierMob::nameNick),
            Codec.STRING.optionalFieldOf("kit", "").forGetter(FrontierMob::kit),
            Codec.BOOL.optionalFieldOf("soused", false).forGetter(FrontierMob::soused),
            Codec.STRING.optionalFieldOf("employer", "").forGetter(FrontierMob::employer),
            Codec.STRING.optionalFieldOf("role", "").forGetter(FrontierMob::role),
            Codec.LONG.optionalFieldOf("expires", 0L).forGetter(FrontierMob::expires),
            Codec.STRING.optionalFieldOf("mode", "follow").forGetter(FrontierMob::mode),
            Codec.STRING.optionalFieldOf("origin_home", "").forGetter(FrontierMob::originHome),
            Codec.STRING.optionalFieldOf("target_player", "").forGetter(FrontierMob::targetPlayer),
            Codec.LONG.optionalFieldOf("attack_not_before", 0L).forGetter(FrontierMob::attackNotBefore),
            Codec.BOOL.optionalFieldOf("betrayed", false).forGetter(FrontierMob::betrayed),
            Tail.CODEC.optionalFieldOf("tail", Tail.empty()).forGetter(FrontierMob::tail))
            .apply(instance, (
                homeKey,
                origin,
                slotId,
                nameFirst,
                nameNick,
                kit,
                soused,
                employer,
                role,
                expires,
                mode,
                originHome,
                targetPlayer,
                attackNotBefore,
                betrayed,
                tail) -> new FrontierMob(
                    homeKey,
                    origin,
                    slotId,
                    nameFirst,
                    nameNick,
                    kit,
                    soused,
                    employer,
                    role,
                    expires,
                    mode,
                    originHome,
                    targetPlayer,
                    attackNotBefore,
                    betrayed,
                    tail.bountyId(),
                    tail.quitAt(),
                    tail.goals(),
                    tail.harmless(),
                    tail.despawnAt(),
                    tail.homeX(),
                    tail.homeY(),
                    tail.homeZ(),
                    tail.guardX(),
                    tail.guardY(),
                    tail.guardZ(),
                    tail.seenDay(),
                    tail.saidBoss(),
                    tail.freed(),
                    tail.skin())));

        private String homeKey;
        private String origin;
        private String slotId;
        private String nameFirst;
        private String nameNick;
        private String kit;
        private boolean soused;
        private String employer;
        private String role;
        private long expires;
        private String mode;
        private String originHome;
        private String targetPlayer;
        private long attackNotBefore;
        private boolean betrayed;
        private String bountyId;
        private long quitAt;
        private boolean goals;
        private boolean harmless;
        private long despawnAt;
        private int homeX;
        private int homeY;
        private int homeZ;
        private int guardX;
        private int guardY;
        private int guardZ;
        private int seenDay;
        private boolean saidBoss;
        private boolean freed;
        private String skin;

        private Tail tail() {
            // Packs the tail fields into a fresh Tail for encoding; it serves only as the codec's
            // getter, and the record it returns holds copies of the values, so nothing done to it
            // reaches this mob.
            return new Tail(
                this.quitAt,
                this.goals,
                this.harmless,
                this.despawnAt,
                this.homeX,
                this.homeY,
                this.homeZ,
                this.guardX,
                this.guardY,
                this.guardZ,
                this.seenDay,
                this.saidBoss,
                this.freed,
                this.bountyId,
                this.skin);
        }

        public FrontierMob(
                String homeKey,
                String origin,
                String slotId,
                String nameFirst,
                String nameNick,
                String kit,
                boolean soused,
                String employer,
                String role,
                long expires,
                String mode,
                String originHome,
                String targetPlayer,
                long attackNotBefore,
                boolean betrayed,
                String bountyId,
                long quitAt,
                boolean goals,
                boolean harmless,
                long despawnAt,
                int homeX,
                int homeY,
                int homeZ,
                int guardX,
                int guardY,
                int guardZ,
                int seenDay,
                boolean saidBoss,
                boolean freed,
                String skin) {
            // Each string except mode turns null into the empty string; mode falls back to
            // "follow", the same default the codec uses when the field is absent.
            this.homeKey = homeKey == null ? "" : homeKey;
            this.origin = origin == null ? "" : origin;
            this.slotId = slotId == null ? "" : slotId;
            this.nameFirst = nameFirst == null ? "" : nameFirst;
            this.nameNick = nameNick == null ? "" : nameNick;
            this.kit = kit == null ? "" : kit;
            this.soused = soused;
            this.employer = employer == null ? "" : employer;
            this.role = role == null ? "" : role;
            this.expires = expires;
            this.mode = mode == null ? "follow" : mode;
            this.originHome = originHome == null ? "" : originHome;
            this.targetPlayer = targetPlayer == null ? "" : targetPlayer;
            this.attackNotBefore = attackNotBefore;
            this.betrayed = betrayed;
            this.bountyId = bountyId == null ? "" : bountyId;
            this.quitAt = quitAt;
            this.goals = goals;
            this.harmless = harmless;
            this.despawnAt = despawnAt;
            this.homeX = homeX;
            this.homeY = homeY;
            this.homeZ = homeZ;
            this.guardX = guardX;
            this.guardY = guardY;
            this.guardZ = guardZ;
            this.seenDay = seenDay;
            this.saidBoss = saidBoss;
            this.freed = freed;
            this.skin = skin == null ? "" : skin;
        }

        public static FrontierMob create(String home, String origin) {
            // Builds a fresh managed mob whose originHome starts equal to the given home key, with
            // mode "follow", seenDay -1 and everything else zeroed or empty. A decoded mob that
            // lacks origin_home gets the empty string instead, so the two paths differ for that
            // field.
            return new FrontierMob(home, origin, "", "", "", "", false, "", "", 0L, "follow", home, "", 0L, false, "", 0L, false, false, 0L, 0, 0, 0, 0, 0, 0, -1, false, false, "");
        }

        public String homeKey() {
            return this.homeKey;
        }

        public void homeKey(String value) {
            // Unlike the constructor, the setters for homeKey through targetPlayer store their
            // argument unchanged, null included; only the bountyId and skin setters map null to
            // the empty string.
            this.homeKey = value;
        }

        public String origin() {
            return this.origin;
        }

        public void origin(String value) {
            this.origin = value;
        }

        public String slotId() {
            return this.slotId;
        }

        public void slotId(String value) {
            this.slotId = value;
        }

        public String nameFirst() {
            return this.nameFirst;
        }

        public void nameFirst(String value) {
            this.nameFirst = value;
        }

        public String nameNick() {
            return this.nameNick;
        }

        public void nameNick(String value) {
            this.nameNick = value;
        }

        public String kit() {
            return this.kit;
        }

        public void kit(String value) {
            this.kit = value;
        }

        public boolean soused() {
            return this.soused;
        }

        public void soused(boolean value) {
            this.soused = value;
        }

        public String employer() {
            return this.employer;
        }

        public void employer(String value) {
            this.employer = value;
        }

        public String role() {
            return this.role;
        }

        public void role(String value) {
            this.role = value;
        }

        public long expires() {
            return this.expires;
        }

        public void expires(long value) {
            this.expires = value;
        }

        public String mode() {
            return this.mode;
        }

        public void mode(String value) {
            // Any string is stored; the "follow" fallback applies only in the constructor and the
            // codec.
            this.mode = value;
        }

        public String originHome() {
            return this.originHome;
        }

        public void originHome(String value) {
            this.originHome = value;
        }

        public String targetPlayer() {
            return this.targetPlayer;
        }

        public void targetPlayer(String value) {
            this.targetPlayer = value;
        }

        public long attackNotBefore() {
            return this.attackNotBefore;
        }

        public void attackNotBefore(long value) {
            this.attackNotBefore = value;
        }

        public boolean betrayed() {
            return this.betrayed;
        }

        public void betrayed(boolean value) {
            this.betrayed = value;
        }

        public String bountyId() {
            return this.bountyId;
        }

        public void bountyId(String value) {
            // Keeps bountyId non-null, matching the constructor and the Tail default of an empty
            // string.
            this.bountyId = value == null ? "" : value;
        }

        public long quitAt() {
            return this.quitAt;
        }

        public void quitAt(long value) {
            this.quitAt = value;
        }

        public boolean goals() {
            return this.goals;
        }

        public void goals(boolean value) {
            this.goals = value;
        }

        public boolean harmless() {
            return this.harmless;
        }

        public void harmless(boolean value) {
            this.harmless = value;
        }

        public long despawnAt() {
            return this.despawnAt;
        }

        public void despawnAt(long value) {
            this.despawnAt = value;
        }

        public int homeX() {
            return this.homeX;
        }

        public int homeY() {
            return this.homeY;
        }

        public int homeZ() {
            return this.homeZ;
        }

        public void home(int x, int y, int z) {
            // All three home coordinates are set in one call; there is no per-axis setter, and
            // each axis defaults to 0 in create and in the codec.
            this.homeX = x;
            this.homeY = y;
            this.homeZ = z;
        }

        public int guardX() {
            return this.guardX;
        }

        public int guardY() {
            return this.guardY;
        }

        public int guardZ() {
            return this.guardZ;
        }

        public void guard(int x, int y, int z) {
            // Same all-at-once pattern as home; guard coordinates also default to 0 on every path.
            this.guardX = x;
            this.guardY = y;
            this.guardZ = z;
        }

        public int seenDay() {
            return this.seenDay;
        }

        public void seenDay(int value) {
            // New mobs start at -1, the value create, Tail.empty and the seen_day codec default
            // share.
            this.seenDay = value;
        }

        public boolean saidBoss() {
            return this.saidBoss;
        }

        public void saidBoss(boolean value) {
            this.saidBoss = value;
        }

        public boolean freed() {
            return this.freed;
        }

        public void freed(boolean value) {
            this.freed = value;
        }

        public String skin() {
            return this.skin == null ? "" : this.skin;
        }

        public void skin(String value) {
            // Null becomes the empty string, so skin() returns a non-null value for records built
            // through the constructor or this setter.
            this.skin = value == null ? "" : value;
        }

        // Remaining mob fields, serialized as a nested "tail" object beside the main fields.
        private record Tail(
                long quitAt,
                boolean goals,
                boolean harmless,
                long despawnAt,
                int homeX,
                int homeY,
                int homeZ,
                int guardX,
                int guardY,
                int guardZ,
                int seenDay,
                boolean saidBoss,
                boolean freed,
                String bountyId,
                String skin) {
            /**
             * Field defaults match Tail.empty(), so a tail object with only some keys fills the
             * rest exactly as an absent tail would.
             */
            private static final Codec<Tail> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.LONG.optionalFieldOf("quit_at", 0L).forGetter(Tail::quitAt),
                Codec.BOOL.optionalFieldOf("goals", false).forGetter(Tail::goals),
                Codec.BOOL.optionalFieldOf("harmless", false).forGetter(Tail::harmless),
                Codec.LONG.optionalFieldOf("despawn_at", 0L).forGetter(Tail::despawnAt),
                Codec.INT.optionalFieldOf("home_x", 0).forGetter(Tail::homeX),
                Codec.INT.optionalFieldOf("home_y", 0).forGetter(Tail::homeY),
                Codec.INT.optionalFieldOf("home_z", 0).forGetter(Tail::homeZ),
                Codec.INT.optionalFieldOf("guard_x", 0).forGetter(Tail::guardX),
                Codec.INT.optionalFieldOf("guard_y", 0).forGetter(Tail::guardY),
                Codec.INT.optionalFieldOf("guard_z", 0).forGetter(Tail::guardZ),
                Codec.INT.optionalFieldOf("seen_day", -1).forGetter(Tail::seenDay),
                Codec.BOOL.optionalFieldOf("said_boss", false).forGetter(Tail::saidBoss),
                Codec.BOOL.optionalFieldOf("freed", false).forGetter(Tail::freed),
                Codec.STRING.optionalFieldOf("bounty_id", "").forGetter(Tail::bountyId),
                Codec.STRING.optionalFieldOf("skin", "").forGetter(Tail::skin))
                .apply(instance, Tail::new));

            /**
             * Used as the default when a saved mob has no tail object, so such a mob decodes with
             * zeroed times and coordinates, seenDay -1, all flags false and empty bounty and skin.
             */
            private static Tail empty() {
                return new Tail(0L, false, false, 0L, 0, 0, 0, 0, 0, 0, -1, false, false, "", "");
            }
        }
    }

    /**
     * Mutable herd record handed out by herd(); it is shared like the other records and must go
     * back through saveHerd after edits.
     */
    public static final class HerdMember {
        /**
         * Fourteen optional fields whose defaults match empty(), so a missing key decodes to a new
         * animal's value.
         */
        public static final Codec<HerdMember> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.optionalFieldOf("herd", "").forGetter(HerdMember::herdId),
            Codec.STRING.optionalFieldOf("leader", "").forGetter(HerdMember::leaderId),
            Codec.BOOL.optionalFieldOf("is_leader", false).forGetter(HerdMember::leader),
            Codec.LONG.optionalFieldOf("panic_until", 0L).forGetter(HerdMember::panicUntil),
            Codec.STRING.optionalFieldOf("trust_player", "").forGetter(HerdMember::trustPlayer),
            Codec.LONG.optionalFieldOf("trust_until", 0L).forGetter(HerdMember::trustUntil),
            Codec.LONG.optionalFieldOf("next_travel", 0L).forGetter(HerdMember::nextTravel),
            Codec.INT.optionalFieldOf("travel_x", 0).forGetter(HerdMember::travelX),
            Codec.INT.optionalFieldOf("travel_y", 0).forGetter(HerdMember::travelY),
            Codec.INT.optionalFieldOf("travel_z", 0).forGetter(HerdMember::travelZ),
            Codec.LONG.optionalFieldOf("next_graze", 0L).forGetter(HerdMember::nextGraze),
            Codec.INT.optionalFieldOf("panic_x", 0).forGetter(HerdMember::panicX),
            Codec.INT.optionalFieldOf("panic_y", 0).forGetter(HerdMember::panicY),
            Codec.INT.optionalFieldOf("panic_z", 0).forGetter(HerdMember::panicZ))
            .apply(instance, HerdMember::new));

        private String herdId;
        private String leaderId;
        private boolean leader;
        private long panicUntil;
        private String trustPlayer;
        private long trustUntil;
        private long nextTravel;
        private int travelX;
        private int travelY;
        private int travelZ;
        private long nextGraze;
        private int panicX;
        private int panicY;
        private int panicZ;

        public HerdMember(String herdId, String leaderId, boolean leader, long panicUntil,
                          String trustPlayer, long trustUntil, long nextTravel,
                          int travelX, int travelY, int travelZ, long nextGraze,
                          int panicX, int panicY, int panicZ) {
            // All three strings, the two ids and trustPlayer, turn null into the empty string
            // here; afterwards only trustPlayer's setter keeps that rule.
            this.herdId = herdId == null ? "" : herdId;
            this.leaderId = leaderId == null ? "" : leaderId;
            this.leader = leader;
            this.panicUntil = panicUntil;
            this.trustPlayer = trustPlayer == null ? "" : trustPlayer;
            this.trustUntil = trustUntil;
            this.nextTravel = nextTravel;
            this.travelX = travelX;
            this.travelY = travelY;
            this.travelZ = travelZ;
            this.nextGraze = nextGraze;
            this.panicX = panicX;
            this.panicY = panicY;
            this.panicZ = panicZ;
        }

        public static HerdMember empty() {
            return new HerdMember("", "", false, 0L, "", 0L, 0L, 0, 0, 0, 0L, 0, 0, 0);
        }

        public String herdId() { return this.herdId; }
        public void herdId(String v) { this.herdId = v; }
        public String leaderId() { return this.leaderId; }
        public void leaderId(String v) { this.leaderId = v; }
        public boolean leader() { return this.leader; }
        public void leader(boolean v) { this.leader = v; }
        public long panicUntil() { return this.panicUntil; }
        public void panicUntil(long v) { this.panicUntil = v; }
        public String trustPlayer() { return this.trustPlayer; }
        public void trustPlayer(String v) { this.trustPlayer = v == null ? "" : v; }
        public long trustUntil() { return this.trustUntil; }
        public void trustUntil(long v) { this.trustUntil = v; }
        public long nextTravel() { return this.nextTravel; }
        public void nextTravel(long v) { this.nextTravel = v; }
        public int travelX() { return this.travelX; }
        public int travelY() { return this.travelY; }
        public int travelZ() { return this.travelZ; }
        /**
         * Travel coordinates are set together in one call; each defaults to 0.
         */
        public void travel(int x, int y, int z) { this.travelX = x; this.travelY = y; this.travelZ = z; }
        public long nextGraze() { return this.nextGraze; }
        public void nextGraze(long v) { this.nextGraze = v; }
        public int panicX() { return this.panicX; }
        public int panicY() { return this.panicY; }
        public int panicZ() { return this.panicZ; }
        /**
         * Panic coordinates are likewise set as a unit and default to 0 on every path.
         */
        public void panicFrom(int x, int y, int z) { this.panicX = x; this.panicY = y; this.panicZ = z; }
    }
}
