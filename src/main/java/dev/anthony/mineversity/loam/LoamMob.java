/*
 * Runs one server-side mob class that behaves as many creature kinds, chosen by `kind()` from the
 * entity type. `customServerAiStep` sends each kind to its own routine, and `hurtServer`,
 * `doHurtTarget` and `mobInteract` add per-kind rules on top of the base monster. Four synced
 * integers carry the visible state to clients, and the renderer reads them through `meshId`,
 * `bodyTexture`, `hideList` and `attackAnim`: a form-flag bitmask, a hidden-part bitmask, a swing
 * countdown and an aim pitch. An arena controller drives the boss kinds through the public hooks
 * (`bind`, `setPhase2`, `stun`, `beginReroot` and others) and is called back on boss damage and
 * death. The save methods persist the flags, timers, home, arena position and scorched blocks, so
 * a reloaded mob resumes its form.
 */
package dev.anthony.mineversity.loam;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.loam.LoamMobs.Kind;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.TemptGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Loam mobs; the client reads their forms from synced flags. */
public class LoamMob extends Monster {

    /**
     * Each flag is a distinct power of two, so `flag(int, boolean)` can set or clear one bit
     * without disturbing the rest; for example BURNED plus ANGRY gives mask 17.
     */
    public static final int BURNED   = 1,  BURROWED = 2, INFLATED = 4,  PHASE2 = 8,
                            ANGRY    = 16, SEEN     = 32, STUNNED = 64, SUMMON = 128, SHAKE = 256;

    /**
     * Holds the combined flag bitmask; when a client receives a change, `onSyncedDataUpdated`
     * refreshes the bounding box, because several flags change the form.
     */
    private static final EntityDataAccessor<Integer> FLAGS = SynchedEntityData.defineId(LoamMob.class, EntityDataSerializers.INT);
    // Hide mask: low bits are per-mesh attach slots (puff sacs 0-3, ommu plates 0-5, vorr roots 0-7, gardener 0); puff bombs 4-7.
    private static final EntityDataAccessor<Integer> HIDE  = SynchedEntityData.defineId(LoamMob.class, EntityDataSerializers.INT);
    /**
     * Countdown in ticks that `aiStep` lowers by one per tick; `attackAnim` divides it by 10 and
     * clamps, so `playSummon`'s 20 reads as a full swing until it falls to 10.
     */
    private static final EntityDataAccessor<Integer> SWING = SynchedEntityData.defineId(LoamMob.class, EntityDataSerializers.INT);
    /**
     * Spitter aim pitch in whole degrees, written by `spitter()` and read back as a float by
     * `aimPitch()`.
     */
    private static final EntityDataAccessor<Integer> AIM   = SynchedEntityData.defineId(LoamMob.class, EntityDataSerializers.INT);

    /**
     * Players who damaged this mob, added in `hurtServer`; being a set, repeated hits from one
     * player count once.
     */
    private final Set<UUID> hurtBy = new HashSet<>();
    /**
     * Per-behaviour counters. `podCool` paces gardener and spitter shots, `podHide` times the
     * gardener's hidden pod, `slamCool` gates the knight slam (starting at 40 delays the first
     * one), `burstCool` the knight spore burst, `watch` the eye's stare, `seenCool` its cooldown,
     * and `love` the mossback breeding window.
     */
    private int podCool, podHide, slamCool = 40, burstCool, watch, seenCool, love;
    /**
     * Absolute game times: the earliest next milking, and when a calf snaps to full scale; a
     * `growAt` of 0 means no growth is pending.
     */
    private long milkAt, growAt;
    /**
     * Ticks left in the sprout-to-full scale tween started by `scaleIn`.
     */
    private int growTicks;
    /**
     * `inflateTicks` counts how long a drifter has been inflated; `stunLeft` holds the stun ticks
     * still to run for the phase-two Vorr.
     */
    private int inflateTicks, stunLeft;
    /**
     * Reroot ticks remaining; a value above zero also blocks melee in `doHurtTarget`.
     */
    private int rerootLeft;
    /**
     * Limits reroot to once per mob; it is saved, and `resetSoft` leaves it set.
     */
    private boolean rerootUsed;
    /**
     * Sacs popped so far; it also serves as the hide bit of the next sac to pop.
     */
    private int pops;
    /**
     * Puff hover height above the floor, plus the home point, floor level and arena radius that
     * `bind` sets; until then, the defaults of 15 and 20 and the mob's own position are used.
     */
    private double hover = 15, homeX, homeY, homeZ, floorY, arenaR = 20;
    /**
     * True between `bind` and `releaseHome`; it selects the stored home over the current position
     * in the puff, gnaw and Vorr logic.
     */
    private boolean bound;
    /**
     * `gnawTell` counts warning ticks before an eruption, and the hound shares it; `gnawUp` counts
     * the ticks a gnaw stays surfaced.
     */
    private int gnawTell, gnawUp;
    private BlockPos gnawSpot;
    /**
     * Cooldown shared by both callers of `whip`.
     */
    private int whipCool;

    /**
     * Controller block position, or null outside an arena; `hurtServer` and `die` look up the
     * arena block entity here.
     */
    private BlockPos arenaPos;
    /**
     * Original states of burrow blocks that `scorchAround` turned to coarse dirt; `restoreScorch`
     * replays them, and they are saved with the mob.
     */
    private final List<Remembered> scorched = new ArrayList<>();
    private record Remembered(BlockPos pos, BlockState state) { }

    /**
     * The type is already set by `super`, so `kind()` works here. Flyers and props float without
     * gravity, and a gnaw starts hidden underground.
     */
    public LoamMob(EntityType<? extends LoamMob> type, Level level) {
        super(type, level);
        Kind kind = kind();
        if (kind != null && (kind.flyer || kind.prop)) setNoGravity(true);
        if (kind == Kind.GNAW) flag(BURROWED, true);   // underground until the first reveal.
    }

    /**
     * Falls back to ROOTLING when the type maps to no kind, so callers always get a usable kind.
     */
    public Kind kind() {
        Kind k = LoamMobs.kind(getType());
        return k == null ? Kind.ROOTLING : k;
    }

    /** Mesh/entity name the renderers resolve; the inflated Drifter and phase-two Vorr swap theirs. */
    public String meshId() {
        // The inflated drifter and the phase-two Vorr use their own mesh ids; every other case
        // uses the kind's id.
        Kind kind = kind();
        if (kind == Kind.DRIFTER && inflated()) return "puffcap_drifter_inflated";
        if (kind == Kind.VORR && phase2()) return "archmycel_vorr_phase2";
        return kind.id;
    }

    /**
     * Builds the mod-namespaced path `textures/entity/<id>.png`; burned stumps and anchors swap to
     * `<kind id>_burned`.
     */
    public Identifier bodyTexture() {
        String id = meshId();
        if (burned() && (kind() == Kind.STUMP || kind() == Kind.ANCHOR)) id = kind().id + "_burned";
        return Mineversity.id("textures/entity/" + id + ".png");
    }

    /**
     * The eye layer follows the current mesh with an `_e` suffix; eyes stop glowing once the mob
     * is burned.
     */
    public Identifier eyesTexture() { return Mineversity.id("textures/entity/" + meshId() + "_e.png"); }
    public boolean glowEyes() { return !burned(); }

    public boolean burned()   { return flag(BURNED);   }
    public boolean burrowed() { return flag(BURROWED); }
    public boolean inflated() { return flag(INFLATED); }
    public boolean phase2()   { return flag(PHASE2);   }
    public boolean angry()    { return flag(ANGRY);    }
    public boolean seenTell() { return flag(SEEN);     }
    public boolean stunned()  { return flag(STUNNED);  }
    public boolean summoning(){ return flag(SUMMON);   }
    public boolean shaking()  { return flag(SHAKE);    }
    /**
     * Reads the spitter's stored pitch, in whole degrees.
     */
    public float aimPitch()   { return entityData.get(AIM); }

    /** 0..1 swing progress. */
    public float attackAnim() { int s = entityData.get(SWING); return s <= 0 ? 0F : Mth.clamp(s / 10F, 0F, 1F); }

    /**
     * Returns the live set itself, so changes made by callers affect this mob.
     */
    public Set<UUID> damagers() { return hurtBy; }

    /** Comma-joined ids of the parts the model hides. */
    public String hideList() {
        // Bit i of the mask hides part i of the kind's list. For a puff, mask 0b10001 gives
        // "sac_fl,bomb_1"; bits past the list's end and kinds with no list give an empty string.
        int mask = entityData.get(HIDE);
        String[] parts = switch (kind()) {
            case PUFF -> new String[]{"sac_fl", "sac_bl", "sac_fr", "sac_br", "bomb_1", "bomb_2", "bomb_3", "bomb_4"};
            case GARDENER -> new String[]{"spore_pod"};
            case VORR -> new String[]{"root_n", "root_ne", "root_e", "root_se", "root_s", "root_sw", "root_w", "root_nw"};
            case OMMU -> new String[]{"armor_plate_1", "armor_plate_2", "armor_plate_3", "armor_plate_4", "armor_plate_5", "armor_plate_6"};
            default -> new String[0];
        };
        StringBuilder out = new StringBuilder();
        // Walks the part indexes in order and adds a comma before every name after the first.
        for (int i = 0; i < parts.length; i++) if ((mask & (1 << i)) != 0) {
            if (!out.isEmpty()) out.append(',');
            out.append(parts[i]);
        }
        return out.toString();
    }

    // - designer hooks --------------------------------------------------------------------

    /** Grow from a sprout to full size over half a second (summoned adds). */
    public void scaleIn() { growTicks = 10; AttributeInstance a = getAttribute(Attributes.SCALE); if (a != null) a.setBaseValue(0.2); }

    /**
     * Fixes the home point, floor, hover height and arena radius, and marks the mob bound, which
     * the puff, gnaw and Vorr routines then use instead of the current position.
     */
    public void bind(double x, double y, double z, double floor, double hoverY, double radius) {
        homeX = x; homeY = y; homeZ = z; floorY = floor; hover = hoverY; arenaR = radius; bound = true;
    }

    /**
     * Phase two gives the mob a walking speed of 0.24, and turning it off sets speed to 0. The box
     * is refreshed because the phase-two Vorr is much larger, and gravity is switched on either
     * way.
     */
    public void setPhase2(boolean on) {
        flag(PHASE2, on);
        AttributeInstance speed = getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) speed.setBaseValue(on ? 0.24D : 0D);
        refreshDimensions();
        setNoGravity(false);
    }

    /**
     * A count of zero or less clears the STUNNED flag; the Vorr routine lowers `stunLeft` and
     * drops the flag when it reaches zero.
     */
    public void stun(int ticks) { stunLeft = ticks; flag(STUNNED, ticks > 0); }

    /**
     * Runs at most once per mob; the crouch pose marks the rooted state while `vorr()` counts down
     * and heals.
     */
    public void beginReroot(int ticks) {
        if (rerootUsed) return;
        rerootUsed = true;
        rerootLeft = ticks;
        setPose(net.minecraft.world.entity.Pose.CROUCHING);
        playVoice("reroot");
    }

    public boolean rerooting() { return rerootLeft > 0; }

    /**
     * Cancels the reroot, stands the mob up and stuns it for 100 ticks; `rerootUsed` stays true,
     * so it cannot reroot again.
     */
    public void failReroot() { rerootLeft = 0; setPose(net.minecraft.world.entity.Pose.STANDING); stun(100); }

    /**
     * Replaces the whole hide mask at once, unlike `setHideBit`, which changes a single bit.
     */
    public void hideMask(int mask) { entityData.set(HIDE, mask); }

    /** Hides the first N plate slots. */
    public void platesHidden(int count) {
        // Clamps the count to 0..6 and builds that many low bits; for example, 3 gives 0b111, and
        // 9 gives 0b111111.
        int mask = (1 << Mth.clamp(count, 0, 6)) - 1;
        entityData.set(HIDE, mask);
    }

    /**
     * The 20-tick swing drives the summon animation; `aiStep` clears SUMMON on the swing's last
     * tick.
     */
    public void playSummon() { flag(SUMMON, true); entityData.set(SWING, 20); playVoice("summon"); }

    public void releaseHome() { bound = false; }

    /**
     * Stores an immutable copy, so a mutable position passed in cannot move the arena afterwards.
     */
    public void setArena(BlockPos controller) { this.arenaPos = controller == null ? null : controller.immutable(); }

    /**
     * Removes the burned look and any burning, so stumps and anchors can burn again through
     * `tryBurn`.
     */
    public void unburn() { flag(BURNED, false); clearFire(); }

    public void hideRoot(int index, boolean on) { setHideBit(index, on); }

    /** Puts scorched patches back to their remembered states and forgets them. */
    public void restoreScorch(ServerLevel level) {
        // Restores the blocks in insertion order, then empties the list so a second call does
        // nothing.
        for (Remembered r : scorched) level.setBlock(r.pos, r.state, Block.UPDATE_ALL);
        scorched.clear();
    }

    /**
     * Clears pops, stun, reroot timer and inflation, and sends a gnaw back underground. It leaves
     * `rerootUsed`, BURNED, PHASE2, the binding and the scorch list as they are.
     */
    public void resetSoft() {
        pops = 0;
        hover = 15;
        stunLeft = 0;
        rerootLeft = 0;
        flag(STUNNED, false);
        flag(INFLATED, false);
        setPose(net.minecraft.world.entity.Pose.STANDING);
        if (kind() == Kind.GNAW) { flag(BURROWED, true); gnawUp = 0; gnawTell = 0; }
    }

    // - AI --------------------------------------------------------------------------------

    @Override
    protected EntityDimensions getDefaultDimensions(Pose pose) {
        // The phase-two Vorr and the inflated drifter get fixed larger boxes; all other forms use
        // the kind's width and height.
        Kind kind = kind();
        if (kind == Kind.VORR && phase2()) return EntityDimensions.scalable(2.6F, 5.6F);
        if (kind == Kind.DRIFTER && inflated()) return EntityDimensions.scalable(1.1F, 1.2F);
        return EntityDimensions.scalable(kind.width, kind.height);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // All four synced values start at zero: no flags, no hidden parts, no swing, level aim.
        super.defineSynchedData(builder);
        builder.define(FLAGS, 0);
        builder.define(HIDE, 0);
        builder.define(SWING, 0);
        builder.define(AIM, 0);
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // The flags carry the form changes, so any flag change refreshes the box to match
        // `getDefaultDimensions`.
        if (FLAGS.equals(key)) refreshDimensions();     // form swaps are bounding-box swaps.
    }

    @Override
    protected void registerGoals() {
        // Goals are picked once from the kind. Props get none; the spitter only looks and targets,
        // since `spitter()` pins it in place; the mossback gets a passive set. Flyers and puffs
        // rely wholly on their custom step.
        Kind kind = kind();
        if (kind.prop || kind == Kind.SPITTER) {
            if (kind == Kind.SPITTER) {
                goalSelector.addGoal(2, new LookAtPlayerGoal(this, Player.class, 16F));
                targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
            }
            return;
        }
        // Ground kinds get a swim goal; flyers have no gravity, so they skip it.
        if (!kind.flyer) goalSelector.addGoal(0, new FloatGoal(this));
        if (kind == Kind.MOSSBACK) {
            goalSelector.addGoal(1, new PanicGoal(this, 1.4D));
            goalSelector.addGoal(3, new TemptGoal(this, 1.1D, stack -> stack.is(Items.BROWN_MUSHROOM), false));
            goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 1D));
            goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 6F));
            return;
        }
        // Flyers and puffs return here with no goals beyond the swim goal that ground kinds got.
        if (kind.flyer || kind == Kind.PUFF) return;

        // melee/stalk kit
        if (kind.damage > 0 && kind != Kind.VORR) goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.05D, true));
        // Every remaining kind except the gnaw also wanders; the gnaw moves only by teleporting in
        // `gnaw()`.
        if (kind != Kind.GNAW) goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, 0.9D));
        // Idle looking comes last in priority, after attacking and wandering.
        goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 8F));
        goalSelector.addGoal(9, new RandomLookAroundGoal(this));
        // Retaliation comes before the player search, so the attacker is targeted first.
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        // Bosses, props, mossbacks and persistent mobs stay when players leave; all others may
        // despawn.
        Kind kind = kind();
        return !kind.boss && !kind.prop && kind != Kind.MOSSBACK && !isPersistenceRequired();
    }

    @Override
    public void aiStep() {
        // Runs the swing countdown every tick, so a swing set to n ends after n ticks.
        super.aiStep();
        int swing = entityData.get(SWING);
        if (swing > 0) {
            entityData.set(SWING, swing - 1);
            // A swing of 1 is the last tick of a summon animation, so the summon flag is dropped
            // with it.
            if (swing == 1) flag(SUMMON, false);
        }
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        // Kinds that use a custom step run it each server tick after the base AI.
        super.customServerAiStep(level);
        Kind kind = kind();
        // ANGRY simply mirrors whether a target exists, so clients can show it.
        flag(ANGRY, getTarget() != null);

        // The pod comes back only when the countdown reaches zero exactly; an idle counter at 0 is
        // skipped by the `> 0` test.
        if (podHide > 0 && --podHide == 0 && kind == Kind.GARDENER) setHideBit(0, false);

        // Growth tweens over ten ticks from a sprout to full size; calves snap to full size at growAt.
        if (growTicks > 0) {
            // With `growTicks` at 10, the first tick sets scale 0.2+0.8×1/10=0.28, and the tenth
            // tick reaches 1.0.
            growTicks--;
            AttributeInstance a = getAttribute(Attributes.SCALE);
            if (a != null) a.setBaseValue(0.2D + 0.8D * (10 - growTicks) / 10D);
        }
        // Calves jump straight to full scale once the world time passes `growAt`; resetting it to
        // 0 stops further checks.
        if (growAt > 0 && level.getGameTime() >= growAt) {
            AttributeInstance a = getAttribute(Attributes.SCALE);
            if (a != null) a.setBaseValue(1D);
            growAt = 0;
        }

        // Stumps and anchors never move and check for heat every tick.
        if (kind == Kind.STUMP || kind == Kind.ANCHOR) {
            setDeltaMovement(Vec3.ZERO);
            tryBurn(level);
            return;
        }
        // Other props stay still and do nothing else.
        if (kind.prop) {
            setDeltaMovement(Vec3.ZERO);
            return;
        }
        // Kinds with no case here run only their goals.
        switch (kind) {
            case PUFF -> puff(level);
            case DRIFTER -> drifter(level);
            case VORR -> vorr(level);
            case EYE -> eye(level);
            case GARDENER -> gardener(level);
            case HOUND -> hound(level);
            case KNIGHT -> knight(level);
            case MOSSBACK -> moss(level);
            case MOTH -> flyWander(level, true);
            case SPITTER -> spitter(level);
            case GNAW -> gnaw(level);
            default -> { }
        }
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        Kind kind = kind();
        // Stumps and anchors never take damage; a fire hit only burns them, and the false return
        // means the hit did nothing.
        if (kind == Kind.STUMP || kind == Kind.ANCHOR) {
            if (!burned() && heat(level, source)) burn(level);
            return false;
        }
        // Phase one cannot drop the Vorr below half health: with max 400, health 250 and a 100
        // hit, the amount becomes 50. This check runs before the node check below, so the
        // controller is told even if that hit is then refused.
        if (kind == Kind.VORR && !phase2() && arenaPos != null && getHealth() - amount <= getMaxHealth() * 0.5F) {
            amount = Math.max(0F, getHealth() - getMaxHealth() * 0.5F);
            if (level.getBlockEntity(arenaPos) instanceof LoamArena controller) controller.queueCollapse();
        }
        // A burrowed gnaw cannot be hit.
        if (kind == Kind.GNAW && burrowed()) return false;
        // The phase-one Vorr ignores damage while any node lives nearby, unless it is stunned.
        if (kind == Kind.VORR && !phase2() && !stunned() && nodesAlive(level)) return false;
        // Bosses take at most 15 per hit.
        if (kind.boss) amount = Math.min(amount, 15F);
        // Knights take 30% of a hit from the front and answer with a spore burst.
        if (kind == Kind.KNIGHT && inFront(source)) { amount *= 0.3F; sporeBurst(level); }
        // Only direct player damage is recorded, including projectiles whose owner is a player.
        if (source.getEntity() instanceof Player player) hurtBy.add(player.getUUID());
        return super.hurtServer(level, source, amount);
    }

    @Override
    public void die(DamageSource source) {
        // The arena is told after the base death logic has run, and only on the server.
        super.die(source);
        if (arenaPos != null && level() instanceof ServerLevel server
                && server.getBlockEntity(arenaPos) instanceof LoamArena controller) controller.bossDied(this);
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        // No melee while burrowed, stunned or rerooting.
        if (burrowed() || stunned() || rerootLeft > 0) return false;
        boolean hit = super.doHurtTarget(level, target);
        if (!hit) return false;
        // Only a landed hit plays the 8-tick swing and the attack voice.
        swing(8);
        playVoice("attack");
        // Rootling hits add one second of Slowness II, since amplifier 1 is level two.
        if (kind() == Kind.ROOTLING && target instanceof LivingEntity living)
            living.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 20, 1));
        return true;
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Only the mossback reacts to items; every other kind uses the default interaction.
        if (kind() != Kind.MOSSBACK) return super.mobInteract(player, hand);
        ItemStack held = player.getItemInHand(hand);
        // A brown mushroom starts a 600-tick love window, but only if none is running; creative
        // players keep the item.
        if (held.is(Items.BROWN_MUSHROOM) && love <= 0) {
            if (!player.getAbilities().instabuild) held.shrink(1);
            love = 600;
            playSound(SoundEvents.GENERIC_EAT.value(), 1F, 1F);
            return InteractionResult.SUCCESS;
        }
        // Milking has a 1200-tick cooldown measured in world time, so it survives reloads through
        // `MilkAt`.
        if (held.is(Items.BUCKET) && level().getGameTime() >= milkAt) {
            if (!player.getAbilities().instabuild) held.shrink(1);
            ItemStack milk = new ItemStack(BuiltInRegistries.ITEM.getValue(Mineversity.id("spore_milk_bucket")));
            // If the inventory has no room, the milk is dropped at the player's feet.
            if (!player.getInventory().add(milk) && player instanceof ServerPlayer server) server.spawnAtLocation(server.level(), milk);
            milkAt = level().getGameTime() + 1200L;
            playSound(SoundEvents.COW_MILK, 1F, 1F);
            return InteractionResult.SUCCESS;
        }
        return super.mobInteract(player, hand);
    }

    /**
     * `voice` returns null when no sound is registered for the kind, and null means silence.
     */
    @Override protected SoundEvent getAmbientSound() { return voice("ambient"); }
    @Override protected SoundEvent getHurtSound(DamageSource source) { return voice("hurt"); }
    @Override protected SoundEvent getDeathSound() { return voice("death"); }
    /**
     * Steps play at low volume, and only when the kind has a step sound.
     */
    @Override protected void playStepSound(BlockPos pos, BlockState state) {
        SoundEvent step = voice("step");
        if (step != null) playSound(step, 0.15F, 1F);
    }

    // - saving ----------------------------------------------------------------------------

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        // Saves the synced masks directly, so form and hidden parts come back as they were.
        super.addAdditionalSaveData(output);
        output.putInt("LoamFlags", entityData.get(FLAGS));
        output.putInt("LoamHide", entityData.get(HIDE));
        output.putLong("MilkAt", milkAt);
        output.putLong("GrowAt", growAt);
        output.putInt("Pops", pops);
        output.putDouble("Hover", hover);
        output.putDouble("HomeX", homeX); output.putDouble("HomeY", homeY); output.putDouble("HomeZ", homeZ);
        output.putDouble("FloorY", floorY); output.putDouble("ArenaR", arenaR); output.putBoolean("Bound", bound);
        output.putBoolean("RerootUsed", rerootUsed);
        // A separate flag records whether an arena exists, because a position of zero cannot mark
        // its absence.
        output.putBoolean("ArenaSet", arenaPos != null);
        if (arenaPos != null) { output.putInt("ArenaX", arenaPos.getX()); output.putInt("ArenaY", arenaPos.getY()); output.putInt("ArenaZ", arenaPos.getZ()); }
        // Scorched blocks are stored as a count plus indexed keys, with coordinates in Sx/Sy/Sz
        // and the state in Ss.
        output.putInt("Scorch", scorched.size());
        for (int i = 0; i < scorched.size(); i++) {
            Remembered r = scorched.get(i);
            output.putInt("Sx" + i, r.pos.getX()); output.putInt("Sy" + i, r.pos.getY()); output.putInt("Sz" + i, r.pos.getZ());
            output.store("Ss" + i, BlockState.CODEC, r.state);
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        // Every key falls back to a default, so older or partial data still loads.
        super.readAdditionalSaveData(input);
        entityData.set(FLAGS, input.getIntOr("LoamFlags", 0));
        entityData.set(HIDE, input.getIntOr("LoamHide", 0));
        milkAt = input.getLongOr("MilkAt", 0L);
        growAt = input.getLongOr("GrowAt", 0L);
        pops = input.getIntOr("Pops", 0);
        hover = input.getDoubleOr("Hover", 15D);
        homeX = input.getDoubleOr("HomeX", 0D); homeY = input.getDoubleOr("HomeY", 0D); homeZ = input.getDoubleOr("HomeZ", 0D);
        floorY = input.getDoubleOr("FloorY", 0D); arenaR = input.getDoubleOr("ArenaR", 20D); bound = input.getBooleanOr("Bound", false);
        rerootUsed = input.getBooleanOr("RerootUsed", false);
        // The arena is restored only when the saved flag says one was set.
        if (input.getBooleanOr("ArenaSet", false))
            arenaPos = new BlockPos(input.getIntOr("ArenaX", 0), input.getIntOr("ArenaY", 0), input.getIntOr("ArenaZ", 0));
        // The list is cleared first so a reload does not duplicate entries.
        scorched.clear();
        int n = input.getIntOr("Scorch", 0);
        for (int i = 0; i < n; i++)
            scorched.add(new Remembered(new BlockPos(input.getIntOr("Sx" + i, 0), input.getIntOr("Sy" + i, 0), input.getIntOr("Sz" + i, 0)),
                    input.read("Ss" + i, BlockState.CODEC).orElse(Blocks.MYCELIUM.defaultBlockState())));
        // The loaded flags may have changed the form, so the box is recomputed.
        refreshDimensions();
    }

    // - behaviours ------------------------------------------------------------------------

    private void moss(ServerLevel level) {
        // The love window runs down every tick, and nothing else happens once it ends.
        if (love > 0) love--;
        if (love <= 0) return;
        // Any other mossback in love within 8 blocks pairs with this one.
        AABB near = getBoundingBox().inflate(8);
        for (LoamMob other : level.getEntitiesOfClass(LoamMob.class, near,
                m -> m != this && m.kind() == Kind.MOSSBACK && m.love > 0)) {
            // The calf spawns at this parent's spot at half scale and reaches full size after
            // 24000 ticks.
            LoamMob calf = LoamMobs.spawn(Kind.MOSSBACK, level, getX(), getY(), getZ());
            if (calf != null) {
                AttributeInstance a = calf.getAttribute(Attributes.SCALE);
                if (a != null) a.setBaseValue(0.5D);
                calf.growAt = level.getGameTime() + 24000L;     // full size after a day.
            }
            // Both parents' windows end, so one pairing makes a single calf and later partners in
            // range are ignored.
            love = 0;
            other.love = 0;
            return;
        }
    }

    /** Turns grass and dirt underfoot to mycelium and lobs spore pods at mid range. */
    private void gardener(ServerLevel level) {
        // Every 40 ticks, if the mob-griefing rule is on, grass or dirt beneath turns to mycelium.
        if (tickCount % 40 == 0 && Boolean.TRUE.equals(level.getGameRules().get(GameRules.MOB_GRIEFING))) {
            BlockPos below = blockPosition().below();
            BlockState rooted = level.getBlockState(below);
            if (rooted.is(Blocks.GRASS_BLOCK) || rooted.is(Blocks.DIRT))
                level.setBlock(below, Blocks.MYCELIUM.defaultBlockState(), Block.UPDATE_ALL);
        }
        LivingEntity target = getTarget();
        // The cooldown only counts down while there is a target, because the null check stops the
        // expression first.
        if (target == null || podCool-- > 0) return;
        double dist = distanceTo(target);
        // Shoots only between 4 and 14 blocks; outside that band the cooldown stays at zero and it
        // fires as soon as the target is in range.
        if (dist < 4 || dist > 14) return;
        podCool = 50;
        shoot(level, target, 6F);
        setHideBit(0, true);        // pod hidden while it flies; shown again once podHide runs out.
        podHide = 20;
    }

    /**
     * The spitter never moves; it only turns, aims and fires.
     */
    private void spitter(ServerLevel level) {
        setDeltaMovement(Vec3.ZERO);
        getNavigation().stop();
        LivingEntity target = getTarget();
        if (target == null) return;
        lookAt(target, 30F, 30F);
        double dx = target.getX() - getX(), dy = target.getEyeY() - getEyeY(), dz = target.getZ() - getZ();
        double flat = Math.sqrt(dx * dx + dz * dz);
        // The pitch is the negative elevation angle: dy=3 and flat=4 give about 36.87°, stored as
        // -36 because the int cast drops the fraction.
        entityData.set(AIM, (int) (-Mth.atan2(dy, flat) * Mth.RAD_TO_DEG));
        // The cooldown counts down every tick a target exists, even out of range, so the first
        // shot in range can come at once.
        if (podCool-- > 0 || distanceTo(target) > 16) return;
        podCool = 40;
        // Shots leave half a block in front of the eyes along the look direction.
        Vec3 mouth = getEyePosition().add(getLookAngle().scale(0.5));
        LoamShot.pod(level, this, mouth, getLookAngle().scale(1.15), 7F);
        playVoice("attack");
    }

    private void hound(ServerLevel level) {
        // Picks up a player within 16 blocks only when it has no target.
        Player near = level.getNearestPlayer(this, 16);
        if (near != null && getTarget() == null && distanceTo(near) < 16) setTarget(near);
        // Pack hunts together: a hound with a target wakes its idle kin.
        if (getTarget() != null) {
            // Idle hounds within 16 blocks take this hound's target; hounds that already have one
            // are left alone.
            for (LoamMob pack : level.getEntitiesOfClass(LoamMob.class, getBoundingBox().inflate(16),
                    m -> m.kind() == Kind.HOUND && m.getTarget() == null)) pack.setTarget(getTarget());
        }
        // A hound on burrow ground hides once no player is within 8 blocks.
        boolean onBurrow = level.getBlockState(blockPosition().below()).is(LoamMobs.BURROW);
        if (!burrowed() && onBurrow && (near == null || distanceTo(near) > 8)) {
            flag(BURROWED, true);
            playVoice("attack");
        }
        if (!burrowed()) return;
        getNavigation().stop();
        setDeltaMovement(Vec3.ZERO);
        // Leaving the 4-block range resets the warm-up, so an eruption needs 20 ticks in a row up
        // close.
        if (near == null || distanceTo(near) > 4) { gnawTell = 0; return; }
        gnawTell++;
        if (gnawTell < 20) return;
        // Erupting deals 8 damage and adds 0.35 upward speed to the player.
        flag(BURROWED, false);
        gnawTell = 0;
        near.hurtServer(level, damageSources().mobAttack(this), 8F);
        Vec3 motion = near.getDeltaMovement();
        near.setDeltaMovement(motion.x, motion.y + 0.35D, motion.z);
        playVoice("attack");
    }

    private void drifter(ServerLevel level) {
        // Looks for players up to 24 blocks away, but only inflates within 4.
        Player near = level.getNearestPlayer(this, 24);
        if (inflated()) {
            // Starts shaking after 20 inflated ticks, holds still, and bursts at 30.
            inflateTicks++;
            flag(SHAKE, inflateTicks > 20);
            setDeltaMovement(Vec3.ZERO);
            if (inflateTicks >= 30) burst(level);
            return;
        }
        if (near != null && distanceTo(near) <= 4) {
            // The inflated form has its own box, so it is refreshed here on the server as well.
            flag(INFLATED, true);
            refreshDimensions();
            playVoice("inflate");
            return;
        }
        flyWander(level, false);
    }

    private void burst(ServerLevel level) {
        // The box reaches 3 blocks, and the squared-distance test of 9 narrows it to a sphere of
        // radius 3, where each living entity takes 6.
        for (LivingEntity hit : level.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(3),
                e -> e != this && e.isAlive()))
            if (hit.distanceToSqr(this) <= 9D) hit.hurtServer(level, damageSources().mobAttack(this), 6F);
        LoamPlay.sporeCloud(level, position(), 2.5F, 80);
        // This poison pass has no filter, unlike the damage pass above.
        for (LivingEntity lingering : level.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(2.5)))
            lingering.addEffect(new MobEffectInstance(MobEffects.POISON, 80, 0));
        playVoice("burst");
        // The drifter ends itself with a generic-kill hit of 1000; the drifter is not handled by
        // the boss cap, so it dies.
        hurtServer(level, damageSources().genericKill(), 1000F);
    }

    private void knight(ServerLevel level) {
        // The cooldown keeps counting below zero while there is no target, and it is reset to 100
        // only when a slam happens.
        if (slamCool-- > 0) return;
        LivingEntity target = getTarget();
        if (target == null || distanceTo(target) > 4) return;
        slamCool = 100;
        swing(10);
        playVoice("attack");
        // A radius-4 sphere, 16 squared, takes 10 damage, and vertical speed is replaced with 0.4.
        for (LivingEntity hit : level.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(4),
                e -> e != this && e.isAlive()))
            if (hit.distanceToSqr(this) <= 16D) {
                hit.hurtServer(level, damageSources().mobAttack(this), 10F);
                Vec3 motion = hit.getDeltaMovement();
                hit.setDeltaMovement(motion.x, 0.4D, motion.z);
            }
    }

    private void eye(ServerLevel level) {
        // Drifts first, then handles the stare.
        flyWander(level, false);
        // SEEN stays lit while `seenCool` is above 380, which is the first 20 ticks of the
        // 400-tick cooldown.
        if (seenCool > 0) { seenCool--; flag(SEEN, seenCool > 380); }
        Player near = level.getNearestPlayer(this, 32);
        if (near == null) { watch = 0; return; }
        lookAt(near, 180F, 180F);
        // Broken line of sight resets the stare, so 60 continuous ticks are needed.
        if (!hasLineOfSight(near)) { watch = 0; return; }
        watch++;
        if (watch < 60 || seenCool > 0) return;
        watch = 0;
        seenCool = 400;
        flag(SEEN, true);
        playVoice("seen");
        // A coin flip summons either one gardener or two rootlings, placed 1.2 blocks either side
        // of the player on the x axis.
        if (random.nextBoolean()) {
            LoamMob summon = LoamMobs.spawn(Kind.GARDENER, level, near.getX() + 1.2, near.getY(), near.getZ());
            if (summon != null) summon.setTarget(near);
        } else {
            for (int i = 0; i < 2; i++) {
                LoamMob sprout = LoamMobs.spawn(Kind.ROOTLING, level, near.getX() + (i == 0 ? 1.2 : -1.2), near.getY(), near.getZ());
                if (sprout != null) { sprout.scaleIn(); sprout.setTarget(near); }
            }
        }
    }

    private void puff(ServerLevel level) {
        // Gravity is forced off each tick, whatever set it before.
        setNoGravity(true);
        // Unbound puffs orbit their own spot and treat their height minus `hover` as the floor, so
        // the station sits at their current height.
        double homeX = bound ? this.homeX : getX();
        double homeZ = bound ? this.homeZ : getZ();
        double floor = bound ? floorY : getY() - hover;
        // The health lost sets how many sacs should be popped: 60% lost, for example, needs 2.
        double lost = 1.0 - getHealth() / Math.max(1F, getMaxHealth());
        int needPops = lost >= 0.75 ? 3 : lost >= 0.5 ? 2 : lost >= 0.25 ? 1 : 0;
        while (pops < needPops) popSac(level, homeX, homeZ, floor);

        // Loiter on a slow loop above the arena.
        double orbit = tickCount % 360 * Mth.DEG_TO_RAD;
        Vec3 station = new Vec3(homeX + Math.cos(orbit) * 6, floor + hover, homeZ + Math.sin(orbit) * 6);
        Vec3 toward = station.subtract(position());
        // Moves at 0.12 per tick while more than 0.2 blocks from the station (0.04 squared), and
        // uses the small offset itself when closer.
        if (toward.lengthSqr() > 0.04D) toward = toward.normalize().scale(0.12D);
        setDeltaMovement(toward);

        // Bombs: one drops from under the belly every four seconds.
        if (tickCount % 80 == 0) {
            // The bomb slot cycles 0 to 3, one step every 80 ticks.
            int slot = tickCount / 80 % 4;
            setHideBit(4 + slot, false);
            Vec3 drop = position().add(0, 1, 0);
            LoamShot.puff(level, this, drop, new Vec3(0, -0.4D, 0));
            playVoice("bomb");
            setHideBit(4 + slot, true);
        }
        if (tickCount % 80 == 70) {
            // re-show the bombs (slots 4-7); slots 0-3 stay as the sacs left them.
            int mask = entityData.get(HIDE);
            // Keeps only bits 0-3, the sacs, and clears bits 4-7, the bombs.
            entityData.set(HIDE, mask & 0b1111);
        }
    }

    private void popSac(ServerLevel level, double cx, double cz, double floor) {
        // The sac matching the current pop count is hidden before the count goes up.
        setHideBit(pops, true);
        pops++;
        // Each pop lowers the hover by 3, with a floor of 6: 15, 12, 9, 6.
        hover = Math.max(6, hover - 3);
        playVoice("sac_pop");
        level.sendParticles(ParticleTypes.POOF, getX(), getY(), getZ(), 20, 0.6, 0.4, 0.6, 0.02D);
        // Two hounds spawn on a circle at 70% of the arena radius, at angles of pops×1.6 and one
        // radian more.
        double angle = pops * 1.6D;
        for (int i = 0; i < 2; i++) {
            double x = cx + Math.cos(angle + i) * (arenaR * 0.7D);
            double z = cz + Math.sin(angle + i) * (arenaR * 0.7D);
            LoamMob hound = LoamMobs.spawn(Kind.HOUND, level, x, floor + 1, z);
            if (hound != null && getTarget() != null) hound.setTarget(getTarget());
        }
    }

    private void gnaw(ServerLevel level) {
        // While surfaced, the gnaw whips with reach 3 and damage 16, then teleports 2 blocks down
        // and reburrows.
        if (gnawUp > 0) {
            // surfaced: whips for a while, then sinks back under.
            gnawUp--;
            whip(level, 3, 16F, "attack");
            if (gnawUp == 0) {
                flag(BURROWED, true);
                teleportTo(getX(), getY() - 2, getZ());
                playVoice("burrow");
            }
            return;
        }
        // Between eruptions it stays burrowed and still.
        if (!burrowed()) flag(BURROWED, true);
        getNavigation().stop();
        setDeltaMovement(Vec3.ZERO);
        // Hunts within the arena radius, and only players within 12 blocks vertically of the
        // floor.
        Player prey = level.getNearestPlayer(this, arenaR);
        if (prey == null || Math.abs(prey.getY() - floorOrSelf()) > 12) { gnawTell = 0; return; }
        // only burrowable ground under the player can be surfaced through.
        BlockPos under = prey.blockPosition().below();
        // Ground that cannot be surfaced through resets the warm-up.
        if (!canSurface(level, under)) { gnawTell = 0; return; }
        gnawTell++;
        // Block particles under the player show the 20-tick warning.
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, level.getBlockState(under)),
                under.getX() + 0.5, under.getY() + 1, under.getZ() + 0.5, 6, 0.3, 0.1, 0.3, 0.02D);
        if (gnawTell == 1) playVoice("burrow");
        if (gnawTell < 20) return;
        gnawTell = 0;
        flag(BURROWED, false);
        // Erupts centred on the block above the player's ground, so the player sits inside the hit
        // box.
        teleportTo(under.getX() + 0.5, under.getY() + 1, under.getZ() + 0.5);
        gnawUp = 100;
        playVoice("erupt");
        for (LivingEntity hit : level.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(2.5),
                e -> e != this && e.isAlive())) {
            // Everything within 2.5 blocks takes 16 and is thrown up at 0.45.
            hit.hurtServer(level, damageSources().mobAttack(this), 16F);
            hit.setDeltaMovement(hit.getDeltaMovement().x, 0.45D, hit.getDeltaMovement().z);
        }
    }

    // Fire and torches nearby coarsen the burrow ground around them, which blocks surfacing there.
    private boolean canSurface(ServerLevel level, BlockPos under) {
        // Dripstone and coarse dirt, including ground already scorched, always block surfacing.
        BlockState state = level.getBlockState(under);
        if (state.is(Blocks.DRIPSTONE_BLOCK) || state.is(Blocks.COARSE_DIRT)) return false;
        // Scorching runs before the final test, so a torch next to the spot converts it in the
        // same call.
        scorchAround(level, under);
        return level.getBlockState(under).is(LoamMobs.BURROW);
    }

    private void scorchAround(ServerLevel level, BlockPos under) {
        // Scans a 5×4×5 box, from one block below to two above the spot.
        BlockPos.betweenClosed(under.offset(-2, -1, -2), under.offset(2, 2, 2)).forEach(p -> {
            BlockState state = level.getBlockState(p);
            Identifier id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
            // Fire, soul fire, a lit campfire, or any block whose registry path contains "torch"
            // counts as a light.
            boolean light = state.is(Blocks.FIRE) || state.is(Blocks.SOUL_FIRE) || CampfireBlock.isLitCampfire(state)
                    || (id != null && id.getPath().contains("torch"));
            if (!light) return;
            BlockPos beneath = p.below();
            BlockState ground = level.getBlockState(beneath);
            // Only burrow ground is converted and remembered; once it is coarse dirt it no longer
            // matches, so each block is recorded once.
            if (ground.is(LoamMobs.BURROW)) {
                scorched.add(new Remembered(beneath.immutable(), ground));
                level.setBlock(beneath, Blocks.COARSE_DIRT.defaultBlockState(), Block.UPDATE_ALL);
            }
        });
    }

    /**
     * Bound mobs use the stored floor; unbound ones use their own height.
     */
    private double floorOrSelf() { return bound ? floorY : getY(); }

    private void vorr(ServerLevel level) {
        // Phase one stays pinned to home when bound.
        if (!phase2()) {
            if (bound) { getNavigation().stop(); setDeltaMovement(Vec3.ZERO); teleportTo(homeX, homeY, homeZ); }
            return;
        }
        // The stun ends on the tick `stunLeft` reaches zero.
        if (stunLeft > 0) {
            stunLeft--;
            getNavigation().stop();
            flag(STUNNED, stunLeft > 0);
            return;
        }
        if (rerootLeft > 0) {
            rerootLeft--;
            getNavigation().stop();
            setPose(net.minecraft.world.entity.Pose.CROUCHING);
            // Heals 1.5% of max every 20 ticks; a 200-tick reroot heals 10 times, or 15%.
            if (rerootLeft % 20 == 0) heal(getMaxHealth() * 0.015F);
            if (rerootLeft == 0) setPose(net.minecraft.world.entity.Pose.STANDING);
            return;
        }
        LivingEntity target = getTarget();
        if (target == null) {
            Player nearest = level.getNearestPlayer(this, 24);
            if (nearest != null) { setTarget(nearest); target = nearest; }
        }
        if (target != null) {
            // Chases with the navigator, and strikes for 18 once a second when within 3.5 blocks.
            getNavigation().moveTo(target, 1D);
            if (distanceTo(target) < 3.5D && tickCount % 20 == 0) {
                target.hurtServer(level, damageSources().mobAttack(this), 18F);
                playVoice("attack");
            }
            // Also sweeps a reach-9 whip for 18, paced by the whip cooldown.
            whip(level, 9, 18F, "whip");
        }
        // The reroot starts on its own once, at 25% health or below.
        if (!rerootUsed && getHealth() <= getMaxHealth() * 0.25F) beginReroot(200);
    }

    /** True while any node within 24 blocks is alive. */
    private boolean nodesAlive(ServerLevel level) {
        // Returns on the first live node found within 24 blocks.
        for (LoamMob node : level.getEntitiesOfClass(LoamMob.class, getBoundingBox().inflate(24),
                n -> n.kind() == Kind.NODE && n.isAlive())) return true;
        return false;
    }

    private void flyWander(ServerLevel level, boolean seekLight) {
        // Picks a new heading every 15 ticks, or sooner when the mob has nearly stopped.
        if (tickCount % 15 != 0 && getDeltaMovement().lengthSqr() > 0.002D) return;
        Vec3 want = position();
        if (seekLight) {
            Vec3 glow = nearestLight(level);
            if (glow != null) want = glow;
        }
        // The check is by reference: when no light was chosen, `want` is still the `position()`
        // object, so a random offset of up to 4 blocks sideways and 1.5 up or down is used.
        if (want == position())
            want = position().add((random.nextDouble() - 0.5) * 8, (random.nextDouble() - 0.5) * 3, (random.nextDouble() - 0.5) * 8);
        int ground = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, getBlockX(), getBlockZ());
        // Keeps the goal between 3 and 24 blocks above the ground column under the mob.
        double y = Mth.clamp(want.y, ground + 3, ground + 24);
        Vec3 vec = new Vec3(want.x, y, want.z).subtract(position());
        // Flies at a quarter of the kind's speed toward the goal.
        if (vec.lengthSqr() > 1e-4D) vec = vec.normalize().scale(kind().speed * 0.25D);
        setDeltaMovement(vec);
    }

    private Vec3 nearestLight(ServerLevel level) {
        // Samples every second block in a 17×9×17 cube and returns the first light in scan order,
        // which is not necessarily the closest.
        BlockPos origin = blockPosition();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = -8; x <= 8; x += 2)
            for (int y = -4; y <= 4; y += 2)
                for (int z = -8; z <= 8; z += 2) {
                    cursor.set(origin.getX() + x, origin.getY() + y, origin.getZ() + z);
                    if (level.getBlockState(cursor).getLightEmission() > 0) return Vec3.atCenterOf(cursor);
                }
        return null;
    }

    private void whip(ServerLevel level, double reach, float damage, String voice) {
        // The Vorr waits 50 ticks between whips and other kinds 40; the counter also runs down on
        // ticks when this method returns early.
        if (whipCool-- > 0) return;
        whipCool = kind() == Kind.VORR ? 50 : 40;
        Vec3 forward = getLookAngle().normalize();
        // Checks points 1 to reach blocks ahead, each with a 3×2×3 box; neighbouring boxes
        // overlap, so one entity can be hit more than once.
        for (int i = 1; i <= (int) reach; i++) {
            Vec3 point = position().add(forward.scale(i));
            AABB box = new AABB(point, point).inflate(1.5, 1, 1.5);
            for (LivingEntity hit : level.getEntitiesOfClass(LivingEntity.class, box, e -> e != this && e.isAlive()))
                hit.hurtServer(level, damageSources().mobAttack(this), damage);
        }
        playVoice(voice);
    }

    private void shoot(ServerLevel level, LivingEntity target, float damage) {
        // Fires from the eyes toward the target's eyes, and does nothing when the two points
        // coincide.
        Vec3 mouth = getEyePosition();
        Vec3 vec = target.getEyePosition().subtract(mouth);
        if (vec.lengthSqr() < 1e-4D) return;
        vec = vec.normalize();
        LoamShot.pod(level, this, mouth.add(vec.scale(0.6)), vec.scale(1.15), damage);
        playVoice("attack");
    }

    private void sporeBurst(ServerLevel level) {
        // Called only from front-facing hits, so the cooldown counts hits rather than ticks: 40
        // blocked front hits between clouds.
        if (burstCool > 0) { burstCool--; return; }
        burstCool = 40;
        LoamPlay.sporeCloud(level, position(), 2.5F, 40);
        // Living entities within 2.5 blocks get 40 ticks of Poison.
        for (LivingEntity near : level.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(2.5),
                e -> e != this && e.isAlive()))
            near.addEffect(new MobEffectInstance(MobEffects.POISON, 40, 0));
        playVoice("spore_burst");
    }

    private boolean inFront(DamageSource source) {
        // Uses the source position, falling back to the attacker's position; with neither, the hit
        // does not count as frontal.
        Vec3 from = source.getSourcePosition();
        if (from == null && source.getEntity() != null) from = source.getEntity().position();
        if (from == null) return false;
        Vec3 toThem = from.subtract(position());
        // A source at the mob's own position counts as frontal.
        if (toThem.lengthSqr() < 1e-4D) return true;
        // A dot product above 0.707, about cos 45°, means within 45° of the look direction.
        return toThem.normalize().dot(getLookAngle()) > 0.707D;     // the 90-degree arc.
    }

    private void tryBurn(ServerLevel level) {
        // Burning happens only once.
        if (burned()) return;
        if (heat(level, null)) burn(level);
    }

    /** True when it is on fire, stands next to fire or a lit campfire, or takes fire damage. */
    private boolean heat(ServerLevel level, DamageSource source) {
        // Burning, or fire ticks still left, count as heat.
        if (isOnFire() || getRemainingFireTicks() > 0) return true;
        BlockPos origin = blockPosition();
        // Checks the 3×3×3 blocks around the mob for fire or a lit campfire.
        for (BlockPos p : BlockPos.betweenClosed(origin.offset(-1, -1, -1), origin.offset(1, 1, 1))) {
            BlockState state = level.getBlockState(p);
            if (state.is(Blocks.FIRE) || state.is(Blocks.SOUL_FIRE) || CampfireBlock.isLitCampfire(state)) return true;
        }
        // A fire-tagged damage source also counts; `tryBurn` passes null, so only the block and
        // fire checks apply there.
        return source != null && source.is(DamageTypeTags.IS_FIRE);
    }

    public void burn(ServerLevel level) {
        // Marks the mob burned, puts out the fire, and plays the burn voice, plus a world sound
        // that falls back to the extinguish sound.
        if (burned()) return;
        flag(BURNED, true);
        setRemainingFireTicks(0);
        clearFire();
        playVoice("burn");
        level.playSound(null, blockPosition(), voice("burn") == null
                ? SoundEvents.FIRE_EXTINGUISH : voice("burn"), SoundSource.HOSTILE, 1F, 1F);
    }

    // - flags & sound ---------------------------------------------------------------------

    private void swing(int ticks) { entityData.set(SWING, ticks); }

    /**
     * True when any bit of the given mask is set.
     */
    private boolean flag(int flag) { return (entityData.get(FLAGS) & flag) != 0; }

    private void flag(int flag, boolean on) {
        // Sets or clears the given bits and writes the result back, which syncs it.
        int mask = entityData.get(FLAGS);
        entityData.set(FLAGS, on ? mask | flag : mask & ~flag);
    }

    private void setHideBit(int bit, boolean hidden) {
        // Same as the flag update, but for one indexed bit of the hide mask.
        int mask = entityData.get(HIDE);
        entityData.set(HIDE, hidden ? mask | (1 << bit) : mask & ~(1 << bit));
    }

    private void playVoice(String suffix) {
        // Plays at full volume and normal pitch when a sound exists for the suffix.
        SoundEvent sound = voice(suffix);
        if (sound != null) playSound(sound, 1F, 1F);
    }

    private SoundEvent voice(String suffix) {
        // Looks up `entity.<kind id>.<suffix>` in the mod namespace and returns null when it is
        // not registered.
        Identifier id = Mineversity.id("entity." + kind().id + "." + suffix);
        return BuiltInRegistries.SOUND_EVENT.containsKey(id) ? BuiltInRegistries.SOUND_EVENT.getValue(id) : null;
    }
}
