/*
 * One entity class serves every Tickfall creature kind. The kind comes from the entity type
 * through TickfallMobs, and the constructor, goal setup, aiStep dispatch, damage handling, step
 * sounds and voice lookup all branch on it. Five synced integers (swing countdown, skin index,
 * phase, fade countdown, flag bits) carry the render state that the client-side getters read. The
 * per-kind behavior methods run only on the server, after the shared countdowns and super.aiStep,
 * and keep their counters in plain unsynced fields. Ghost copies are spawned as ordinary mobs and
 * then converted by ghost(int, int), after which the fade countdown discards them.
 */
package dev.anthony.mineversity.tickfall;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.effect.ModEffects;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;

/**
 * One Tickfall creature. A shared class serves every kind; per-kind behavior
 * is dispatched from aiStep.
 */
public class TickfallMob extends PathfinderMob {

    /**
     * Attack-animation countdown in ticks: swing() sets it, aiStep lowers it by one per tick and
     * attackAnim() normalizes it.
     */
    private static final EntityDataAccessor<Integer> SWING = SynchedEntityData.defineId(TickfallMob.class, EntityDataSerializers.INT);
    /**
     * Skin index that textureName() maps to a texture suffix; 0 and any unmapped value use the
     * plain kind texture.
     */
    private static final EntityDataAccessor<Integer> SKIN = SynchedEntityData.defineId(TickfallMob.class, EntityDataSerializers.INT);
    /**
     * Phase number, 1 by default in defineSynchedData; it is read and written only through
     * phase().
     */
    private static final EntityDataAccessor<Integer> PHASE = SynchedEntityData.defineId(TickfallMob.class, EntityDataSerializers.INT);
    /**
     * Remaining fade ticks of a ghost; a server-side ghost is discarded in aiStep once this
     * reaches 1.
     */
    private static final EntityDataAccessor<Integer> FADE = SynchedEntityData.defineId(TickfallMob.class, EntityDataSerializers.INT);
    /**
     * Bit field holding CORE and GHOST, so both flags sync through one value.
     */
    private static final EntityDataAccessor<Integer> FLAGS = SynchedEntityData.defineId(TickfallMob.class, EntityDataSerializers.INT);
    /** Pendulum: the core is exposed (only then can it be hurt). */
    private static final int CORE = 1;
    /** Afterimage/replay: a frozen ghost that fades. */
    private static final int GHOST = 2;

    // behavior state
    private int cd;
    /**
     * Mite fuse: the number of ticks spent within 2.4 blocks of the target; it goes back to 0 as
     * soon as the target is out of range or lost.
     */
    private int fuse;
    /**
     * Bellwright wind-up countdown; the blast fires on the tick it reaches 0.
     */
    private int ring;
    /**
     * Remaining ticks of a second hand's lunge burst.
     */
    private int lunges;
    /**
     * Sentinel flip state: 0 not flipped, 1 flip just started, 2 holding still while cd counts 20
     * ticks, 3 finished.
     */
    private int flipped;
    /**
     * Number of times a player has entered the scout's 10-block range since the last call.
     */
    private int approaches;
    /**
     * Game time of the scout's last call. Starting far negative keeps the first call from being
     * blocked by the 1200-tick gap.
     */
    private int calledAt = -100_000;
    /**
     * Whether the closest player was within 10 blocks on the previous tick, so an approach counts
     * only when it changes from false to true.
     */
    private boolean near;
    /**
     * Marks mites that belong to a swarm; finalizeSpawn starts a swarm only while it is false.
     */
    private boolean swarm;
    /**
     * Pendulum pivot; it stays null until the first server-side pendulum tick, which resolves it
     * once.
     */
    private net.minecraft.world.phys.Vec3 pivot;
    /**
     * Bob position from the previous tick; pendulum() uses it to find how far the deck moved.
     */
    private net.minecraft.world.phys.Vec3 lastBob;
    /**
     * False until one bob position has been recorded, so the first tick computes no movement.
     */
    private boolean bobReady;
    /**
     * Default arm length, swing amplitude in degrees and period in ticks, used when no pivot
     * marker is found.
     */
    private double arm = 50.0;
    private double swingDeg = 38.0;
    private int period = 120;

    public TickfallMob(EntityType<? extends TickfallMob> type, Level level) {
        super(type, level);
        // Floating kinds ignore gravity. SCOUT floats but keeps its AI, which scout() switches on
        // and off.
        TickfallMobs.Kind k = kind();
        if (k == TickfallMobs.Kind.MOTH || k == TickfallMobs.Kind.SCOUT
                || k == TickfallMobs.Kind.PENDULUM || k == TickfallMobs.Kind.SPRING) {
            this.setNoGravity(true);
        }
        if (k == TickfallMobs.Kind.PENDULUM || k == TickfallMobs.Kind.SPRING
                || k == TickfallMobs.Kind.MOTH) {
            // fixed mechanisms: no wandering AI
            this.setNoAi(true);
        }
    }

    // ---- identity (no server needed — read by both sides) ----

    public TickfallMobs.Kind kind() {
        // May be null for a type TickfallMobs does not know; the callers fall back to
        // "second_hand" or do nothing.
        return TickfallMobs.kind(this.getType());
    }

    public String meshId() {
        TickfallMobs.Kind k = kind();
        // SPRING reuses the "ostrum_mainspring" mesh instead of one named after its own id.
        if (k == TickfallMobs.Kind.SPRING) return "ostrum_mainspring";
        return k == null ? "second_hand" : k.id;
    }

    public String textureName() {
        TickfallMobs.Kind k = kind();
        String base = k == null ? "second_hand" : k.id;
        // For example, a pilgrim ghost with SKIN 2 gives the kind id plus "_replay".
        return switch (this.entityData.get(SKIN)) {
            case 1 -> base + "_afterimage";
            case 2 -> base + "_replay";
            case 3 -> base + "_echo";
            case 4 -> base + "_rewind";
            case 5 -> base + "_stop";
            default -> base;
        };
    }

    public Identifier bodyTexture() {
        return Mineversity.id("textures/entity/" + textureName() + ".png");
    }

    public Identifier eyesTexture() {
        // The same texture name with an "_e" suffix, drawn glowing because glowEyes() is true.
        return Mineversity.id("textures/entity/" + textureName() + "_e.png");
    }

    /** Every Tickfall creature renders its eye texture glowing. */
    public boolean glowEyes() {
        return true;
    }

    public float attackAnim() {
        int s = this.entityData.get(SWING);
        // Maps the countdown to 0..1: 8 or more gives 1, 4 gives 0.5, and 0 gives 0. A swing(15)
        // therefore stays at 1 for its first 7 ticks.
        return s <= 0 ? 0f : Math.min(1f, s / 8f);
    }

    public float renderScale() {
        return kind() == TickfallMobs.Kind.PENDULUM ? 3.0f : 1.0f;
    }

    public float renderAlpha() {
        // Pilgrims and ghosts draw at 0.6 alpha. A ghost with FADE 5 draws at 0.6 × 0.5 = 0.3, and
        // FADE 10 or more keeps the full 0.6.
        float a = (kind() == TickfallMobs.Kind.PILGRIM || ghost()) ? 0.6f : 1.0f;
        int fade = this.entityData.get(FADE);
        if (ghost() && fade > 0) a *= Math.min(1f, fade / 10f); // fade out
        return a;
    }

    public boolean fullbright() {
        return ghost();
    }

    /** True for ghost copies (afterimage, replay, ...). */
    public boolean ghost() {
        return (this.entityData.get(FLAGS) & GHOST) != 0;
    }

    /** Turn this entity into a `kind` ghost fading over `fade` ticks. */
    public void ghost(int kind, int fade) {
        // The ghost bit also makes hurtServer ignore damage and makes aiStep skip all behavior.
        this.entityData.set(SKIN, kind);
        this.entityData.set(FADE, fade);
        this.entityData.set(FLAGS, this.entityData.get(FLAGS) | GHOST);
        this.setNoAi(true);
        this.setNoGravity(true);
        this.setSilent(true);
    }

    public void skin(int kind) {
        this.entityData.set(SKIN, kind);
    }

    public int phase() {
        return this.entityData.get(PHASE);
    }

    public void phase(int phase) {
        this.entityData.set(PHASE, phase);
    }

    public void coreOpen(boolean open) {
        int f = this.entityData.get(FLAGS);
        // Sets or clears only the CORE bit, leaving GHOST untouched.
        this.entityData.set(FLAGS, open ? f | CORE : f & ~CORE);
    }

    public boolean coreOpen() {
        return (this.entityData.get(FLAGS) & CORE) != 0;
    }

    public void swing(int duration) {
        this.entityData.set(SWING, duration);
    }

    // ---- AI registration ----

    @Override
    protected void registerGoals() {
        TickfallMobs.Kind k = kind();
        // Non-attacking kinds and an unknown kind only look at players; every other kind gets a
        // melee attack, retaliates, and targets the nearest player.
        if (k == null || k == TickfallMobs.Kind.FINCH || k == TickfallMobs.Kind.MOTH
                || k == TickfallMobs.Kind.PENDULUM || k == TickfallMobs.Kind.SPRING
                || k == TickfallMobs.Kind.SCOUT) {
            this.goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 8.0F));
            return;
        }
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0, true));
        this.goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        EntitySpawnReason reason, SpawnGroupData data) {
        SpawnGroupData r = super.finalizeSpawn(level, difficulty, reason, data);
        // Only a naturally spawned mite that is not already in a swarm starts one, so the extra
        // mites (marked swarm) and non-natural spawns do not chain.
        if (kind() == TickfallMobs.Kind.MITE && reason == EntitySpawnReason.NATURAL && !swarm
                && level instanceof ServerLevel sl) {
            swarm = true;
            // nextInt(3) gives 0 to 2, so 3 to 5 extra mites appear. The x offsets run -2, -1, 0,
            // … and the z offsets alternate 0, 1; with n = 3 they are (-2,0), (-1,1) and (0,0).
            int n = 3 + sl.getRandom().nextInt(3);
            for (int i = 0; i < n; i++) {
                TickfallMob m = TickfallMobs.spawn(TickfallMobs.Kind.MITE, sl,
                        this.getX() + (i - 2), this.getY(), this.getZ() + (i % 2));
                if (m != null) m.swarm = true;
            }
        }
        return r;
    }

    // ---- ticking + behavior ----

    @Override
    public void aiStep() {
        // Stopped time zeroes velocity every tick; the behavior dispatch below is also skipped
        // while the effect lasts.
        if (this.hasEffect(ModEffects.TIME_STOPPED)) {
            this.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
            this.setNoGravity(true);
        }
        int swing = this.entityData.get(SWING);
        // Runs before the client-side return, so both sides count the swing down.
        if (swing > 0) this.entityData.set(SWING, swing - 1);

        int fade = this.entityData.get(FADE);
        // A ghost with fade 20 counts 20, 19, … and is discarded on the tick it reads 1; returning
        // stops super.aiStep from running on a removed entity.
        if (ghost() && fade > 0) {
            this.entityData.set(FADE, fade - 1);
            if (fade == 1 && !this.level().isClientSide()) {
                this.discard();
                return;
            }
        }
        super.aiStep();
        // All behavior and the slow-zone check run on the server only.
        if (this.level().isClientSide()) return;
        if (ghost() || this.hasEffect(ModEffects.TIME_STOPPED)) return;

        TickfallMobs.Kind k = kind();
        // Kinds without a branch, such as SPRING, run no custom behavior here.
        if (k == TickfallMobs.Kind.FINCH) { finch(); }
        else if (k == TickfallMobs.Kind.MITE) { mite(); }
        else if (k == TickfallMobs.Kind.PILGRIM) { pilgrim(); }
        else if (k == TickfallMobs.Kind.BELLWRIGHT) { bell(); }
        else if (k == TickfallMobs.Kind.SENTINEL) { sentinel(); }
        else if (k == TickfallMobs.Kind.SECOND) { second(); }
        else if (k == TickfallMobs.Kind.ABBOT) { abbot(); }
        else if (k == TickfallMobs.Kind.SCOUT) { scout(); }
        else if (k == TickfallMobs.Kind.PENDULUM) { pendulum(); }

        // ordinary (non-boss) mobs move at half speed inside slow zones
        if (k != null && !k.boss && k != TickfallMobs.Kind.SPRING && this.level() instanceof ServerLevel sl2 && TickfallPlay.slowHere(sl2, this.position())) {
            // Scales whatever velocity is left after super.aiStep; bosses and SPRING are exempt.
            this.setDeltaMovement(this.getDeltaMovement().scale(0.5));
        }
    }

    private void finch() {
        // A player within 6 blocks makes the finch flee at 0.35 horizontally plus 0.25 upward and
        // voice "wind" every tick. Otherwise it hops every 14 ticks, with horizontal components in
        // -0.5 to 0.5 and 0.18 up.
        Player p = this.level().getNearestPlayer(this, 6.0);
        if (p != null) {
            Vec3 away = this.position().subtract(p.position());
            // Skips fleeing when the player is almost on the same spot, where the direction would
            // be unreliable.
            if (away.lengthSqr() > 0.01) {
                Vec3 flee = away.normalize().scale(0.35).add(0.0, 0.25, 0.0);
                this.setDeltaMovement(flee);
                voice("wind");
            }
        } else if (this.tickCount % 14 == 0) {
            this.setDeltaMovement(this.getRandom().nextDouble() - 0.5, 0.18,
                    this.getRandom().nextDouble() - 0.5);
        }
    }

    private void mite() {
        LivingEntity t = this.getTarget();
        // The fuse only counts while the target stays within 2.4 blocks. After 30 ticks the mite
        // voices "pop", leaves a "slow" pocket through TickfallPlay and removes itself.
        if (t == null || this.distanceTo(t) > 2.4F) { fuse = 0; return; }
        if (fuse == 0) voice("fuse");
        fuse++;
        this.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
        if (fuse >= 30 && this.level() instanceof ServerLevel sl) {
            voice("pop");
            TickfallPlay.pocket(sl, this.position(), "slow", 3.0, 80);
            this.discard();
        }
    }

    private void pilgrim() {
        // cd is set to 20 on a hit, and the next 20 ticks only count it down. A pilgrim therefore
        // strikes at most once every 21 ticks.
        if (cd > 0) { cd--; return; }
        LivingEntity t = this.getTarget();
        if (t == null || this.distanceTo(t) >= 2.6F || !(this.level() instanceof ServerLevel sl)) return;
        cd = 20;
        this.swing(8);
        float dmg = (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE);
        // Deals the ATTACK_DAMAGE attribute directly, separate from MeleeAttackGoal's own attacks.
        t.hurtServer(sl, this.damageSources().mobAttack(this), dmg);
        voice("replay");
        // leave a fading replay copy behind and repeat the hit later
        TickfallMob ghost = TickfallMobs.spawn(TickfallMobs.Kind.PILGRIM, sl, this.getX(), this.getY(), this.getZ());
        // The copy uses skin 2 (replay) and fades over 20 ticks; TickfallPlay.later receives the
        // same damage and a 20-tick delay.
        if (ghost != null) ghost.ghost(2, 20);
        TickfallPlay.later(sl, t.getUUID(), dmg, 20, this.getUUID());
    }

    private void bell() {
        LivingEntity t = this.getTarget();
        // Losing the target cancels a wind-up in progress.
        if (t == null) { ring = 0; return; }
        if (ring == 0 && cd <= 0 && this.distanceTo(t) < 6.0F) {
            // Set to 15 and decremented on the same tick, so the blast lands on the 15th frozen
            // tick, counting the start.
            ring = 15; // wind-up
            this.swing(15);
            voice("ring");
        }
        if (ring > 0) {
            ring--;
            this.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
            if (ring == 0 && this.level() instanceof ServerLevel sl) {
                // The 80-tick cooldown only counts down in the else branch, so a full cycle is
                // about 15 wind-up ticks plus 80 cooldown ticks.
                cd = 80;
                // the blast silences nearby players for 1.5s and slows them
                for (Player pl : sl.getEntitiesOfClass(Player.class,
                        this.getBoundingBox().inflate(5.0))) {
                    // Slowness amplifier 3 for 30 ticks; silence lasts until 30 ticks past the
                    // current game time.
                    pl.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 30, 3));
                    TickfallPlay.silence(pl.getUUID(), sl.getGameTime() + 30);
                }
            }
        } else if (cd > 0) cd--;
    }

    private void sentinel() {
        // The flip triggers once, the first time health is at or below half. A sentinel with 40
        // max health flips at 20 or less and, after 20 still ticks, heals 16.
        if (flipped == 1) {
            // start of the flip: stand still
            this.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
            flipped = 2;
            return;
        }
        if (flipped == 2) {
            // cd serves here as the sentinel's hold timer and is reset to 0 once the flip
            // finishes.
            cd++;
            this.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
            if (cd >= 20) {
                this.heal(this.getMaxHealth() * 0.4F);
                voice("flip");
                flipped = 3; // flip done, never again
                cd = 0;
            }
            return;
        }
        if (flipped == 0 && this.getHealth() <= this.getMaxHealth() * 0.5F) {
            flipped = 1;
            this.swing(20);
            voice("chop");
        }
    }

    private void second() {
        LivingEntity t = this.getTarget();
        // A burst sets lunges to 12, and the decrement comes first, so the values 11 to 0 are
        // seen. Lunges happen at 8, 4 and 0, three per burst.
        if (lunges > 0) {
            lunges--;
            // every fourth tick of the burst, lunge toward the target
            if (t != null && lunges % 4 == 0 && this.level() instanceof ServerLevel sl) {
                Vec3 step = t.position().subtract(this.position());
                // Velocity 0.8 toward the target, skipped when it is within 0.2 blocks (squared
                // length 0.04).
                if (step.lengthSqr() > 0.04) this.setDeltaMovement(step.normalize().scale(0.8));
                this.swing(6);
                voice("lunge");
                // each lunge drops a fading afterimage
                TickfallMob img = TickfallMobs.spawn(TickfallMobs.Kind.SECOND, sl, this.getX(), this.getY(), this.getZ());
                if (img != null) {
                    // The afterimage uses skin 1, fades over 10 ticks and copies the lunger's yaw.
                    img.ghost(1, 10);
                    img.setYRot(this.getYRot());
                }
            }
            return;
        }
        // Starts a burst when the target is within 8 blocks and the cooldown is spent. The 40-tick
        // cooldown is only counted down between bursts.
        if (t != null && this.distanceTo(t) < 8.0F && cd <= 0) {
            lunges = 12;
            cd = 40;
        } else if (cd > 0) cd--;
    }

    private void abbot() {
        // Runs once every 20 ticks; the 40-tick effects overlap, so they stay continuous while an
        // entity remains within the 6-block box.
        if (this.tickCount % 20 != 0 || !(this.level() instanceof ServerLevel sl)) return;
        voice("slow_aura");
        for (LivingEntity e : sl.getEntitiesOfClass(LivingEntity.class, this.getBoundingBox().inflate(6.0))) {
            if (e instanceof Player) {
                e.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 40, 1));
            } else if (e.getType().builtInRegistryHolder().is(TickfallMobs.HOURLESS)) {
                e.addEffect(new MobEffectInstance(MobEffects.SPEED, 40, 0));
            }
        }
    }

    private void scout() {
        // frozen while any nearby player looks at it; every second approach
        // of a player calls a second hand
        boolean watched = false;
        Player closest = null;
        // Squared 24-block search radius (576), unrelated to the cd field.
        double cd2 = 24.0 * 24.0;
        for (Player p : this.level().players()) {
            if (p.distanceToSqr(this) > cd2) continue;
            Vec3 look = p.getLookAngle();
            Vec3 toMe = this.getEyePosition().subtract(p.getEyePosition());
            // A dot product above 0.85 means the scout is within about 32 degrees of the player's
            // view direction.
            if (toMe.lengthSqr() > 0.01 && look.dot(toMe.normalize()) > 0.85) watched = true;
            if (closest == null || p.distanceToSqr(this) < closest.distanceToSqr(this)) closest = p;
        }
        if (watched) {
            // Being watched switches the AI off; the next unwatched tick switches it back on.
            this.setNoAi(true);
            this.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
            if (this.tickCount % 40 == 0) voice("observed");
            near = false;
            return;
        }
        this.setNoAi(false);
        if (closest != null && this.distanceTo(closest) < 10.0F) {
            // Counts only fresh approaches made more than 1200 ticks after the last call. On every
            // second counted approach it voices "call" and spawns a second hand 6 to 10 blocks
            // away, at a random angle and the same height.
            if (!near && this.level() instanceof ServerLevel sl && sl.getGameTime() - calledAt > 1200) {
                approaches++;
                if (approaches >= 2) {
                    approaches = 0;
                    calledAt = (int) sl.getGameTime();
                    voice("call");
                    double a = this.getRandom().nextDouble() * Math.PI * 2;
                    double r = 6 + this.getRandom().nextDouble() * 4;
                    TickfallMobs.spawn(TickfallMobs.Kind.SECOND, sl, this.getX() + Math.cos(a) * r, this.getY(), this.getZ() + Math.sin(a) * r);
                }
            }
            near = true;
        } else {
            near = false;
            if (this.tickCount % 10 == 0) {
                // Wanders every 10 ticks with horizontal velocity components in -0.1 to 0.1.
                this.setDeltaMovement((this.getRandom().nextDouble() - 0.5) * 0.2, 0.0, (this.getRandom().nextDouble() - 0.5) * 0.2);
            }
        }
    }

    /**
     * The pendulum: swings its bob around the pivot on a sine, carries anyone
     * standing on the deck along and strikes everything under it with the
     * blade. Swing parameters are read once from a nearby pivot marker.
     */
    private void pendulum() {
        if (!(this.level() instanceof ServerLevel sl)) return;
        // The lookup runs once: pivot falls back to the pendulum's own position, and the first
        // marker tagged mv_pendulum_pivot within 80 blocks overrides it and the swing settings.
        if (pivot == null) {
            pivot = this.position();
            java.util.List<net.minecraft.world.entity.Entity> found = sl.getEntitiesOfClass(
                    net.minecraft.world.entity.Entity.class, this.getBoundingBox().inflate(80.0),
                    x -> x.getType() == net.minecraft.world.entity.EntityTypes.MARKER
                            && x.entityTags().contains("mv_pendulum_pivot"));
            for (net.minecraft.world.entity.Entity marker : found) {
                pivot = marker.position();
                arm = TickfallData.num(marker, "arm_length", 50.0);
                swingDeg = TickfallData.num(marker, "swing_deg", 38.0);
                // The period is clamped to at least 20 ticks, which also keeps the division below
                // away from zero.
                period = Math.max(20, (int) TickfallData.num(marker, "period_ticks", 120.0));
                break;
            }
        }
        // With the defaults (38°, 120 ticks), game time 30 gives theta = 38°. The bob then sits at
        // the pivot plus (50·sin38°, −50·cos38°) ≈ (+30.8, −39.4), swinging only in the x–y plane.
        double theta = swingDeg * Math.sin(2.0 * Math.PI * sl.getGameTime() / period);
        double rad = Math.toRadians(theta);
        net.minecraft.world.phys.Vec3 bob = pivot.add(arm * Math.sin(rad), -arm * Math.cos(rad), 0.0);
        if (bobReady) {
            // How far the bob moved since the last tick; riders are moved by exactly this amount.
            net.minecraft.world.phys.Vec3 delta = bob.subtract(lastBob);

            // whoever is on the deck rides it
            net.minecraft.world.phys.AABB deck = new net.minecraft.world.phys.AABB(
                    bob.x - 1.7, bob.y - 0.15, bob.z - 0.65, bob.x + 1.7, bob.y + 1.3, bob.z + 0.65);
            for (net.minecraft.server.level.ServerPlayer sp : sl.getEntitiesOfClass(
                    net.minecraft.server.level.ServerPlayer.class, deck)) {
                if (sp.getY() < bob.y - 0.4 || sp.getY() > bob.y + 1.4) continue; // not in the volume
                // The empty relative-movement set means absolute coordinates, so each rider is
                // moved by the bob's delta while keeping their own rotation.
                sp.teleportTo(sl, sp.getX() + delta.x, sp.getY() + delta.y, sp.getZ() + delta.z,
                        java.util.Set.of(), sp.getYRot(), sp.getXRot(), true);
            }

            // the blade below the deck hits each entity once per swing direction
            int sign = delta.x >= 0.0 ? 1 : -1;
            if (sign != bladeSign) {
                bladeHit.clear();
                bladeSign = sign;
            }
            // The blade box spans 2.4 × 2.2 × 1.6 blocks, starting 0.2 below the bob and reaching
            // 2.4 below it.
            net.minecraft.world.phys.AABB blade = new net.minecraft.world.phys.AABB(
                    bob.x - 1.2, bob.y - 2.4, bob.z - 0.8, bob.x + 1.2, bob.y - 0.2, bob.z + 0.8);
            for (LivingEntity e : sl.getEntitiesOfClass(LivingEntity.class, blade,
                    x -> x != this && !bladeHit.contains(x.getUUID()))) {
                bladeHit.add(e.getUUID());
                // Each new entity in the blade takes 16 damage and a 1.2-strength knockback based
                // on its offset from the bob.
                e.hurtServer(sl, this.damageSources().mobAttack(this), 16.0F);
                e.knockback(1.2, bob.x - e.getX(), bob.z - e.getZ(), this.damageSources().mobAttack(this), 1.0F);
            }
        }
        lastBob = bob;
        bobReady = true;
    }

    /**
     * Starting at 0 means the first computed sign always differs, so the hit set is cleared on the
     * first swing.
     */
    private int bladeSign = 0;
    /**
     * UUIDs of the entities already struck during the current swing direction.
     */
    private final Set<UUID> bladeHit = new HashSet<>();

    // ---- voice ----

    /** Play this Tickfall mob's sound event `entity.<id>.<slot>` (e.g. voice("chop")). */
    public void voice(String slot) {
        // Sounds play only from the server, and an unknown kind stays silent.
        if (!(this.level() instanceof ServerLevel sl)) return;
        TickfallMobs.Kind k = kind();
        if (k == null) return;
        var reg = net.minecraft.core.registries.BuiltInRegistries.SOUND_EVENT;
        // A slot with no registered sound event is silently skipped.
        net.minecraft.sounds.SoundEvent se = reg.getValue(Mineversity.id("entity." + k.id + "." + slot));
        if (se != null) {
            // AMBIENT kinds play as NEUTRAL and all others as HOSTILE, at volume 0.9 and pitch 1.
            sl.playSound(null, this.blockPosition(), se,
                    k.category == net.minecraft.world.entity.MobCategory.AMBIENT
                            ? net.minecraft.sounds.SoundSource.NEUTRAL
                            : net.minecraft.sounds.SoundSource.HOSTILE, 0.9f, 1.0f);
        }
    }

    @Override
    public boolean hurtServer(ServerLevel level, net.minecraft.world.damagesource.DamageSource source, float amount) {
        TickfallMobs.Kind k = kind();
        // Ghosts ignore all damage before any other check.
        if (ghost()) return false;
        // a frozen mob wakes up when hit
        if (this.entityTags().contains("mv_frozen_mob")) {
            this.setNoAi(false);
            this.setSilent(false);
        }
        if (k == TickfallMobs.Kind.PENDULUM && !coreOpen()) {
            return false; // only hurtable while the core is open
        }
        // SPRING skips both the boss cap and the hurt voice.
        if (k == TickfallMobs.Kind.SPRING) {
            // the spring takes full damage and makes no hurt sound
            return super.hurtServer(level, source, amount);
        }
        // For example, a 40-point hit on a boss is reduced to 15.
        if (k != null && k.boss) amount = Math.min(amount, 15.0F); // bosses take at most 15 per hit
        boolean hit = super.hurtServer(level, source, amount);
        if (hit) voice("hurt");
        return hit;
    }

    @Override
    public void die(net.minecraft.world.damagesource.DamageSource source) {
        // Voiced before super.die, while the entity is still in its level.
        voice("death");
        super.die(source);
    }

    /** Metallic mobs play their own step sound; the rest are silent. */
    @Override
    protected void playStepSound(net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state) {
        TickfallMobs.Kind k = kind();
        // Only these four kinds make step sounds; every other kind stays silent because super is
        // not called.
        if (k == TickfallMobs.Kind.BELLWRIGHT || k == TickfallMobs.Kind.SENTINEL
                || k == TickfallMobs.Kind.SECOND || k == TickfallMobs.Kind.KNIGHT) {
            voice("step");
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        super.defineSynchedData(b);
        b.define(SWING, 0);
        b.define(SKIN, 0);
        // PHASE starts at 1; every other synced value starts at 0.
        b.define(PHASE, 1);
        b.define(FADE, 0);
        b.define(FLAGS, 0);
    }
}
