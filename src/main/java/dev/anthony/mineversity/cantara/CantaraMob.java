/*
 * A Minecraft monster entity that serves many creature variants, choosing its goals and per-tick
 * behavior from the Kind looked up for its entity type. Three synced integers (a swing timer, a
 * hidden-panel bitmask and a set of state flags) carry server state to the client renderer, which
 * reads them through the texture, hide-list and flag getters. Each server AI step advances the
 * spawn scale-in, counts down one shared ability cooldown, then dispatches to a single behavior
 * method for the kind, while shards steer themselves from tick instead. hurtServer reshapes damage
 * per kind and records attacking players, and a few fields are saved and restored with the entity.
 */
package dev.anthony.mineversity.cantara;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.cantara.CantaraMobs.Kind;
import dev.anthony.mineversity.loam.LoamArena;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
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
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * Every instance of one registered entity type resolves to the same Kind, so behavior is fixed per
 * type rather than per spawn.
 */
public class CantaraMob extends Monster {

    /**
     * Counts down by one per aiStep; set to 8 by a landed melee hit, 12 by a glasswing dive and 6
     * when singing, and a nonzero value also marks a glasswing dive in progress.
     */
    private static final EntityDataAccessor<Integer> SWING = SynchedEntityData.defineId(CantaraMob.class, EntityDataSerializers.INT);
    // hidden knuckle bitmask
    private static final EntityDataAccessor<Integer> HIDE = SynchedEntityData.defineId(CantaraMob.class, EntityDataSerializers.INT);
    // runtime flags so the client can render state
    private static final EntityDataAccessor<Integer> FLAGS = SynchedEntityData.defineId(CantaraMob.class, EntityDataSerializers.INT);

    /**
     * Bits packed into FLAGS; they are always changed through flag so the other bits keep their
     * values.
     */
    private static final int STUCK = 1, GROUNDED = 2, CHARGE = 4, PRONGS = 8;

    /**
     * UUIDs of players whose damage reached the end of hurtServer, handed out by damagers.
     */
    private final Set<UUID> hurtBy = new HashSet<>();
    /**
     * Steps left in the scale-in animation, 6 right after scaleIn.
     */
    private int growTicks;
    /**
     * Shared by every behavior: each one sets its own reload here and customServerAiStep counts it
     * down.
     */
    private int cool = 40;        // general ability cooldown, mostly server side
    private int seen;             // scout line of sight counter
    private int charge;           // sentinel charge time
    private boolean reflected;
    private UUID home;
    /**
     * Orbit center for the shatterwing and the block position used to find the arena block entity
     * for knuckle hits.
     */
    private BlockPos arenaPos;
    private UUID shardTarget;
    /**
     * Ticks a shard has flown; homeShard discards it once this passes 120.
     */
    private int shardLife;

    public CantaraMob(EntityType<? extends CantaraMob> type, Level level) {
        super(type, level);
        // Flyers and shards ignore gravity from the moment they are created; the type is already
        // set by super, so kind() works here.
        Kind k = kind();
        if (k.flyer || k == Kind.SHARD) setNoGravity(true);
    }

    public Kind kind() {
        Kind k = CantaraMobs.kind(getType());
        // Types unknown to CantaraMobs fall back to SHARDLING, so kind() never returns null for
        // the switches and comparisons below.
        return k == null ? Kind.SHARDLING : k;
    }

    public String meshId() { return kind().id; }

    // texture path, Ilune swaps textures by health phase
    public Identifier bodyTexture() {
        String id = kind().id;
        // The lower threshold is tested first because its range lies inside the other: health 100
        // gives finale, 300 gives allegro, 500 keeps the base id.
        if (kind() == Kind.ILUNE) {
            if (getHealth() <= 150) id = "maestra_ilune_finale";
            else if (getHealth() <= 450) id = "maestra_ilune_allegro";
        }
        return Mineversity.id("textures/entity/" + id + ".png");
    }

    public Identifier eyesTexture() {
        String id = kind().id;
        if (kind() == Kind.ILUNE) {
            if (getHealth() <= 150) id = "maestra_ilune_finale";
            else if (getHealth() <= 450) id = "maestra_ilune_allegro";
        }
        // Same phase choice as bodyTexture, with the eye layer's suffix added.
        return Mineversity.id("textures/entity/" + id + "_e.png");
    }

    public boolean glowEyes() {
        return true;
    }

    // melee swing progress for the client animation
    public float attackAnim() {
        int s = entityData.get(SWING);
        // The timer maps onto 0 to 1 over eight steps, e.g. 8 gives 1.0 and 4 gives 0.5; the clamp
        // keeps a 12-step dive at 1.0.
        return s <= 0 ? 0 : Mth.clamp((float) s / 8F, 0, 1);
    }

    public boolean prongs() { return (entityData.get(FLAGS) & PRONGS) != 0; }
    public boolean stuck() { return (entityData.get(FLAGS) & STUCK) != 0; }
    public boolean grounded() { return (entityData.get(FLAGS) & GROUNDED) != 0; }
    public boolean charging() { return (entityData.get(FLAGS) & CHARGE) != 0; }

    // broken knuckles render as hidden
    public String hideList() {
        // Only the shatterwing has panels; bit i of the mask hides names[i], so mask 0b000101
        // yields "panel_l1,panel_l3".
        if (kind() != Kind.SHATTERWING) return "";
        String[] names = {"panel_l1", "panel_l2", "panel_l3", "panel_r1", "panel_r2", "panel_r3"};
        int mask = entityData.get(HIDE);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < names.length; i++) {
            if ((mask & (1 << i)) != 0) {
                if (!out.isEmpty()) out.append(',');
                out.append(names[i]);
            }
        }
        return out.toString();
    }

    public Set<UUID> damagers() { return hurtBy; }

    /**
     * An immutable copy keeps a caller's mutable position from moving the stored arena later.
     */
    public void setArena(BlockPos pos) { this.arenaPos = pos == null ? null : pos.immutable(); }

    /**
     * Starts the entity at 0.2 scale; customServerAiStep grows it back to full size over the next
     * six steps.
     */
    public void scaleIn() {
        growTicks = 6;
        AttributeInstance scale = getAttribute(Attributes.SCALE);
        if (scale != null) scale.setBaseValue(0.2);
    }

    public void prongPose(boolean on) { flag(PRONGS, on); }

    /**
     * Setting stuck also raises the prongs; clearing it passes prongs() back in, so the prong bit
     * keeps whatever value it had.
     */
    public void markStuck(boolean on) {
        flag(STUCK, on);
        flag(PRONGS, on || prongs());
    }

    public void markGrounded(boolean on) { flag(GROUNDED, on); }

    public void setKnuckles(int[] hp) {
        int mask = 0;
        // Knuckles at zero or less health get their bit set and only the first six entries are
        // read, e.g. {5, 0, 3, 0} gives mask 0b1010.
        for (int i = 0; i < hp.length && i < 6; i++) if (hp[i] <= 0) mask |= 1 << i;
        entityData.set(HIDE, mask);
    }

    public void aimShard(UUID target) { this.shardTarget = target; }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // The base entity's data must be defined first; the three accessors then start at zero.
        super.defineSynchedData(builder);
        builder.define(SWING, 0);
        builder.define(HIDE, 0);
        builder.define(FLAGS, 0);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput out) {
        super.addAdditionalSaveData(out);
        // The swing timer, growTicks, charge and shardLife are not written, so after a reload they
        // restart at zero.
        out.putInt("Hide", entityData.get(HIDE));
        out.putInt("Flags", entityData.get(FLAGS));
        out.putInt("Cool", cool);
        out.putInt("Seen", seen);
        // The arena is written as an "x,y,z" string and split back into three integers on load.
        if (arenaPos != null) out.putString("Arena", arenaPos.getX() + "," + arenaPos.getY() + "," + arenaPos.getZ());
        if (shardTarget != null) out.putString("Shard", shardTarget.toString());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput in) {
        super.readAdditionalSaveData(in);
        entityData.set(HIDE, in.getIntOr("Hide", 0));
        entityData.set(FLAGS, in.getIntOr("Flags", 0));
        // A missing cooldown defaults to 40, the same as the field's initial value.
        cool = in.getIntOr("Cool", 40);
        seen = in.getIntOr("Seen", 0);
        String a = in.getStringOr("Arena", "");
        if (!a.isEmpty()) {
            String[] p = a.split(",");
            if (p.length == 3) arenaPos = new BlockPos(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
        }
        String s = in.getStringOr("Shard", "");
        if (!s.isEmpty()) {
            // A malformed UUID leaves shardTarget null, so the shard falls back to the nearest
            // player.
            try { shardTarget = UUID.fromString(s); } catch (IllegalArgumentException ignored) { shardTarget = null; }
        }
    }

    @Override
    protected void registerGoals() {
        Kind k = kind();
        // Shards, sentinels and bosses return early and never get the generic goals below;
        // sentinel and colossus get looking and player targeting, the colossus also melee and
        // floating, and any other kind in this branch gets no goals, leaving its motion to the
        // tick and behavior code.
        if (k == Kind.SHARD || k == Kind.SENTINEL || k.boss) {
            // only the sentinel and the colossus get goals here
            if (k == Kind.SENTINEL || k == Kind.COLOSSUS) {
                goalSelector.addGoal(2, new LookAtPlayerGoal(this, Player.class, 24F));
                targetSelector.addGoal(1, new HurtByTargetGoal(this));
                targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
            }
            if (k == Kind.COLOSSUS) {
                goalSelector.addGoal(0, new FloatGoal(this));
                goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0, true));
            }
            return;
        }
        // Non-flyers get FloatGoal so they stay afloat in water.
        if (!k.flyer) goalSelector.addGoal(0, new FloatGoal(this));
        if (k == Kind.CHIMEHORN) {
            // The chimehorn never targets anything: it panics when hurt, follows players holding
            // sweet berries and otherwise wanders.
            goalSelector.addGoal(1, new PanicGoal(this, 1.4));
            goalSelector.addGoal(3, new TemptGoal(this, 1.1,
                    stack -> stack.is(Items.SWEET_BERRIES), false));
            goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 1.0));
            goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8F));
        } else if (k == Kind.HUMMER || k == Kind.SCOUT || (k.flyer && k.damage <= 0.0)) {
            // pure flyers have no terrestrial goals, the flight code owns the motion
        } else if (!k.flyer && k.damage > 0) {
            // Grounded kinds with positive damage are plain melee monsters that retaliate and hunt
            // players.
            goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.1, true));
            goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, 0.9));
            goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 8F));
            goalSelector.addGoal(9, new RandomLookAroundGoal(this));
            targetSelector.addGoal(1, new HurtByTargetGoal(this));
            targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        } else if (k == Kind.GLASSWING || k == Kind.WARDEN) {
            // These only pick targets; glasswing and warden position themselves from their
            // behavior methods.
            targetSelector.addGoal(1, new HurtByTargetGoal(this));
            targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        }
    }

    @Override
    public boolean removeWhenFarAway(double d) {
        Kind k = kind();
        // Chimehorns, hummers, bosses, shards and persistent mobs never despawn by distance; every
        // other kind may.
        return k != Kind.CHIMEHORN && k != Kind.HUMMER && !k.boss && k != Kind.SHARD && !isPersistenceRequired();
    }

    @Override
    public void aiStep() {
        // After the base step, one tick comes off the swing timer, so a value of 8 reaches zero
        // after eight calls.
        super.aiStep();
        // tick down the swing timer the renderer reads
        int s = entityData.get(SWING);
        if (s > 0) entityData.set(SWING, s - 1);
    }

    @Override
    public void tick() {
        super.tick();
        // Only the server simulates shards; the client just renders the synced state.
        if (level().isClientSide()) return;
        if (!(level() instanceof ServerLevel l)) return;

        if (kind() == Kind.SHARD) {
            // Shards do all their flight and collision in homeShard and skip the rest of tick.
            homeShard(l);
            return;
        }

    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        // Scale grows linearly from 0.2 to 1.0: growTicks 5 gives 0.2 + 0.8 × 1/6 ≈ 0.33, and
        // growTicks 0 gives 1.0.
        if (growTicks > 0) {
            growTicks--;
            AttributeInstance scale = getAttribute(Attributes.SCALE);
            if (scale != null) scale.setBaseValue(0.2 + 0.8 * (6 - growTicks) / 6.0);
        }
        // The cooldown drops before the behavior runs, so a behavior that sets cool = 60 next acts
        // after 60 more steps.
        if (cool > 0) cool--;

        // One behavior per kind; shards are not listed and fall to default since tick drives them.
        switch (kind()) {
            case CHIMEHORN -> fleeEcho(level);
            case HUMMER -> hum(level);
            case SHARDLING -> pack(level);
            case SENTINEL -> sentinel(level);
            case GLASSWING -> glasswing(level);
            case DUELIST -> lunge(level);
            case WARDEN -> warden(level);
            case SCOUT -> scout(level);
            // The second argument is the note color and the third the reload in ticks.
            case SOPRANO -> sing(level, 0, 40);
            case ALTO -> sing(level, 1, 50);
            case BASS -> bass(level);
            case SHATTERWING -> wyvern(level);
            case ILUNE -> hover(level, 0.04);
            case COLOSSUS -> {
                // a stuck colossus stays in place
                if (stuck()) {
                    getNavigation().stop();
                    setDeltaMovement(0, getDeltaMovement().y, 0);
                }
            }
            default -> {}
        }
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        Kind k = kind();
        // Shards take damage unchanged and do not record attackers.
        if (k == Kind.SHARD) {
            playVoice("hit");
            return super.hurtServer(level, source, amount);
        }
        // For an airborne shatterwing, a hit whose attacker ray picks a knuckle goes to the arena;
        // if it reports the hit consumed, no health is lost. Anything else is quartered, e.g. 12
        // becomes 3.
        if (k == Kind.SHATTERWING && !grounded()) {
            // airborne wings only break where you hit them
            int hit = knuckle(source);
            if (hit >= 0 && arenaPos != null && level.getBlockEntity(arenaPos) instanceof LoamArena arena) {
                if (CantaraArena.knuckle(level, arena, this, hit, amount)) return false;
            }
            // other hits on the airborne wyvern are mostly shrugged off
            amount *= 0.25F;
        }
        // Bosses cap each hit at 15 after the quartering, e.g. 80 becomes 15.
        if (k.boss) amount = Math.min(amount, 15f);
        // Applied after the cap, e.g. 20 becomes 15 and then 6 when the hit is not near a prong
        // tip.
        if (k == Kind.COLOSSUS && stuck()) {
            // while stuck, hits away from the prong tips are reduced
            if (!tip(source)) amount *= 0.4f;
        }
        // Hits returned earlier, from shards or consumed knuckle hits, never reach this record.
        if (source.getEntity() instanceof Player p) hurtBy.add(p.getUUID());
        return super.hurtServer(level, source, amount);
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity entity) {
        // Swing, voice and the kind extras run only when the base attack actually landed.
        boolean hit = super.doHurtTarget(level, entity);
        if (!hit) return false;
        swing(8);
        playVoice("attack");
        if (kind() == Kind.DUELIST && entity instanceof Player p) {
            // Duelist hits on players also call resonance with these values.
            CantaraPlay.resonance(level, p, 12F, 20);
        }
        if (kind() == Kind.SHARDLING && entity instanceof LivingEntity living) {
            alert(level, living);
        }
        return true;
    }

    @Override
    protected SoundEvent getAmbientSound() { return voice("ambient"); }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) { return voice("hurt"); }

    @Override
    protected SoundEvent getDeathSound() { return voice("death"); }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        // custom step sound if one is registered, otherwise the vanilla one
        SoundEvent step = voice("step");
        // voice returns null when no sound with that suffix is registered.
        if (step != null) this.playSound(step, 0.4f, 1.0f);
        else super.playStepSound(pos, state);
    }

    /**
     * Server-only; the null player argument makes the sound play for every nearby player.
     */
    public void playVoice(String suffix) {
        SoundEvent s = voice(suffix);
        if (s != null && level() instanceof ServerLevel l) {
            l.playSound(null, blockPosition(), s, getSoundSource(), 1.0f, 1.0f);
        }
    }

    private SoundEvent voice(String suffix) {
        // Sounds are looked up as "entity.<kind id>.<suffix>" under the mod namespace;
        // unregistered ids give null, which the sound getters above pass on.
        Identifier id = Mineversity.id("entity." + kind().id + "." + suffix);
        return BuiltInRegistries.SOUND_EVENT.containsKey(id)
                ? BuiltInRegistries.SOUND_EVENT.getValue(id) : null;
    }

    private void flag(int bit, boolean on) {
        int f = entityData.get(FLAGS);
        // Sets or clears one bit, e.g. flags 0b0101 with bit 4 cleared become 0b0001.
        entityData.set(FLAGS, on ? f | bit : f & ~bit);
    }

    private void swing(int ticks) {
        entityData.set(SWING, ticks);
    }

    // ---- behavior ----

    // once a second, move away from the loudest sound nearby
    private void fleeEcho(ServerLevel level) {
        // Runs every 20 ticks and pushes 0.35 horizontally away from the sound, keeping vertical
        // speed; navigation is stopped so a path does not override the push.
        if (tickCount % 20 != 0) return;
        Vec3 loud = CantaraPlay.loudest(level, position(), 16);
        if (loud == null) return;
        Vec3 away = position().subtract(loud);
        // A sound almost straight above or below gives no horizontal direction, so no push.
        if (away.horizontalDistanceSqr() < 0.01) return;
        away = away.normalize().scale(0.35);
        setDeltaMovement(away.x, getDeltaMovement().y, away.z);
        getNavigation().stop();
    }

    // follow a nearby player who is playing notes, otherwise wander
    private void hum(ServerLevel level) {
        Player carrier = CantaraPlay.notePlayer(level, position(), 12, 600);
        if (carrier != null) {
            // Follows the note player to 1.2 blocks above their feet at speed 0.35.
            drift(carrier.position().add(0, 1.2, 0), 0.35);
        } else {
            // The target circles within one block of the current position, with x and z changing
            // at different rates so the path never repeats exactly.
            drift(position().add(Math.sin(tickCount * 0.05), 0, Math.cos(tickCount * 0.04)), 0.15);
        }
    }

    private void pack(ServerLevel level) {
        // Every 40 ticks while it has a target, it pulls idle shardlings into the fight.
        if (getTarget() == null || tickCount % 40 != 0) return;
        alert(level, getTarget());
    }

    private void alert(ServerLevel level, LivingEntity target) {
        // nearby shardlings without a target join in
        for (CantaraMob c : level.getEntitiesOfClass(CantaraMob.class, getBoundingBox().inflate(12),
                mob -> mob.kind() == Kind.SHARDLING)) {
            // Only shardlings without a target are changed, so existing fights are not redirected.
            if (c.getTarget() == null) c.setTarget(target);
        }
    }

    private void sentinel(ServerLevel level) {
        // The sentinel is held in place every step.
        setDeltaMovement(Vec3.ZERO);
        getNavigation().stop();
        if (cool > 0) {
            flag(CHARGE, false);
            return;
        }
        LivingEntity t = getTarget();
        // Range is 24 blocks, compared as squared distance 576; losing the target resets the
        // charge.
        if (t == null || distanceToSqr(t) > 24 * 24) {
            flag(CHARGE, false);
            charge = 0;
            return;
        }
        lookAt(t, 30f, 30f);
        charge++;
        flag(CHARGE, true);
        if (charge == 1) playVoice("charge");
        // Fires on the 30th consecutive charging step, then waits 60 steps; the charge voice plays
        // only on the first step.
        if (charge < 30) return;
        charge = 0;
        cool = 60;
        flag(CHARGE, false);
        playVoice("beam");
        CantaraPlay.sentinelBeam(level, this, t);
    }

    private void glasswing(ServerLevel level) {
        LivingEntity t = getTarget();
        if (t == null) {
            // no target, drift around in circles
            drift(position().add(Math.cos(tickCount * 0.08) * 6, 2, Math.sin(tickCount * 0.08) * 6), 0.4);
            return;
        }
        // Dives when ready and within 18 blocks: velocity 1.1 toward the target, with the 12-step
        // swing timer marking the dive.
        if (cool <= 0 && distanceToSqr(t) < 18 * 18) {
            cool = 80;
            swing(12);
            playVoice("dive");
            setDeltaMovement(t.position().subtract(position()).normalize().scale(1.1));
        }
        // Contact means within 2 blocks (squared distance 4): 7 damage to the target and 2 to
        // every other living entity within 1.5 blocks of it; the filter does not exclude the
        // target itself.
        if (entityData.get(SWING) > 0 && distanceToSqr(t) < 4) {
            t.hurtServer(level, damageSources().mobAttack(this), 7f);
            playVoice("shed");
            for (LivingEntity n : level.getEntitiesOfClass(LivingEntity.class,
                    t.getBoundingBox().inflate(1.5), e -> e != this && e.isAlive())) {
                if (n.distanceToSqr(t) <= 1.5 * 1.5) n.hurtServer(level, damageSources().mobAttack(this), 2f);
            }
            // Clearing the timer ends the dive; a missed dive ends when aiStep runs the timer
            // down.
            swing(0);
            setDeltaMovement(0, 0.6, 0); // and peel off
        } else if (entityData.get(SWING) <= 0) {
            // gentle circling until the dive is ready
            Vec3 orbit = t.position().add(Math.cos(tickCount * 0.1) * 8, 6, Math.sin(tickCount * 0.1) * 8);
            drift(orbit, 0.45);
        }
    }

    private void lunge(ServerLevel level) {
        LivingEntity t = getTarget();
        // Lunges only within 4 blocks (squared 16), at most once every 40 steps, dashing 1.2
        // horizontally with a 0.2 hop.
        if (t == null || cool > 0 || distanceToSqr(t) > 16) return;
        cool = 40;
        swing(8);
        Vec3 dash = t.position().subtract(position());
        if (dash.horizontalDistanceSqr() > 0.01) {
            dash = dash.normalize().scale(1.2);
            setDeltaMovement(dash.x, 0.2, dash.z);
        }
    }

    private void warden(ServerLevel level) {
        hover(level, 0.03);
        if (cool > 0) return;
        // Every 200 steps, up to two other CHORAI-tagged mobs within 12 blocks get Absorption at
        // amplifier 3 for 200 ticks; the cooldown restarts even if none are found.
        cool = 200;
        int given = 0;
        for (CantaraMob c : level.getEntitiesOfClass(CantaraMob.class, getBoundingBox().inflate(12),
                mob -> mob != this && mob.isAlive() && mob.getType().builtInRegistryHolder().is(CantaraMobs.CHORAI))) {
            c.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 200, 3));
            playVoice("barrier");
            if (++given >= 2) break;
        }
    }

    private void scout(ServerLevel level) {
        hover(level, 0.05);
        LivingEntity t = getTarget();
        // t was read before this check, so a newly chosen player starts counting on the next step.
        if (!(t instanceof Player) && tickCount % 20 == 0) {
            Player p = level.getNearestPlayer(this, 32.0);
            if (p != null && hasLineOfSight(p)) setTarget(p);
        }
        // seen counts consecutive steps with a visible player target and drops to zero when sight
        // breaks.
        if (t instanceof Player && hasLineOfSight(t)) {
            seen++;
        } else {
            seen = 0;
        }
        // After 40 steps in sight, every targetless CHORAI-tagged mob within 32 blocks, the scout
        // included, is set on the same target, then the scout waits 400 steps.
        if (seen >= 40 && cool <= 0 && t != null) {
            cool = 400;
            seen = 0;
            playVoice("glint");
            for (CantaraMob c : level.getEntitiesOfClass(CantaraMob.class, getBoundingBox().inflate(32),
                    mob -> mob.getType().builtInRegistryHolder().is(CantaraMobs.CHORAI))) {
                if (c.getTarget() == null) c.setTarget(t);
            }
        }
    }

    // soprano / alto, a note of their own color. 0 = soprano, 1 = alto
    private void sing(ServerLevel level, int color, int every) {
        hover(level, 0.02);
        if (cool > 0) return;
        LivingEntity t = getTarget();
        if (t == null) {
            Player p = level.getNearestPlayer(this, 24.0);
            if (p != null) { setTarget(p); t = p; }
        }
        if (t == null) return;
        cool = every;
        swing(6);
        playVoice("sing");
        // Aims from eye to eye at speed 0.7; the alto's color also turns on the first flag passed
        // to note.
        Vec3 dir = t.getEyePosition().subtract(getEyePosition()).normalize().scale(0.7);
        CantaraShot.note(level, this, getEyePosition(), dir, color, 6f, color == 1, false, false);
    }

    private void bass(ServerLevel level) {
        hover(level, 0.02);
        if (cool > 0) return;
        // Fires only with a target or a player within 16 blocks, then hits every player within 4
        // blocks (squared 16).
        if (getTarget() == null && level.getNearestPlayer(this, 16.0) == null) return;
        cool = 80;
        playVoice("sing");
        // a low note close up, hurts and shoves nearby players
        for (Player p : level.players()) {
            if (p.distanceToSqr(this) <= 16) {
                p.hurtServer(level, damageSources().mobAttack(this), 6f);
                Vec3 push = p.position().subtract(position()).normalize().scale(0.6);
                // Pushes 0.6 horizontally and 0.3 upward; syncVelocity sends the new motion to the
                // player's client.
                p.setDeltaMovement(push.x, 0.3, push.z);
                p.syncVelocity = true;
            }
        }
    }

    private void wyvern(ServerLevel level) {
        // while airborne, circle above the arena
        if (grounded()) {
            setNoGravity(false);
            setDeltaMovement(getDeltaMovement().scale(0.4)); // slow down while grounded
            return;
        }
        setNoGravity(true);
        // The angle advances 0.04 radians per tick, so a lap of the 8-block circle 10 above the
        // arena takes about 157 ticks; without an arena it circles its own position.
        double a = tickCount * 0.04;
        Vec3 center = arenaPos == null ? position() : Vec3.atCenterOf(arenaPos);
        Vec3 orbit = new Vec3(center.x + Math.cos(a) * 8, center.y + 10, center.z + Math.sin(a) * 8);
        drift(orbit, 0.35);
        LivingEntity t = getTarget();
        if (t == null) {
            Player p = level.getNearestPlayer(this, 24.0);
            if (p != null) setTarget(p);
        }
    }

    // generic hover, bob at a set height over the target
    private void hover(ServerLevel level, double bob) {
        LivingEntity t = getTarget();
        // Aims 2.5 blocks above the target, or just rises slowly when within 3 blocks of it; speed
        // is the kind's speed but at least 0.12.
        Vec3 want = t == null ? position() : t.position().add(0, 2.5, 0);
        if (t != null && distanceToSqr(t) < 3 * 3) want = position().add(0, 0.2, 0);
        drift(want, Math.max(0.12, kind().speed));
        // The bob is added after drift sets velocity, so it rides on top of the steering.
        setDeltaMovement(getDeltaMovement().add(0, Math.sin(tickCount * 0.2) * bob, 0));
    }

    private void drift(Vec3 want, double speed) {
        Vec3 d = want.subtract(position());
        // Within 0.2 blocks the raw offset becomes the velocity, so it settles instead of
        // overshooting; farther away it moves at exactly speed.
        if (d.lengthSqr() > 0.04) d = d.normalize().scale(speed);
        setDeltaMovement(d);
    }

    private void homeShard(ServerLevel level) {
        shardLife++;
        // Shards live at most 120 ticks.
        if (shardLife > 120) { discard(); return; }
        LivingEntity t = shardVictim(level);
        Vec3 v = getDeltaMovement();
        if (t != null) {
            Vec3 want = t.getEyePosition().subtract(position()).normalize().scale(0.9);
            // soft homing, keep most of the flown line
            v = CantaraPlay.turn(v.lengthSqr() < 0.01 ? want : v.normalize().scale(0.9), want, 6);
        }
        Vec3 next = position().add(v);
        setDeltaMovement(v);
        LivingEntity hit = null;
        // Takes the first living entity within 0.4 of its box, skipping itself and shatterwings.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(0.4),
                entity -> entity != this && entity.isAlive() && !(entity instanceof CantaraMob cm && cm.kind() == Kind.SHATTERWING))) {
            hit = e;
            break;
        }
        BlockPos bp = BlockPos.containing(next);
        // Checks the block at the next position for choirglass before moving into it.
        boolean pad = level.getBlockState(bp).is(BuiltInRegistries.BLOCK.getValue(Mineversity.id("choirglass")));
        setPos(next);
        if (pad) CantaraPlay.crackPad(level, bp);
        // The shard ends on hitting an entity, entering choirglass, or entering any non-air block;
        // non-air blocks are ignored for the first two ticks.
        if (hit != null || pad || shardLife > 2 && !level.getBlockState(bp).isAir() && !pad) {
            if (hit != null) hit.hurtServer(level, damageSources().mobAttack(this), 6f);
            playVoice("hit");
            discard();
        }
    }

    private LivingEntity shardVictim(ServerLevel level) {
        if (shardTarget != null) {
            // A named target counts only if that player is in this level; otherwise the nearest
            // player within 32 blocks.
            for (Player p : level.players()) if (p.getUUID().equals(shardTarget)) return p;
        }
        return level.getNearestPlayer(this, 32.0);
    }

    // whether the hit came from near one of the two prong tips
    private boolean tip(DamageSource s) {
        // Uses the source position, else the attacker's position; with neither, the hit is not at
        // a tip.
        Vec3 at = s.getSourcePosition();
        if (at == null && s.getEntity() != null) at = s.getEntity().position();
        if (at == null) return false;
        Vec3 look = getLookAngle();
        // A horizontal vector perpendicular to the look direction, e.g. look (0, 0, 1) gives (-1,
        // 0, 0).
        Vec3 right = new Vec3(-look.z, 0, look.x);
        if (right.lengthSqr() > 1.0E-3) right = right.normalize();
        Vec3 base = position().add(0, 3.6, 0).add(look.scale(0.4));
        // Tips sit 0.7 either side of a point 3.6 up and 0.4 forward; a hit counts within 1 block
        // of either.
        return at.distanceTo(base.add(right.scale(0.7))) <= 1.0
                || at.distanceTo(base.add(right.scale(-0.7))) <= 1.0;
    }

    // which wing knuckle the attacker's line of sight passes closest to, or -1
    private int knuckle(DamageSource s) {
        Entity e = s.getEntity();
        if (e == null) return -1;
        Vec3 origin = e instanceof LivingEntity le ? le.getEyePosition() : e.position();
        Vec3 dir = e.getLookAngle();
        Vec3 look = getLookAngle();
        Vec3 right = new Vec3(-look.z, 0, look.x);
        if (right.lengthSqr() > 1.0E-3) right = right.normalize();
        int best = -1;
        double bestMiss = 1.2;
        for (int i = 0; i < 6; i++) {
            // Indices 0 to 2 lie on the negative side and 3 to 5 on the positive, at 1.1, 1.8 and
            // 2.5 blocks out, 1.3 up.
            int side = i < 3 ? -1 : 1;
            int depth = i % 3;
            Vec3 knuckle = position().add(0, 1.3, 0).add(right.scale(side * (1.1 + depth * 0.7)));
            // ray distance to this knuckle
            Vec3 w = knuckle.subtract(origin);
            // Projects the knuckle onto the attacker's look ray; only knuckles 0 to 6 blocks along
            // the ray count.
            double t = w.dot(dir);
            if (t < 0 || t > 6) continue;
            double miss = origin.add(dir.scale(t)).distanceTo(knuckle);
            // The ray must pass within 1.2 blocks, and the closest knuckle wins; none close enough
            // gives -1.
            if (miss < bestMiss) { bestMiss = miss; best = i; }
        }
        return best;
    }
}
