/*
 * Defines one pathfinding entity class shared by every Nimbrel kind, where the kind is looked up
 * from the entity type and selects the behavior. Each server tick sends the body to one per-kind
 * routine that sets its velocity directly through glide() or, for the whale, moves it with setPos.
 * hurtServer applies the per-kind immunities, the whale's blowhole points, and forwarding from the
 * core bell to its queen; the bypass field lets discharge() and that forwarding get past the
 * immunities. A bitmask synced to clients carries the exposed, core and hidden states, so the
 * client picks textures from it. The whale owns a separate deck entity by UUID: it spawns it when
 * missing, moves it every tick, saves its id and discards it on removal.
 */
package dev.anthony.mineversity.nimbrel;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.loam.LoamPlay;
import dev.anthony.mineversity.nimbrel.NimbrelMobs.Kind;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

// One living body for every Nimbrel; the kind decides the behavior.
public class NimbrelMob extends PathfinderMob {

    /**
     * Bitmask of EXPOSED, CORE and HIDDEN, synced to clients so the renderer can pick textures and
     * hide the body without extra packets.
     */
    private static final EntityDataAccessor<Integer> FLAGS =
            SynchedEntityData.defineId(NimbrelMob.class, EntityDataSerializers.INT);
    // counts down after an attack starts; drives the attack animation on the client.
    private static final EntityDataAccessor<Integer> SWING =
            SynchedEntityData.defineId(NimbrelMob.class, EntityDataSerializers.INT);

    private static final int EXPOSED = 1;        // the shepherd can be hit
    private static final int CORE = 2;           // the bell shows its core
    private static final int HIDDEN = 4;         // frozen and out of the fight

    /**
     * cd is a per-kind cooldown that counts down for most kinds but counts up as the cell's
     * lifetime; tell is the thunder's warning countdown, diveFor the whale's dive ticks, pullFor
     * the weaver's pull ticks, and seenFor the scout's run of consecutive ticks with the same
     * player in sight.
     */
    private int cd, tell, diveFor, pullFor, seenFor;
    private int summonedAt = -100_000;          // scouting — last cry for the lancers
    /**
     * Scout memory: the player being watched, how many sightings have been counted, and the game
     * time of the last counted sighting.
     */
    private UUID seen; private int seenCount; private long seenAt;
    private BlockPos orbit;                      // whale orbit center
    private double orbitRadius = 22;
    private int orbitPeriod = 900;
    private boolean clockwise = true;
    /**
     * Vertical offset of the orbit path from the center block's y, applied to the whale's body
     * height.
     */
    private int deckDy = 1;
    /**
     * UUID of the deck entity this whale spawned; deckPart() resolves it, and remove() discards
     * that deck.
     */
    private UUID deckId;
    private UUID queenId;                        // the core bell forwards hits here,
    private boolean bypass;                      // without forwarding them back

    /**
     * Three spouts with 60 damage points each, 180 in all; a spout at zero is closed and can no
     * longer be hit or vent.
     */
    private final int[] holes = {60, 60, 60};   // whale blowholes — points, not flags
    /**
     * Only ever created here; no method in this class reads or writes it.
     */
    private final Map<UUID, Integer> pack = new HashMap<>();

    /**
     * The kind comes from the entity type, so it is already known in the constructor. Flyers start
     * without gravity; the cell and deck are made permanently invulnerable, while the bell is
     * explicitly set to vulnerable.
     */
    public NimbrelMob(EntityType<? extends NimbrelMob> type, Level level) {
        super(type, level);
        Kind kind = kind();
        if (kind != null && kind.flyer) this.setNoGravity(true);
        if (kind == Kind.CELL || kind == Kind.DECK || kind == Kind.BELL)
            this.setPermanentlyInvulnerable(kind != Kind.BELL);
    }

    /**
     * Returns null for a type that has no Kind mapping, which is why the callers below guard
     * against null.
     */
    public Kind kind() { return NimbrelMobs.kind(this.getType()); }

    // body and glow-eye textures per kind, with variants for the exposed shepherd and the core bell
    public Identifier bodyTexture() {
        // Unknown kinds fall back to the sky_jelly texture. The shepherd and the bell swap to
        // their variant texture only while the matching synced flag is set.
        Kind kind = kind();
        String name = kind == null ? "sky_jelly" : kind.id;
        if (kind == Kind.SHEPHERD && this.exposed()) name = "lightning_shepherd_exposed";
        else if (kind == Kind.BELL && this.core()) name = "aurelle_bell_core";
        return Mineversity.id("textures/entity/" + name + ".png");
    }

    public Identifier eyesTexture() {
        Kind kind = kind();
        // Mirrors bodyTexture() with the "_e" suffix, so every body texture needs a matching eyes
        // texture.
        String name = kind == null ? "sky_jelly" : kind.id;
        if (kind == Kind.SHEPHERD && this.exposed()) name = "lightning_shepherd_exposed";
        else if (kind == Kind.BELL && this.core()) name = "aurelle_bell_core";
        return Mineversity.id("textures/entity/" + name + "_e.png");
    }

    // puffs and decks have no glowing eyes
    public boolean glowEyes() {
        return this.kind() != Kind.PUFF && this.kind() != Kind.DECK;
    }

    public float renderScale() {
        // The whale is drawn five times larger; its deck box, spouts and boarding height are all
        // measured from that large body.
        return this.kind() == Kind.WHALE ? 5.0F : 1.0F;
    }

    // 0..1, decaying from the tick an attack started
    public float attackAnim() {
        int swing = this.entityData.get(SWING);
        // SWING starts at 8 and drops by one per tick, so 8 gives 1.0, 4 gives 0.5 and 0 gives no
        // animation.
        return swing <= 0 ? 0 : Mth.clamp(swing / 8.0F, 0, 1);
    }

    public boolean exposed() { return (this.entityData.get(FLAGS) & EXPOSED) != 0; }

    public boolean core() { return (this.entityData.get(FLAGS) & CORE) != 0; }

    public boolean hidden() { return (this.entityData.get(FLAGS) & HIDDEN) != 0; }

    public void markExposed(boolean on) { flag(EXPOSED, on); }

    public void markCore(boolean on) { flag(CORE, on); }

    /**
     * Sums the points left on all three spouts; negative values count as zero, so a fresh whale
     * reports 180.
     */
    public int holesLeft() {
        int n = 0;
        for (int hp : holes) n += Math.max(0, hp);
        return n;
    }

    // takes the body out of the fight, frozen in place
    public void hideBody(boolean on) {
        this.flag(HIDDEN, on);
        Kind kind = kind();
        // Un-hiding restores gravity only for kinds that are not flyers; a flyer stays without
        // gravity either way.
        this.setNoGravity(on || (kind != null && kind.flyer));
        if (on) {
            this.setInvisible(true);
            this.setDeltaMovement(Vec3.ZERO);
        } else this.setInvisible(false);
    }

    // the queen that takes the core bell's hits
    public void ownQueen(UUID queen) { this.queenId = queen; }

    public void orbit(BlockPos center, double radius, int period, boolean clockwise, int deckDy) {
        this.orbit = center.immutable();
        this.orbitRadius = radius;
        // The period is in ticks and at least 20, so a full lap never takes less than one second.
        this.orbitPeriod = Math.max(20, period);
        this.clockwise = clockwise;
        this.deckDy = deckDy;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(FLAGS, 0);
        builder.define(SWING, 0);
    }

    @Override
    protected void registerGoals() {
        // movement is handled in tick(); goals only cover looking and targeting
        Kind kind = this.kind();
        // Passive and scripted kinds, and bodies with no known kind, only turn to look at players
        // within 12 blocks and get no targeting goals.
        if (kind == null || kind == Kind.JELLY || kind == Kind.PUFF || kind == Kind.CELL
                || kind == Kind.DECK || kind == Kind.WHALE || kind == Kind.SCOUT || kind == Kind.THUNDER) {
            this.goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 12));
            return;
        }
        // Any kind that reaches this line looks at players within 16 blocks; AURELLE also gets no
        // targeting goals, because it is not in the list below.
        this.goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 16));
        // These kinds fight back at whoever hurt them first (priority 1) and otherwise pick the
        // nearest player they can see (priority 2); getTarget() in the routines below reads the
        // result.
        if (kind == Kind.DRIFT || kind == Kind.GULL || kind == Kind.LANCER || kind == Kind.WEAVER
                || kind == Kind.SIREN || kind == Kind.SHEPHERD || kind == Kind.BELL) {
            this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
            this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        }
    }

    @Override
    public void tick() {
        super.tick();
        // The swing countdown runs before the hidden and server checks, so the attack animation
        // still winds down on the client and while hidden.
        int swing = this.entityData.get(SWING);
        if (swing > 0) this.entityData.set(SWING, swing - 1);

        // A hidden body is held still every tick and skips its routine entirely.
        if (this.hidden()) { this.setDeltaMovement(Vec3.ZERO); return; }
        // All behavior below runs on the server only; clients just receive the position and synced
        // data.
        if (!(level() instanceof ServerLevel level)) return;

        Kind kind = this.kind();
        if (kind == null) return;
        switch (kind) {
            case JELLY -> jelly(level);
            case PUFF -> puff(level);
            case DRIFT -> drift(level);
            case GULL -> gull(level);
            case THUNDER -> thunder(level);
            case SCOUT -> scout(level);
            case LANCER -> lancer(level);
            case WEAVER -> weaver(level);
            case WHALE -> whale(level);
            case CELL -> cell(level);
            case DECK -> deck(level);
            // The siren, queen, shepherd and bell share the same hover-and-touch routine, with
            // speed and damage taken from the kind.
            case SIREN, AURELLE, SHEPHERD, BELL -> hover(level);
        }
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        Kind kind = this.kind();

        // the cell can't be killed; hits only push it away
        if (kind == Kind.CELL) {
            this.pushFrom(source.getEntity(), 1.0);
            // Resetting cd restarts the cell's 400-tick fuse in cell(), so each hit buys the
            // players more time.
            this.cd = 0;
            return false;
        }
        // the deck and hidden bodies take no damage unless bypassed
        if ((kind == Kind.DECK || this.hidden()) && !this.bypass) return false;

        // no fall damage, and storm kinds ignore lightning
        if (source.is(DamageTypeTags.IS_FALL)) return false;
        // Kinds tagged as storm ignore lightning, including the bolts that strike() sends out.
        if (this.getType().builtInRegistryHolder().is(NimbrelMobs.STORM) && source.is(DamageTypeTags.IS_LIGHTNING))
            return false;

        // the shepherd is immune until exposed
        if (kind == Kind.SHEPHERD && !this.exposed() && !this.bypass) return false;

        // bosses take at most 15 per hit
        if (kind != null && kind.boss && amount > 15f) amount = 15f;

        // whales only bleed from the spouts
        if (kind == Kind.WHALE) {
            // The cap above runs first, so a 20-damage hit next to an open spout removes 15
            // points, taking it from 60 to 45.
            int hole = nearHole(source);
            if (hole >= 0) {
                if (holes[hole] > 0) {
                    // Damage is rounded to whole points and the spout never drops below zero.
                    holes[hole] = Math.max(0, holes[hole] - Math.round(amount));
                    if (holes[hole] == 0) {
                        voice("blowhole_burst");
                        // Counts the spouts now at zero so the message can report how far the
                        // fight has gone.
                        int closed = 0; for (int hp : holes) if (hp <= 0) closed++;
                        tellNear(level, "mineversity.nimbrel.whale.blowhole", closed);
                        // Every spout closed starts a 200-tick dive that whale() plays out.
                        this.diveFor = 200;
                        tellNear(level, "mineversity.nimbrel.whale.dive");
                        // Once all three spouts are closed, the hit carries the whale's whole
                        // current health, so the last spout ends the fight.
                        if (closed >= 3) amount = this.getHealth();
                    }
                }
            } else amount *= 0.1f;
        }

        // hit the core bell, feed the queen
        if (kind == Kind.BELL && this.core() && this.queenId != null) {
            // The queen is found by UUID; if she is missing or is not an AURELLE, the hit falls
            // through to the normal path below.
            Entity queen = level.getEntity(this.queenId);
            if (queen instanceof NimbrelMob nq && nq.kind() == Kind.AURELLE) {
                // bypass is set only on the queen, and an AURELLE never forwards hits, so this
                // cannot loop back to the bell. The flag is cleared right after, so later hits
                // face the queen's normal immunities again.
                nq.bypass = true; nq.hurtServer(level, source, amount); nq.bypass = false;
                // The bell copies the queen's health, so the core bell dies together with her.
                this.setHealth(nq.getHealth());
                return true;
            }
        }
        // the wrong bell bursts into drifts
        if (kind == Kind.BELL && !this.core()) { this.burst(level); return false; }

        // Vanilla damage applies only to hits that none of the kind-specific branches above have
        // used up.
        return super.hurtServer(level, source, amount);
    }

    // damage that ignores the usual immunities
    public void discharge(ServerLevel level, float amount) {
        // Magic damage passes the fall and lightning checks, and with bypass set it also gets
        // through the deck, hidden and shepherd immunities; the boss cap still applies.
        this.bypass = true;
        this.hurtServer(level, level.damageSources().magic(), amount);
        this.bypass = false;
    }

    @Override
    public boolean causeFallDamage(double fallDistance, float damageMultiplier, DamageSource source) {
        // Paired with the fall-damage check in hurtServer, so falls never harm any kind through
        // either route.
        return false;
    }

    @Override
    public boolean isPushable() { return this.kind() == Kind.CELL; }

    @Override
    public boolean canBeCollidedWith(Entity other) { return this.kind() == Kind.DECK; }

    // ── the silhouettes ──

    private void jelly(ServerLevel level) {
        // Heads for the nearest lift block within 32 blocks and wanders when there is none; the
        // 1.5-block radius of the target block's center is where it slows down.
        BlockPos lift = nearestLift(level, 32);
        Vec3 dest = lift == null
                ? wander()
                : Vec3.atCenterOf(lift).subtract(this.position());
        glide(dest, 0.08, 0.15);
    }

    private void puff(ServerLevel level) {
        // On solid ground the puff regains gravity and hops in a new wander direction every 40
        // ticks.
        if (level.getBlockState(this.blockPosition().below()).isSolidRender()) {
            this.setNoGravity(false);
            if (tickCount % 40 == 0) this.setDeltaMovement(wander().scale(0.05));
            return;
        }
        this.setNoGravity(true);
        Vec3 motion = this.getDeltaMovement();
        // In the air the puff sinks no faster than 0.04 per tick and loses 2% of its horizontal
        // speed each tick; resetting fall distance keeps the landing harmless.
        this.setDeltaMovement(motion.x * 0.98, Math.max(-0.04, motion.y), motion.z * 0.98);
        this.resetFallDistance();
        if (tickCount % 8 == 0) voice("flap");
    }

    private void drift(ServerLevel level) {
        LivingEntity target = getTarget();
        if (target == null) { glide(wander(), 0.2, 0.3); return; }
        // Every drift within 12 blocks that has no target joins in on this one.
        alert(level, target, 12);
        glide(target.position().subtract(this.position()), 0.3, 1.6);
        // The post-decrement runs on every tick the target exists, so the cooldown keeps falling
        // while out of reach and the hit lands as soon as the target comes within 3 blocks (9
        // squared).
        if (cd-- <= 0 && this.distanceToSqr(target) < 9) {
            cd = 60;
            target.hurtServer(level, this.damageSources().mobAttack(this), 5f);
            spark(target.position());
            // The spark chains to the nearest other living entity within 4 blocks of the target
            // for half the damage.
            LivingEntity second = nearest(level, target, 4);
            if (second != null) { second.hurtServer(level, this.damageSources().mobAttack(this), 2.5f); spark(second.position()); }
        }
    }

    private void gull(ServerLevel level) {
        LivingEntity target = getTarget();
        if (target == null) { glide(wander(), 0.25, 0.4); return; }
        // Positive when the gull is above the target; the dive checks this band rather than the
        // full distance.
        double height = this.getY() - target.getY();
        // Only the horizontal gap counts here, so the gull dives from anywhere in the 6 to 16
        // band while within 8 blocks across.
        if (cd-- <= 0 && height > 6 && height < 16 && this.position().subtract(target.position()).horizontalDistanceSqr() < 64) {
            cd = 80;
            // A dive sets the velocity once; on the following ticks the else branch takes over
            // again, because cd is now 80.
            this.setDeltaMovement(target.position().subtract(this.position()).normalize().scale(0.9));
            voice("zap");
        } else {
            // Between dives the gull holds station 11 blocks above the target, which lies inside
            // the 6 to 16 dive band.
            Vec3 above = target.position().add(0, 11, 0).subtract(this.position());
            glide(above, 0.35, 0.6);
        }
        // Contact is checked on every tick, dive or not, within about 1.48 blocks (2.2 squared).
        if (this.distanceToSqr(target) < 2.2) {
            target.hurtServer(level, this.damageSources().mobAttack(this), 8f);
            Vec3 shove = target.position().subtract(this.position());
            // The shove is skipped when the gull is almost straight above, where the horizontal
            // direction would be too short to normalize.
            if (shove.horizontalDistanceSqr() > 1e-2) {
                Vec3 push = shove.normalize().scale(1.2);
                target.push(push.x, 0.2, push.z);
            }
            voice("flap");
        }
    }

    private void thunder(ServerLevel level) {
        ServerPlayer target = nearestPlayer(level, 32);
        if (target == null) { glide(wander(), 0.1, 0.2); return; }
        Vec3 above = target.position().add(0, 10, 0).subtract(this.position());
        glide(above, 0.12, 0.4);
        // While tell counts down, ink marks the target's current feet, so the strike lands
        // wherever the target stands on the last of the 30 ticks.
        if (tell > 0) {
            tell--;
            level.sendParticles(ParticleTypes.SQUID_INK, target.getX(), target.getY() + 0.1, target.getZ(), 6, 0.6, 0.02, 0.6, 0);
            // cd does not count down during the tell, so a full cycle is 30 warning ticks plus
            // about 100 cooldown ticks.
            if (tell == 0) { strike(level, target.blockPosition(), 8f, 1.5); voice("strike"); }
        } else if (cd-- <= 0) { cd = 100; tell = 30; }
    }

    private void scout(ServerLevel level) {
        glide(wander(), 0.12, 0.4);
        ServerPlayer target = nearestPlayer(level, 24);
        // Losing sight resets only the consecutive-tick run; sightings already counted are kept.
        if (target == null) { seenFor = 0; return; }
        // A different nearest player restarts the run, so one sighting needs 20 uninterrupted
        // ticks on the same player.
        if (seen == null || !seen.equals(target.getUUID())) { seen = target.getUUID(); seenFor = 0; }
        if (++seenFor == 20) { // a full second in sight
            long now = level.getGameTime();
            // A sighting counts only if it comes at least 100 ticks after the last counted one:
            // seen at tick 0 counts, the next full second at tick 20 does not, and one at tick 120
            // makes the count 2.
            if (seenCount == 0 || now - seenAt >= 100) { seenCount++; seenAt = now; }
            seenFor = 0;
        }
        // Two counted sightings, with the last one within 2400 ticks, call a lancer, and only if
        // 1200 ticks have passed since the last call; summonedAt starts far in the past so the
        // first call is never blocked.
        if (seenCount >= 2 && level.getGameTime() - seenAt < 2400 && level.getGameTime() - summonedAt >= 1200) {
            summonedAt = (int) level.getGameTime(); seenCount = 0;
            voice("alarm");
            // The lancer lands on open ground with a solid block below, searched around the
            // player; no lancer comes if no spot is found.
            BlockPos spot = solidNear(level, target.blockPosition(), 6, 10);
            if (spot != null) NimbrelMobs.spawn(Kind.LANCER, level, spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5);
        }
    }

    private void lancer(ServerLevel level) {
        LivingEntity target = getTarget();
        if (target == null) { glide(wander(), 0.2, 0.5); return; }
        // Every 100 ticks the lancer dashes straight at the target; when it is closer than about
        // 0.45 blocks no dash happens, but the cooldown still restarts.
        if (cd-- <= 0) {
            cd = 100;
            Vec3 dash = target.position().subtract(this.position());
            if (dash.lengthSqr() > 0.2) {
                this.setDeltaMovement(dash.normalize().scale(0.9));
                voice("lunge");
                this.entityData.set(SWING, 8); // the lunge can hit while the swing lasts
            }
        }
        // A hit lands only inside the 8-tick swing window within about 1.79 blocks, and clearing
        // SWING afterwards limits each lunge to one hit.
        if (this.distanceToSqr(target) < 3.2 && this.entityData.get(SWING) > 0) {
            target.hurtServer(level, this.damageSources().mobAttack(this), 12f);
            // The knockback points toward the nearest drop around the target instead of directly
            // away from the lancer.
            Vec3 toward = edge(level, target.blockPosition());
            target.push(toward.x * 1.4, 0.15, toward.z * 1.4);
            this.entityData.set(SWING, 0);
            voice("step");
        }
    }

    private void weaver(ServerLevel level) {
        LivingEntity target = getTarget();
        if (target == null) { glide(wander(), 0.16, 0.5); return; }
        // The weaver hangs 3 blocks above the target and stops pressing in once within 2.5 blocks
        // of that spot.
        glide(target.position().add(0, 3, 0).subtract(this.position()), 0.18, 2.5);
        if (pullFor > 0) {
            pullFor--;
            Vec3 toward = edge(level, target.blockPosition());
            // The 40-tick pull moves the target toward the nearest drop, but only while the block
            // ahead under the target is not air, so it stops at the brink.
            if (clearAhead(level, target, toward)) target.push(toward.x * 0.15, 0, toward.z * 0.15);
        } else if (cd-- <= 0 && this.distanceToSqr(target) < 64) {
            // A weave starts only within 8 blocks (64 squared); the 6 damage lands when the pull
            // begins.
            cd = 120; pullFor = 40;
            voice("weave");
            target.hurtServer(level, this.damageSources().mobAttack(this), 6f);
        }
    }

    private void whale(ServerLevel level) {
        if (orbit == null) { glide(wander(), 0.1, 0.2); return; }
        // The angle comes from world game time, not the whale's age, so whales with the same
        // period and direction stay in phase after reloads; at the default 900 ticks a lap takes
        // 45 seconds.
        double turn = (double) (level.getGameTime() % orbitPeriod) / orbitPeriod * Math.PI * 2.0;
        if (!clockwise) turn = -turn;
        double y = orbit.getY() + deckDy;
        if (diveFor > 0) { // after a blowhole burst: dive, then back up
            diveFor--;
            // t runs from 0 to 1 over the 200 dive ticks, so the body drops along a sine arc that
            // is 30 blocks deep when diveFor is 100 and back at orbit height at the end.
            double t = 1.0 - diveFor / 200.0;
            y -= 30.0 * Math.sin(Math.PI * t);
            voice("dive");
        } else if (tickCount % 120 == 0) vent(level);

        // The x and z come from the orbit circle, while y comes from the center, deckDy and any
        // dive.
        double cx = orbit.getX() + 0.5 + Math.cos(turn) * orbitRadius;
        double cz = orbit.getZ() + 0.5 + Math.sin(turn) * orbitRadius;
        Vec3 next = new Vec3(cx, y, cz);
        Vec3 delta = next.subtract(this.position());
        // The whale moves by setPos, not by its own physics. Its velocity stays zero so physics
        // adds nothing, and the delta is handed to carry(), so riders move exactly as far as the whale.
        this.setDeltaMovement(Vec3.ZERO);
        this.setPos(next);
        // The heading follows the orbit's tangent in the direction of travel.
        this.setYRot((float) Math.toDegrees(turn) + (clockwise ? 0f : 180f));

        // carry() must run after setPos and setYRot, because the deck box and rider delta are
        // taken from the new position and heading.
        carry(level, delta);
        // players standing on the back board the whale
        for (ServerPlayer player : level.players())
            if (player.getBoundingBox().intersects(deckBox()) && player.getY() >= this.getY() + 4)
                NimbrelPlay.board(player);
    }

    private void cell(ServerLevel level) {
        // The cell homes on the nearest shepherd within 40 blocks and rises one block above it.
        NimbrelMob shepherd = nearestKind(level, Kind.SHEPHERD, 40);
        if (shepherd != null) {
            glide(shepherd.position().add(0, 1, 0).subtract(this.position()), 0.1, 0.4);
            // Within 2 blocks the arena handles the hit on the shepherd, and the rod and fuse
            // checks are skipped for this tick.
            if (this.distanceToSqr(shepherd) < 4) { NimbrelArena.cellHit(level, shepherd, this); return; }
        }
        for (Entity marker : level.getEntitiesOfClass(Entity.class, this.getBoundingBox().inflate(2),
                entity -> entity.getType() == EntityTypes.MARKER && entity.entityTags().contains("mv_storm_rod"))) {
            // A marker tagged mv_storm_rod within 2 blocks grounds the cell and removes it.
            if (this.distanceToSqr(marker) < 4) {
                level.sendParticles(ParticleTypes.ELECTRIC_SPARK, this.getX(), this.getY(), this.getZ(), 12, 0.3, 0.4, 0.3, 0.02);
                voice("zap");
                this.discard(); // a storm rod grounds the cell
                return;
            }
        }
        // Here cd counts up as a fuse: after 400 ticks the cell discharges into the nearest player
        // within 24 blocks and disappears, and any hit on it in hurtServer sets the fuse back to
        // zero.
        if (++this.cd > 400) { // nobody brought a rod in time
            ServerPlayer nearby = nearestPlayer(level, 24);
            if (nearby != null) nearby.hurtServer(level, this.damageSources().lightningBolt(), 8f);
            this.discard();
        }
    }

    private void deck(ServerLevel level) {
        this.setDeltaMovement(Vec3.ZERO); // the whale does the swimming
    }

    private void hover(ServerLevel level) {
        LivingEntity target = getTarget();
        Vec3 goal = target == null
                ? wander()
                : target.position().add(0, 2.5, 0).subtract(this.position());
        // Speed comes from the kind; within 3 blocks of the spot 2.5 blocks above the target the
        // body only slows.
        glide(goal, this.kind().speed, 3.0);
        if (this.kind() == Kind.BELL && !this.core()) { // the wrong bell buzzes
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, this.getX(), this.getY() + 0.4, this.getZ(), 2, 0.2, 0.2, 0.2, 0.01);
        }
        // Contact damage lands once per 20 ticks while within 2 blocks, and only for kinds with
        // positive damage.
        if (target != null && this.distanceToSqr(target) < 4 && this.kind().damage > 0 && tickCount % 20 == 0)
            target.hurtServer(level, this.damageSources().mobAttack(this), (float) this.kind().damage);
    }

    // keeps the deck on the whale's back and carries the players standing on it along.
    private void carry(ServerLevel level, Vec3 delta) {
        // A missing or unloaded deck is replaced by a new one spawned above the body, and the new
        // UUID is stored.
        NimbrelMob deck = deckPart(level);
        if (deck == null) {
            deck = NimbrelMobs.spawn(Kind.DECK, level, this.getX(), this.getY() + 5.5, this.getZ());
            if (deck != null) this.deckId = deck.getUUID();
        }
        AABB box = deckBox();
        if (deck != null) {
            // The deck's bounding box is set directly to the whale's deck box each tick, since its
            // own size does not match the deck.
            deck.setPos(box.getCenter().x, box.minY, box.getCenter().z);
            deck.setBoundingBox(box);
            deck.setYRot(this.getYRot());
        }
        for (ServerPlayer player : level.players()) {
            // Riders are found with a box 1.2 blocks taller and 0.2 wider on each side, so players
            // jumping or standing at the edge still ride along.
            if (!player.getBoundingBox().intersects(box.inflate(0.2, 1.2, 0.2))) continue;
            // Players more than 0.2 below the deck surface are hanging under it and are not
            // carried.
            if (player.getY() < box.minY - 0.2) continue;
            // Teleporting by the whale's exact movement keeps each rider in the same spot on the
            // deck, and marking them on the ground avoids fall damage from the small vertical
            // steps.
            player.teleportTo(player.getX() + delta.x, player.getY() + delta.y, player.getZ() + delta.z);
            player.resetFallDistance();
            player.setOnGround(true);
        }
    }

    private AABB deckBox() {
        // Minecraft yaw points forward along (-sin, cos), which sets the forward shift below.
        double yaw = Math.toRadians(this.getYRot());
        // the deck sits above the whale's back, shifted two blocks forward
        double cx = this.getX() - Math.sin(yaw) * 2.0;
        double cz = this.getZ() + Math.cos(yaw) * 2.0;
        double y = this.getY() + 5.2;
        // The box stays axis-aligned whatever the heading: 25 blocks along x, 11 along z and half
        // a block thick.
        return new AABB(cx - 12.5, y, cz - 5.5, cx + 12.5, y + 0.5, cz + 5.5);
    }

    private ServerPlayer nearestPlayer(ServerLevel level, double range) {
        // Returns null for a nearest player that is not a ServerPlayer, so callers have one null
        // check for both cases.
        Player player = level.getNearestPlayer(this, range);
        return player instanceof ServerPlayer sp ? sp : null;
    }

    private NimbrelMob deckPart(ServerLevel level) {
        if (this.deckId == null) return null;
        Entity entity = level.getEntity(this.deckId);
        // Also returns null when the UUID now belongs to an entity that is not a deck, so carry()
        // spawns a new one.
        return entity instanceof NimbrelMob m && m.kind() == Kind.DECK ? m : null;
    }

    // the open blowhole the attacker stands by, or -1
    private int nearHole(DamageSource source) {
        Entity attacker = source.getEntity();
        if (attacker == null) return -1;
        Vec3 at = attacker.position();
        // Closed spouts are skipped, and among the open ones the nearest within 1.5 blocks of the
        // attacker wins.
        double best = 2.25; int pick = -1; // within 1.5 blocks
        for (int i = 0; i < 3; i++) {
            if (holes[i] <= 0) continue;
            Vec3 spout = hole(i);
            double d = at.distanceToSqr(spout);
            if (d < best) { best = d; pick = i; }
        }
        return pick;
    }

    private Vec3 hole(int index) {
        // Index 0, 1 and 2 sit 4 blocks behind the center, at the center and 4 ahead along the
        // heading, 5.6 blocks above the whale's position.
        double behind = (index - 1) * 4.0;
        double yaw = Math.toRadians(this.getYRot());
        return new Vec3(this.getX() - Math.sin(yaw) * behind, this.getY() + 5.6, this.getZ() + Math.cos(yaw) * behind);
    }

    private void vent(ServerLevel level) {
        voice("spout");
        for (int i = 0; i < 3; i++) {
            if (holes[i] <= 0) continue;
            Vec3 spout = hole(i);
            level.sendParticles(ParticleTypes.CLOUD, spout.x, spout.y, spout.z, 10, 0.3, 0.6, 0.3, 0.02);
            for (ServerPlayer player : level.players()) {
                // Players within 2 blocks of an open spout get thrown away from it.
                if (player.position().distanceToSqr(spout) <= 4) {
                    Vec3 up = player.position().subtract(spout);
                    if (up.lengthSqr() < 1e-2) up = new Vec3(0, 1, 0);
                    Vec3 push = up.normalize().scale(1.6);
                    // The upward part is at least 0.6, so even a player standing above the spout
                    // is lifted rather than pressed down.
                    player.push(push.x, Math.abs(push.y) + 0.6, push.z);
                    // Marks the velocity for syncing so the client feels the push, which the
                    // client would otherwise not see for players.
                    player.syncVelocity = true;
                }
            }
        }
    }

    public void strike(ServerLevel level, BlockPos at, float damage, double radius) {
        LightningBolt bolt = EntityTypes.LIGHTNING_BOLT.create(level, EntitySpawnReason.TRIGGERED);
        if (bolt != null) {
            // Centered on the top face of the given block, matching the damage box built around
            // that block.
            bolt.snapTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
            bolt.setVisualOnly(true); // visual only — the damage is dealt below
            level.addFreshEntity(bolt);
        }
        for (LivingEntity living : level.getEntitiesOfClass(LivingEntity.class, new AABB(at).inflate(radius),
                entity -> entity != this && entity.isAlive())) {
            // Every living entity but the caster in a box grown by radius around the block is
            // hurt; with radius 1.5 this reaches about two blocks out.
            living.hurtServer(level, this.damageSources().lightningBolt(), damage);
        }
    }

    private void burst(ServerLevel level) {
        voice("wrong_bell", "drift_queen_aurelle");
        for (ServerPlayer player : level.players())
            if (player.distanceToSqr(this) < 1024)
                LoamPlay.tell(player, "mineversity.nimbrel.aurelle.wrong_bell");
        // The three drifts spawn one block apart along x, at x-1, x and x+1.
        for (int i = 0; i < 3; i++) // three drifts arrive instead
            NimbrelMobs.spawn(Kind.DRIFT, level, this.getX() + (i - 1), this.getY(), this.getZ());
        this.discard();
    }

    // ── movement & perception ──

    private void glide(Vec3 goal, double speed, double slowWithin) {
        // Inside slowWithin the body bleeds 40% of its speed per tick, so it settles instead of
        // jittering around the goal.
        if (goal.lengthSqr() < slowWithin * slowWithin) { this.setDeltaMovement(this.getDeltaMovement().scale(0.6)); return; }
        Vec3 step = goal.normalize().scale(speed);
        this.setDeltaMovement(step);
        // The heading follows the step, using the same (-sin, cos) yaw convention as deckBox().
        this.setYRot((float) Math.toDegrees(Math.atan2(-step.x, step.z)));
    }

    private Vec3 wander() {
        // The entity id shifts the phase so bodies spawned together wander in different
        // directions; the result is a direction, not a position.
        double angle = tickCount * 0.05 + this.getId();
        return new Vec3(Math.cos(angle), Math.sin(angle * 0.3) * 0.2, Math.sin(angle));
    }

    private BlockPos nearestLift(ServerLevel level, int radius) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // Only lifts strictly within the radius count, because bestDist starts at radius squared.
        BlockPos best = null; double bestDist = radius * radius;
        BlockPos origin = this.blockPosition();
        // The scan samples every other block over a cylinder from 8 below to 16 above; at radius
        // 32 that is up to 33 by 13 by 33 samples, and jelly() runs it on every tick.
        for (int dx = -radius; dx <= radius; dx += 2)
            for (int dy = -8; dy <= 16; dy += 2)
                for (int dz = -radius; dz <= radius; dz += 2) {
                    if (dx * dx + dz * dz > radius * radius) continue;
                    cursor.set(origin.getX() + dx, origin.getY() + dy, origin.getZ() + dz);
                    if (!level.getBlockState(cursor).is(NimbrelMobs.LIFT)) continue;
                    double d = this.distanceToSqr(cursor.getX(), cursor.getY(), cursor.getZ());
                    if (d < bestDist) { bestDist = d; best = cursor.immutable(); }
                }
        return best;
    }

    private void alert(ServerLevel level, LivingEntity target, double range) {
        // Only drift allies that have no target are set, so drifts already fighting keep their
        // current target.
        for (NimbrelMob pal : level.getEntitiesOfClass(NimbrelMob.class, this.getBoundingBox().inflate(range)))
            if (pal.kind() == Kind.DRIFT && pal.getTarget() == null) pal.setTarget(target);
    }

    private LivingEntity nearest(ServerLevel level, LivingEntity from, double range) {
        LivingEntity best = null; double bestDist = range * range;
        // The search centers on the target and leaves out both the caster and the target, so the
        // chain always jumps to a third entity.
        for (LivingEntity other : level.getEntitiesOfClass(LivingEntity.class, from.getBoundingBox().inflate(range),
                entity -> entity != this && entity != from && entity.isAlive())) {
            double d = other.distanceToSqr(from);
            if (d < bestDist) { bestDist = d; best = other; }
        }
        return best;
    }

    private NimbrelMob nearestKind(ServerLevel level, Kind kind, double range) {
        NimbrelMob best = null; double bestDist = range * range;
        // The nearest body of the requested kind within range wins; null when none is within
        // range.
        for (NimbrelMob other : level.getEntitiesOfClass(NimbrelMob.class, this.getBoundingBox().inflate(range)))
            if (other.kind() == kind && other.distanceToSqr(this) < bestDist) { bestDist = other.distanceToSqr(this); best = other; }
        return best;
    }

    private void spark(Vec3 at) {
        if (level() instanceof ServerLevel level)
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, at.x, at.y + 1, at.z, 8, 0.2, 0.3, 0.2, 0.02);
    }

    private void pushFrom(Entity source, double strength) {
        if (source == null) return;
        Vec3 away = this.position().subtract(source.position());
        // A source standing on the body pushes it along +x, since a near-zero vector cannot be
        // normalized.
        if (away.lengthSqr() < 1e-2) away = new Vec3(1, 0, 0);
        this.setDeltaMovement(away.normalize().scale(strength));
    }

    private Vec3 edge(ServerLevel level, BlockPos at) { // toward the nearest open drop
        // best starts at 64, so only air columns closer than 8 blocks count; with none found the
        // direction stays +x.
        Vec3 pick = new Vec3(1, 0, 0); double best = 64;
        for (int dx = -8; dx <= 8; dx++)
            for (int dz = -8; dz <= 8; dz++) {
                if (dx == 0 && dz == 0) continue;
                BlockPos column = at.offset(dx, -1, dz);
                // A column counts as a drop when the block one level below the given position is
                // air.
                if (!level.getBlockState(column).isAir()) continue;
                double d = dx * dx + dz * dz;
                if (d < best) { best = d; pick = new Vec3(dx, 0, dz).normalize(); }
            }
        return pick;
    }

    private boolean clearAhead(ServerLevel level, LivingEntity target, Vec3 away) {
        // Looks 1.2 blocks ahead of the target along the given direction, one block down; true
        // means there is still ground to be pulled across.
        BlockPos ahead = BlockPos.containing(target.getX() + away.x * 1.2, target.getY() - 1, target.getZ() + away.z * 1.2);
        return !level.getBlockState(ahead).isAir();
    }

    private BlockPos solidNear(ServerLevel level, BlockPos around, int min, int max) {
        // Each pass covers the whole square from -r to r, so the first pass already includes spots
        // nearer than min, and the first match in scan order is returned.
        for (int r = min; r <= max; r++)
            for (int dx = -r; dx <= r; dx++)
                for (int dz = -r; dz <= r; dz++) {
                    BlockPos spot = around.offset(dx, 0, dz);
                    if (level.getBlockState(spot.below()).isSolidRender() && level.getBlockState(spot).isAir()) return spot;
                }
        return null;
    }

    private void voice(String sound) { voice(sound, kind() == null ? "sky_jelly" : kind().id); }

    private void voice(String sound, String profile) {
        // Sound ids have the form entity.<profile>.<sound>; an unregistered id plays nothing.
        SoundEvent event = BuiltInRegistries.SOUND_EVENT.getValue(Mineversity.id("entity." + profile + "." + sound));
        if (event != null && level() instanceof ServerLevel level)
            level.playSound(null, this.blockPosition(), event, SoundSource.HOSTILE, 1.0f, 1.0f);
    }

    private void tellNear(ServerLevel level, String key, Object... args) {
        // Players within 80 blocks (6400 squared) get the message.
        for (ServerPlayer player : level.players())
            if (player.distanceToSqr(this) < 6400) LoamPlay.tell(player, key, args);
    }

    private void flag(int bit, boolean on) {
        int flags = this.entityData.get(FLAGS);
        // Read-modify-write on the synced mask changes one bit and leaves the others as they are.
        this.entityData.set(FLAGS, on ? flags | bit : flags & ~bit);
    }

    // keeps the encounter's wiring across a chunk unload or a restart
    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt("NimbrelFlags", this.entityData.get(FLAGS));
        // Spout points are stored per index so a reloaded whale keeps its progress.
        for (int i = 0; i < 3; i++) output.putInt("Spout" + i, holes[i]);
        // An unset id is stored as an empty string; an unset orbit writes no orbit keys.
        output.putString("Queen", queenId == null ? "" : queenId.toString());
        output.putString("Deck", deckId == null ? "" : deckId.toString());
        if (orbit != null) {
            output.putInt("OrbitX", orbit.getX()); output.putInt("OrbitY", orbit.getY()); output.putInt("OrbitZ", orbit.getZ());
            output.putDouble("OrbitRadius", orbitRadius); output.putInt("OrbitPeriod", orbitPeriod);
            output.putBoolean("Clockwise", clockwise); output.putInt("DeckDy", deckDy);
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // Restoring the flags also restores the texture variants on clients, since they read this
        // mask.
        this.entityData.set(FLAGS, input.getIntOr("NimbrelFlags", 0));
        // invisibility is not saved with the entity, so a hidden body is hidden again here
        if (this.hidden()) this.hideBody(true);
        // Missing spout keys fall back to 60, a fresh spout.
        for (int i = 0; i < 3; i++) holes[i] = input.getIntOr("Spout" + i, 60);
        String queen = input.getStringOr("Queen", "");
        queenId = queen.isBlank() ? null : UUID.fromString(queen);
        String deck = input.getStringOr("Deck", "");
        deckId = deck.isBlank() ? null : UUID.fromString(deck);
        // The orbit is restored only when OrbitX was saved, matching the write side, and goes
        // through orbit() so the period clamp applies again.
        if (input.getInt("OrbitX").isPresent())
            orbit(new BlockPos(input.getIntOr("OrbitX", 0), input.getIntOr("OrbitY", 0), input.getIntOr("OrbitZ", 0)),
                    input.getDoubleOr("OrbitRadius", 22), input.getIntOr("OrbitPeriod", 900),
                    input.getBooleanOr("Clockwise", true), input.getIntOr("DeckDy", 1));
    }

    @Override
    public void remove(RemovalReason reason) {
        // the deck goes with the whale
        if (this.deckId != null && level() instanceof ServerLevel level) {
            // A deck that is not loaded is not found here; removal happens for any reason,
            // including unload, and carry() then spawns a new deck when the stored id no longer
            // resolves.
            Entity deck = level.getEntity(deckId);
            if (deck != null) deck.discard();
        }
        super.remove(reason);
    }
}
