/*
 * Runs every ashkettle mob as one Monster subclass, and its behaviour branches on a Kind looked up
 * from the entity type. On the server, tick first counts down the swing counter, cooldowns and
 * timers, then calls the single behaviour routine for its kind. hurtServer scales, blocks or
 * absorbs damage, and it may pass player hits to AshkettleArena.struck before the base damage
 * applies. What the client draws lives in synced entity data: a bit field of flags, the swing
 * counter and the twin stacks. The render queries read that data together with kind, health and
 * tick count. Saving keeps the flags, stacks, arena position, owner and chain ids, and loading
 * clears the timed anger and enrage bits because their timers restart at zero.
 */
package dev.anthony.mineversity.ashkettle;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.ashkettle.AshkettleMobs.Kind;
import dev.anthony.mineversity.loam.LoamArena;
import dev.anthony.mineversity.loam.LoamPlay;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Every Ashkettle mob in one class.
 * <p>
 * Its kind, read from the entity type, picks its goals, its sounds, its model and its textures. A small set of
 * synced flags carries the states the client draws, alongside the swing counter and the twins' stacks.
 * <p>
 * The {@link #arenaPos} routes player hits through {@link AshkettleArena}, and the {@link #owner} lets a chain-arm
 * vanish when its pour-master is gone.
 */
public class AshkettleMob extends Monster {

    // ===== synched ==========================================================================================

    private static final EntityDataAccessor<Integer> FLAGS =
            SynchedEntityData.defineId(AshkettleMob.class, EntityDataSerializers.INT);
    /**
     * Swing counter, set to 8, 10 or 6 when an attack starts and lowered by one each server tick
     * so attackAnim can map it onto 0..1; the guard's shield and bash both treat a positive value
     * as mid-swing.
     */
    private static final EntityDataAccessor<Integer> SWING =
            SynchedEntityData.defineId(AshkettleMob.class, EntityDataSerializers.INT);
    /**
     * Twin empowerment count from 0 to 3, raised by empowerSibling, lowered one step per 100 ticks
     * in twin, and shown through the stack-numbered eye texture.
     */
    private static final EntityDataAccessor<Integer> STACKS =
            SynchedEntityData.defineId(AshkettleMob.class, EntityDataSerializers.INT);

    /**
     * Bit masks inside the single FLAGS int; every change goes through flag(), which rewrites the
     * whole int, so one synced value carries all of these states.
     */
    private static final int F_DOWNED = 1 << 0;   // pour-master: grounded after both chains broke
    private static final int F_POUR = 1 << 1;   // pour-master: pouring
    private static final int F_ANGRY = 1 << 2;   // angered by a block or a hit
    private static final int F_ENRAGED = 1 << 3;   // Brannoch struck from range
    private static final int F_RUINED = 1 << 4;   // Ignavar: ruined phase
    private static final int F_FINISHED = 1 << 5;   // Ignavar: finished phase, blade out
    private static final int F_PUMP = 1 << 6;   // a bellows-imp with a target
    private static final int F_BROKEN = 1 << 7;   // chain-arm: struck and broken
    private static final int F_UNFINISHED = 1 << 8;   // the doom blade not yet finished
    private static final int F_STAGGER = 1 << 9;   // Brannoch staggered by a parry

    /**
     * Damage type that ranged() counts as ranged alongside the projectile tag.
     */
    private static final ResourceKey<DamageType> BEAM =
            ResourceKey.create(Registries.DAMAGE_TYPE, Mineversity.id("beam"));

    // ===== server state =====================================================================================

    private final Map<UUID, Sight> sights = new HashMap<>();
    /**
     * When set, player hits go through AshkettleArena.struck, and the pour-master's climb and
     * Ignavar's phase-two walk find their markers through it; it is always stored as an immutable
     * position.
     */
    private BlockPos arenaPos;
    /**
     * UUID of the pour-master a chain-arm belongs to; tick discards the chain-arm once that entity
     * is missing, dead or not an AshkettleMob, and a null owner never triggers that.
     */
    private UUID owner;
    /**
     * Cooldowns in ticks, counted down by tick() while positive; zero means ready.
     */
    private int bashCd;
    /**
     * Starts at 30, so a freshly spawned caster waits 30 ticks before its first lob.
     */
    private int lobCd = 30;
    private int grabCd;
    /**
     * Ticks left in a tong's pull toward lava; a grab sets it to 60, and it is cleared when no
     * lava is near, when the player reaches it, or when the tong is hit from its side.
     */
    private int drag;
    /**
     * Ticks until a twin loses one stack; reset to 100 on each gain and after each loss that
     * leaves stacks.
     */
    private int decay;
    /**
     * Ticks until tick() clears F_ANGRY.
     */
    private int angryFor;
    /**
     * Ticks until F_ENRAGED clears; while positive, a ranged hit cannot restart the enrage.
     */
    private int enrageFor;
    /**
     * While positive, tick drops the target every tick, hurtServer multiplies damage by 1.5, and
     * honor and forge skip their attacks.
     */
    private int staggerFor;
    /**
     * Ticks the pour-master stays grounded after the ladle drops; reaching zero calls climb().
     */
    private int downFor;
    /**
     * Parry window opened for 6 ticks by armImpact; a blocking player within 4 blocks during it
     * staggers Brannoch.
     */
    private int parryFor;
    /**
     * Tick count from which Brannoch may start its next three-impact combo; the first is allowed
     * from tick 80.
     */
    private int nextCombo = 80;
    /**
     * Impacts left in the current combo.
     */
    private int impacts;
    /**
     * Tick count at which the next combo impact lands, or -1 when none is pending.
     */
    private int impactAt = -1;
    /**
     * Ignavar's slam cooldown; forge decrements it only on ticks that reach a slam branch.
     */
    private int slamCd = 80;
    private int waveCd = 100;
    /**
     * Set to 1200 by summon; while positive the barge watches nobody.
     */
    private int summonCd;
    /**
     * Twin jet cooldown counted down in twin, so a new twin waits 40 ticks before its first jet.
     */
    private int jetCd = 40;
    /**
     * Makes the hound's death blast run once even if die is called again.
     */
    private boolean burst;
    /**
     * UUIDs of the pour-master's two chain-arms; holdChains refreshes them each tick and dropLadle
     * clears them.
     */
    private UUID chainL;
    private UUID chainR;

    /** A surveillance barge's record of how long and how often it has seen one player. */
    private static final class Sight {
        /**
         * Consecutive in-sight ticks, capped at 20; reset to zero when no player is seen and after
         * a summon.
         */
        private int seen;
        /**
         * How many times seen has reached 20.
         */
        private int marks;
        /**
         * Tick count of the first mark; zero means none has been recorded.
         */
        private int first;
        /**
         * Tick count of the most recent mark.
         */
        private int last;
        /**
         * Tick count the 100-tick summon spacing is measured from: the first mark at first, later
         * the second mark.
         */
        private int gap;
    }

    /**
     * Physics switches come from the kind: flyers, the blade and chain-arms ignore gravity; the
     * blade and chain-arms also pass through blocks; and the blade can never be damaged.
     */
    public AshkettleMob(EntityType<? extends AshkettleMob> type, Level level) {
        super(type, level);
        Kind kind = kind();
        if (kind.flyer || kind == Kind.BLADE || kind == Kind.CHAIN) {
            setNoGravity(true);
        }
        if (kind == Kind.BLADE || kind == Kind.CHAIN) {
            this.noPhysics = true;
        }
        if (kind == Kind.BLADE) {
            setPermanentlyInvulnerable(true);
        }
    }

    /** The kind this entity was spawned as, asked of its type. */
    public Kind kind() {
        // Falls back to BEETLE when the type has no kind, so callers never get null.
        Kind kind = AshkettleMobs.kind(getType());
        return kind == null ? Kind.BEETLE : kind;
    }

    /** The model to draw: the doom blade's own, none for a chain-arm, otherwise the kind's id. */
    public String meshId() {
        Kind kind = kind();
        if (kind == Kind.BLADE) {
            return "ignavar_doom_blade";
        }
        if (kind == Kind.CHAIN) {
            return "";
        }
        return kind.id;
    }

    /** The body's skin: the blade's or Ignavar's phase textures, or the kind's own. */
    public Identifier bodyTexture() {
        Kind kind = kind();
        if (kind == Kind.BLADE) {
            return Mineversity.id(unfinished() ? "textures/entity/ignavar_doom_blade_unfinished.png"
                    : "textures/entity/ignavar_doom_blade.png");
        }
        // Finished is tested before ruined, so if both flags were set the finished texture would
        // win.
        if (kind == Kind.IGNAVAR && finished()) {
            return Mineversity.id("textures/entity/forge_sovereign_ignavar_phase3.png");
        }
        if (kind == Kind.IGNAVAR && ruined()) {
            return Mineversity.id("textures/entity/forge_sovereign_ignavar_phase3_ruined.png");
        }
        return Mineversity.id("textures/entity/" + kind.id + ".png");
    }

    /** The glowing face, picked by kind and by the flagged states that change it. */
    public Identifier eyesTexture() {
        Kind kind = kind();
        String name = kind.id;
        // The first matching branch wins, so for Ignavar finished outranks ruined, and ruined
        // outranks forging; a pumping imp shows its pump face for ticks 0-7 of each 16 and its
        // normal face for ticks 8-15.
        if (kind == Kind.BLADE && unfinished()) {
            name = "ignavar_doom_blade_unfinished";
        } else if (kind == Kind.IGNAVAR && finished()) {
            name = "forge_sovereign_ignavar_phase3";
        } else if (kind == Kind.IGNAVAR && ruined()) {
            name = "forge_sovereign_ignavar_phase3_ruined";
        } else if (kind == Kind.IGNAVAR && forging()) {
            name = "forge_sovereign_ignavar_forging";
        } else if ((kind == Kind.GUARD || kind == Kind.CASTER) && angry()) {
            name = kind.id + "_angry";
        } else if (kind == Kind.IMP && pumping() && (tickCount / 8) % 2 == 0) {
            name = "bellows_imp_pump";
        } else if (kind == Kind.POUR && downed()) {
            name = "pourmaster_downed";
        } else if (kind == Kind.POUR && pouring()) {
            name = "pourmaster_pour";
        } else if ((kind == Kind.FIRE || kind == Kind.STEAM) && stacks() > 0) {
            // The twins return early because their stack textures use an _e_stack suffix capped at
            // 3, not the plain _e suffix added below; for example, 2 stacks picks _e_stack2.
            return Mineversity.id("textures/entity/" + kind.id + "_e_stack" + Math.min(3, stacks()) + ".png");
        } else if (kind == Kind.BRANNOCH && enraged()) {
            name = "hammer_saint_brannoch_enraged";
        }
        return Mineversity.id("textures/entity/" + name + "_e.png");
    }

    /** Whether the eyes layer is drawn; a chain-arm has none. */
    public boolean glowEyes() {
        return kind() != Kind.CHAIN;
    }

    /**
     * 0..1, how far the current swing has come. An idle beetle flicks briefly every two seconds.
     */
    public float attackAnim() {
        int swing = entityData.get(SWING);
        if (kind() == Kind.BEETLE && getTarget() == null && tickCount % 40 < 8) {
            return 1.0f;
        }
        // An 8-tick swing maps linearly, so 4 ticks left gives 0.5; the caster's 10-tick swing
        // clamps to 1 for its first two ticks.
        return swing <= 0 ? 0.0f : Mth.clamp(swing / 8.0F, 0.0f, 1.0f);
    }

    public boolean pumping() {
        return (entityData.get(FLAGS) & F_PUMP) != 0;
    }

    public boolean pouring() {
        return (entityData.get(FLAGS) & F_POUR) != 0;
    }

    public boolean downed() {
        return (entityData.get(FLAGS) & F_DOWNED) != 0;
    }

    public boolean angry() {
        // Also true at half health or below even with the flag clear; with 40 max health it reads
        // angry from 20 down, and the anger timer cannot calm it then.
        return (entityData.get(FLAGS) & F_ANGRY) != 0 || getHealth() <= getMaxHealth() * 0.5f;
    }

    public boolean enraged() {
        return (entityData.get(FLAGS) & F_ENRAGED) != 0;
    }

    public boolean ruined() {
        return (entityData.get(FLAGS) & F_RUINED) != 0;
    }

    public boolean finished() {
        return (entityData.get(FLAGS) & F_FINISHED) != 0;
    }

    public boolean forging() {
        // Comes from health, not from a flag, so it holds from 600 down to just above 300 unless a
        // phase flag is set; it works on the client too, since health is synced.
        return kind() == Kind.IGNAVAR && !ruined() && !finished()
                && getHealth() <= 600 && getHealth() > 300;
    }

    public boolean unfinished() {
        return (entityData.get(FLAGS) & F_UNFINISHED) != 0;
    }

    public boolean bladeOut() {
        return finished();
    }

    public int stacks() {
        return entityData.get(STACKS);
    }

    /** Comma-separated bones to hide for the current phase and state. */
    public String hideList() {
        StringBuilder out = new StringBuilder();
        // Adds a comma only when something is already present, so a finished Ignavar yields
        // pauldron_l,pauldron_r,hammer, a downed pour-master yields chain_l,chain_r, and nothing
        // to hide yields an empty string.
        if (kind() == Kind.IGNAVAR && (finished() || ruined())) {
            out.append("pauldron_l,pauldron_r");
        }
        if (finished()) {
            if (!out.isEmpty()) {
                out.append(',');
            }
            out.append("hammer");
        }
        if (downed()) {
            if (!out.isEmpty()) {
                out.append(',');
            }
            out.append("chain_l,chain_r");
        }
        return out.toString();
    }

    // ===== tower-cast & body state ==========================================================================

    /** Bind this mob to the arena block at the given position. */
    public void setArena(BlockPos pos) {
        // Passing null clears the binding, so hits are no longer routed through the arena.
        this.arenaPos = pos == null ? null : pos.immutable();
    }

    /** Open or close the pour-master's stream flag. */
    public void markPour(boolean pour) {
        flag(F_POUR, pour);
    }

    public void markUnfinished(boolean unfinished) {
        flag(F_UNFINISHED, unfinished);
    }

    /** Set Ignavar's phase flags and rescale its attack damage to match. */
    public void markPhase(boolean ruined, boolean finished) {
        flag(F_RUINED, ruined);
        flag(F_FINISHED, finished);
        // The base is recomputed from the kind's damage on every call, so repeated calls do not
        // compound: with a kind damage of 20, ruined gives 16, finished gives 25, and both
        // together give 20.
        AttributeInstance attack = getAttribute(Attributes.ATTACK_DAMAGE);
        if (attack != null) {
            double base = kind().damage;
            if (ruined) {
                base *= 0.8;
            }
            if (finished) {
                base *= 1.25;
            }
            attack.setBaseValue(base);
        }
    }

    /** Set a chain-arm's body. */
    public void own(UUID owner) {
        // Saved as Owner; tick checks it against live entities to decide whether the chain-arm
        // survives.
        this.owner = owner;
    }

    public boolean chainBroken() {
        return (entityData.get(FLAGS) & F_BROKEN) != 0;
    }

    // ===== lifecycle ========================================================================================

    @Override
    public boolean fireImmune() {
        // Every kind is fire immune, so the hound's death blast never sets another of these mobs
        // alight, though it still damages them.
        return true;
    }

    @Override
    public boolean isPickable() {
        // The blade is never pickable, so players cannot aim at it or strike it directly.
        return kind() != Kind.BLADE && super.isPickable();
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        Kind kind = kind();
        // Beetles, bosses, the blade and chain-arms stay at any distance; other kinds follow the
        // base despawn rule.
        return kind != Kind.BEETLE && !kind.boss && kind != Kind.BLADE
                && kind != Kind.CHAIN && super.removeWhenFarAway(distance);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Each accessor must be defined here before entityData get or set is used; all three start
        // at zero, meaning no flags, no swing and no stacks.
        builder.define(FLAGS, 0);
        builder.define(SWING, 0);
        builder.define(STACKS, 0);
    }

    @Override
    protected void registerGoals() {
        Kind kind = kind();
        // The blade and chain-arms get no goals at all; a chain-arm is moved each tick by its
        // pour-master's holdChains.
        if (kind == Kind.BLADE || kind == Kind.CHAIN) {
            return;
        }
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // Beetles flee players within 4 blocks and never pick a target.
        if (kind == Kind.BEETLE) {
            this.goalSelector.addGoal(1, new AvoidEntityGoal<>(this, Player.class, 4.0f, 1.3, 1.6));
            this.goalSelector.addGoal(2, new WaterAvoidingRandomStrollGoal(this, 1.0));
        } else if (kind == Kind.BARGE || kind == Kind.CASTER || kind == Kind.BLADE) {
            if (kind == Kind.CASTER) {
                this.goalSelector.addGoal(3, new WaterAvoidingRandomStrollGoal(this, 0.8));
                this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
                this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
            }
        } else {
            // Every other kind melees its target; priority 1 targets whoever hurt it, and priority
            // 2 targets the nearest player.
            this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0, false));
            this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
            this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        }
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0f));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
    }

    @Override
    public void tick() {
        super.tick();
        // Everything below runs on the server; the client draws only from the synced data.
        if (level().isClientSide()) {
            return;
        }

        // ===== visuals & timers ==============================================================================
        int swing = entityData.get(SWING);
        // Lowering the swing by one each tick is what takes attackAnim from 1 down to 0 over an
        // 8-tick swing.
        if (swing > 0) {
            entityData.set(SWING, swing - 1);
        }
        if (bashCd > 0) {
            bashCd--;
        }
        if (lobCd > 0) {
            lobCd--;
        }
        if (grabCd > 0) {
            grabCd--;
        }
        // The pre-decrement clears the flag on exactly the tick the timer reaches zero, and a
        // timer already at zero leaves the flag alone.
        if (angryFor > 0 && --angryFor == 0) {
            flag(F_ANGRY, false);
        }
        if (enrageFor > 0 && --enrageFor == 0) {
            flag(F_ENRAGED, false);
        }
        if (staggerFor > 0) {
            staggerFor--;
            // F_STAGGER stays set until the count reaches zero, and the target is dropped on every
            // staggered tick.
            flag(F_STAGGER, staggerFor > 0);
            setTarget(null);
        }
        // The pour-master returns to the gantry on the tick its grounded time runs out.
        if (downFor > 0 && --downFor == 0) {
            climb();
        }

        Kind kind = kind();
        if (kind == Kind.IMP) {
            // An imp pumps whenever it has a target, which drives the alternating face in
            // eyesTexture.
            flag(F_PUMP, getTarget() != null);
        }
        if (kind == Kind.CHAIN && owner != null && level() instanceof ServerLevel server
                && !(server.getEntity(owner) instanceof AshkettleMob living && living.isAlive())) {
            discard();
        }

        // Each kind runs at most one of these routines; kinds not listed, such as beetles, rely on
        // their goals alone.
        if (kind == Kind.POUR) {
            holdChains();
        }
        if (kind == Kind.BARGE) {
            drift();
            watch();
        }
        if (kind == Kind.CASTER) {
            lob();
        }
        if (kind == Kind.TONG) {
            drag();
        }
        if (kind == Kind.GUARD) {
            bash();
        }
        if (kind == Kind.FIRE || kind == Kind.STEAM) {
            twin();
        }
        if (kind == Kind.BRANNOCH) {
            honor();
        }
        if (kind == Kind.IGNAVAR) {
            forge();
        }

        // a kiln-born inside the towers stands down
        if (truce(kind)) {
            // Runs after the behaviours, so a truce wipes any target chosen this tick; it is
            // checked again every tick, so leaving the towers lets targeting resume.
            setTarget(null);
        }
    }

    /**
     * Damage passes gates in a fixed order: the blade and chain-arm cases, the enrage immunity,
     * the stagger and armour multipliers, the guard shield, the boss cap, the arena check, and
     * then the kind-specific reactions before the base damage applies.
     */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        Kind kind = kind();
        if (kind == Kind.BLADE) {
            return false;
        }
        // A chain-arm loses no health; any hit only sets its broken flag and plays the
        // pour-master's chain sound, and holdChains drops the ladle once both arms are broken.
        if (kind == Kind.CHAIN) {
            flag(F_BROKEN, true);
            level.playSound(null, blockPosition(), voice("chain_break", "pourmaster"),
                    SoundSource.HOSTILE, 1.0f, 1.0f);
            return true;
        }
        if (enraged() && kind == Kind.BRANNOCH) {
            return false; // an enraged Brannoch takes no damage
        }
        if (staggerFor > 0) {
            amount *= 1.5f; // staggered: open for extra damage
        }
        if (kind == Kind.POUR && !downed()) {
            amount *= 0.4f; // armoured until the ladle-drop
        }

        // ===== the guardian's shield ========================================================================
        Entity attacker = source.getEntity();
        // The shield works only between swings and only against hits with a known attacker.
        if (kind == Kind.GUARD && entityData.get(SWING) <= 0 && attacker != null) {
            Vec3 look = getLookAngle();
            Vec3 toward = attacker.position().subtract(position());
            // A dot product above 0.7 puts the attacker within about 45 degrees of the guard's
            // facing; the 0.01 squared-length check avoids normalising a zero vector when they
            // overlap.
            if (toward.lengthSqr() > 0.01 && look.dot(toward.normalize()) > 0.7) {
                // A blocked 10-point hit becomes 2.
                amount *= 0.2f;
                Entity direct = source.getDirectEntity();
                // A direct entity that differs from the attacker, such as a projectile, is sent
                // back at 80 percent of its speed.
                if (direct != null && direct != attacker) {
                    direct.setDeltaMovement(direct.getDeltaMovement().scale(-0.8));
                }
                flag(F_ANGRY, true);
                angryFor = 100; // a guard that blocked stays angry for a while
                SoundEvent block = voice("block");
                if (block != null) {
                    playSound(block, 1.0f, 0.8f);
                }
            }
        }
        // Applied after the stagger, armour and shield multipliers, so a staggered boss struck for
        // 12 would take 18, capped to 15.
        if (kind.boss) {
            amount = Math.min(15.0f, amount); // cap a single hit on a boss
        }
        // When the arena refuses the hit, the damage is cancelled before any provocation below can
        // run.
        if (arenaPos != null && attacker instanceof ServerPlayer player
                && !AshkettleArena.struck(level, arenaPos, player, source, this)) {
            return false;
        }

        // ===== provocation ===================================================================================
        if (kind == Kind.HOUND && attacker instanceof LivingEntity pack) {
            for (AshkettleMob mob : level.getEntitiesOfClass(AshkettleMob.class,
                    getBoundingBox().inflate(16.0))) {
                if (mob.kind() == Kind.HOUND && mob.getTarget() == null) {
                    mob.setTarget(pack);
                }
            }
        }
        // Only a player's hit empowers the other twin.
        if ((kind == Kind.FIRE || kind == Kind.STEAM) && attacker instanceof Player) {
            empowerSibling(level);
        }
        // A ranged hit on Brannoch is absorbed entirely and turns on enrage for 200 ticks; during
        // that time the check near the top blocks all damage.
        if (kind == Kind.BRANNOCH && ranged(source) && enrageFor <= 0) {
            flag(F_ENRAGED, true);
            enrageFor = 200;
            tellNear(level, "mineversity.ashkettle.brannoch.enrage");
            SoundEvent enrage = voice("enrage");
            if (enrage != null) {
                playSound(enrage, 1.2f, 0.8f);
            }
            return false;
        }
        if (kind == Kind.TONG && attacker != null) {
            Vec3 side = getLookAngle().cross(new Vec3(0.0, 1.0, 0.0));
            // A hit from within 0.6 blocks (squared distance 0.36) of a point 0.8 blocks to the
            // side given by look crossed with up ends any pull and delays the next grab by 40
            // ticks.
            if (attacker.position().distanceToSqr(position().add(side.scale(0.8))) < 0.36) {
                drag = 0;
                grabCd = 40;
            }
        }

        boolean hurt = super.hurtServer(level, source, amount);
        // Anger from a landed hit only lengthens the timer, so it never shortens the 100 ticks a
        // block already set.
        if (hurt && (kind == Kind.GUARD || kind == Kind.CASTER)) {
            flag(F_ANGRY, true);
            angryFor = Math.max(angryFor, 100);
        }
        return hurt;
    }

    @Override
    public void die(DamageSource source) {
        // On a hound's first death, living entities within 2 blocks take 4 damage credited to the
        // hound, and those not fire immune burn for 40 ticks.
        if (kind() == Kind.HOUND && !burst && level() instanceof ServerLevel level) {
            burst = true;
            level.sendParticles(ParticleTypes.FLAME, getX(), getY() + 0.5, getZ(),
                    24, 0.4, 0.3, 0.4, 0.04);
            level.sendParticles(ParticleTypes.LAVA, getX(), getY() + 0.4, getZ(),
                    8, 0.3, 0.2, 0.3, 0.02);
            for (LivingEntity near : level.getEntitiesOfClass(LivingEntity.class,
                    getBoundingBox().inflate(2.0), entity -> entity != this)) {
                near.hurtServer(level, level.damageSources().mobAttack(this), 4.0f);
                if (!near.fireImmune()) {
                    near.setRemainingFireTicks(40);
                }
            }
        }
        super.die(source);
    }

    // ===== sound ============================================================================================

    @Override
    protected SoundEvent getAmbientSound() {
        // voice returns null when no sound is registered for this kind and suffix, and the base
        // class then plays nothing.
        return voice("ambient");
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return voice("hurt");
    }

    @Override
    protected SoundEvent getDeathSound() {
        return voice("death");
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        // Steps play quietly at 0.35 volume and are skipped when the kind has no step sound.
        SoundEvent step = voice("step");
        if (step != null) {
            playSound(step, 0.35f, 1.0f);
        }
    }

    // ===== persistence ======================================================================================

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Only flags, stacks, chain-arm ids, arena and owner are saved. The swing, cooldowns and
        // timers start fresh on load.
        output.putInt("Flags", entityData.get(FLAGS));
        output.putInt("Stacks", entityData.get(STACKS));
        if (chainL != null) {
            // UUIDs are stored as strings and parsed back by chainId on load.
            output.putString("ChainL", chainL.toString());
        }
        if (chainR != null) {
            output.putString("ChainR", chainR.toString());
        }
        if (arenaPos != null) {
            output.putInt("ArenaX", arenaPos.getX());
            output.putInt("ArenaY", arenaPos.getY());
            output.putInt("ArenaZ", arenaPos.getZ());
        }
        if (owner != null) {
            output.putString("Owner", owner.toString());
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // Timers start fresh, so the timed enrage and anger flags are not restored.
        entityData.set(FLAGS, input.getIntOr("Flags", 0) & ~(F_ENRAGED | F_ANGRY));
        entityData.set(STACKS, input.getIntOr("Stacks", 0));
        // A missing ArenaY returns the Integer.MIN_VALUE fallback, which marks the arena as
        // unsaved and leaves arenaPos as it was.
        if (input.getIntOr("ArenaY", Integer.MIN_VALUE) != Integer.MIN_VALUE) {
            arenaPos = new BlockPos(input.getIntOr("ArenaX", 0),
                    input.getIntOr("ArenaY", 0), input.getIntOr("ArenaZ", 0));
        }
        String ownerId = input.getStringOr("Owner", "");
        if (!ownerId.isEmpty()) {
            try {
                // A malformed owner string counts as no owner, so such a chain-arm is never
                // discarded for a lost pour-master.
                owner = UUID.fromString(ownerId);
            } catch (IllegalArgumentException unused) {
                owner = null;
            }
        }
        // Missing or malformed ids become null, and holdChains spawns new chain-arms on its next
        // tick.
        chainL = chainId(input.getStringOr("ChainL", ""));
        chainR = chainId(input.getStringOr("ChainR", ""));
    }

    // ===== behaviours =======================================================================================

    private void holdChains() {
        // A downed pour-master keeps no chains; they return only after climb clears the flag.
        if (!(level() instanceof ServerLevel level) || downed()) {
            return;
        }
        // chain() finds or respawns each arm and snaps it into place; storing the returned UUIDs
        // keeps the fields pointing at the arms that now exist.
        AshkettleMob left = chain(level, chainL, -1);
        AshkettleMob right = chain(level, chainR, 1);
        chainL = left == null ? null : left.getUUID();
        chainR = right == null ? null : right.getUUID();
        // The ladle drops only when both arms exist, both are broken, and the pour-master is not
        // already grounded.
        if (left == null || right == null || !left.chainBroken()
                || !right.chainBroken() || downFor > 0) {
            return;
        }
        dropLadle(level);
    }

    /**
     * side is -1 for the left arm and 1 for the right, and it multiplies the sideways offset.
     */
    private AshkettleMob chain(ServerLevel level, UUID id, int side) {
        Entity found = id == null ? null : level.getEntity(id);
        // An id that resolves to something other than a live chain-arm is replaced by a new
        // chain-arm spawned 2 blocks above and owned by this pour-master.
        AshkettleMob chain = found instanceof AshkettleMob living && living.kind() == Kind.CHAIN
                ? living : null;
        if (chain == null || !chain.isAlive()) {
            chain = AshkettleMobs.spawn(Kind.CHAIN, level, getX(), getY() + 2.0, getZ());
            if (chain != null) {
                chain.own(getUUID());
            }
        }
        if (chain != null) {
            Vec3 forward = getLookAngle();
            Vec3 right = forward.cross(new Vec3(0.0, 1.0, 0.0));
            // Offsets are in sixteenths of a block: 46/16 = 2.875 up, 36.5/16 ≈ 2.28 forward and
            // 6/16 = 0.375 sideways, recomputed every tick so the arms follow the body's yaw.
            Vec3 pos = position().add(0.0, 46.0 / 16.0, 0.0)
                    .add(forward.scale(36.5 / 16.0))
                    .add(right.scale(side * 6.0 / 16.0));
            chain.snapTo(pos.x, pos.y, pos.z, getYRot(), 0.0f);
        }
        return chain;
    }

    private void dropLadle(ServerLevel level) {
        // Sets downed and stops the pour together; while downed, the 0.4 armour multiplier in
        // hurtServer no longer applies.
        flag(F_DOWNED, true);
        flag(F_POUR, false);
        downFor = 160; // grounded for 8s, then back up to the gantry
        setNoGravity(false);
        BlockPos floor = blockPosition();
        // Checks the current block and the 11 below it, stopping one above the first solid one: a
        // solid block 5 below gives a floor 4 below, and a solid current block gives a floor one
        // above; if nothing is solid, the floor stays the current block.
        for (int i = 0; i < 12; i++) {
            if (level.getBlockState(floor.below(i)).isSolidRender()) {
                floor = floor.below(i - 1);
                break;
            }
        }
        teleportTo(getX(), floor.getY(), getZ());

        // Both arms are removed, and holdChains will not respawn them while the pour-master is
        // downed.
        if (chainL != null && level.getEntity(chainL) instanceof Entity chain) {
            chain.discard();
        }
        if (chainR != null && level.getEntity(chainR) instanceof Entity chain) {
            chain.discard();
        }
        chainL = null;
        chainR = null;

        SoundEvent clatter = voice("downed");
        if (clatter != null) {
            playSound(clatter, 1.2f, 0.8f);
        }
        tellNear(level, "mineversity.ashkettle.pour.downed");
    }

    private void climb() {
        // The flag clears even when the arena or gantry marker is missing; the pour-master then
        // stays where it landed, and holdChains respawns its arms on the next tick.
        flag(F_DOWNED, false);
        if (!(level() instanceof ServerLevel level) || arenaPos == null) {
            return;
        }
        if (level.getBlockEntity(arenaPos) instanceof LoamArena arena) {
            Entity gantry = AshkettleArena.marker(level, arena, "mv_pour_gantry");
            if (gantry != null) {
                // Placed one block above the gantry marker and turned to yaw 180.
                teleportTo(gantry.getX(), gantry.getY() + 1.0, gantry.getZ());
                this.setYRot(180.0f);
            }
        }
    }

    private void drift() {
        if (!(level() instanceof ServerLevel level)) {
            return;
        }
        // Hovers toward 16 blocks above the highest motion-blocking block under it, moving at most
        // 0.08 up or down per tick; for example, 20 above ground gives want minus y of −4, clamped
        // to −0.08.
        int ground = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                getBlockX(), getBlockZ());
        double want = ground + 16.0;
        double dy = Mth.clamp(want - getY(), -0.08, 0.08);
        Vec3 move = getDeltaMovement();
        // When nearly still horizontally, it sets off at 0.08 along its yaw; otherwise it keeps
        // its horizontal motion and only the vertical part changes.
        if (move.horizontalDistanceSqr() < 0.01) {
            float yaw = getYRot() * Mth.DEG_TO_RAD;
            move = new Vec3(-Mth.sin(yaw) * 0.08, dy, Mth.cos(yaw) * 0.08);
        } else {
            move = new Vec3(move.x, dy, move.z);
        }
        setDeltaMovement(move);
        level.sendParticles(ParticleTypes.FLAME, getX(), getY() + 0.4, getZ() + 0.8,
                1, 0.05, 0.02, 0.1, 0.0);
    }

    /** Track how long the nearest player stays in sight; two held sightings call in a guard. */
    private void watch() {
        if (!(level() instanceof ServerLevel level)) {
            if (summonCd > 0) {
                summonCd--;
            }
            return;
        }
        // After a summon the barge watches nobody until summonCd runs out.
        if (summonCd > 0) {
            summonCd--;
            return;
        }
        Player eye = level().getNearestPlayer(this, 32.0);
        // Losing sight of the nearest player resets every tracked player's run, not only that
        // player's.
        if (eye == null || !hasLineOfSight(eye)) {
            sights.values().forEach(lost -> lost.seen = 0);
            return;
        }
        Sight sight = sights.computeIfAbsent(eye.getUUID(), id -> new Sight());
        // seen counts the ticks this player was in sight and is capped at 20 below. A mark is
        // added only on the tick the count reaches exactly 20, and only a reset, after a summon
        // or when sight is lost, lets it reach 20 again.
        if (++sight.seen == 20) {
            sight.marks++;
            sight.last = tickCount;
        }
        if (sight.seen > 20) {
            sight.seen = 20;
        }
        // First mark at tick 1000 sets first and gap to 1000; a second mark at 1050 fails the
        // 100-tick spacing, so gap moves to 1050 and the summon fires at 1150 if the player is
        // still in sight, since 1150 − 1000 is under 2400.
        if (sight.marks >= 2 && tickCount - sight.gap >= 100 && tickCount - sight.first < 2400) {
            summon(level, eye);
            sight.marks = 0;
            sight.seen = 0;
        }
        // The first mark stamps both first and gap; first is never reset here, so the 2400-tick
        // window always counts from that first mark.
        if (sight.marks == 1 && sight.first == 0) {
            sight.first = tickCount;
            sight.gap = tickCount;
        }
        if (sight.seen == 20 && sight.marks == 2) {
            sight.gap = sight.last;
        }
    }

    /** Spawn a guard on solid ground 6 to 10 blocks from the player, aimed at them. */
    private void summon(ServerLevel level, Player eye) {
        // The cooldown is set before any spawn is tried, so it applies even if all eight tries
        // fail.
        summonCd = 1200;
        SoundEvent cast = voice("spot");
        SoundEvent call = voice("call");
        if (cast != null) {
            playSound(cast, 1.0f, 1.0f);
        }
        if (call != null) {
            playSound(call, 1.2f, 1.0f);
        }
        // Tries up to eight random points on a ring 6 to 10 blocks around the player, skipping any
        // whose top block is not solid; the first accepted point ends the loop whether or not the
        // spawn returned a guard.
        for (int i = 0; i < 8; i++) {
            double angle = random.nextDouble() * Math.PI * 2.0;
            double dist = 6.0 + random.nextDouble() * 4.0;
            int x = Mth.floor(eye.getX() + Math.cos(angle) * dist);
            int z = Mth.floor(eye.getZ() + Math.sin(angle) * dist);
            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            if (!level.getBlockState(new BlockPos(x, y - 1, z)).isSolidRender()) {
                continue;
            }
            AshkettleMob guard = AshkettleMobs.spawn(Kind.GUARD, level, x + 0.5, y, z + 0.5);
            if (guard != null) {
                guard.setTarget(eye);
            }
            return;
        }
    }

    private void lob() {
        LivingEntity target = getTarget();
        if (!(level() instanceof ServerLevel level) || target == null) {
            return;
        }
        // Keeps the caster between 6 and 16 blocks: closer, it backs off at 0.15 per tick and
        // keeps its vertical speed; farther, it paths toward the target; in between, it only turns
        // to look.
        double distance = distanceTo(target);
        if (distance < 6.0) {
            Vec3 away = position().subtract(target.position()).normalize().scale(0.15);
            setDeltaMovement(away.x, getDeltaMovement().y, away.z);
        } else if (distance > 16.0) {
            getNavigation().moveTo(target, 1.0);
        } else {
            getLookControl().setLookAt(target);
        }
        if (lobCd <= 0 && distance < 20.0) {
            lobCd = 50;
            entityData.set(SWING, 10);
            Vec3 aim = target.getEyePosition().subtract(position());
            double flat = Math.sqrt(aim.x * aim.x + aim.z * aim.z);
            // The vertical part is replaced by flat × 0.18 + 0.4, so 10 blocks away gives 2.2
            // before normalising and the glob arcs higher over range; the vector is then scaled to
            // speed 1.05.
            Vec3 velocity = new Vec3(aim.x, flat * 0.18 + 0.4, aim.z).normalize().scale(1.05);
            AshkettleShot.glob(level, this, getEyePosition(), velocity, 8.0f, true);
            SoundEvent lob = voice("lob");
            if (lob != null) {
                playSound(lob, 1.0f, 1.0f);
            }
        }
    }

    private void drag() {
        if (!(level() instanceof ServerLevel level)) {
            return;
        }
        LivingEntity target = getTarget();
        // During a pull, each tick pushes the player 0.12 toward the nearest lava or magma within
        // 12 blocks; the pull stops when none is found or the player is within 1.6 blocks of it.
        if (drag > 0 && target instanceof Player player) {
            drag--;
            BlockPos lava = nearestLava(level, 12);
            if (lava == null) {
                drag = 0;
                return;
            }
            Vec3 spot = Vec3.atCenterOf(lava);
            Vec3 pull = spot.subtract(player.position());
            if (pull.length() < 1.6) {
                drag = 0;
                return;
            }
            Vec3 step = pull.normalize().scale(0.12);
            player.push(step.x, 0.0, step.z);
            // syncVelocity sends the push to the player's client, which moves the player itself.
            player.syncVelocity = true;
            return;
        }
        if (grabCd > 0 || !(target instanceof Player player) || distanceTo(player) >= 2.2) {
            return;
        }
        // A grab needs the cooldown spent and a player target closer than 2.2 blocks; it starts a
        // 200-tick cooldown and a 60-tick pull.
        grabCd = 200;
        drag = 60;
        entityData.set(SWING, 8);
        SoundEvent snap = voice("snap");
        if (snap != null) {
            playSound(snap, 1.0f, 0.9f);
        }
    }

    private BlockPos nearestLava(ServerLevel level, int radius) {
        BlockPos best = null;
        // The squared radius is the starting bound, so only blocks strictly closer than the radius
        // count; radius 12 accepts squared distances under 144, which leaves out the box corners.
        double score = radius * radius;
        BlockPos origin = blockPosition();
        for (int dx = -radius; dx <= radius; dx++) {
            // Only 2 blocks above and below are searched, a 25 × 5 × 25 box for radius 12; null
            // means nothing was found.
            for (int dy = -2; dy <= 2; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    BlockPos pos = origin.offset(dx, dy, dz);
                    BlockState state = level.getBlockState(pos);
                    if (!state.is(Blocks.LAVA) && !state.is(Blocks.MAGMA_BLOCK)) {
                        continue;
                    }
                    double distance = origin.distSqr(pos);
                    if (distance < score) {
                        score = distance;
                        best = pos.immutable();
                    }
                }
            }
        }
        return best;
    }

    private void bash() {
        LivingEntity target = getTarget();
        // Needs the cooldown spent, a target within 3 blocks and no swing in progress, and the
        // target must be within about 60 degrees of the facing (dot at least 0.5).
        if (bashCd > 0 || target == null || distanceTo(target) > 3.0
                || entityData.get(SWING) > 0) {
            return;
        }
        Vec3 look = getLookAngle();
        Vec3 toward = target.position().subtract(position());
        if (toward.lengthSqr() < 0.01 || look.dot(toward.normalize()) < 0.5) {
            return;
        }
        // Deals a fixed 8 damage plus knockback; the 60-tick cooldown spaces bashes out.
        bashCd = 60;
        entityData.set(SWING, 8);
        if (level() instanceof ServerLevel level) {
            target.hurtServer(level, damageSources().mobAttack(this), 8.0f);
            target.knockback(1.2, getX() - target.getX(), getZ() - target.getZ(),
                    this.damageSources().mobAttack(this), 1.0f);
        }
        SoundEvent bash = voice("bash");
        if (bash != null) {
            playSound(bash, 1.0f, 0.7f);
        }
    }

    private void twin() {
        // Stacks fall one at a time every 100 ticks, so 3 stacks reach 0 after 300 ticks with no
        // new empowerment; each step rescales attack damage.
        if (decay > 0 && --decay == 0 && stacks() > 0) {
            int next = stacks() - 1;
            entityData.set(STACKS, next);
            scaleStacks(next);
            if (next > 0) {
                decay = 100;
            }
        }
        LivingEntity target = getTarget();
        if (jetCd > 0) {
            jetCd--;
        }
        // The jet needs the cooldown spent, a target within 5.5 blocks, and a facing within about
        // 53 degrees of the target's eyes (dot 0.6).
        if (!(level() instanceof ServerLevel level) || target == null || jetCd > 0
                || distanceTo(target) > 5.5) {
            return;
        }
        Vec3 look = getLookAngle();
        Vec3 toward = target.getEyePosition().subtract(getEyePosition());
        if (toward.lengthSqr() < 0.01 || look.dot(toward.normalize()) < 0.6) {
            return;
        }
        jetCd = 80;
        // Fire deals 4 damage and burns for 60 ticks; steam deals 6 and blinds for 20 ticks; both
        // particle bursts use the look vector as their spread.
        if (kind() == Kind.FIRE) {
            target.hurtServer(level, damageSources().mobAttack(this), 4.0f);
            target.setRemainingFireTicks(60);
            level.sendParticles(ParticleTypes.FLAME, getX(), getEyeY(), getZ(),
                    12, look.x, look.y, look.z, 0.05);
            SoundEvent flame = voice("flame");
            if (flame != null) {
                playSound(flame, 1.0f, 1.0f);
            }
        } else {
            target.hurtServer(level, damageSources().mobAttack(this), 6.0f);
            target.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 20, 0));
            level.sendParticles(ParticleTypes.CLOUD, getX(), getEyeY(), getZ(),
                    16, look.x, look.y, look.z, 0.04);
            SoundEvent spray = voice("spray");
            if (spray != null) {
                playSound(spray, 1.0f, 1.0f);
            }
        }
    }

    private void empowerSibling(ServerLevel level) {
        // Searches 40 blocks for the opposite twin, empowers only the first one found, and stops;
        // a lone twin does nothing.
        for (AshkettleMob mob : level.getEntitiesOfClass(AshkettleMob.class,
                getBoundingBox().inflate(40.0))) {
            boolean pair = (kind() == Kind.FIRE && mob.kind() == Kind.STEAM)
                    || (kind() == Kind.STEAM && mob.kind() == Kind.FIRE);
            if (!pair || mob == this) {
                continue;
            }
            // Stacks cap at 3, and each gain restarts that twin's 100-tick decay.
            int next = Math.min(3, mob.stacks() + 1);
            mob.entityData.set(STACKS, next);
            mob.decay = 100;
            mob.scaleStacks(next);
            SoundEvent cry = mob.voice("empower");
            if (cry != null) {
                mob.playSound(cry, 1.0f, 1.0f);
            }
            mob.tellNear(level, "mineversity.ashkettle.twins.empower", mob.getName().getString());
            return;
        }
    }

    private void scaleStacks(int stacks) {
        AttributeInstance attack = getAttribute(Attributes.ATTACK_DAMAGE);
        if (attack != null) {
            // Each stack adds a quarter of the kind's base damage: base 6 with 2 stacks gives 6 ×
            // 1.5 = 9.
            attack.setBaseValue(kind().damage * (1.0 + stacks * 0.25));
        }
    }

    private void honor() {
        // A staggered Brannoch does nothing here.
        if (!(level() instanceof ServerLevel level) || staggerFor > 0) {
            return;
        }
        // While the parry window is open, any blocking player within 4 blocks staggers Brannoch
        // for 40 ticks and ends the rest of the combo.
        if (parryFor > 0) {
            parryFor--;
            for (Player player : level.getEntitiesOfClass(Player.class,
                    getBoundingBox().inflate(4.0))) {
                if (player.isBlocking()) {
                    staggerFor = 40;
                    flag(F_STAGGER, true);
                    parryFor = 0;
                    impacts = 0;
                    SoundEvent stagger = voice("stagger");
                    if (stagger != null) {
                        playSound(stagger, 1.0f, 0.8f);
                    }
                    if (player instanceof ServerPlayer server) {
                        LoamPlay.tell(server, "mineversity.ashkettle.brannoch.parry");
                    }
                    return;
                }
            }
        }
        // Each impact deals 16 to a target within 4 blocks, then arms the next one while impacts
        // remain.
        if (impactAt >= 0 && tickCount >= impactAt) {
            impactAt = -1;
            LivingEntity target = getTarget();
            if (target != null && distanceTo(target) < 4.0) {
                entityData.set(SWING, 6);
                target.hurtServer(level, damageSources().mobAttack(this), 16.0f);
                SoundEvent slam = voice("slam");
                if (slam != null) {
                    playSound(slam, 1.0f, 0.7f);
                }
            }
            if (--impacts > 0) {
                armImpact();
            }
        }
        // A combo started at tick 200 lands at 206, 212 and 218, each 6 ticks after its tell, and
        // the next combo may start from 280.
        if (impacts <= 0 && tickCount >= nextCombo) {
            nextCombo = tickCount + 80;
            impacts = 3;
            armImpact();
        }
    }

    private void armImpact() {
        // The parry window and the impact delay are both 6 ticks, so a block counts only before
        // the blow lands.
        parryFor = 6;
        impactAt = tickCount + 6;
        SoundEvent tell = voice("parry_tell");
        if (tell != null) {
            playSound(tell, 0.8f, 1.4f);
        }
    }

    private void forge() {
        if (!(level() instanceof ServerLevel level)) {
            return;
        }
        // Above 600 health is phase one, above 300 up to 600 is phase two, and 300 or below is
        // phase three.
        boolean phase2 = getHealth() <= 600 && getHealth() > 300;
        boolean phase3 = getHealth() <= 300;

        AttributeInstance reach = getAttribute(Attributes.ENTITY_INTERACTION_RANGE);
        if (reach != null) {
            Identifier reachId = Mineversity.id("doom_reach");
            // In the finished phase, interaction range gains 1.5 through a transient modifier that
            // is added once and removed whenever the flag is clear.
            if (finished()) {
                if (!reach.hasModifier(reachId)) {
                    reach.addTransientModifier(new AttributeModifier(reachId, 1.5,
                            AttributeModifier.Operation.ADD_VALUE));
                }
            } else {
                reach.removeModifier(reachId);
            }
        }

        // In phase two Ignavar walks to the arena's anvil-horn marker whenever it is more than 4
        // blocks away.
        if (phase2 && arenaPos != null) {
            Entity horn = null;
            if (level.getBlockEntity(arenaPos) instanceof LoamArena arena) {
                horn = AshkettleArena.marker(level, arena, "mv_anvil_horn");
            }
            if (horn != null && distanceToSqr(horn) > 16.0) {
                getNavigation().moveTo(horn.getX(), horn.getY(), horn.getZ(), 1.0);
            }
        }
        if (staggerFor > 0) {
            return;
        }
        // The counter is read before it is decremented, so a slam cooldown of 80 fires on the 81st
        // tick after the last slam; phase two, and phase three with neither flag, make no attack
        // here.
        if (!phase3 && !phase2) {
            if (slamCd-- <= 0) {
                slam(level, 80);
            }
        } else if (phase3 && ruined()) {
            if (slamCd-- <= 0) {
                slam(level, 120);
            }
        } else if (phase3 && finished()) {
            // A finished phase three sends a lava wave instead of slamming.
            if (waveCd-- <= 0) {
                waveCd = 100;
                lavaWave(level);
            }
        }
    }

    private void slam(ServerLevel level, int cooldown) {
        slamCd = cooldown;
        entityData.set(SWING, 8);
        SoundEvent slam = voice("slam");
        if (slam != null) {
            playSound(slam, 1.2f, 0.6f);
        }
        SoundEvent shock = voice("shockwave");
        if (shock != null) {
            playSound(shock, 1.0f, 0.8f);
        }
        // Only players on the ground within 10 blocks take 8 damage and are pushed up 0.55, so a
        // jumping player avoids it.
        for (Player player : level.getEntitiesOfClass(Player.class,
                getBoundingBox().inflate(10.0))) {
            if (!player.onGround()) {
                continue;
            }
            player.hurtServer(level, damageSources().mobAttack(this), 8.0f);
            player.push(0.0, 0.55, 0.0);
        }
    }

    private void lavaWave(ServerLevel level) {
        SoundEvent wave = voice("lava_wave");
        if (wave != null) {
            playSound(wave, 1.1f, 0.8f);
        }
        Vec3 look = getLookAngle().normalize();
        Vec3 side = look.cross(new Vec3(0.0, 1.0, 0.0)).normalize();
        // Hits 13 points from 2 to 14 blocks along the facing; at each, players within 1.2 blocks
        // across and 1 up or down take 8 damage and burn 80 ticks, unless they are rising faster
        // than 0.15 or airborne more than 1.1 above the point.
        for (int step = 2; step <= 14; step++) {
            Vec3 at = position().add(look.scale(step));
            level.sendParticles(ParticleTypes.LAVA, at.x, at.y + 0.2, at.z,
                    4, 0.4, 0.1, 0.4, 0.01);
            level.sendParticles(ParticleTypes.FLAME, at.x, at.y + 0.4, at.z,
                    6, 0.5, 0.2, 0.5, 0.02);
            for (Player hit : level.getEntitiesOfClass(Player.class,
                    new AABB(at, at).inflate(1.2, 1.0, 1.2))) {
                if (hit.getDeltaMovement().y > 0.15 || (!hit.onGround() && hit.getY() > at.y + 1.1)) {
                    continue;
                }
                hit.hurtServer(level, damageSources().mobAttack(this), 8.0f);
                hit.setRemainingFireTicks(80);
            }
            at = position().add(side.scale(step * 0.2));
        }
    }

    /** Whether this is a kiln-born mob standing inside one of the towers. */
    private boolean truce(Kind kind) {
        if (!(level() instanceof ServerLevel level)) {
            return false;
        }
        // Only types in the KILNBORN tag qualify, and the mob's block must lie inside a piece of a
        // TOWERS structure, not merely within its bounds.
        if (!getType().builtInRegistryHolder().is(AshkettleMobs.KILNBORN)) {
            return false;
        }
        return level.structureManager().getStructureWithPieceAt(blockPosition(), AshkettleMobs.TOWERS).isValid();
    }

    // ===== helpers ==========================================================================================

    private boolean ranged(DamageSource source) {
        // A hit is ranged when its type is a projectile or BEAM, when the direct entity differs
        // from the attacker, or when the attacker holds an item whose registry path contains bow
        // or matches a listed weapon; so a melee blow with a bow in hand still counts.
        if (source.is(DamageTypeTags.IS_PROJECTILE) || source.is(BEAM)) {
            return true;
        }
        Entity direct = source.getDirectEntity();
        Entity attacker = source.getEntity();
        if (direct != null && direct != attacker) {
            return true;
        }
        if (!(attacker instanceof LivingEntity living)) {
            return false;
        }
        ItemStack stack = living.getMainHandItem();
        Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (id == null) {
            return false;
        }
        String path = id.getPath();
        return path.contains("bow") || path.contains("crossbow")
                || "slagcaster_blaster".equals(path) || "bellowsbreath_beam".equals(path)
                || "molten_javelin".equals(path) || "ignavars_brand_scepter".equals(path);
    }

    private void tellNear(ServerLevel level, String key, Object... args) {
        // Sends the message to every server player within 24 blocks of the mob.
        for (ServerPlayer player : level.getEntitiesOfClass(ServerPlayer.class,
                getBoundingBox().inflate(24.0))) {
            LoamPlay.tell(player, key, args);
        }
    }

    /**
     * Empty or malformed input gives null.
     */
    private static UUID chainId(String id) {
        try {
            return id.isEmpty() ? null : UUID.fromString(id);
        } catch (IllegalArgumentException unused) {
            return null;
        }
    }

    /**
     * Changes one bit and keeps the others: flags 0b101 with F_POUR turned on become 0b111.
     */
    private void flag(int bit, boolean on) {
        int flags = entityData.get(FLAGS);
        entityData.set(FLAGS, on ? (flags | bit) : (flags & ~bit));
    }

    /**
     * Using the kind's id lets every kind share the same suffixes, such as hurt or step.
     */
    private SoundEvent voice(String suffix) {
        return voice(suffix, kind().id);
    }

    private SoundEvent voice(String suffix, String id) {
        // Builds entity.<id>.<suffix> with Mineversity.id and returns null for unregistered keys
        // instead of a default, so callers check before playing.
        Identifier key = Mineversity.id("entity." + id + "." + suffix);
        return BuiltInRegistries.SOUND_EVENT.containsKey(key)
                ? BuiltInRegistries.SOUND_EVENT.getValue(key) : null;
    }
}
