package dev.anthony.mineversity.lastlight;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.lastlight.LastLightMobs.Kind;
import dev.anthony.mineversity.planet.PlanetHazards;
import dev.anthony.mineversity.planet.PlanetProfiles;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;

/**
 * The Last Light mobs: one class whose behaviour is chosen by the {@link Kind} of
 * its entity type.
 */
public class LastLightMob extends PathfinderMob {
    /** Swing animation ticks remaining, synced to the client. */
    private static final EntityDataAccessor<Integer> SWING =
            SynchedEntityData.defineId(LastLightMob.class, EntityDataSerializers.INT);

    /**
     * Synced skin state picking the texture variant: 0 normal, 1 ability active, 2 the Hierarch's
     * third skin.
     */
    private static final EntityDataAccessor<Integer> SKIN =
            SynchedEntityData.defineId(LastLightMob.class, EntityDataSerializers.INT);

    /** Boss phase, synced to the client. */
    private static final EntityDataAccessor<Integer> PHASE =
            SynchedEntityData.defineId(LastLightMob.class, EntityDataSerializers.INT);

    /** Bit flags synced to the client; bit {@link #SHIELD} marks the shield. */
    private static final EntityDataAccessor<Integer> FLAGS =
            SynchedEntityData.defineId(LastLightMob.class, EntityDataSerializers.INT);

    /**
     * Bit mask for the shield in FLAGS.
     */
    private static final int SHIELD = 1;

    private int cd; // generic ability cooldown in ticks
    private int parry; // counter-stance ticks remaining
    private int fuse; // the wisp's charge; it bursts at 30
    private int blinkIn; // ticks left before the lancer's blink
    /**
     * Ticks the hound has left phasing through blocks; collision returns at zero.
     */
    private int phaseLeft;
    private int calledAt = -100000; // the tick the scout last called a lancer
    private int approaches; // the scout's count of fresh sightings since the last call
    private boolean seeing; // whether the scout saw its target last tick
    private boolean packed; // whether this hound already belongs to a pack
    private int orbitIndex;
    private double orbitAngle;

    /**
     * Multiplier on the singularity's base pull of 0.08; doubled on each merge.
     */
    private double pullScale = 1.0;

    private Vec3 orbitCentre;

    private net.minecraft.world.phys.Vec3 rim;

    /** Tick at which the psion throws its lifted target; -1 when idle. */
    private int liftAt = -1;

    /**
     * The entity lifted by the psion, resolved by UUID at throw time.
     */
    private java.util.UUID liftId;

    /** The other eclipse twin. */
    private java.util.UUID partnerId;

    /**
     * Ticks of twin damage immunity left; at zero the shield drops.
     */
    private int swapImmune;

    /** Set once the partner twin has died. */
    private boolean bereaved;

    /** The twin's boss bar and the players currently shown it. */
    private net.minecraft.server.level.ServerBossEvent twinBar;
    /**
     * Player UUIDs currently added to twinBar, kept so players who leave can be removed.
     */
    private final java.util.Set<java.util.UUID> barWatchers = new java.util.HashSet<>();

    public LastLightMob(EntityType<? extends LastLightMob> type, Level level) {
        super(type, level);
        Kind k = kind();
        // Flying kinds ignore gravity and move only by velocity.
        if (k != null && k.flyer) setNoGravity(true);
        // These kinds move by their own code, not by AI goals.
        if (k == Kind.MOTH || k == Kind.RAY || k == Kind.WISP || k == Kind.SCOUT
                || k == Kind.SENTINEL || k == Kind.CARTOGRAPHER || k == Kind.SINGULARITY) {
            setNoAi(true);
        }
    }

    public Kind kind() {
        return LastLightMobs.kind(getType());
    }

    /** The mesh id: the kind's id, or the lancer's when the kind is unknown. */
    public String meshId() {
        Kind k = kind();
        return k == null ? "void_lancer" : k.id;
    }

    /** The body texture; the Hierarch uses its phase-three texture when its skin is 2. */
    public Identifier bodyTexture() {
        Kind k = kind();
        String tex = k == null ? "void_lancer" : k.id;
        if (k == Kind.NOCTHALIS && entityData.get(SKIN) == 2) {
            return Mineversity.id("textures/entity/hierarch_nocthalis_phase3.png");
        }
        return Mineversity.id("textures/entity/" + tex + ".png");
    }

    /** The eye texture, swapped per kind while a skin state is active. */
    public Identifier eyesTexture() {
        Kind k = kind();
        String tex = k == null ? "void_lancer" : k.id;
        int skin = entityData.get(SKIN);
        if (skin == 0 || k == null) {
            return Mineversity.id("textures/entity/" + tex + "_e.png");
        }
        String eye;
        switch (k) {
            case MOTH -> eye = "star_moth_flare";
            case COURTIER -> eye = "umbral_courtier_parry";
            case HOUND -> eye = "halo_hound_phasing";
            case WISP -> eye = "collapse_wisp_collapsing";
            case LANCER -> eye = "void_lancer_blink";
            case PSION -> eye = "starveil_psion_lift";
            case SENTINEL -> eye = "event_horizon_sentinel_pull";
            case SUN -> eye = "eclipse_twin_sun_shielded";
            case MOON -> eye = "eclipse_twin_moon_shielded";
            case CARTOGRAPHER -> eye = "cartographer_of_nothing_erasing";
            case NOCTHALIS -> eye = skin == 2 ? "hierarch_nocthalis_phase3" : "hierarch_nocthalis_orbit";
            case SINGULARITY -> eye = "nocthalis_singularity_merged";
            default -> eye = tex;
        }
        return Mineversity.id("textures/entity/" + eye + "_e.png");
    }

    public boolean glowEyes() {
        return true;
    }

    /** Swing progress from 0 to 1, from the synced swing ticks. */
    public float attackAnim() {
        int s = entityData.get(SWING);
        // Eight ticks give 1.0. swing(6) starts at 0.75, and the value falls to 0 as the ticks run
        // out.
        return s <= 0 ? 0F : Math.min(1F, s / 8F);
    }

    /** A merged singularity renders larger. */
    public float renderScale() {
        return kind() == Kind.SINGULARITY
                && entityData.get(SKIN) != 0 ? 1.5F : 1F;
    }

    /** A phasing hound renders half transparent. */
    public float renderAlpha() {
        return kind() == Kind.HOUND && entityData.get(SKIN) != 0 ? 0.5F : 1F;
    }

    /** Model parts hidden for the Hierarch's third skin. */
    public String hideList() {
        // Glob patterns naming the model parts to hide.
        return kind() == Kind.NOCTHALIS && entityData.get(SKIN) == 2 ? "mantle*,orbit_*" : "";
    }

    /** Sets the synced skin state that picks the texture variant. */
    public void skin(int skin) {
        this.entityData.set(SKIN, skin);
    }

    public int phase() {
        return this.entityData.get(PHASE);
    }

    public void phase(int phase) {
        this.entityData.set(PHASE, phase);
    }

    /** Sets the shield flag and the matching skin. */
    public void shield(boolean on) {
        int f = this.entityData.get(FLAGS);
        // Only the shield bit is set or cleared; other flag bits are kept.
        this.entityData.set(FLAGS, on ? (f | SHIELD) : (f & ~SHIELD));
        // The shield overwrites the skin state, so it also replaces any other active skin variant.
        skin(on ? 1 : 0);
    }

    public boolean shielded() {
        return (this.entityData.get(FLAGS) & SHIELD) != 0;
    }

    public void linkPartner(LastLightMob other) {
        this.partnerId = other == null ? null : other.getUUID();
    }

    /** Brief damage immunity with the shield raised. */
    public void swapGuard() {
        // 30 ticks of immunity.
        this.swapImmune = 30;
        shield(true);
    }

    /** Creates the boss bar for an eclipse twin if it has none yet. */
    public void openTwinBar() {
        LastLightMobs.Kind k = kind();
        // Only the eclipse twins get a bar, and an existing bar is kept.
        if (this.twinBar != null || (k != LastLightMobs.Kind.SUN && k != LastLightMobs.Kind.MOON)) return;
        boolean sun = k == LastLightMobs.Kind.SUN;
        this.twinBar = new net.minecraft.server.level.ServerBossEvent(java.util.UUID.randomUUID(),
                net.minecraft.network.chat.Component.translatable(sun
                        ? "bossbar.mineversity.eclipse_twin_sun" : "bossbar.mineversity.eclipse_twin_moon"),
                sun ? net.minecraft.world.BossEvent.BossBarColor.YELLOW : net.minecraft.world.BossEvent.BossBarColor.BLUE,
                net.minecraft.world.BossEvent.BossBarOverlay.PROGRESS);
    }

    /** Updates the bar's fill and colour, and adds or removes watchers to match the
     *  given players. */
    public void syncTwinBar(java.util.List<net.minecraft.server.level.ServerPlayer> nearby) {
        this.openTwinBar();
        if (this.twinBar == null) return;
        LastLightMobs.Kind k = kind();
        // Clamping the divisor to at least 1 keeps a zero max health from dividing by zero.
        float max = Math.max(1F, getMaxHealth());
        this.twinBar.setProgress(Math.clamp(getHealth() / max, 0F, 1F));
        this.twinBar.setColor(this.bereaved ? net.minecraft.world.BossEvent.BossBarColor.RED
                : (k == LastLightMobs.Kind.SUN ? net.minecraft.world.BossEvent.BossBarColor.YELLOW
                        : net.minecraft.world.BossEvent.BossBarColor.BLUE));
        java.util.Set<java.util.UUID> stay = new java.util.HashSet<>();
        for (net.minecraft.server.level.ServerPlayer p : nearby) {
            stay.add(p.getUUID());
            // Set.add is true only for a player not yet watching, so each player is added to the
            // bar once.
            if (this.barWatchers.add(p.getUUID())) this.twinBar.addPlayer(p);
        }
        if (this.level() instanceof net.minecraft.server.level.ServerLevel sl) {
            // Departed ids are collected first and removed after the loop, because removing from
            // barWatchers while iterating it would throw.
            java.util.List<java.util.UUID> gone = new java.util.ArrayList<>();
            for (java.util.UUID id : this.barWatchers) {
                if (!stay.contains(id)) {
                    gone.add(id);
                    // A player who has logged out resolves to null. Their id is still dropped from
                    // the watchers.
                    net.minecraft.server.level.ServerPlayer p = sl.getServer().getPlayerList().getPlayer(id);
                    if (p != null) this.twinBar.removePlayer(p);
                }
            }
            this.barWatchers.removeAll(gone);
        }
    }

    /** Removes every player from the bar and drops it. */
    public void closeTwinBar() {
        if (this.twinBar != null) {
            this.twinBar.removeAllPlayers();
            this.twinBar = null;
        }
        this.barWatchers.clear();
    }

    /** Restores the twin to full health and clears its bereaved state and shield. */
    public void recoverTwin() {
        setHealth(getMaxHealth());
        this.bereaved = false;
        this.swapImmune = 0;
        shield(false);
        removeEffect(net.minecraft.world.effect.MobEffects.STRENGTH);
        removeEffect(net.minecraft.world.effect.MobEffects.SPEED);
        if (this.twinBar != null) {
            LastLightMobs.Kind k = kind();
            this.twinBar.setColor(k == LastLightMobs.Kind.SUN
                    ? net.minecraft.world.BossEvent.BossBarColor.YELLOW : net.minecraft.world.BossEvent.BossBarColor.BLUE);
            this.twinBar.setProgress(1F);
        }
    }

    public void swing(int t) {
        this.entityData.set(SWING, t);
    }

    /** The centre the sentinel's slam pushes players away from. */
    public void rim(Vec3 centre) {
        this.rim = centre;
    }

    /** Shows the erasing skin on the cartographer or sentinel. */
    public void erasing(boolean on) {
        if (kind() == Kind.CARTOGRAPHER || kind() == Kind.SENTINEL) skin(on ? 1 : 0);
    }

    /** Sets the singularity's orbit centre, slot on the ring and pull strength. */
    public void orbit(Vec3 centre, int quarter, double pull) {
        this.orbitCentre = centre;
        this.orbitIndex = quarter;
        this.pullScale = pull;
    }

    @Override
    protected void registerGoals() {
        Kind k = kind();
        // Kinds driven by their own code get no goals.
        if (k == null || k == Kind.MOTH || k == Kind.RAY || k == Kind.WISP
                || k == Kind.SCOUT || k == Kind.SENTINEL || k == Kind.CARTOGRAPHER
                || k == Kind.SINGULARITY) return;
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0, true));
        goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 12f));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
            EntitySpawnReason reason, SpawnGroupData offspring) {
        SpawnGroupData data = super.finalizeSpawn(level, difficulty, reason, offspring);
        // A naturally spawned hound brings a second one beside it; the mate is marked
        // packed so it spawns none of its own.
        if (kind() == Kind.HOUND && reason == EntitySpawnReason.NATURAL
                && !packed && level instanceof ServerLevel sl) {
            // This hound is marked before spawning its mate, and the mate is marked after, so
            // neither brings another.
            this.packed = true;
            LastLightMob pup = LastLightMobs.spawn(Kind.HOUND, sl, getX() + 1.5, getY(), getZ());
            if (pup != null) pup.packed = true;
        }
        return data;
    }

    @Override
    public void aiStep() {
        int t = entityData.get(SWING);
        if (t > 0) entityData.set(SWING, t - 1);
        if (parry > 0) {
            parry--;
            // Parry over: back to the normal skin.
            if (parry == 0 && kind() == Kind.COURTIER) skin(0);
        }
        if (swapImmune > 0) {
            swapImmune--;
            // Swap immunity over: the twin drops its shield.
            if (swapImmune == 0) {
                Kind k = kind();
                if (k == Kind.SUN || k == Kind.MOON) shield(false);
            }
        }
        if (phaseLeft > 0) {
            phaseLeft--;
            if (phaseLeft == 0) {
                // Collision returns when phasing ends.
                noPhysics = false;
                if (kind() == Kind.HOUND) skin(0);
            }
        }
        super.aiStep();
        // The timers above run on both sides. Cooldowns and abilities run only on the server.
        if (level().isClientSide() || !(level() instanceof ServerLevel sl)) return;
        if (cd > 0) cd--;
        Kind k = kind();
        if (k == null) return;
        switch (k) {
            case MOTH -> moth(sl);
            case COURTIER -> courtier(sl);
            case HOUND -> hound(sl);
            case LANCER -> lancer(sl);
            case WISP -> wisp(sl);
            case SCOUT -> scout(sl);
            case SENTINEL -> sentinel(sl);
            case PSION -> psion(sl);
            case SUN -> twin(sl, true);
            case MOON -> twin(sl, false);
            case CARTOGRAPHER -> glide(0.12);
            case RAY -> glide(0.08);
            case SINGULARITY -> singularity(sl);
            case NOCTHALIS -> nocthalis(sl);
            case GAPLING -> gap(sl);
        }
        // Mobs without AI still move by their own velocity, with drag.
        if (isNoAi()) {
            move(MoverType.SELF, getDeltaMovement());
            // Each tick, velocity keeps 90% of its value: 0.16 becomes 0.144, then about 0.13.
            setDeltaMovement(getDeltaMovement().scale(0.9));
        }
    }

    /** While a nearby player faces a sunfall countdown the moth flies toward its star;
     *  otherwise it drifts. */
    private void moth(ServerLevel sl) {
        boolean danger = false;
        for (ServerPlayer p : sl.players()) {
            // Squared distance: players within 48 blocks.
            if (p.distanceToSqr(this) < 48 * 48 && PlanetHazards.sunfallCountdown(p)) {
                danger = true;
                break;
            }
        }
        if (danger) {
            PlanetProfiles.Profile star = PlanetProfiles.byDimension(sl.dimension());
            if (star != null) {
                Vec3 s = new Vec3(star.starX, star.starY, star.starZ);
                // A star position at the origin gives no direction, so the moth drifts instead.
                if (s.lengthSqr() > 0.01) {
                    setDeltaMovement(s.normalize().scale(0.16));
                    skin(1);
                    if (tickCount % 40 == 0) voice("flare");
                    return;
                }
            }
        }
        skin(0);
        glide(0.06);
    }

    /** Random drift, re-aimed once every 20 ticks. */
    private void glide(double speed) {
        if (tickCount % 20 == 0) {
            double a = random.nextDouble() * Math.PI * 2;
            setDeltaMovement(Math.cos(a) * speed, (random.nextDouble() - 0.5) * speed,
                    Math.sin(a) * speed);
        }
    }

    /** Orbits its centre if one is set, pulls nearby players in, and merges with a
     *  touching singularity. */
    private void singularity(ServerLevel sl) {
        if (orbitCentre != null) {
            // Slots are spaced a quarter turn apart on a ring of radius 4.5.
            orbitAngle += 0.05;
            // The orbit index spaces slots a quarter turn apart, so indices 0 to 3 share one ring.
            // At 0.05 radians a tick, a full turn takes about 126 ticks.
            double a = this.orbitAngle + this.orbitIndex * (Math.PI / 2);
            double r = 4.5;
            setPos(orbitCentre.x + Math.cos(a) * r, orbitCentre.y + 1.2, orbitCentre.z + Math.sin(a) * r);
            // Velocity is zeroed so the drag move in aiStep does not carry the mob off the ring.
            setDeltaMovement(Vec3.ZERO);
        }
        double range = 6.0;
        double strength = 0.08 * pullScale;
        for (ServerPlayer p : sl.players()) {
            if (p.distanceToSqr(this) > range * range) continue;
            Vec3 to = position().subtract(p.position());
            // A player within 0.2 blocks of the centre is skipped, since there is no direction to
            // pull.
            if (to.lengthSqr() < 0.04) continue;
            p.setDeltaMovement(p.getDeltaMovement().add(to.normalize().scale(strength)));
            p.syncVelocity = true;
        }
        // Merge with a touching singularity; the other one is removed.
        for (LastLightMob other : sl.getEntitiesOfClass(LastLightMob.class,
                getBoundingBox().inflate(0.2), o -> o != this
                        && o.kind() == Kind.SINGULARITY && o.isAlive())) {
            // Both singularities find each other in the same tick. Comparing UUIDs picks the same
            // survivor whichever one ticks first, so only one of the pair is discarded.
            if (getUUID().compareTo(other.getUUID()) > 0) continue; // the smaller UUID acts
            // The merged pull is double the stronger of the two. Two fresh singularities at 1.0
            // give 2.0, and a third merge gives 4.0, so the pull per tick (0.08 times this) grows
            // from 0.08 to 0.32.
            this.pullScale = Math.max(this.pullScale, other.pullScale) * 2.0;
            skin(1);
            other.discard();
            voice("merge");
            sl.sendParticles(net.minecraft.core.particles.ParticleTypes.REVERSE_PORTAL,
                    getX(), getY(), getZ(), 12, 0.3, 0.3, 0.3, 0.02);
            break; // one merge per tick
        }
    }

    private void courtier(ServerLevel sl) {
        LivingEntity t = getTarget();
        if (t == null) return;
        double d = distanceToSqr(t);
        // Distances are squared here. The parry fires within 4 blocks. It sets the cooldown, so
        // the lunge below cannot follow in the same tick.
        if (parry <= 0 && cd <= 0 && d < 16) { parry = 8; skin(1); cd = 50; voice("parry"); }
        // The lunge fires only between 3 and 7 blocks.
        if (cd <= 0 && d > 9 && d < 49) { cd = 40; stepToward(t.position(), 0.7); swing(8); voice("lunge"); }
    }

    private void hound(ServerLevel sl) {
        LivingEntity t = getTarget();
        if (t == null || cd > 0 || phaseLeft > 0) return;
        // Phase through blocks toward a target that is out of sight.
        if (!hasLineOfSight(t) && distanceToSqr(t) < 64) {
            phaseLeft = 20;
            noPhysics = true; skin(1);
            cd = 80; voice("phase");
            stepToward(t.position(), 0.45);
        }
    }

    /** Blinks behind the target when it is between 2 and 10 blocks away. */
    private void gap(ServerLevel sl) {
        LivingEntity t = getTarget();
        if (t == null || cd > 0 || blinkIn > 0) return;
        // Squared bounds: the blink fires only between 2 and 10 blocks.
        if (distanceToSqr(t) < 10 * 10 && distanceToSqr(t) > 2 * 2) {
            blinkBehind(sl, t, "blink");
            cd = 40;
        }
    }

    /** Thrusts when close; from afar, blinks behind the target after a short delay. */
    private void lancer(ServerLevel sl) {
        LivingEntity t = getTarget();
        if (t == null) return;
        double d = distanceTo(t);
        // While the blink is pending, the lancer neither thrusts nor starts another blink. Its
        // cooldown keeps counting down through the 6-tick delay.
        if (blinkIn > 0) {
            // Wait out the delay, then blink.
            blinkIn--;
            if (blinkIn == 0) {
                blinkBehind(sl, t, "blink");
                skin(0);
            }
            return;
        }
        // These distances are plain, not squared: a thrust within 2.6 blocks, a blink beyond 6.
        if (d <= 2.6 && cd <= 0) {
            cd = 24; swing(8);
            t.hurtServer(sl, damageSources().mobAttack(this), 15F);
            voice("thrust");
        } else if (d > 6 && cd <= 0) {
            blinkIn = 6;
            skin(1);
            cd = 50;
        }
    }

    private void wisp(ServerLevel sl) {
        LivingEntity t = nearest(sl, 24);
        if (t == null) { glide(0.05); return; }
        // Close in; the fuse charges while within 3 blocks.
        stepToward(t.position(), 0.08);
        // The fuse resets whenever the target leaves 3 blocks, so the burst needs 30 ticks in a
        // row within range.
        if (distanceToSqr(t) < 3 * 3) { fuse++; skin(1); } else { fuse = 0; skin(0); }
        if (fuse >= 30) {
            fuse = 0; skin(0);
            voice("collapse");
            net.minecraft.world.phys.AABB box = getBoundingBox().inflate(5);
            for (LivingEntity e : sl.getEntitiesOfClass(LivingEntity.class, box, e -> e != this && e.isAlive())) {
                if (e.getType().builtInRegistryHolder().is(LastLightMobs.GRAVITY_IMMUNE)) continue;
                Vec3 to = position().subtract(e.position());
                // The pull reaches only entities within 5 blocks, even though the box is a cube.
                // It skips any entity within 0.2 blocks, which has no usable direction.
                if (to.lengthSqr() > 0.04 && to.lengthSqr() < 25) {
                    e.setDeltaMovement(e.getDeltaMovement().add(to.normalize().scale(0.4)));
                    e.syncVelocity = true;
                }
            }
            for (LivingEntity e : sl.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(3), e -> e != this && e.isAlive())) {
                // The damage radius is 3 blocks: squared distance 9.
                if (e.distanceToSqr(this) <= 9) e.hurtServer(sl, damageSources().mobAttack(this), 18F);
            }
            sl.sendParticles(net.minecraft.core.particles.ParticleTypes.REVERSE_PORTAL, getX(), getY(), getZ(),
                    16, 0.6, 0.4, 0.6, 0.02);
        }
    }

    private void scout(ServerLevel sl) {
        LivingEntity t = nearest(sl, 24);
        boolean sees = t != null && hasLineOfSight(t);
        // Only a rising edge counts: the target was unseen last tick and is seen now. A target
        // kept in view adds nothing.
        if (sees && !seeing) {
            approaches++;
            // After two fresh sightings, and at most once every 1200 ticks, call a lancer.
            if (approaches >= 2 && tickCount - calledAt >= 1200) {
                double a = random.nextDouble() * Math.PI * 2;
                // The lancer appears at a random angle, 6 to 10 blocks from the scout.
                double r = 6 + random.nextDouble() * 4;
                LastLightMobs.spawn(Kind.LANCER, sl, getX() + Math.cos(a) * r, getY(), getZ() + Math.sin(a) * r);
                calledAt = tickCount;
                approaches = 0;
                voice("call");
            }
        }
        seeing = sees;
        if (t != null) stepToward(t.position(), 0.05);
        else glide(0.04);
    }

    private void sentinel(ServerLevel sl) {
        LivingEntity t = nearest(sl, 28);
        if (t == null) { glide(0.04); return; }
        stepToward(t.position().add(0, 1, 0), 0.06);
        // Squared distance 16: the slam triggers within 4 blocks.
        if (cd <= 0 && distanceToSqr(t) < 16) {
            cd = 60; swing(8); voice("slam");
            // Knock nearby players away from the rim centre, or from the sentinel itself.
            Vec3 centre = rim == null ? position() : rim;
            for (ServerPlayer pl : sl.players()) {
                if (pl.distanceToSqr(this) > 6 * 6) continue;
                Vec3 out = pl.position().subtract(centre);
                Vec3 flat = new Vec3(out.x, 0, out.z);
                // A player straight above the centre has no horizontal direction and is skipped.
                if (flat.lengthSqr() < 0.01) continue;
                // This replaces the player's velocity rather than adding to it: 0.9 outward and
                // 0.3 up.
                pl.setDeltaMovement(flat.normalize().scale(0.9).add(0, 0.3, 0));
                pl.syncVelocity = true;
                pl.hurtServer(sl, damageSources().mobAttack(this), 16F);
            }
        }
    }

    private void psion(ServerLevel sl) {
        LivingEntity t = getTarget();
        if (t == null) return;
        double d = distanceTo(t);
        // The psion backs away from a target closer than 8 blocks.
        if (d < 8) {
            Vec3 away = position().subtract(t.position());
            if (away.lengthSqr() > 0.01) setDeltaMovement(away.normalize().scale(0.18));
        }
        // While a target is lifted, wait until liftAt, then throw it six blocks away.
        if (liftAt >= 0) {
            // liftAt is 20 ticks after the lift, matching the 20-tick levitation. No new lift
            // starts while one is pending.
            if (tickCount >= liftAt) {
                // The lifted entity is looked up again by UUID. If it is gone or not living, the
                // lift state is still cleared.
                net.minecraft.world.entity.Entity z = liftId == null ? null : sl.getEntity(liftId);
                if (z instanceof LivingEntity lv) {
                    Vec3 out = lv.position().subtract(position());
                    Vec3 flat = new Vec3(out.x, 0, out.z);
                    if (flat.lengthSqr() > 0.01) {
                        Vec3 flung = flat.normalize().scale(6.0);
                        lv.teleportTo(lv.getX() + flung.x, lv.getY(), lv.getZ() + flung.z);
                    }
                    lv.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                            net.minecraft.world.effect.MobEffects.LEVITATION, 1, 0));
                }
                liftAt = -1; skin(0); voice("throw");
            }
            return;
        }
        if (cd <= 0 && d < 16) {
            t.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                    net.minecraft.world.effect.MobEffects.LEVITATION, 20, 1));
            liftAt = tickCount + 20; liftId = t.getUUID();
            cd = 80; skin(1); voice("lift");
        }
    }

    /** The Hierarch in phase one: mirrors the target's movement and periodically lifts,
     *  knocks back and hits it. */
    private void nocthalis(ServerLevel sl) {
        // PHASE starts at 1, so the Hierarch acts here from spawn. Any other phase does nothing in
        // this method.
        if (phase() != 1) return;
        LivingEntity t = getTarget();
        if (t == null) return;
        // Copy the target's horizontal movement.
        Vec3 m = t.getDeltaMovement();
        // Only the horizontal movement is copied; the Hierarch keeps its own vertical speed.
        setDeltaMovement(m.x, getDeltaMovement().y, m.z);
        if (tickCount % 80 == 0) voice("mirror");
        // Lift, knock back and hit a target within 16 blocks.
        if (cd <= 0 && distanceToSqr(t) < 16 * 16) {
            t.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                    net.minecraft.world.effect.MobEffects.LEVITATION, 20, 1));
            Vec3 out = t.position().subtract(position());
            Vec3 flat = new Vec3(out.x, 0, out.z);
            if (flat.lengthSqr() > 0.01) {
                t.setDeltaMovement(flat.normalize().scale(0.8).add(0, 0.4, 0));
                t.syncVelocity = true;
            }
            t.hurtServer(sl, damageSources().mobAttack(this), 20F);
            cd = 60; swing(8); voice("lift");
        }
    }

    /** The twins: a close-range strike on cooldown. */
    private void twin(ServerLevel sl, boolean sun) {
        if (cd > 0 || getTarget() == null) return;
        if (distanceToSqr(getTarget()) < 16) {
            cd = 40; swing(6);
            voice(sun ? "flare" : "chill");
            if (!sun) // the Moon answers with a slowing touch
                getTarget().addEffect(new net.minecraft.world.effect.MobEffectInstance(
                        net.minecraft.world.effect.MobEffects.SLOWNESS, 40, 0));
        }
    }

    /** Teleports 4 to 6 blocks behind the target, opposite its look direction. */
    private void blinkBehind(ServerLevel sl, LivingEntity t, String voice) {
        Vec3 look = t.getLookAngle();
        Vec3 back = new Vec3(look.x, 0, look.z);
        // A target looking straight up or down has no horizontal facing, so +Z is used. The blink
        // then lands on the target's -Z side.
        if (back.lengthSqr() < 0.01) back = new Vec3(0, 0, 1);
        double r = 4.0 + random.nextDouble() * 2.0;
        Vec3 to = t.position().subtract(back.normalize().scale(r));
        // The blink uses the target's height, not the computed point's.
        teleportTo(to.x, t.getY(), to.z);
        sl.sendParticles(net.minecraft.core.particles.ParticleTypes.REVERSE_PORTAL,
                to.x, t.getY() + 1, to.z, 12, 0.3, 0.4, 0.3, 0.02);
        voice(voice);
    }

    private LivingEntity nearest(ServerLevel sl, double range) {
        LivingEntity best = null;
        // The range is a strict squared bound. Only living players count, and none in range gives
        // null.
        double bd = range * range;
        for (ServerPlayer p : sl.players()) {
            double d = p.distanceToSqr(this);
            if (p.isAlive() && d < bd) { bd = d; best = p; }
        }
        return best;
    }

    private void stepToward(Vec3 to, double speed) {
        Vec3 d = to.subtract(position());
        // Closer than 0.2 blocks, the current velocity is left as it is.
        if (d.lengthSqr() < 0.04) return;
        setDeltaMovement(d.normalize().scale(speed));
    }

    /** Plays the registered sound "entity.<id>.<slot>" of this mod near this mob. */
    public void voice(String slot) {
        if (!(level() instanceof ServerLevel sl)) return;
        Kind k = kind();
        if (k == null) return;
        // For example, id void_lancer with slot blink looks up entity.void_lancer.blink in this
        // mod's namespace. A sound missing from the registry plays nothing.
        SoundEvent s = BuiltInRegistries.SOUND_EVENT.getValue(Mineversity.id("entity." + k.id + "." + slot));
        if (s != null) sl.playSound(null, blockPosition(), s,
                k.category == MobCategory.AMBIENT ? SoundSource.NEUTRAL : SoundSource.HOSTILE, 0.9F, 1F);
    }

    @Override
    protected void playStepSound(net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state) {
        // Only the walking kinds play a step sound.
        Kind k = kind();
        if (k == Kind.COURTIER || k == Kind.HOUND || k == Kind.LANCER
                || k == Kind.SUN || k == Kind.MOON) voice("step");
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        Kind k = kind();
        // The twins are guarded only by swap immunity and ignore the shield flag. Every other kind
        // is guarded by the shield.
        if (k == Kind.SUN || k == Kind.MOON) {
            // The twins ignore damage during swap immunity.
            if (this.swapImmune > 0) return false;
        } else if (shielded()) return false;
        // A parry absorbs one hit from any living source other than itself. It reflects 12 damage
        // and ends the stance.
        if (parry > 0 && source.getEntity() instanceof LivingEntity a && a != this) {
            parry = 0; skin(0);
            a.hurtServer(level, damageSources().mobAttack(this), 12F);
            voice("parry");
            return false;
        }
        // Bosses take at most 15 damage per hit.
        if (k != null && k.boss) amount = Math.min(amount, 15F);
        boolean hit = super.hurtServer(level, source, amount);
        if (hit) voice("hurt");
        return hit;
    }

    @Override
    public void die(DamageSource source) {
        voice("death");
        Kind k = kind();
        if ((k == Kind.SUN || k == Kind.MOON) && level() instanceof ServerLevel sl) {
            LastLightMob partner = partner(sl);
            // Bereavement needs a partner still alive and not dying, so a twin dying alongside it
            // is skipped.
            if (partner != null && partner.isAlive() && !partner.isDeadOrDying()) {
                partner.bereave(sl, this);
            }
        }
        super.die(source);
    }

    private LastLightMob partner(ServerLevel sl) {
        if (this.partnerId == null) return null;
        net.minecraft.world.entity.Entity e = sl.getEntity(this.partnerId);
        return e instanceof LastLightMob l ? l : null;
    }

    /** The surviving twin gains strength and speed, and nearby players are told. */
    private void bereave(ServerLevel sl, LastLightMob moon) {
        // Bereavement applies once; a second death notice changes nothing.
        if (this.bereaved) return;
        this.bereaved = true;
        // A duration of -1 makes the effect last indefinitely. recoverTwin removes it.
        addEffect(new net.minecraft.world.effect.MobEffectInstance(
                net.minecraft.world.effect.MobEffects.STRENGTH, -1, 0));
        addEffect(new net.minecraft.world.effect.MobEffectInstance(
                net.minecraft.world.effect.MobEffects.SPEED, -1, 0));
        if (this.twinBar != null) this.twinBar.setColor(net.minecraft.world.BossEvent.BossBarColor.RED);
        net.minecraft.network.chat.Component msg = net.minecraft.network.chat.Component
                .translatable("message.mineversity.eclipse_twins.bereaved", getName(), moon.getName());
        for (ServerPlayer p : sl.players()) {
            if (p.distanceToSqr(this) < 80 * 80) p.sendSystemMessage(msg, false);
        }
    }

    @Override
    public void remove(net.minecraft.world.entity.Entity.RemovalReason reason) {
        // The bar is closed on any removal, so players stop seeing it once the twin is gone.
        closeTwinBar();
        super.remove(reason);
    }

    @Override
    protected void addAdditionalSaveData(net.minecraft.world.level.storage.ValueOutput out) {
        super.addAdditionalSaveData(out);
        out.putBoolean("Bereaved", this.bereaved);
        // Only the bereaved flag and the partner id persist. The bar and its watchers are rebuilt
        // by the next sync.
        if (this.partnerId != null) out.putString("PartnerUUID", this.partnerId.toString());
    }

    @Override
    protected void readAdditionalSaveData(net.minecraft.world.level.storage.ValueInput in) {
        super.readAdditionalSaveData(in);
        this.bereaved = in.getBooleanOr("Bereaved", false);
        String s = in.getStringOr("PartnerUUID", "");
        if (!s.isEmpty()) {
            // A malformed id leaves the twin with no partner.
            try { this.partnerId = java.util.UUID.fromString(s); } catch (IllegalArgumentException ignored) { this.partnerId = null; }
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        super.defineSynchedData(b);
        b.define(SWING, 0);
        b.define(SKIN, 0);
        // Phase starts at 1.
        b.define(PHASE, 1);
        b.define(FLAGS, 0);
    }

}
