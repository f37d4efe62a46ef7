package dev.anthony.mineversity.pelagia;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.effect.ModEffects;
import dev.anthony.mineversity.pelagia.PelagiaMobs.Kind;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * One entity class for all Pelagia creatures; each kind's behaviour is chosen in tick.
 *
 * <p>Client-facing state rides synced data: which flags are set (gaping, hidden, dim,
 * cracked, stare, spin, scatter), a swing counter that drives the attack animation,
 * and the abbot's dark-lamp mask.</p>
 */
public class PelagiaMob extends PathfinderMob {
    private static final EntityDataAccessor<Integer> FLAGS =
            SynchedEntityData.defineId(PelagiaMob.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> SWING =
            SynchedEntityData.defineId(PelagiaMob.class, EntityDataSerializers.INT);
    /** Bitmask packed on the abbot: one bit per lamp that has gone dark. */
    private static final EntityDataAccessor<Integer> LAMPS =
            SynchedEntityData.defineId(PelagiaMob.class, EntityDataSerializers.INT);

    /**
     * Each flag must stay a distinct power of two; they share one synced int.
     */
    private static final int GAPING = 1;
    private static final int HIDDEN = 2;
    private static final int DIM = 4;
    private static final int CRACKED = 8;
    private static final int STARE = 16;
    private static final int SPIN = 32;
    private static final int SCATTER = 64;

    private int cd;
    /** Ticks the current grab-drag lasts (crawler). */
    private int grabFor;
    private UUID grabbed;
    /** Abbot: lamps still lit — boost its attack and soften the hits it takes. */
    private int litLamps = 8;
    /** Nhal and angler: dark lamps reduce the damage they take. */
    private int darkLamps;
    private boolean frozenAi;

    public PelagiaMob(EntityType<? extends PelagiaMob> type, Level level) {
        super(type, level);
        Kind kind = kind();
        // These kinds float; the node also gets no AI, and tick never restores it.
        if (kind == Kind.NODE || kind == Kind.KRILL || kind == Kind.SCOUT || kind == Kind.GULP) {
            this.setNoGravity(true);
        }
        if (kind == Kind.NODE) {
            this.setNoAi(true);
        }
    }

    public Kind kind() {
        return PelagiaMobs.kind(this.getType());
    }

    /** The model mesh to render. */
    public String meshId() {
        Kind kind = this.kind();
        // Unknown kinds fall back to the lure_stalker mesh.
        return kind == null ? "lure_stalker" : kind.id;
    }

    public net.minecraft.resources.Identifier bodyTexture() {
        return Mineversity.id("textures/entity/" + this.textureName() + ".png");
    }

    public net.minecraft.resources.Identifier eyesTexture() {
        return Mineversity.id("textures/entity/" + this.textureName() + "_e.png");
    }

    public boolean glowEyes() {
        return !this.dim();
    }

    /** Whether this kind renders its cutout with culling. */
    public boolean cullCutout() {
        Kind kind = this.kind();
        return kind != null && kind.cull;
    }

    /** 0..1 swing ramp for the attack animation (8-tick clock). */
    public float attackAnim() {
        int swing = this.entityData.get(SWING);
        // Clamped ramp: swing 4 gives 0.5, and anything from 8 up gives 1.0.
        return swing <= 0 ? 0.0F : Math.min(1.0F, swing / 8.0F);
    }

    /** Per-kind silhouette scale — gulp is a breaching whale, node breathes. */
    public float renderScale() {
        Kind kind = this.kind();
        if (kind == Kind.GULP) return 3.0F;
        if (kind == Kind.KRILL && this.scatter()) return 1.6F;
        // Node scale oscillates between 0.88 and 1.12, one cycle about every 21 ticks.
        if (kind == Kind.NODE) return 1.0F + (float) Math.sin(this.tickCount * 0.3F) * 0.12F;
        return 1.0F;
    }

    /** The gulp points its nose upward. */
    public float aimPitch() {
        return this.kind() == Kind.GULP ? -70.0F : 0.0F;
    }

    public boolean spinning() {
        return (this.entityData.get(FLAGS) & SPIN) != 0;
    }

    /** Abbot: the lamps that have gone dark, as a comma-separated hide list. */
    public String hideList() {
        Kind kind = this.kind();
        if (kind != Kind.ABBOT) return "";
        int dark = this.entityData.get(LAMPS);
        StringBuilder out = new StringBuilder();
        // Only the low 8 bits are read; bit i names lamp_(i+1), so mask 5 gives "lamp_1,lamp_3".
        for (int i = 0; i < 8; i++) {
            if ((dark & (1 << i)) != 0) {
                if (!out.isEmpty()) out.append(',');
                out.append("lamp_").append(i + 1);
            }
        }
        return out.toString();
    }

    public void swing(int ticks) {
        this.entityData.set(SWING, ticks);
    }

    public void gape(boolean open) {
        this.flag(GAPING, open);
        // A 30-tick swing holds the attack pose fully for 22 ticks before it ramps down.
        if (open) this.swing(30);
    }

    public void hidden(boolean value) {
        this.flag(HIDDEN, value);
        // Hiding also makes the entity invisible, and hurtServer ignores damage while hidden.
        this.setInvisible(value);
    }

    public boolean hidden() {
        return (this.entityData.get(FLAGS) & HIDDEN) != 0;
    }

    public void dim(boolean value) {
        this.flag(DIM, value);
    }

    public boolean dim() {
        return (this.entityData.get(FLAGS) & DIM) != 0;
    }

    public void cracked(boolean value) {
        this.flag(CRACKED, value);
    }

    public boolean cracked() {
        return (this.entityData.get(FLAGS) & CRACKED) != 0;
    }

    public void stare(boolean value) {
        this.flag(STARE, value);
    }

    public boolean stare() {
        return (this.entityData.get(FLAGS) & STARE) != 0;
    }

    public void spin(boolean value) {
        this.flag(SPIN, value);
    }

    /** Abbot: publish the current dark-lamp bitmask to the client. */
    public void lampMask(int darkBits) {
        this.entityData.set(LAMPS, darkBits);
    }

    public void lamps(int lit, int dark) {
        this.litLamps = lit;
        this.darkLamps = dark;
    }

    public int litLamps() {
        return this.litLamps;
    }

    @Override
    public boolean canBreatheUnderwater() {
        return true;
    }

    @Override
    protected net.minecraft.world.entity.ai.navigation.PathNavigation createNavigation(Level level) {
        Kind kind = this.kind();
        // The shellback walks; every other kind uses water-bound navigation.
        if (kind == Kind.SHELLBACK) {
            return super.createNavigation(level);
        }
        return new net.minecraft.world.entity.ai.navigation.WaterBoundPathNavigation(this, level);
    }

    /** In water, water kinds move at their `swim` speed with drag. */
    @Override
    public void travel(net.minecraft.world.phys.Vec3 input) {
        Kind kind = this.kind();
        if (kind != null && kind.water && this.isInWater()) {
            // Push is applied before moving, then damped by 0.9, so with full input speed settles
            // near nine times the push: swim 1.0 gives a push of 0.12 and about 1.08 blocks per
            // tick.
            this.moveRelative((float) kind.swim * 0.12F, input);
            this.move(net.minecraft.world.entity.MoverType.SELF, this.getDeltaMovement());
            this.setDeltaMovement(this.getDeltaMovement().scale(0.9));
            return;
        }
        super.travel(input);
    }

    @Override
    protected void registerGoals() {
        Kind kind = this.kind();
        // Node, krill and unknown kinds get no goals at all.
        if (kind == null || kind == Kind.NODE || kind == Kind.KRILL) {
            return;
        }
        this.goalSelector.addGoal(8, new net.minecraft.world.entity.ai.goal.LookAtPlayerGoal(this, Player.class, 12.0F));
        if (kind == Kind.SHELLBACK || kind == Kind.SCOUT) {
            return;
        }
        // Bosses, jaws and eels deal their damage from tick rather than a melee goal.
        if (!kind.boss && kind != Kind.JAW && kind != Kind.EEL) {
            this.goalSelector.addGoal(2, new net.minecraft.world.entity.ai.goal.MeleeAttackGoal(this, 1.0, true));
        }
        this.targetSelector.addGoal(1, new net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal(this));
        if (kind != Kind.SHELLBACK) {
            this.targetSelector.addGoal(2, new net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal<>(
                    this, Player.class, true));
        }
    }

    @Override
    public void tick() {
        // Hypnotized mobs lose their AI and hold still; the node stays AI-less afterwards.
        boolean frozen = this.hasEffect(ModEffects.HYPNOTIZED);
        // frozenAi remembers that this code switched the AI off, so only AI it disabled is turned
        // back on; the node keeps the no-AI state set in its constructor.
        if (frozen) {
            this.frozenAi = true;
            this.setNoAi(true);
            this.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
        } else if (this.frozenAi && this.kind() != Kind.NODE) {
            this.frozenAi = false;
            this.setNoAi(false);
        }
        super.tick();
        // The swing countdown runs before the server check, so it ticks down on every side and
        // also while hypnotized.
        int swing = this.entityData.get(SWING);
        if (swing > 0) {
            this.entityData.set(SWING, swing - 1);
        }
        if (!(this.level() instanceof ServerLevel level) || !this.isAlive()) {
            return;
        }
        Kind kind = this.kind();
        // A hypnotized mob skips its behaviour, so its cooldown does not count down.
        if (kind == null || frozen) return;
        if (kind == Kind.NODE) return;               // a push object, not an actor
        if (this.cd > 0) this.cd--;
        // Out of water, water kinds lose 40% of their speed each tick.
        if (!this.isInWater() && kind.water) {  // beached: flop, don't go anywhere
            this.setDeltaMovement(this.getDeltaMovement().scale(0.6));
        }
        net.minecraft.world.entity.LivingEntity target = this.getTarget();
        // Light hunters lose track of an unlit player within 16 blocks.
        if (this.hunter() && target instanceof Player p
                && (!PelagiaPlay.lit(p) && this.distanceTo(p) <= 16.0F)) {
            this.setTarget(null);
            target = null;
        }
        // A player with the low-light perk, standing in light level 4 or less and
        // beyond half the hunter's follow range, is dropped as a target.
        if (this.hunter() && target instanceof net.minecraft.server.level.ServerPlayer lowLightPlayer) {
            net.minecraft.world.entity.ai.attributes.AttributeInstance dmg =
                    lowLightPlayer.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE);
            // Combined block and sky light, 0 to 15.
            int bright = level.getMaxLocalRawBrightness(lowLightPlayer.blockPosition());
            if (dmg != null
                    && dmg.hasModifier(Mineversity.id("perk/lowlight"))
                    && bright <= 4) {
                double reach = this.getAttributeValue(
                        net.minecraft.world.entity.ai.attributes.Attributes.FOLLOW_RANGE);
                // A follow range of 32 drops the player only beyond 16 blocks; closer players stay
                // targeted.
                if (this.distanceTo(lowLightPlayer) > reach * 0.5) {
                    this.setTarget(null);
                    target = null;
                }
            }
        }
        // The lure: hunters near a lantern forget their target and swim to it.
        if (this.hunter() && PelagiaPlay.lanternNear(level, this, 16.0)) {
            this.setTarget(null);
            net.minecraft.world.phys.Vec3 lure = PelagiaPlay.nearestLantern(level, this, 16.0);
            if (lure != null) this.getNavigation().moveTo(lure.x, lure.y, lure.z, 1.1);
            return;
        }
        switch (kind) {
            case SHELLBACK -> this.shell(level);
            case KRILL -> this.krill(level);
            case JAW -> this.jaw(level, target);
            case EEL -> this.eel(level, target);
            case CRAWLER -> this.crawl(level, target);
            case STALKER -> this.stalk(level, target);
            case DIVER -> this.dive(level, target);
            case SCOUT -> this.scout(level);
            case GULP -> this.swimAt(target);
            case ABBOT, WRAITH, NHAL, ANGLER -> this.swimAt(target);
            default -> { }
        }
    }

    /** SCUTTLE: while on the ground, hops away from a player within 6 blocks. */
    private void shell(ServerLevel level) {
        Player near = level.getNearestPlayer(this, 6.0);
        if (near != null && this.onGround()) {
            net.minecraft.world.phys.Vec3 awayDir = this.position().subtract(near.position()).normalize();
            this.setDeltaMovement(awayDir.x * 0.4, 0.35, awayDir.z * 0.4);
        }
    }

    /** SCATTER: flees lit players within 6 blocks and keeps the scatter flag set
     * while doing so. */
    private void krill(ServerLevel level) {
        boolean fleeing = false;
        for (Player p : level.players()) {
            // 36.0 is 6 blocks squared.
            if (p.distanceToSqr(this) <= 36.0 && PelagiaPlay.lit(p)) {
                fleeing = true;
                net.minecraft.world.phys.Vec3 away = this.position().subtract(p.position());
                // With several lit players in range, the last one iterated sets the direction; the
                // length guard avoids normalizing a near-zero vector.
                if (away.lengthSqr() > 0.01) this.setDeltaMovement(away.normalize().scale(0.25));
            }
        }
        boolean was = this.scatter();
        // The scatter voice plays only when fleeing starts, not every tick while it continues.
        this.flag(SCATTER, fleeing);
        if (fleeing && !was) this.voice("scatter");
    }

    /** BITE: lunges at a lit player in reach; otherwise slows down. */
    private void jaw(ServerLevel level, net.minecraft.world.entity.LivingEntity target) {
        // Only lit players get bitten; an unlit target makes the jaw slow down instead.
        if (target instanceof Player p && PelagiaPlay.lit(p)) {
            if (this.distanceTo(target) < 3.0F && this.cd <= 0) {
                net.minecraft.world.phys.Vec3 snap = target.position().subtract(this.position());
                if (snap.lengthSqr() > 0.01) this.setDeltaMovement(snap.normalize().scale(0.8));
                target.hurtServer(level, level.damageSources().mobAttack(this), (float) this.kind().damage);
                this.swing(8);
                this.voice("bite");
                this.cd = 30;
            }
        } else {
            this.setDeltaMovement(this.getDeltaMovement().scale(0.4));   // holds the line
        }
    }

    /** STRIKE: lunges at a target within 4.5 blocks, then backs off while recovering. */
    private void eel(ServerLevel level, net.minecraft.world.entity.LivingEntity target) {
        if (target == null) return;
        if (this.distanceTo(target) < 4.5F && this.cd <= 0) {
            net.minecraft.world.phys.Vec3 lunge = target.position().subtract(this.position());
            if (lunge.lengthSqr() > 0.01) this.setDeltaMovement(lunge.normalize().scale(1.1));
            target.hurtServer(level, level.damageSources().mobAttack(this), (float) this.kind().damage);
            this.swing(8);
            this.voice("strike");
            this.cd = 40;
        } else if (this.cd > 20) {
            this.setDeltaMovement(this.getLookAngle().scale(-0.3)); // backs off
        }
    }

    /** GRAB/DRAG: latches onto a close player, pulls them down and hurts them every
     * second; a hit from an entity shakes it loose. */
    private void crawl(ServerLevel level, net.minecraft.world.entity.LivingEntity target) {
        if (this.grabFor > 0) {
            this.grabFor--;
            // The held player is looked up by UUID each tick; if they are gone or dead the grab
            // ends early.
            net.minecraft.world.entity.Entity held = this.grabbed == null ? null : level.getEntity(this.grabbed);
            if (held instanceof net.minecraft.server.level.ServerPlayer sp && sp.isAlive()) {
                // Math.min keeps the player sinking at least 0.02 per tick and never cancels a
                // faster fall.
                sp.setDeltaMovement(sp.getDeltaMovement().x, Math.min(-0.02, sp.getDeltaMovement().y),
                        sp.getDeltaMovement().z);
                // grabFor is decremented before this check, so a 40-tick grab deals two hits of 2,
                // at 20 and at 0.
                if (this.grabFor % 20 == 0) {
                    sp.hurtServer(level, level.damageSources().mobAttack(this), 2.0F);
                }
            } else {
                this.grabFor = 0;
            }
            return;
        }
        if (target instanceof net.minecraft.server.level.ServerPlayer sp) {
            if (this.distanceTo(target) < 2.2F && this.cd <= 0) {
                this.grabbed = sp.getUUID();
                this.grabFor = 40;
                this.voice("pinch");
                // cd keeps counting during the 40-tick grab, leaving 40 ticks after release before
                // the next grab.
                this.cd = 80;
            }
        }
    }

    /** AMBUSH: hits a target within 5 blocks. */
    private void stalk(ServerLevel level, net.minecraft.world.entity.LivingEntity target) {
        if (target != null && this.distanceTo(target) < 5.0F && this.cd <= 0) {
            target.hurtServer(level, level.damageSources().mobAttack(this), (float) this.kind().damage);
            this.swing(10);
            this.voice("ambush");
            this.cd = 40;
        }
    }

    /** DIVE: charges a target within 12 blocks in a spin (spin flag), then re-coils. */
    private void dive(ServerLevel level, net.minecraft.world.entity.LivingEntity target) {
        if (this.cd > 40) {
            this.spin(false);   // recoil ends the spin
        }
        // Damage lands only if the target is within 2.5 blocks when the charge starts; the 80-tick
        // cooldown is set either way.
        if (target == null || this.cd > 0 || this.distanceTo(target) > 12.0F) return;
        net.minecraft.world.phys.Vec3 charge = target.position().subtract(this.position());
        if (charge.lengthSqr() < 0.01) return;
        this.setDeltaMovement(charge.normalize().scale(1.2));
        this.spin(true);
        this.voice("charge");
        // The spin flag is cleared at the top of the method while cd is above 40.
        if (this.distanceTo(target) < 2.5F) {
            target.hurtServer(level, level.damageSources().mobAttack(this), (float) this.kind().damage);
        }
        this.cd = 80;
    }

    /** ALARM CALL: from its second sighting on, dims, calls and summons a diver
     * nearby, at most once every 1200 ticks. */
    private int seenCount;
    /**
     * Counts ticks with no player within 20 blocks; after 100 the sighting ends and the next
     * player counts as a new one.
     */
    private int clearFor;
    private boolean seeing;
    /**
     * Starts far in the past so the first call is not held back by the 1200-tick gap.
     */
    private int calledAt = -100000;   // no call yet

    private void scout(ServerLevel level) {
        Player p = level.getNearestPlayer(this, 20.0);
        if (p == null) {
            this.clearFor++;
            if (this.clearFor > 100) this.seeing = false;
            return;
        }
        this.clearFor = 0;
        if (!this.seeing) {
            this.seeing = true;
            this.seenCount++;
            // The first sighting never calls; calls need a second or later sighting.
            if (this.seenCount >= 2 && this.tickCount - this.calledAt >= 1200) {
                this.dim(true);
                this.voice("call");
                this.calledAt = this.tickCount;
                double a = this.random.nextDouble() * Math.PI * 2.0;
                // The diver spawns on a random ring 6 to 10 blocks out, at the scout's height.
                double dist = 6.0 + this.random.nextDouble() * 4.0;
                dev.anthony.mineversity.pelagia.PelagiaMobs.spawn(
                        Kind.DIVER, level, this.getX() + Math.cos(a) * dist, this.getY(),
                        this.getZ() + Math.sin(a) * dist);
            }
        }
    }

    /** Swim toward the target and bite/ram when close (abbot aura, wraith, nhal). */
    private void swimAt(net.minecraft.world.entity.LivingEntity target) {
        if (!(this.level() instanceof ServerLevel level)) return;
        if (this.kind() == Kind.GULP) this.setXRot(-70.0F);
        if (this.hidden()) {
            this.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
            return;
        }
        if (target == null) return;
        net.minecraft.world.phys.Vec3 to = target.getEyePosition().subtract(this.position());
        // Aims at the eye position and stops pushing within 1 block, so the mob does not jitter in
        // place.
        if (to.lengthSqr() > 1.0) this.setDeltaMovement(to.normalize().scale(this.kind().swim * 0.35));
        // Kinds with zero damage only chase and never attack.
        if (this.distanceTo(target) < 3.0F && this.cd <= 0 && this.kind().damage > 0) {
            float dmg = (float) this.kind().damage;
            // Enrage scales with lit lamps: 8 lit gives 1.64 times base damage, none gives 1.0.
            if (this.kind() == Kind.ABBOT) dmg *= (float) (1.0 + this.litLamps * 0.08);     // enrage
            target.hurtServer(level, level.damageSources().mobAttack(this), dmg);
            this.swing(8);
            if (this.kind() == Kind.NHAL) this.voice("pincer");
            else if (this.kind() == Kind.ANGLER) this.voice("bite");
            this.cd = 24;
        }
    }

    private boolean hunter() {
        // Light hunters are the entity types in the LIGHT_HUNTERS tag.
        return this.getType().builtInRegistryHolder().is(dev.anthony.mineversity.pelagia.PelagiaMobs.LIGHT_HUNTERS);
    }

    private boolean scatter() {
        return (this.entityData.get(FLAGS) & SCATTER) != 0;
    }

    /** Texture-id from state: dimmed/cracked/stare add suffixed variants. */
    private String textureName() {
        Kind kind = this.kind();
        if (kind == Kind.ABBOT && this.dim()) return "lamplighter_abbot_dimmed";
        if (kind == Kind.NHAL && this.cracked()) return "admiral_nhal_cracked";
        if (kind == Kind.ANGLER && this.stare()) return "admiral_nhal_angler_stare";
        return kind == null ? "lure_stalker" : kind.id;
    }

    private void flag(int bit, boolean on) {
        int flags = this.entityData.get(FLAGS);
        // Sets or clears one bit and leaves the other flags unchanged.
        this.entityData.set(FLAGS, on ? flags | bit : flags & ~bit);
    }

    /** Play this kind's voice line `<id>.<name>` as a hostile sound at the body.
     *  Server-only; missing voices are silent, never an error. */
    public void voice(String name) {
        if (!(this.level() instanceof ServerLevel level)) {
            return;
        }
        Kind kind = this.kind();
        if (kind == null) {
            return;
        }
        // The sound id is entity.<kind id>.<name>; a missing registry entry stays silent.
        net.minecraft.sounds.SoundEvent sound = BuiltInRegistries.SOUND_EVENT.getValue(
                Mineversity.id("entity." + kind.id + "." + name));
        if (sound != null) {
            level.playSound(null, this.blockPosition(), sound, net.minecraft.sounds.SoundSource.HOSTILE, 0.9F, 1.0F);
        }
    }

    public void releaseGrab() {
        this.grabFor = 0;
        this.grabbed = null;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        Kind kind = this.kind();
        // The node takes damage unmodified: no hidden check, lamp reduction or boss cap.
        if (kind == Kind.NODE) {
            return super.hurtServer(level, source, amount);
        }
        // Hidden mobs ignore all damage and play no hurt voice.
        if (this.hidden()) {
            return false;
        }
        // Only damage with an attacking entity frees the grabbed player, and release happens even
        // if the hit is later rejected.
        if (kind == Kind.CRAWLER && this.grabFor > 0 && source.getEntity() != null) {
            this.releaseGrab();
        }
        if (kind == Kind.ABBOT) {
            // Each lit lamp removes 8% of incoming damage, floored at 20%: 8 lit lamps gives 0.36
            // of the hit, and the floor applies only above 10.
            amount *= (float) Math.max(0.2, 1.0 - this.litLamps * 0.08);
        }
        if (kind == Kind.NHAL || kind == Kind.ANGLER) {
            // Each dark lamp removes 10%, floored at 10%: 5 dark lamps halve the hit.
            amount *= (float) Math.max(0.1, 1.0 - this.darkLamps * 0.1);
        }
        // Bosses take at most 15 damage from a single hit.
        if (kind != null && kind.boss) {
            // The cap is applied after the lamp multipliers, so it limits the final amount.
            amount = Math.min(amount, 15.0F);
        }
        boolean hurt = super.hurtServer(level, source, amount);
        if (hurt) {
            this.voice("hurt");
        }
        return hurt;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Defaults: no flags set, no swing, no dark lamps.
        builder.define(FLAGS, 0);
        builder.define(SWING, 0);
        builder.define(LAMPS, 0);
    }

    @Override
    public void die(DamageSource source) {
        this.voice("death");
        super.die(source);
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        if (this.kind() == Kind.SHELLBACK || this.kind() == Kind.CRAWLER
                || this.kind() == Kind.NHAL) {
            this.voice("step");
        }
    }

    /** Hard freeze: hypnotized mobs hold position. */
    @Override
    public void aiStep() {
        // Zeroing before super.aiStep means this step's movement starts from rest.
        if (this.hasEffect(ModEffects.HYPNOTIZED)) {
            this.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
        }
        super.aiStep();
    }

    public void drag(ServerPlayer player) {
        // 20 ticks of Slowness II, with no particles or icon.
        player.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 20, 1, false, false, false));
    }
}
