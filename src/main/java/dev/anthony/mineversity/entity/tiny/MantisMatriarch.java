/*
 * Runs a boss mob that guards the spot where its first server AI step happens, shows its health on
 * a boss bar to players tracking it, and adds two special moves to melee. Each server AI step
 * first updates the bar and checks for the switch to phase 2 at half health. It then either keeps
 * carrying a snared target or counts down the snare and shriek cooldowns. The phase flag is synced
 * to clients and written to save data, and loading it re-applies the phase speed boost.
 */
package dev.anthony.mineversity.entity.tiny;

import dev.anthony.mineversity.Mineversity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public class MantisMatriarch extends Monster {

    /**
     * Phase 2 flag, kept as synced data so clients see it; set when health first drops to half and
     * restored from save data.
     */
    private static final EntityDataAccessor<Boolean> P2 = SynchedEntityData.defineId(MantisMatriarch.class, EntityDataSerializers.BOOLEAN);
    /**
     * Key of the phase speed modifier; with one fixed key, add-or-replace swaps the bonus rather
     * than stacking it.
     */
    private static final Identifier PHASE_SPEED = Mineversity.id("matriarch_p2");

    /**
     * Boss bar whose viewers follow startSeenByPlayer and stopSeenByPlayer and whose fill follows
     * health.
     */
    private final ServerBossEvent bar;
    /**
     * Null until the first server AI step; it is not written to save data, so after loading it is
     * taken again from the current position.
     */
    private BlockPos nest;
    /**
     * Ticks until the next snare; it counts down only while a live target exists and nothing is
     * held, and it may fall below zero while the target is out of reach.
     */
    private int snareCd = 60;
    /**
     * Ticks until the next shriek; it only counts down in phase 2.
     */
    private int shriekCd = 100;
    private int holdTicks;
    /**
     * Entity carried by the current snare, or null when no snare is active.
     */
    private LivingEntity held;

    public MantisMatriarch(EntityType<? extends MantisMatriarch> type, Level level) {
        super(TinyTypes.cast(type), level);
        this.xpReward = 60;
        // Together with removeWhenFarAway returning false, this keeps the boss from despawning.
        this.setPersistenceRequired();
        this.bar = new ServerBossEvent(UUID.randomUUID(), this.getDisplayName(), BossEvent.BossBarColor.GREEN, BossEvent.BossBarOverlay.NOTCHED_10);
    }

    public boolean isPhase2() {
        return this.entityData.get(P2);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(P2, false);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(1, new FloatGoal(this));
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.15, true));
        this.goalSelector.addGoal(5, new MoveTowardsRestrictionGoal(this, 1.0));
        this.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.6));
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 12.0F));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        if (this.nest == null) {
            this.nest = this.blockPosition();
            this.setHomeTo(this.nest, 24);
        }
        // Fraction of health left; for example, 30 of 120 fills a quarter of the bar.
        this.bar.setProgress(this.getHealth() / this.getMaxHealth());

        // Fires only once, because this method never clears the flag; with 200 max health it
        // triggers at 100 or below. Entering phase 2 adds 25% of base speed and shrieks at once,
        // then waits 160 ticks before the next shriek.
        if (!this.isPhase2() && this.getHealth() <= this.getMaxHealth() * 0.5F) {
            this.entityData.set(P2, true);
            this.playNamed("phase", 3.0F, 1.0F);
            AttributeInstance speed = this.getAttribute(Attributes.MOVEMENT_SPEED);
            if (speed != null) speed.addOrReplacePermanentModifier(new AttributeModifier(PHASE_SPEED, 0.25, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            this.wingFlareShriek(level);
            this.shriekCd = 160;
        }

        if (this.held != null) {
            if (this.held.isAlive()) {
                // Pins the victim 2.2 blocks ahead along the look direction and 1.4 up, zeroing
                // its motion each tick so it cannot walk off.
                Vec3 claw = this.position().add(this.getLookAngle().scale(2.2)).add(0.0, 1.4, 0.0);
                this.held.teleportTo(claw.x, claw.y, claw.z);
                this.held.setDeltaMovement(Vec3.ZERO);
                this.held.syncVelocity = true;
                // holdTicks starts at 30 and is decremented before the test, so hits land at 20,
                // 10 and 0: three hits of 4 damage before the release below.
                if (--this.holdTicks % 10 == 0) {
                    this.held.hurtServer(level, this.damageSources().mobAttack(this), 4.0F);
                    this.playNamed("slash", 1.5F, 1.0F);
                }
                if (this.holdTicks <= 0 || !this.held.isAlive()) this.held = null;
                // Returning early while holding skips targeting, so neither cooldown counts down
                // and no new snare or shriek starts.
                return;
            }
            // A victim that died is dropped, and the step goes on to choose a move in the same
            // tick.
            this.held = null;
        }

        LivingEntity target = this.getTarget();
        if (target == null || !target.isAlive()) return;

        // The decrement runs first on every step with a live target; the lunge then needs the
        // target within 6 blocks and in sight.
        if (--this.snareCd <= 0 && this.distanceTo(target) < 6.0F && this.hasLineOfSight(target)) {
            Vec3 toward = target.position().subtract(this.position());
            // When both stand at the same spot, the lunge uses the look direction so normalize
            // never gets a zero vector.
            if (toward.lengthSqr() < 1.0E-4) toward = this.getLookAngle();
            toward = toward.normalize();
            this.setDeltaMovement(toward.x * 0.9, 0.2, toward.z * 0.9);
            this.syncVelocity = true;
            // The target is carried from the next step on; the cooldown is 120 ticks in phase 2
            // and 160 before it.
            this.held = target;
            this.holdTicks = 30;
            this.snareCd = this.isPhase2() ? 120 : 160;
        }

        // isPhase2 is tested first, so before phase 2 shriekCd keeps its starting value.
        if (this.isPhase2() && --this.shriekCd <= 0 && this.distanceTo(target) < 6.0F) {
            this.wingFlareShriek(level);
            this.shriekCd = 200;
        }
    }

    /**
     * Knocks back and debuffs every living entity in a box 6 blocks around the boss, except itself
     * and dust mite swarms, then calls in two mite swarms.
     */
    private void wingFlareShriek(ServerLevel level) {
        this.playNamed("phase", 3.0F, 1.3F);
        level.sendParticles(new DustParticleOptions(0xFF8C3C, 1.5F), this.getX(), this.getY(1.2), this.getZ(), 60, 2.0, 1.0, 2.0, 0.0);
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, this.getBoundingBox().inflate(6.0), o -> o != this && !(o instanceof DustMiteSwarm))) {
            Vec3 away = e.position().subtract(this.position());
            // An entity at the exact centre is pushed toward +Z so normalize gets a non-zero
            // vector.
            if (away.lengthSqr() < 1.0E-4) away = new Vec3(0.0, 0.0, 1.0);
            away = away.normalize();
            e.push(away.x * 1.2, 0.4, away.z * 1.2);
            e.syncVelocity = true;
            // Blindness for 40 ticks and slowness for 60, both at level 0 and credited to the
            // boss.
            e.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 40, 0), this);
            e.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 60, 0), this);
        }
        for (int i = 0; i < 2; i++) {
            // Both mites spawn at the same point, 1.6 up and 1.2 along +Z, and take the boss's
            // current target, which may be null; if create returns null, that mite is skipped.
            DustMiteSwarm mite = TinyBugs.DUST_MITE_SWARM.create(level, EntitySpawnReason.MOB_SUMMONED);
            if (mite != null) {
                mite.snapTo(this.getX(), this.getY() + 1.6, this.getZ() + 1.2, 0.0F, 0.0F);
                mite.setTarget(this.getTarget());
                level.addFreshEntity(mite);
            }
        }
    }

    /**
     * Looks up a named sound through Bug.sound and plays nothing when the lookup returns null.
     */
    private void playNamed(String name, float volume, float pitch) {
        SoundEvent sound = Bug.sound(this, name);
        if (sound != null) this.playSound(sound, volume, pitch);
    }

    /**
     * Applies the same 25% base-speed modifier under the same key as the phase change, so a loaded
     * phase-2 boss does not get a second bonus.
     */
    private void boostPhase() {
        AttributeInstance speed = this.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) speed.addOrReplacePermanentModifier(new AttributeModifier(PHASE_SPEED, 0.25, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
    }

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        this.bar.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        this.bar.removePlayer(player);
    }

    @Override
    public void remove(Entity.RemovalReason reason) {
        // Drops all viewers first so no player keeps a bar for an entity that is gone.
        this.bar.removeAllPlayers();
        super.remove(reason);
    }

    @Override
    public boolean removeWhenFarAway(double range) {
        return false;
    }

    @Override
    protected int getBaseExperienceReward(ServerLevel level) {
        return 60;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("Phase2", this.isPhase2());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // A missing key loads as phase 1.
        boolean phase2 = input.getBooleanOr("Phase2", false);
        this.entityData.set(P2, phase2);
        if (phase2) this.boostPhase();
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return Bug.sound(this, "ambient");
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return Bug.sound(this, "hurt");
    }

    @Override
    protected SoundEvent getDeathSound() {
        return Bug.sound(this, "death");
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        this.playSound(SoundEvents.SPIDER_STEP, 0.15F, 1.6F);
    }
}
