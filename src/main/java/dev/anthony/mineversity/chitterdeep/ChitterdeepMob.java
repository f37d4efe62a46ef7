/*
 * One entity class runs every Chitterdeep kind: the constructor turns off gravity or AI by kind,
 * `registerGoals` gives only the walking fighters vanilla goals, and `tick` sends each server tick
 * to one per-kind method picked by `kind()`. The per-kind methods share `cd`, `softFor` and
 * `strikeCd` in different ways, and they publish what the client must draw through the `FLAGS`
 * bits and the `SWING` countdown. Outside code has to set some mobs up before they act:
 * `armExcavator` before an Excavator moves, `follow` before a segment tracks its head, and
 * `summon` before an ally's lifespan counts. `hurtServer` adjusts incoming damage per kind, and
 * segments pass their hits on to the head.
 */
package dev.anthony.mineversity.chitterdeep;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.chitterdeep.ChitterdeepMobs.Kind;
import dev.anthony.mineversity.effect.ModEffects;
import dev.anthony.mineversity.loam.LoamPlay;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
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
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * One entity class serves every Chitterdeep kind — mesh, textures and size are picked from the
 * entity type, and the flags and timers below drive each kind's behaviour. Synced bits carry the
 * state the client has to see: a cracked shell, a calling herald, the Excavator's open plates,
 * a flashing Thrax.
 */
public class ChitterdeepMob extends PathfinderMob {
    /**
     * Packed state bits, one per constant below. Every change goes through `flag`, which sets or
     * clears one bit and leaves the others alone.
     */
    private static final EntityDataAccessor<Integer> FLAGS = SynchedEntityData.defineId(ChitterdeepMob.class, EntityDataSerializers.INT);
    /**
     * Ticks left in the current attack swing. `swing` sets it, `tick` counts it down, and
     * `attackAnim` turns it into a 0–1 progress value.
     */
    private static final EntityDataAccessor<Integer> SWING = SynchedEntityData.defineId(ChitterdeepMob.class, EntityDataSerializers.INT);

    /**
     * Each constant is a distinct power of two, so the states combine in the one `FLAGS` integer
     * without clashing. `plates()` reads the `EXPOSED` bit.
     */
    private static final int BUFFED = 1;
    private static final int CALL = 2;
    private static final int EXPOSED = 4;
    private static final int FLASH = 8;
    private static final int DRENCHED = 16;
    private static final int SOFT = 32;
    private static final int CRACKED = 64;
    private static final int LAYING = 128;
    private static final int PHASE2 = 256;
    private static final int HATCHING = 512;
    private static final int HIDDEN = 1024;

    /** A general shared action timer — each mind reads it however its ability wants. */
    private int cd;
    /** The golem's shell, and the shared timer for softening and other timed states. */
    private float shell = 80f;
    /**
     * Countdown for the timed visible states: soft on the golem, buffed on the drone, calling on
     * the herald and drenched on the Vesper. Each mind clears its own bit when the count reaches
     * zero.
     */
    private int softFor;
    /** How long the Excavator's plates stay open. */
    private int platesFor;
    /** The Excavator's charge clock, and the Thrax's stagger and flash windows. */
    private int chargeCd = 40;
    /**
     * Ticks the Thrax stands frozen after a blocked flash, set to 60. While it is above zero,
     * incoming hits are multiplied by 1.5.
     */
    private int staggerFor;
    /**
     * Ticks left in the Thrax's current flash. A flash lasts 8 ticks.
     */
    private int flashFor;
    /**
     * Combo hits still to come after a flash that nobody blocked.
     */
    private int strikes;
    /**
     * Delay between Thrax combo hits. The herald reuses it as its 300-tick marking cadence, and
     * the Vesper as its sac-drop cadence.
     */
    private int strikeCd;
    /** Ticks until the Thrax's next flash. */
    private int comboWait = 30;
    /**
     * Consecutive ticks the nearest player has had the Moth in line of sight. It resets when sight
     * is lost or when a sighting is counted.
     */
    private int seenFor;
    /**
     * Sightings counted toward a summon. Two are needed.
     */
    private int seenCount;
    /**
     * Game time of the last counted sighting.
     */
    private long seenAt;
    /** When the Moth last summoned a drone. */
    private int summonedAt = -100_000;
    /** Age counter for eggs, shards and summoned allies. */
    private int life;
    /** How long a summoned ally lives; zero means no limit. */
    private int span;
    /** Place of a segment behind its head; -1 when not a segment. */
    private int partIndex = -1;

    /**
     * `kind()` reads only the entity type, so it gives the right answer even while the constructor
     * runs.
     */
    public ChitterdeepMob(EntityType<? extends ChitterdeepMob> type, Level level) {
        super(type, level);

        ChitterdeepMobs.Kind kind = kind();
        if (kind == Kind.GLOWFLY || kind == Kind.MOTH || kind == Kind.SEGMENT
                || kind == Kind.TAIL || kind == Kind.EGG) {
            // Flyers, eggs and the Excavator's body parts hold their own height, so gravity must
            // not pull them down.
            setNoGravity(true);
        }
        if (kind == Kind.EGG || kind == Kind.SHARD || kind == Kind.SEGMENT || kind == Kind.TAIL) {
            // These kinds run no goals. Their behaviour comes entirely from the per-kind methods
            // called in `tick`.
            setNoAi(true);
        }
    }

    /**
     * Returns null for a type `ChitterdeepMobs` does not map. Every caller here treats null as
     * "skitterling" or "do nothing".
     */
    public Kind kind() {
        return ChitterdeepMobs.kind(getType());
    }

    /** The body texture for the current kind and state. */
    public Identifier bodyTexture() {
        // A null kind falls back to the skitterling texture. A cracked golem, for example,
        // resolves to `textures/entity/resin_golem_cracked.png`.
        Kind kind = kind();
        String name = kind == null ? "skitterling" : kind.id;
        if (kind == Kind.GOLEM && cracked()) {
            name = "resin_golem_cracked";
        } else if (kind == Kind.XYRRHIX && phase2()) {
            name = "brood_empress_xyrrhix_phase2";
        } else if (kind == Kind.BUG || kind == Kind.MITE) {
            name = "skitterling";
        }
        return Mineversity.id("textures/entity/" + name + ".png");
    }

    /** The eyes for the body's current state — buffed, alarmed, flashing, softened, laying, hatching. */
    public Identifier eyesTexture() {
        // The first matching branch wins, so the order matters. A golem that is both cracked and
        // soft shows the cracked eyes, and a phase-two Empress shows phase-two eyes even while
        // laying. The chosen name gets an `_e` suffix.
        Kind kind = kind();
        String name = kind == null ? "skitterling" : kind.id;
        if (kind == Kind.DRONE && buffed()) name = "carapace_drone_buffed";
        else if (kind == Kind.HERALD && calling()) name = "brood_herald_call";
        else if (kind == Kind.EXCAVATOR && plates()) name = "hollow_excavator_exposed";
        else if (kind == Kind.THRAX && flashing()) name = "nest_sentinel_thrax_flash";
        else if (kind == Kind.VESPER && drenched()) name = "vesper_the_pheromancer_marked";
        else if (kind == Kind.GOLEM && cracked()) name = "resin_golem_cracked";
        else if (kind == Kind.GOLEM && soft()) name = "resin_golem_softened";
        else if (kind == Kind.XYRRHIX && phase2()) name = "brood_empress_xyrrhix_phase2";
        else if (kind == Kind.XYRRHIX && laying()) name = "brood_empress_xyrrhix_laying";
        else if (kind == Kind.EGG && hatching()) name = "xyrrhix_egg_hatching";
        else if (kind == Kind.BUG || kind == Kind.MITE) name = "skitterling";
        return Mineversity.id("textures/entity/" + name + "_e.png");
    }

    /** The eye layer glows for every kind. */
    public boolean glowEyes() { return true; }

    /** The model id; bugs and mites borrow the skitterling mesh. */
    public String meshId() {
        Kind kind = kind();
        if (kind == Kind.BUG || kind == Kind.MITE) return "skitterling";
        return kind == null ? "skitterling" : kind.id;
    }

    /** Bugs and mites render as shrunken skitterlings. */
    public float renderScale() {
        Kind kind = kind();
        if (kind == Kind.BUG) return 0.45f;
        if (kind == Kind.MITE) return 0.35f;
        return 1f;
    }

    /** Comma-separated model parts to hide in the current state. */
    public String hideList() {
        // The Empress hides her wings until phase two, then shows them and hides the carapace
        // parts instead. An empty string hides nothing.
        Kind kind = kind();
        if (kind == Kind.GOLEM && cracked()) return "shell_top,shell_l,shell_r";
        if (kind == Kind.XYRRHIX && phase2()) return "carapace_t,carapace_a";
        if (kind == Kind.XYRRHIX) return "wings";
        return "";
    }

    /** Attack swing progress, 1 at the start of a swing falling to 0. */
    public float attackAnim() {
        // `swing(8)` starts the count at 8 and `tick` lowers it, so 8 gives 1.0, 4 gives 0.5 and 0
        // gives 0. The clamp keeps a longer swing from going past 1.
        int swing = entityData.get(SWING);
        return swing <= 0 ? 0f : Mth.clamp(swing / 8f, 0f, 1f);
    }

    // --- synced state ---

    public boolean plates() { return (entityData.get(FLAGS) & EXPOSED) != 0; }

    public boolean buffed() { return (entityData.get(FLAGS) & BUFFED) != 0; }

    public boolean calling() { return (entityData.get(FLAGS) & CALL) != 0; }

    public boolean flashing() { return (entityData.get(FLAGS) & FLASH) != 0; }

    public boolean drenched() { return (entityData.get(FLAGS) & DRENCHED) != 0; }

    public boolean soft() { return (entityData.get(FLAGS) & SOFT) != 0; }

    public boolean cracked() { return (entityData.get(FLAGS) & CRACKED) != 0; }

    public boolean laying() { return (entityData.get(FLAGS) & LAYING) != 0; }

    public boolean phase2() { return (entityData.get(FLAGS) & PHASE2) != 0; }

    public boolean hatching() { return (entityData.get(FLAGS) & HATCHING) != 0; }

    public boolean hidden() { return (entityData.get(FLAGS) & HIDDEN) != 0; }

    public void markLaying(boolean on) { flag(LAYING, on); }

    /**
     * `refreshDimensions` is needed for the 3.2×3.6 hitbox in `getDefaultDimensions` to take
     * effect. Without gravity she can hover, and `empress` keeps it off every tick.
     */
    public void startPhase2() {
        flag(PHASE2, true);
        setNoGravity(true);
        refreshDimensions();
    }

    /**
     * Only `vesper` counts this timer down and clears the bit. It clears it when the count goes
     * from 1 to 0, so a non-positive `ticks` leaves the Vesper drenched.
     */
    public void drench(int ticks) {
        flag(DRENCHED, true);
        softFor = ticks;
    }

    // --- ownership and segments ---

    private UUID owner;

    /**
     * Setting `life` to 0 starts the age count from the summon. A `span` of 0 means `ally` never
     * despawns the mob.
     */
    public void summon(UUID owner, int span) {
        this.owner = owner;
        this.span = span;
        this.life = 0;
    }

    public UUID ownerId() { return owner; }

    /**
     * Makes this mob a body part of the head whose UUID is `owner`. Index 0 is pinned 1.0625
     * blocks back along the head's trail, and each further index adds another 1.0625.
     */
    public void follow(UUID owner, int index) {
        this.owner = owner;
        this.partIndex = index;
        setNoAi(true);
        setNoGravity(true);
    }

    // --- arena bookkeeping ---

    /** The stations the Excavator follows, and the alcoves where players are safe from it. */
    private final List<Vec3> path = new ArrayList<>();
    private final List<Vec3> alcoves = new ArrayList<>();
    private int pathIndex;
    private boolean arenaDriven;
    private boolean exposedPhase;
    /**
     * The stations and alcoves are copied into this mob's own lists. `arenaDriven` lets
     * `excavator` move it, and no-AI keeps goals from fighting the direct `setPos` movement.
     * `pathIndex` is not touched, so travel resumes from its current value.
     */
    public void armExcavator(List<Vec3> stations, List<Vec3> rests) {
        this.path.clear();
        this.path.addAll(stations);
        this.alcoves.clear();
        this.alcoves.addAll(rests);
        this.arenaDriven = true;
        setNoAi(true);
    }

    /**
     * Switches `excavator` to the stationary plate cycle. With `chargeCd` at 100, the
     * post-decrement check first passes on the 101st tick, and every 101 ticks after that.
     */
    public void openPlatesPhase() {
        this.exposedPhase = true;
        this.chargeCd = 100;
    }

    /** The boss the swarm gathers around while it has no marked target. */
    private UUID millBoss;

    /**
     * While this is set, `skitter` drops any unmarked target and walks back toward this boss.
     */
    public void millAround(UUID boss) {
        this.millBoss = boss;
    }

    @Override
    protected EntityDimensions getDefaultDimensions(Pose pose) {
        // Phase two enlarges the Empress's hitbox.
        if (kind() == Kind.XYRRHIX && phase2()) {
            return EntityDimensions.scalable(3.2f, 3.6f);
        }
        return super.getDefaultDimensions(pose);
    }

    @Override
    protected AABB makeBoundingBox(Vec3 position) {
        // The Lurker's box is 1.2 wide and 0.7 tall, shifted 0.6 blocks ahead of where it looks,
        // so its head end can be hit while its body sits in a wall.
        if (kind() == Kind.LURKER) {
            Vec3 forward = getLookAngle();
            // A near-zero look vector cannot be normalized, so it falls back to facing −Z.
            if (forward.lengthSqr() < 0.01) forward = new Vec3(0, 0, -1);
            Vec3 at = position.add(forward.normalize().scale(0.6));
            return new AABB(
                    at.x - 0.6, at.y, at.z - 0.6, at.x + 0.6, at.y + 0.7, at.z + 0.6);
        }
        return super.makeBoundingBox(position);
    }

    // --- synced data + goals ---

    @Override
    public boolean onClimbable() {
        // Skitterlings climb any wall they run into.
        if (kind() == ChitterdeepMobs.Kind.SKITTERLING && horizontalCollision) return true;
        return super.onClimbable();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Both start at 0: no state bits set and no swing in progress.
        builder.define(FLAGS, 0);
        builder.define(SWING, 0);
    }

    @Override
    protected void registerGoals() {
        Kind kind = kind();
        // Eggs, shards and body parts never get goals, and neither does an unmapped type.
        if (kind == null || kind == Kind.EGG || kind == Kind.SHARD
                || kind == Kind.SEGMENT || kind == Kind.TAIL) {
            return; // These kinds have no goals.
        }

        goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 12.0F));

        // These kinds set their motion directly in `tick`, so a stroll or attack goal would only
        // fight it.
        if (kind == Kind.GLOWFLY || kind == Kind.MOTH || kind == Kind.BUG || kind == Kind.MITE) {
            return; // Their tick handles all movement.
        }

        if (kind == Kind.GRUB) {
            goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.7));
            return;
        }

        // The Lurker bites from `lurk` and the Spitter fires from `spit`, so neither walks in to
        // melee.
        if (kind != Kind.LURKER && kind != Kind.SPITTER) {
            goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0, true));
        }
        goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, 0.8));

        if (kind != Kind.BUG && kind != Kind.MITE) {
            targetSelector.addGoal(1, new HurtByTargetGoal(this));
            // The `true` argument requires line of sight to a player before it becomes the target.
            targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        }
    }

    // --- per-tick minds ---

    @Override
    public void tick() {
        super.tick();
        // The swing countdown runs before the server check below, so it is lowered on both sides.
        int swing = entityData.get(SWING);
        if (swing > 0) entityData.set(SWING, swing - 1);
        // Everything below changes world state, so it runs only on the server.
        if (!(level() instanceof ServerLevel level)) return;
        Kind kind = kind();
        if (kind == null || !isAlive()) return;
        // `cd` drops here, once per tick for every kind, before any mind reads it.
        if (cd > 0) cd--;

        switch (kind) {
            case GLOWFLY -> hover(level, 2.0, 5.0);
            case SKITTERLING -> skitter(level);
            case SPITTER -> spit(level);
            case LURKER -> lurk(level);
            case GOLEM -> golem(level);
            case DRONE -> drone(level);
            case HERALD -> herald(level);
            case MOTH -> moth(level);
            case EXCAVATOR -> excavator(level);
            case SEGMENT, TAIL -> segment(level);
            case THRAX -> thrax(level);
            case VESPER -> vesper(level);
            case XYRRHIX -> empress(level);
            case EGG -> egg(level);
            case SHARD -> shard(level);
            case BUG, MITE -> ally(level);
        }
    }

    /** Glowfly and Moth flight: float a few blocks above the ground below and drift. */
    private void hover(ServerLevel level, double minAbove, double maxAbove) {
        // Looks down at most 8 blocks through air to find ground. Over a deeper drop it measures
        // from the last block it checked.
        BlockPos up = blockPosition();
        for (int i = 0; i < 8 && level.getBlockState(up).isAir(); i++) up = up.below();
        // The entity id spreads flyers over different heights. For a Glowfly (2, 5), `id % 4` adds
        // 0–3, so it aims 3–6 blocks above the top of the ground block.
        double want = up.getY() + 1 + minAbove + (getId() % (int) (maxAbove - minAbove + 1));

        Vec3 motion = getDeltaMovement();
        // Vertical speed is proportional to the height error but capped. Two blocks too low gives
        // 0.16, which is clamped to 0.06 per tick.
        double lift = Mth.clamp((want - getY()) * 0.08, -0.06, 0.06);
        // Every 30 ticks the heading turns by up to ±40 degrees, which makes the drift wander.
        if (tickCount % 30 == 0) setYRot(getYRot() + (level.getRandom().nextFloat() - 0.5f) * 80f);
        float yaw = getYRot() * Mth.DEG_TO_RAD;
        // Horizontal speed is a steady 0.06 along the current yaw, using the game's yaw convention
        // of x = −sin and z = cos.
        setDeltaMovement(Math.sin(-yaw) * 0.06, lift, Math.cos(yaw) * 0.06);
        // `motion` was read before this tick's `setDeltaMovement`, so the flap sound follows the
        // previous tick's movement.
        if (motion.horizontalDistanceSqr() > 4.0E-4 && tickCount % 12 == 0) voice("flap");
    }

    /** Skitterling: gather around the mill boss until something is marked, otherwise pounce. */
    private void skitter(ServerLevel level) {
        // May replace the target with the nearest marked entity within 24 blocks before the mill
        // check below looks at it.
        preferMarked(level, 24.0);
        // With a mill boss set, the skitterling only fights marked targets. Otherwise it clears
        // its target and walks at 0.20 toward the boss until within 3 blocks, then returns without
        // pouncing.
        if (millBoss != null) {
            LivingEntity marked = getTarget();
            if (marked == null || !marked.hasEffect(ModEffects.MARKED)) {
                setTarget(null);
                if (level.getEntity(millBoss) instanceof LivingEntity boss && distanceToSqr(boss) > 9.0) {
                    Vec3 toward = boss.position().subtract(position());
                    if (toward.lengthSqr() > 0.01) setDeltaMovement(toward.normalize().scale(0.20));
                }
                return;
            }
        }
        avoidSpring(level);
        if (tickCount % 14 == 0 && getDeltaMovement().horizontalDistanceSqr() > 0.002) voice("step");
        // Now and then eat a nearby grub to heal.
        if (level.getRandom().nextInt(400) == 0) {
            List<ChitterdeepMob> grubs = level.getEntitiesOfClass(ChitterdeepMob.class,
                    getBoundingBox().inflate(8.0),
                    o -> o.kind() == Kind.GRUB && o.isAlive());
            if (!grubs.isEmpty()) {
                grubs.get(0).discard();
                heal(10f);
            }
        }

        // The pounce: leap at targets at mid range, then bite while the leap is fresh.
        LivingEntity target = getTarget();
        // It pounces only when the target is between 2 and 6 blocks away (squared distance between
        // 4 and 36) and the cooldown is over.
        if (target != null && cd <= 0 && distanceToSqr(target) < 36
                && distanceToSqr(target) > 4) {
            Vec3 toward = target.position().subtract(position());
            if (toward.lengthSqr() > 0.01) {
                Vec3 leap = toward.normalize().scale(0.7);
                setDeltaMovement(leap.x, 0.42, leap.z);
                // Setting `cd` to 40 both blocks another pounce and opens the bite window below.
                cd = 40;
                swing(8);
                voice("pounce");
            }
        }
        // The bite works only while `cd` is above 30, about nine ticks after a leap, and within
        // about 1.48 blocks. Dropping `cd` to 30 allows one bite per leap and leaves 30 ticks
        // until the next pounce.
        if (target != null && cd > 30 && distanceToSqr(target) < 2.2) {
            target.hurtServer(level, level.damageSources().mobAttack(this), 5f);
            cd = 30;
        }
    }

    private void spit(ServerLevel level) {
        preferMarked(level, 16.0);
        avoidSpring(level);
        LivingEntity target = getTarget();
        // Fires acid at targets up to 16 blocks away (squared 256), at most once every 50 ticks.
        if (target != null && cd <= 0 && distanceToSqr(target) < 256) {
            ChitterdeepShot.acid(level, this, target);
            cd = 50;
        }
    }

    /**
     * Not saved, so after a reload a Lurker or shard starts again as unlanded.
     */
    private boolean landed; // set once a Lurker has burst out of its wall or a shard has hit the ground

    private void lurk(ServerLevel level) {
        // Once out of the wall it just bites whoever comes close.
        if (landed) {
            // After bursting out, it bites the nearest player within 2 blocks every 20 ticks.
            ServerPlayer near = nearest(level, 10.0);
            if (near != null && cd <= 0 && distanceToSqr(near) < 4.0) {
                near.hurtServer(level, level.damageSources().mobAttack(this), 10f);
                cd = 20;
            }
            return;
        }
        // Not yet hidden: once `cd` allows, it moves into the first solid horizontal neighbour it
        // finds. If there is none, it tries again next tick.
        if (!hidden()) {
            if (cd > 0) return;
            if (wall == null) {
                for (Direction dir : Direction.Plane.HORIZONTAL) {
                    BlockPos into = blockPosition().relative(dir);
                    if (level.getBlockState(into).isSolidRender()) {
                        wall = into.immutable();
                        setPos(into.getX() + 0.5, into.getY(), into.getZ() + 0.5);
                        // Faces away from the wall so that `facing(getYRot())` later points back
                        // at the block it came from.
                        setYRot(yaw(dir.getOpposite()));
                        // Turning off physics lets it sit inside the solid block without being
                        // pushed out.
                        noPhysics = true;
                        setInvisible(true);
                        flag(HIDDEN, true);
                        setDeltaMovement(Vec3.ZERO);
                        break;
                    }
                }
            }
            return;
        }

        // Waiting inside the wall, watching the block in front of it.
        setDeltaMovement(Vec3.ZERO);
        if (wall == null) return;
        // For example, a Lurker that hid in a wall to its north gets yaw `yaw(SOUTH)` = 0, and
        // `facing(0)` is SOUTH, so `mouth` is the block it stood on before hiding.
        Direction face = facing(getYRot());
        BlockPos mouth = wall.relative(face);
        ServerPlayer near = null;
        for (ServerPlayer player : level.players()) {
            // Any player within 3 blocks of the mouth's centre triggers it.
            if (player.distanceToSqr(mouth.getX() + 0.5, mouth.getY(), mouth.getZ() + 0.5) <= 9.0) {
                near = player;
                break;
            }
        }
        // Starts a 20-tick warning. Once started, it runs to the end even if the player walks
        // away.
        if (near != null && tell <= 0 && cd <= 0) {
            tell = 20;
            voice("ambient");
        }
        if (tell > 0) {
            tell--;
            level.sendParticles(new BlockParticleOption(ParticleTypes.FALLING_DUST, level.getBlockState(wall)),
                    mouth.getX() + 0.5, mouth.getY() + 0.5, mouth.getZ() + 0.5, 6, 0.3, 0.3, 0.3, 0.01);
            // `tell` reaches 0 on the twentieth warning tick, and that is when it bursts.
            if (tell == 0) {
                flag(HIDDEN, false);
                setInvisible(false);
                noPhysics = false;
                setPos(mouth.getX() + 0.5, mouth.getY(), mouth.getZ() + 0.5);
                voice("burst");
                // Each player within about 2.45 blocks (squared 6.0) takes 10 damage and 60 ticks
                // of Poison I.
                for (ServerPlayer player : level.players()) {
                    if (player.distanceToSqr(this) < 6.0) {
                        player.hurtServer(level, level.damageSources().mobAttack(this), 10f);
                        player.addEffect(new MobEffectInstance(MobEffects.POISON, 60, 0));
                    }
                }
                cd = 40;
                wall = null;
                // From here on only the first branch of `lurk` runs.
                landed = true;
            }
        }
    }

    private int tell;

    private void golem(ServerLevel level) {
        avoidSpring(level);
        // Fire calls `soften` every tick, and each call resets the timer to 100, so a golem stays
        // soft while it burns.
        if (isOnFire()) soften();
        // When the countdown reaches zero, the soft bit is cleared and the shell cuts damage
        // again.
        if (softFor > 0 && --softFor == 0) flag(SOFT, false);

        if (tickCount % 16 == 0 && getDeltaMovement().horizontalDistanceSqr() > 0.001) {
            voice("step");
        }
        // The slam hits every living non-Chitterdeep entity within 2 blocks of its box for 12
        // damage. The 60-tick cooldown starts only if something was hit, so an empty slam is tried
        // again next tick.
        if (cd <= 0) {
            boolean hit = false;
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                    getBoundingBox().inflate(2.0), other -> other != this
                            && other.isAlive() && !(other instanceof ChitterdeepMob))) {
                e.hurtServer(level, level.damageSources().mobAttack(this), 12f);
                hit = true;
            }
            if (hit) {
                cd = 60;
                swing(8);
            }
        }
    }

    private void drone(ServerLevel level) {
        preferMarked(level, 16.0);
        avoidSpring(level);
        // The herald sets `softFor` to 160 when it buffs. The drone counts it down itself and
        // drops the buffed look at zero.
        if (buffed() && softFor > 0 && --softFor == 0) flag(BUFFED, false);

        LivingEntity target = getTarget();
        if (target == null) return;

        // Drones sharing a target coordinate around one leader.
        List<ChitterdeepMob> packmates = level.getEntitiesOfClass(ChitterdeepMob.class,
                target.getBoundingBox().inflate(8.0),
                o -> o.kind() == Kind.DRONE && o.isAlive() && target.equals(o.getTarget()));
        // The leader does nothing special here, so its melee goal keeps charging while the others
        // circle.
        if (packmates.size() >= 2) {
            // The lowest UUID leads.
            ChitterdeepMob dasher = this;
            for (ChitterdeepMob packmate : packmates) {
                if (packmate.getUUID().compareTo(dasher.getUUID()) < 0) dasher = packmate;
            }
            if (dasher != this) {
                // The others strafe sideways around the target.
                Vec3 toTarget = target.position().subtract(position());
                // Rotates the horizontal direction to the target by 90 degrees, so the drone moves
                // sideways at 0.18 instead of closing in.
                Vec3 side = new Vec3(-toTarget.z, 0, toTarget.x);
                if (side.lengthSqr() > 0.01) {
                    side = side.normalize().scale(0.18);
                    setDeltaMovement(side.x, getDeltaMovement().y, side.z);
                }
            }
        }
    }

    private void herald(ServerLevel level) {
        preferMarked(level, 16.0);
        avoidSpring(level);
        // The call state wears off on its own timer.
        if (calling() && softFor > 0 && --softFor == 0) flag(CALL, false);
        if (cd <= 0) {
            flag(CALL, true);
            softFor = 40;
            voice("call");
            for (ChitterdeepMob drone : level.getEntitiesOfClass(ChitterdeepMob.class,
                    getBoundingBox().inflate(12.0),
                    o -> o.kind() == Kind.DRONE && o.isAlive())) {
                drone.addEffect(new MobEffectInstance(MobEffects.STRENGTH, 160, 0));
                drone.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, 160, 0));
                drone.flag(BUFFED, true);
                drone.softFor = 160;
            }
            cd = 160;
        }
        // Periodically mark the current target.
        if (strikeCd <= 0) {
            // Marks its target for 120 ticks every 300 ticks. While the target is further than 16
            // blocks, `strikeCd` stays at zero and the mark is tried again every tick.
            LivingEntity target = getTarget();
            if (target != null && distanceToSqr(target) < 256) {
                if (target instanceof ServerPlayer victim) {
                    ChitterdeepPlay.mark(victim, 120);
                } else {
                    target.addEffect(new MobEffectInstance(ModEffects.MARKED, 120, 0));
                }
                strikeCd = 300;
            }
        } else {
            strikeCd--;
        }
    }

    private void moth(ServerLevel level) {
        hover(level, 2.0, 4.0);

        // The summon: being watched twice within a short time brings a drone.
        Player near = level.getNearestPlayer(this, 24.0);
        long now = level.getGameTime();
        if (near != null && hasLineOfSight(near)) {
            seenFor++;
            // A sighting counts after 20 ticks of being watched, but no sooner than 100 ticks
            // after the previous counted one.
            if (seenFor >= 20 && now - seenAt >= 100) {
                seenCount++;
                seenAt = now;
                seenFor = 0;
            }
            // For example, watched from time 980, the first sighting counts at 1000. If the player
            // keeps looking, the second counts at 1100, and the drone appears that tick. After
            // that, summons need a 1200-tick gap.
            if (seenCount >= 2 && now - seenAt <= 2400 && now - summonedAt >= 1200) {
                // The drone appears within four blocks of the moth.
                Vec3 at = position().add((level.getRandom().nextDouble() * 8) - 4, 0, (level.getRandom().nextDouble() * 8) - 4);
                ChitterdeepMobs.spawn(Kind.DRONE, level, at.x, getY(), at.z);
                summonedAt = (int) now;
                seenCount = 0;
            }
        } else {
            seenFor = 0;
        }
        // The dust: when hurt or approached, mark nearby players and flee.
        boolean irritated = hurtTime > 0 || (near != null && distanceToSqr(near) < 16);
        if (irritated && cd <= 0) {
            for (ServerPlayer player : level.players()) {
                // Marks every player within 3 blocks for 80 ticks.
                if (player.distanceToSqr(this) <= 9) ChitterdeepPlay.mark(player, 80);
            }
            voice("dust");
            level.sendParticles(ParticleTypes.ITEM_SLIME, getX(), getY(), getZ(),
                    8, 0.4, 0.2, 0.4, 0.02);
            if (near != null) {
                Vec3 away = position().subtract(near.position());
                // This flight impulse replaces this tick's hover drift. The next `hover` call sets
                // the drift again.
                if (away.lengthSqr() > 0.01) setDeltaMovement(away.normalize().scale(0.35));
            }
            cd = 80;
        }
    }

    /**
     * The head's recent positions, newest last. `along` reads this list from the segments.
     */
    private final List<Vec3> trail = new ArrayList<>();

    private void excavator(ServerLevel level) {
        // Recent positions, which the segments follow.
        trail.add(position());
        // Keeps the 48 most recent positions.
        if (trail.size() > 48) trail.remove(0);
        if (!arenaDriven) return;
        if (exposedPhase) {
            // When the count runs out, the plates open for 60 ticks and the cycle restarts. The
            // plates are open 60 of every 101 ticks.
            if (chargeCd-- <= 0) {
                chargeCd = 100;
                platesFor = 60;
                voice("charge");
                voice("plates_open");
                // Warn every player within 32 blocks.
                for (ServerPlayer player : level.players()) {
                    if (player.distanceToSqr(this) < 1024) {
                        LoamPlay.tell(player, "mineversity.chitterdeep.excavator.exposed");
                    }
                }
            }
            // The bit is true while `platesFor` is between 60 and 1, which is exactly 60 ticks.
            flag(EXPOSED, platesFor > 0);
            if (platesFor > 0) platesFor--;
            return;
        }

        // Move along the path stations at a fixed speed.
        if (pathIndex < path.size()) {
            // Moves straight toward the current station, vertical included, at no more than 0.32
            // blocks per tick. Within 0.5 blocks it moves on to the next station, and after the
            // last station it stays put.
            Vec3 station = path.get(pathIndex);
            Vec3 flat = station.subtract(position());
            double dist = flat.length();
            if (dist < 0.5) {
                pathIndex++;
            } else {
                Vec3 step = flat.normalize().scale(Math.min(0.32, dist));
                setPos(getX() + step.x, getY() + step.y, getZ() + step.z);
                // Turns the step direction into a yaw in degrees, using the same convention as
                // `hover`.
                setYRot((float) (Mth.atan2(-step.x, step.z) * 57.2957763671875));
                setYBodyRot(getYRot());
            }
        }
        if (tickCount % 8 == 0) voice("drill");

        // The drill hurts and shoves anyone not sheltering in an alcove.
        if (cd <= 0) {
            // Each player within 2 blocks who is not within 2.5 blocks of an alcove takes 14
            // damage and is shoved 0.8 away and 0.2 up.
            for (ServerPlayer player : level.players()) {
                if (safe(player) || player.distanceToSqr(this) > 4.0) continue;
                player.hurtServer(level, level.damageSources().mobAttack(this), 14f);
                Vec3 shove = player.position().subtract(position());
                if (shove.lengthSqr() > 0.01) player.push(shove.normalize().scale(0.8).x, 0.2,
                        shove.normalize().scale(0.8).z);
                // Set inside the loop, so every player in reach is hit on the same tick before the
                // 20-tick cooldown starts.
                cd = 20;
            }
        }
    }

    private void segment(ServerLevel level) {
        // A mob that has not been set up through `follow` does nothing.
        if (owner == null || partIndex < 0) return;
        // If the head is dead, or not loaded (so `getEntity` cannot find it), the part removes
        // itself.
        if (!(level.getEntity(owner) instanceof ChitterdeepMob head) || !head.isAlive()) {
            discard();
            return;
        }
        // Pin each joint to the head's own travel, segment-length apart along how the path curves.
        double need = partIndex + 1;
        // Index 0 sits 1.0625 blocks back along the path, and index 2 sits 3.1875 blocks back.
        Vec3 at = along(head, need * 1.0625);
        setPos(at.x, at.y, at.z);
        setYRot(head.getYRot());
    }

    private Vec3 along(ChitterdeepMob head, double distance) {
        // With fewer than two trail points there is no path to follow, so the parts line up
        // straight back along the head's look.
        if (head.trail.size() < 2) {
            // A fresh head: stack the body straight out behind it until there is a trail.
            Vec3 behind = head.getLookAngle().scale(-distance);
            return head.position().add(behind);
        }
        double want = distance;
        Vec3 prev = head.position();
        // Walks from the head's current position back through the trail, newest first, using up
        // the distance one chord at a time. For example, with 0.32-block steps and a distance of
        // 1.0625, three chords use 0.96, and the point lands 0.1025/0.32 ≈ 0.32 of the way into
        // the fourth.
        for (int i = head.trail.size() - 1; i >= 0; i--) {
            Vec3 point = head.trail.get(i);
            double len = prev.distanceTo(point);
            if (len >= want) {
                // Repeated points from a stationary head have zero length. The guard avoids
                // dividing by that length.
                double t = len < 0.001 ? 0 : want / len;
                return prev.lerp(point, t);
            }
            // Zero-length chords use up nothing. After 48 ticks standing still, the whole trail is
            // one point and every part falls through to the straight line below.
            want -= len;
            prev = point;
        }
        // Trail too short: extend straight back from its oldest point.
        Vec3 behind = head.getLookAngle().scale(-want);
        return prev.add(behind);
    }

    private void thrax(ServerLevel level) {
        // While staggered, the flash and movement are both suppressed for the full 60 ticks.
        if (staggerFor > 0) {
            staggerFor--;
            flag(FLASH, false);
            setDeltaMovement(Vec3.ZERO);
            return;
        }
        // During the 8-tick flash, one player is enough to stagger it and cancel the combo: they
        // must be within 4 blocks, holding a shield up, and looking within about 60 degrees of it
        // (dot product above 0.5).
        if (flashFor > 0) {
            flag(FLASH, true);
            for (ServerPlayer player : level.players()) {
                if (player.distanceToSqr(this) > 16 || !player.isBlocking()) continue;
                Vec3 toward = position().subtract(player.position());
                if (toward.lengthSqr() > 0.01 && player.getLookAngle().dot(toward.normalize()) > 0.5) {
                    staggerFor = 60;
                    flashFor = 0;
                    strikes = 0;
                    flag(FLASH, false);
                    voice("stagger");
                    LoamPlay.tell(player, "mineversity.chitterdeep.thrax.stagger");
                    return;
                }
            }
            // If nobody blocks the flash, three strikes follow. The first lands 5 ticks later,
            // because `strikeCd-- > 0` returns for the values 4 down to 1.
            if (--flashFor == 0) {
                flag(FLASH, false);
                strikes = 3;
                strikeCd = 4;
            }
            return;
        }

        if (strikes > 0) {
            // With `strikeCd` reset to 8, later strikes come 9 ticks apart.
            if (strikeCd-- > 0) return;
            // The nearest player within 4 blocks is struck. A strike is used up even if nobody is
            // in range.
            ServerPlayer target = nearest(level, 4.0);
            if (target != null) {
                // Blocking doesn't help: the shield is knocked down and put on cooldown.
                if (target.isBlocking()) {
                    ItemStack used = target.getUseItem();
                    target.stopUsingItem();
                    if (!used.isEmpty()) target.getCooldowns().addCooldown(used, 100);
                }
                target.hurtServer(level, level.damageSources().mobAttack(this), 16f);
                voice("combo");
                swing(8);
            }
            strikes--;
            strikeCd = 8;
            return;
        }

        // Start the next flash once the wait runs out.
        if (comboWait-- <= 0) {
            // `comboWait` is lowered only on ticks with no flash, stagger or combo under way. So
            // the next flash comes 47 ticks after the combo or stagger ends, and the first comes
            // 31 ticks after spawning.
            flashFor = 8;
            comboWait = 46;
            voice("flash");
            for (ServerPlayer player : level.players()) {
                if (player.distanceToSqr(this) < 576) {
                    LoamPlay.tell(player, "mineversity.chitterdeep.thrax.flash");
                }
            }
        }
    }

    private void vesper(ServerLevel level) {
        // When the drench ends, the Vesper also loses its own MARKED effect.
        if (drenched() && softFor > 0 && --softFor == 0) {
            flag(DRENCHED, false);
            removeEffect(ModEffects.MARKED);
        }
        ServerPlayer player = nearest(level, 32.0);
        if (player != null) {
            // It keeps the nearest player within 32 blocks at 6 to 10 blocks' distance. Closer, it
            // flees at 0.22; further, it closes in at 0.16; inside that band it leaves its motion
            // alone.
            double gap = distanceTo(player);
            Vec3 away = position().subtract(player.position());
            if (away.lengthSqr() > 0.01) {
                Vec3 flee = new Vec3(away.x, 0, away.z).normalize();
                if (gap < 6.0) setDeltaMovement(flee.scale(0.22));
                else if (gap > 10.0) setDeltaMovement(flee.scale(-0.16));
            }

            // Marks that player for 200 ticks, once every 200 ticks.
            if (cd <= 0) {
                ChitterdeepPlay.mark(player, 200);
                voice("censer");
                voice("mark");
                LoamPlay.tell(player, "mineversity.chitterdeep.vesper.mark");
                cd = 200;
                swing(8);
            }
        }
        // Drop a pheromone sac every 300 ticks.
        if (strikeCd-- <= 0) {
            // `strikeCd` starts at 0, so the first sac drops on the Vesper's first server tick.
            // After that the check passes on every 301st tick, because the post-decrement also
            // counts the tick on which it reaches zero.
            strikeCd = 300;
            Item sac = BuiltInRegistries.ITEM.getValue(Mineversity.id("pheromone_sac"));
            if (sac != null) spawnAtLocation(level, new ItemStack(sac));
            for (ServerPlayer near : level.players()) {
                if (near.distanceToSqr(this) < 1024) {
                    LoamPlay.tell(near, "mineversity.chitterdeep.vesper.sac");
                }
            }
        }
    }

    private void empress(ServerLevel level) {
        // Phase two: she hovers instead of falling.
        if (phase2()) {
            // Gravity is turned off again every tick in phase two. Small vertical speeds, between
            // −0.05 and 0.05, become a 0.02 upward drift.
            setNoGravity(true);
            if (getDeltaMovement().y < 0.05 && getDeltaMovement().y > -0.05) {
                setDeltaMovement(getDeltaMovement().x, 0.02, getDeltaMovement().z);
            }
        }
        // Laying ends once the timer runs out.
        if (laying() && cd <= 0) {
            // `tick` already lowers `cd` once, and the branch below lowers it again while laying.
            // A 20-tick `layPulse` therefore ends after about ten ticks.
            flag(LAYING, false);
        } else if (cd > 0 && laying()) {
            cd--;
        }
    }

    // --- eggs, shards and summoned allies ---

    private void egg(ServerLevel level) {
        // `life` is saved, so an egg keeps its age across reloads.
        life++;
        // The hatching look shows from tick 200. At tick 240 a skitterling spawns in its place.
        flag(HATCHING, life >= 200);
        if (life >= 240) {
            ChitterdeepMobs.spawn(Kind.SKITTERLING, level, getX(), getY(), getZ());
            voice("hatch");
            discard();
        }
    }

    private void shard(ServerLevel level) {
        life++;
        // The landing damage happens once, on first ground contact. Each player whose box, grown
        // by 0.4, overlaps the shard takes 6 falling-block damage.
        if (!landed && onGround()) {
            landed = true;
            voice("land");
            for (ServerPlayer player : level.players()) {
                if (player.getBoundingBox().inflate(0.4).intersects(getBoundingBox())) {
                    player.hurtServer(level, level.damageSources().fallingBlock(this), 6f);
                }
            }
        }
        if (life >= 600) discard(); // shards despawn after 30 seconds
    }

    /** Summoned bugs and mites: attack the nearest hostile monster that isn't a friend. */
    private void ally(ServerLevel level) {
        // A `span` of 0 skips this check, so the ally lives until killed.
        life++;
        if (span > 0 && life >= span) {
            discard();
            return;
        }
        // It retargets when it has no target, when the target is dead, or when the target counts
        // as friendly.
        if (getTarget() == null || !getTarget().isAlive() || friendly(getTarget())) {
            LivingEntity nearest = null;
            // Starting `best` at 256 (16 blocks squared) means every entity in the 12-block box is
            // within reach. The nearest MONSTER-category entity that is not friendly becomes the
            // target.
            double best = 256.0;
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                    getBoundingBox().inflate(12.0),
                    o -> o.isAlive() && o.getType().getCategory() == MobCategory.MONSTER
                            && !friendly(o))) {
                double d = distanceToSqr(e);
                if (d < best) {
                    best = d;
                    nearest = e;
                }
            }
            setTarget(nearest);
        }
        LivingEntity target = getTarget();
        if (target != null && cd <= 0 && distanceToSqr(target) < 2.2) {
            float hurt = kind() == Kind.MITE ? 4f : 3f;
            // The damage is credited to the owning player when that player is loaded.
            target.hurtServer(level, ownerSource(level), hurt);
            if (kind() == Kind.MITE) {
                target.addEffect(new MobEffectInstance(MobEffects.POISON, 60, 0));
            }
            cd = 20;
        } else if (target != null) {
            // Chase the target directly.
            Vec3 toward = target.position().subtract(position());
            if (toward.lengthSqr() > 0.04) {
                toward = toward.normalize().scale(0.22);
                setDeltaMovement(toward.x, getDeltaMovement().y, toward.z);
            }
        }
    }

    /**
     * Called from outside this class. `empress` counts `cd` down and clears the laying bit at
     * zero.
     */
    public void layPulse() {
        flag(LAYING, true);
        cd = 20;
    }

    /** Players, the owner, tamed animals and fellow summons of the same owner are never targeted. */
    private boolean friendly(LivingEntity target) {
        // Players are always friendly, so allies never attack any player.
        if (target instanceof Player) return true;
        if (owner != null && owner.equals(target.getUUID())) return true;
        if (target instanceof TamableAnimal tame && tame.isTame()) return true;
        // Only mobs that share a non-null owner count as friends. Unowned allies may target each
        // other.
        if (target instanceof ChitterdeepMob mob && owner != null && owner.equals(mob.owner)) return true;
        return false;
    }

    private DamageSource ownerSource(ServerLevel level) {
        // If the owner is not a loaded player, the hit is credited to this mob instead.
        Entity summoner = owner == null ? null : level.getEntity(owner);
        if (summoner instanceof ServerPlayer player) return level.damageSources().playerAttack(player);
        return level.damageSources().mobAttack(this);
    }

    /** Swarm kinds switch to the nearest marked entity within reach. */
    private void preferMarked(ServerLevel level, double range) {
        // Only SWARM-tagged types and skitterlings switch targets this way.
        if (!getType().builtInRegistryHolder().is(ChitterdeepMobs.SWARM)
                && kind() != Kind.SKITTERLING) return;
        LivingEntity marked = null;
        // The box search reaches into the box corners, but starting `best` at range squared keeps
        // only entities within a sphere of `range`. If nothing qualifies, the current target is
        // kept.
        double best = range * range;
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(range),
                o -> o.isAlive() && o.hasEffect(ModEffects.MARKED))) {
            double d = distanceToSqr(e);
            if (d < best) {
                best = d;
                marked = e;
            }
        }
        if (marked != null) setTarget(marked);
    }

    /** Drop a target standing in spring water and back away from it. */
    private void avoidSpring(ServerLevel level) {
        LivingEntity target = getTarget();
        // It only backs off from a player target who is in water that `ChitterdeepPlay.inSpring`
        // accepts.
        if (target instanceof ServerPlayer player
                && player.isInWater() && ChitterdeepPlay.inSpring(player)) {
            setTarget(null);
            Vec3 away = position().subtract(player.position());
            // The push adds to current motion: 0.4 horizontally away from the player and a 0.05
            // lift.
            if (away.lengthSqr() > 0.01) push(away.normalize().x * 0.4, 0.05, away.normalize().z * 0.4);
        }
    }

    /**
     * The block a hidden Lurker sits in. It is not saved.
     */
    private BlockPos wall;

    /** The horizontal direction a yaw points in. */
    private static Direction facing(float yaw) {
        // Rounds to the nearest quarter turn. For example, −90 gives `round(−1)` = −1, and
        // `floorMod(−1, 4)` = 3, which is EAST; a yaw of 44 rounds to 0, which is SOUTH. This
        // reverses `yaw` for the four horizontal directions.
        return switch (Math.floorMod(Math.round(yaw / 90f), 4)) {
            case 0 -> Direction.SOUTH;
            case 1 -> Direction.WEST;
            case 2 -> Direction.NORTH;
            default -> Direction.EAST;
        };
    }

    /**
     * Up and down have no yaw, so they map to 0.
     */
    private static float yaw(Direction facing) {
        return switch (facing) {
            case SOUTH -> 0f;
            case WEST -> 90f;
            case NORTH -> 180f;
            case EAST -> -90f;
            default -> 0f;
        };
    }

    private boolean safe(ServerPlayer player) {
        // A player within 2.5 blocks (squared 6.25) of any alcove is sheltered from the drill.
        for (Vec3 alcove : alcoves) if (player.position().distanceToSqr(alcove) <= 6.25) return true;
        return false;
    }

    private ServerPlayer nearest(ServerLevel level, double range) {
        ServerPlayer found = null;
        // Only players strictly inside `range` count. With none, this returns null.
        double best = range * range;
        for (ServerPlayer player : level.players()) {
            double d = player.distanceToSqr(this);
            if (d < best) {
                best = d;
                found = player;
            }
        }
        return found;
    }

    private void soften() {
        // The sound plays only when the golem goes from hard to soft. Each call resets the
        // softness to 100 ticks.
        if (softFor <= 0) voice("soften");
        softFor = 100;
        flag(SOFT, true);
    }

    private void crack() {
        flag(CRACKED, true);
        voice("crack");
        // Cracking is permanent, and the armor base drops to 4. A type without an armor attribute
        // skips that step.
        var armor = getAttribute(Attributes.ARMOR);
        if (armor != null) armor.setBaseValue(4.0);
    }

    private void swing(int ticks) {
        // The client reads this through `attackAnim`.
        entityData.set(SWING, ticks);
    }

    private void flag(int bit, boolean on) {
        // Reads the whole integer and writes it back, changing only `bit`.
        int flags = entityData.get(FLAGS);
        entityData.set(FLAGS, on ? flags | bit : flags & ~bit);
    }

    public void voice(String event) {
        // Sounds play only from the server, with a null player, so every nearby player hears them.
        if (!(level() instanceof ServerLevel level)) return;
        Kind kind = kind();
        if (kind == null) return;
        // Looks up `entity.<kind id>.<event>` in the sound registry. An event with no registered
        // sound is skipped.
        SoundEvent sound = BuiltInRegistries.SOUND_EVENT.getValue(
                Mineversity.id("entity." + kind.id + "." + event));
        if (sound != null) {
            level.playSound(null, blockPosition(), sound, SoundSource.HOSTILE, 0.9f, 1f);
        }
    }

    // --- damage ---

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        Kind kind = kind();
        // A body part never takes damage itself and always returns false. A 10-damage hit on a
        // part sends 5 to the head, which then applies its own modifiers to it.
        if (kind == Kind.SEGMENT || kind == Kind.TAIL) {
            // Segments pass half the damage on to their head.
            if (owner != null && level.getEntity(owner) instanceof ChitterdeepMob head && head.isAlive()) {
                // Set around the forwarded call so the head's open plates do not double damage
                // that came through a part.
                head.forwarded = true;
                head.hurtServer(level, source, amount * 0.5f);
                head.forwarded = false;
            }
            voice("hurt");
            return false;
        }
        // Eggs and shards skip every modifier below.
        if (kind == Kind.SHARD || kind == Kind.EGG) return super.hurtServer(level, source, amount);

        // Bane of Arthropods bonus against insects.
        if (insect() && source.getEntity() instanceof LivingEntity attacker) {
            // The bonus is added before the drone and golem cuts, so those cuts shrink it too.
            // Bane III adds 7.5.
            amount += bane(level, attacker);
        }

        // Drones block hits from the front.
        if (kind == Kind.DRONE && source.getEntity() != null) {
            Vec3 from = source.getEntity().position().subtract(position());
            // A hit from within 30 degrees of where the drone looks is cut to 30%, so 10 becomes
            // 3.
            if (from.lengthSqr() > 0.01 && getLookAngle().dot(from.normalize()) > Math.cos(Math.toRadians(30))) {
                amount *= 0.3f;
                voice("shield_block");
            }
        }

        // The golem's shell cuts damage until softened, and cracks for good after enough raw damage.
        if (kind == Kind.GOLEM && !cracked()) {
            // A fire hit softens the shell before the cut below is checked, so that hit lands in
            // full.
            boolean burning = isOnFire() || source.is(DamageTypeTags.IS_FIRE);
            if (burning) soften();
            // The shell takes the full blow whether or not the damage is reduced.
            float blow = amount;
            // The shell starts at 80 and always loses the full blow. For example, an unsoftened
            // 20-damage hit deals 5 to the golem and drops the shell to 60, so four such hits
            // crack it.
            if (softFor <= 0) amount *= 0.25f;
            shell -= blow;
            if (shell <= 0) crack();
        }
        // The Thrax takes extra damage while staggered.
        if (kind == Kind.THRAX && staggerFor > 0) amount *= 1.5f;
        // Open plates take double damage, except hits forwarded from segments.
        if (kind == Kind.EXCAVATOR && plates() && !forwarded) amount *= 2.0f;

        // The cap is applied last. A 10-damage hit on open plates doubles to 20 and is then capped
        // to 15.
        if (kind != null && kind.boss) amount = Math.min(amount, 15f); // bosses cap each hit at 15
        return super.hurtServer(level, source, amount);
    }

    /** Set while a segment forwards a hit to its head, so open plates don't double it. */
    private boolean forwarded;

    private boolean insect() {
        // Only types in the INSECTS tag get the Bane of Arthropods bonus.
        return getType().builtInRegistryHolder().is(ChitterdeepMobs.INSECTS);
    }

    private float bane(ServerLevel level, LivingEntity attacker) {
        try {
            // If the enchantment registry or Bane of Arthropods cannot be found, the lookup throws
            // and the bonus is 0.
            var enchantments = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
            var holder = enchantments.getOrThrow(Enchantments.BANE_OF_ARTHROPODS);
            int level2 = EnchantmentHelper.getItemEnchantmentLevel(holder, attacker.getMainHandItem());
            // Each enchantment level adds 2.5 damage.
            return level2 <= 0 ? 0f : 2.5f * level2;
        } catch (RuntimeException unloaded) {
            return 0f;
        }
    }

    @Override
    public void die(DamageSource source) {
        // The Excavator takes its segments down with it.
        if (kind() == Kind.EXCAVATOR && level() instanceof ServerLevel level) {
            // Removes, without a death, every Chitterdeep mob within 64 blocks whose owner is this
            // Excavator, which includes its body parts.
            for (ChitterdeepMob fly : level.getEntitiesOfClass(ChitterdeepMob.class,
                    getBoundingBox().inflate(64), o -> getUUID().equals(o.owner))) {
                fly.discard();
            }
        }
        // The parts are removed before the normal death runs.
        super.die(source);
    }

    // --- sounds ---

    @Override
    protected SoundEvent getAmbientSound() {
        return clip("ambient");
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return clip("hurt");
    }

    @Override
    protected SoundEvent getDeathSound() {
        Kind kind = kind();
        // Body parts die silently.
        if (kind == Kind.SEGMENT || kind == Kind.TAIL) return null;
        if (kind == Kind.SHARD) return clip("death");
        return clip("death");
    }

    private SoundEvent clip(String event) {
        Kind kind = kind();
        if (kind == null) return null;
        // Shards have only land and death sounds, so they make no ambient or hurt sound.
        if (kind == Kind.SHARD && !"land".equals(event) && !"death".equals(event)) return null;
        return BuiltInRegistries.SOUND_EVENT.getValue(Mineversity.id("entity." + kind.id + "." + event));
    }

    // --- persistence ---

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Only these six values are saved here. The other timers, flags, trail, stations and
        // alcoves start from their field defaults after a reload.
        output.putInt("mv_life", life);
        output.putInt("mv_span", span);
        output.putInt("mv_part", partIndex);
        output.putFloat("mv_shell", shell);
        output.putString("mv_owner", owner == null ? "" : owner.toString());
        output.putString("mv_mill", millBoss == null ? "" : millBoss.toString());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // The fallbacks match the field defaults: no age, no lifespan limit, not a body part, and
        // a full 80-point shell.
        life = input.getIntOr("mv_life", 0);
        span = input.getIntOr("mv_span", 0);
        partIndex = input.getIntOr("mv_part", -1);
        shell = input.getFloatOr("mv_shell", 80f);
        String raw = input.getStringOr("mv_owner", "");
        // An empty string marks "no owner", which is what the save code writes for null.
        owner = raw.isBlank() ? null : UUID.fromString(raw);
        String mill = input.getStringOr("mv_mill", "");
        millBoss = mill.isBlank() ? null : UUID.fromString(mill);
    }
}
