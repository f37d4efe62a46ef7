/*
 * A water-dwelling boss that swims, moves up through three phases as its health falls, and runs
 * three special attacks, each on its own cooldown. customServerAiStep drives everything once per
 * server tick. It records the home position, updates the boss bar and raises the phase. Then it
 * either idles, healing and returning home after a long stretch with no target, or counts down the
 * torrent, harpoon and depth-charge timers. Phase and the torrent flag live in synced entity data
 * so clients can read them. Phase and home are also written to and read from save data.
 */
package dev.anthony.mineversity.entity.boss;

import dev.anthony.mineversity.effect.ModEffects;
import dev.anthony.mineversity.entity.ModEntities;
import dev.anthony.mineversity.entity.elemental.ElementalSounds;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.SmoothSwimmingLookControl;
import net.minecraft.world.entity.ai.control.SmoothSwimmingMoveControl;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomSwimmingGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.AmphibiousPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public class OilsteelBoss extends Monster {

    /**
     * Only rises during the AI step; travel, cooldown scaling and the attacks all read it.
     */
    private static final EntityDataAccessor<Integer> PHASE =
            SynchedEntityData.defineId(OilsteelBoss.class, EntityDataSerializers.INT);
    /**
     * Set true when a channel starts and false whenever torrentTicks reaches zero or is cleared.
     */
    private static final EntityDataAccessor<Boolean> TORRENT =
            SynchedEntityData.defineId(OilsteelBoss.class, EntityDataSerializers.BOOLEAN);

    /**
     * Its progress is refreshed every AI step; players are added and removed as they start and
     * stop tracking the boss.
     */
    private final ServerBossEvent bar = new ServerBossEvent(UUID.randomUUID(),
            getDisplayName(), BossEvent.BossBarColor.YELLOW, BossEvent.BossBarOverlay.NOTCHED_20);

    /**
     * The torrent and harpoon timers only count down while there is a live target. The torrent
     * timer also pauses during a channel. Each can go below zero while waiting for range or sight,
     * so the attack fires as soon as those are met.
     */
    private int torrentCooldown = 80;
    private int harpoonCooldown = 120;
    private int chargeCooldown = 160;
    /**
     * Remaining ticks of the current channel; zero means no channel.
     */
    private int torrentTicks;
    /**
     * Consecutive AI steps with no live target.
     */
    private int idleTicks;
    /**
     * Captured lazily on the first AI step unless save data restored it.
     */
    private BlockPos home;

    public OilsteelBoss(EntityType<? extends OilsteelBoss> type, Level level) {
        super(type, level);
        this.moveControl = new SmoothSwimmingMoveControl(this, 85, 10, 0.1f, 0.5f, true);
        this.lookControl = new SmoothSwimmingLookControl(this, 10);
        // A zero water cost keeps the pathfinder from avoiding water.
        this.setPathfindingMalus(PathType.WATER, 0.0f);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 500.0)
                .add(Attributes.ATTACK_DAMAGE, 16.0)
                .add(Attributes.ARMOR, 14.0)
                .add(Attributes.ARMOR_TOUGHNESS, 6.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.MOVEMENT_SPEED, 0.2)
                .add(Attributes.FOLLOW_RANGE, 48.0)
                .add(Attributes.WATER_MOVEMENT_EFFICIENCY, 1.0)
                .add(Attributes.OXYGEN_BONUS, 1024.0);
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        return new AmphibiousPathNavigation(this, level);
    }

    @Override
    public boolean isPushedByFluid() {
        return false;
    }

    public boolean canBreatheUnderwater() {
        return true;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(PHASE, 1);
        builder.define(TORRENT, false);
    }

    public int phase() {
        return entityData.get(PHASE);
    }

    public boolean torrenting() {
        return Boolean.TRUE.equals(entityData.get(TORRENT));
    }

    /**
     * In water this replaces vanilla motion. It adds 0.08 of thrust (0.096 in phase 3), moves,
     * then keeps 90% of the velocity each tick. Without a target it also sinks by 0.004 per tick.
     * Out of water the vanilla travel applies.
     */
    @Override
    public void travel(Vec3 input) {
        if (isInWater()) {
            float swim = phase() == 3 ? 1.2f : 1.0f;
            moveRelative(0.08f * swim, input);
            move(MoverType.SELF, getDeltaMovement());
            setDeltaMovement(getDeltaMovement().scale(0.9));
            if (getTarget() == null) {
                setDeltaMovement(getDeltaMovement().add(0.0, -0.008 * 0.5, 0.0));
            }
            return;
        }
        super.travel(input);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.6, true));
        this.goalSelector.addGoal(6, new RandomSwimmingGoal(this, 1.0, 40));
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 16.0f));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, false));
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);

        if (home == null) home = this.blockPosition();

        float max = this.getMaxHealth();
        // Guards against division by zero; a max of zero or less shows an empty bar.
        bar.setProgress(max <= 0 ? 0f : this.getHealth() / max);

        // Phase transitions by health fraction.
        float frac = max <= 0 ? 1f : this.getHealth() / max;
        // With 500 max health: 240 gives 0.48, so phase 2; 100 gives exactly 0.2, so phase 3.
        int newPhase = frac <= 0.2f ? 3 : frac <= 0.5f ? 2 : 1;
        // Phase never drops, so healing, including the idle reset, leaves it where it was.
        if (newPhase > phase()) {
            entityData.set(PHASE, newPhase);
            this.playSound(snd("phase"), 4.0f, newPhase == 3 ? 0.8f : 1.0f);
            level.sendParticles(newPhase == 3 ? new DustParticleOptions(0xFF46C8, 2.0f)
                            : ParticleTypes.LAVA,
                    this.getX(), this.getY(1.0), this.getZ(), 80, 2.0, 1.5, 2.0, 0.1);
        }

        // In phase 3 cooldowns shrink to 60%: torrent 140 to 84, harpoon 180 to 108, charge 240 to
        // 144.
        double cdScale = phase() == 3 ? 0.6 : 1.0;
        LivingEntity target = this.getTarget();
        if (target == null || !target.isAlive()) {
            // A running torrent ends as soon as there is no live target.
            if (torrentTicks > 0) {
                torrentTicks = 0;
                entityData.set(TORRENT, false);
            }
            // After more than 600 idle ticks the boss fully heals and teleports to the centre of
            // its home block. It also clears the channel and restarts the idle count.
            if (++idleTicks > 600 && home != null) {
                this.heal(this.getMaxHealth());
                this.teleportTo(home.getX() + 0.5, home.getY(), home.getZ() + 0.5);
                idleTicks = 0;
                torrentTicks = 0;
                entityData.set(TORRENT, false);
            }
            return;
        }
        idleTicks = 0;

        double dist = this.distanceTo(target);

        // Crude Torrent — channeled cone.
        if (torrentTicks > 0) {
            crudeTorrent(level, target);
            if (--torrentTicks <= 0) entityData.set(TORRENT, false);
        } else if (--torrentCooldown <= 0 && dist < 10 && hasLineOfSight(target)) {
            // crudeTorrent sees torrentTicks values 40 down to 1 before each decrement. Only 40,
            // 30, 20 and 10 pass its every-tenth check, so one channel deals four damage pulses.
            torrentTicks = 40;
            entityData.set(TORRENT, true);
            torrentCooldown = (int) (140 * cdScale);
            this.playSound(snd("torrent"), 3.0f, 1.0f);
        }

        // Anchor Harpoon — thrown at the target when it is at mid-range.
        if (--harpoonCooldown <= 0 && dist > 6 && dist < 24 && hasLineOfSight(target)) {
            level.addFreshEntity(new AnchorHarpoon(level, this, target));
            this.playSound(snd("harpoon"), 3.0f, 1.0f);
            harpoonCooldown = (int) (180 * cdScale);
        }

        // Depth Charge barrage — Phase 2+.
        if (phase() >= 2 && --chargeCooldown <= 0) {
            depthCharges(level);
            chargeCooldown = (int) (240 * cdScale);
        }
    }

    // Crude Torrent: a short forward cone of spray that damages everything in
    // it and applies Blindness, Slowness and Oiled; in Phase 2+ out of water it
    // shows as flame and sets dry victims on fire.
    private void crudeTorrent(ServerLevel level, LivingEntity target) {
        Vec3 eye = this.getEyePosition();
        Vec3 dir = target.getEyePosition().subtract(eye);
        // Falls back to the look direction when the two eyes nearly coincide, so a near-zero
        // vector is never normalized.
        if (dir.lengthSqr() < 1.0E-4) dir = this.getLookAngle();
        dir = dir.normalize();
        double range = 10.0;
        double spreadDeg = 20.0;
        // Half-angle of the cone; cos 20° is about 0.94.
        double cosLimit = Math.cos(Math.toRadians(spreadDeg));

        // The flame look and the ignite effect need phase 2 or higher and the boss itself out of
        // water.
        boolean flame = phase() >= 2 && !isInWater();
        // Particles are drawn every channel tick, one puff per block from 1 to 10 along the aim.
        for (int i = 1; i <= (int) range; i++) {
            Vec3 p = eye.add(dir.scale(i));
            level.sendParticles(flame ? ParticleTypes.FLAME : ParticleTypes.SQUID_INK,
                    p.x, p.y, p.z, 3, 0.25, 0.25, 0.25, 0.02);
        }
        // Damage and effects are limited to every tenth tick; see the channel length above.
        if (torrentTicks % 10 != 0) return;
        // Candidates come from the bounding box grown by 10 in each direction, a box rather than a
        // sphere. They must not be the boss and must be in its line of sight.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                this.getBoundingBox().inflate(range),
                e -> e != this && hasLineOfSight(e))) {
            // The angle is measured from the boss's feet to the entity's feet but compared with
            // the eye-to-eye aim.
            Vec3 to = e.position().subtract(this.position());
            if (to.lengthSqr() < 1.0E-4) continue;
            // An entity 30° off the aim has a dot product of about 0.87, below 0.94, so it is
            // skipped.
            if (to.normalize().dot(dir) < cosLimit) continue;
            e.hurtServer(level, this.damageSources().mobAttack(this), 3.0f);
            e.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 40));
            e.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 60, 1));
            // The spray is petroleum — it oils whatever it coats.
            e.addEffect(new MobEffectInstance(ModEffects.OILED, 100));
            if (phase() >= 2 && !e.isInWater()) {
                // Only victims out of water are set burning.
                e.setRemainingFireTicks(80);
            }
        }
    }

    // Depth Charge scatter — a ring of charges launched outward.
    // Phase 3: 8 charges @ radius 6. Otherwise 4 @ radius 2.
    private void depthCharges(ServerLevel level) {
        this.playSound(snd("charge"), 3.0f, 1.0f);
        // Phase 3 launches 8 charges 45° apart at radius 6. Phases 1 and 2 launch 4 charges 90°
        // apart at radius 2.
        int count = phase() == 3 ? 8 : 4;
        double radius = phase() == 3 ? 6.0 : 2.0;
        for (int i = 0; i < count; i++) {
            double ang = (Math.PI * 2 * i) / count;
            DepthCharge charge = new DepthCharge(ModEntities.DEPTH_CHARGE, level);
            charge.setOwner(this);
            // Each charge starts 3 blocks above the boss and moves outward along its angle at 0.3,
            // with 0.2 upward.
            charge.setPos(this.getX() + Math.cos(ang) * radius, this.getY() + 3.0,
                    this.getZ() + Math.sin(ang) * radius);
            charge.setDeltaMovement(Math.cos(ang) * 0.3, 0.2, Math.sin(ang) * 0.3);
            level.addFreshEntity(charge);
        }
    }

    @Override public void playAttackSound() { this.playSound(snd("attack"), 3.0f, 1.0f); }

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        bar.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        bar.removePlayer(player);
    }

    @Override
    public void remove(Entity.RemovalReason reason) {
        // Clears the bar from every viewer before the entity leaves the level.
        bar.removeAllPlayers();
        super.remove(reason);
    }

    @Override
    public boolean removeWhenFarAway(double distSq) {
        // Never despawns by distance.
        return false;
    }

    @Override
    protected int getBaseExperienceReward(ServerLevel level) {
        return 200;
    }

    @Override
    public void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt("Phase", phase());
        // The HomeSet flag tells an unset home apart from one at the origin.
        output.putBoolean("HomeSet", home != null);
        if (home != null) {
            output.putInt("HomeX", home.getX());
            output.putInt("HomeY", home.getY());
            output.putInt("HomeZ", home.getZ());
        }
    }

    @Override
    public void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // A missing key restores phase 1.
        entityData.set(PHASE, input.getIntOr("Phase", 1));
        // With no saved home, home stays null and the next AI step captures the current position.
        if (input.getBooleanOr("HomeSet", false)) {
            home = new BlockPos(input.getIntOr("HomeX", 0), input.getIntOr("HomeY", 0),
                    input.getIntOr("HomeZ", 0));
        }
    }

    /**
     * Looks up a sound under the boss's key prefix plus the given suffix.
     */
    private static SoundEvent snd(String suffix) {
        return ElementalSounds.get("entity.oilsteel_boss." + suffix);
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return snd("ambient");
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return snd("hurt");
    }

    @Override
    protected SoundEvent getDeathSound() {
        return snd("death");
    }
}
