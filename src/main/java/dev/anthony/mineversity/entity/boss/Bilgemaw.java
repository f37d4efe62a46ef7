/*
 * A boss monster with ordinary melee and targeting goals, plus two timed special attacks driven
 * from customServerAiStep: a sludge spew of SludgeGlob projectiles at mid range and a belly-flop
 * leap at close range. The flop spans several ticks: bellyFlop launches the mob and sets
 * flopPending, and then tick calls landFlop on each server tick until a landing is detected or 40
 * ticks pass. Falling to half health sets the synced PHASE2 flag, which adds more globs, summons
 * flies on landing and turns on client-side smoke. A server boss bar shows health to each player
 * who starts tracking the mob and is cleared on removal.
 */
package dev.anthony.mineversity.entity.boss;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.entity.Fly;
import dev.anthony.mineversity.entity.ModEntities;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Bilgemaw extends Monster {
    /**
     * Synced so the client-side pipeSmoke can read it. Nothing here resets it if health recovers;
     * only a load from save sets it directly.
     */
    private static final EntityDataAccessor<Boolean> PHASE2 = SynchedEntityData.defineId(Bilgemaw.class, EntityDataSerializers.BOOLEAN);

    private final ServerBossEvent bar;
    /**
     * Counted down on each AI step that has a living target. Starting at 60 delays the first spew
     * by 60 such steps.
     */
    private int spewCooldown = 60;
    private int flopCooldown = 120;
    /**
     * True from launch until the landing is handled or the wait runs out.
     */
    private boolean flopPending;
    /**
     * Records that the mob has left the ground since launch, so the launch tick, still on the
     * ground, is not mistaken for a landing.
     */
    private boolean flopAirborne;
    /**
     * Ticks spent waiting for a landing; the flop is abandoned after 40.
     */
    private int flopWait;

    public Bilgemaw(EntityType<? extends Bilgemaw> type, Level level) {
        super(type, level);
        this.bar = new ServerBossEvent(UUID.randomUUID(), this.getDisplayName(), BossEvent.BossBarColor.GREEN, BossEvent.BossBarOverlay.NOTCHED_10);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 100.0)
                .add(Attributes.ATTACK_DAMAGE, 12.0)
                .add(Attributes.ARMOR, 4.0)
                .add(Attributes.MOVEMENT_SPEED, 0.27)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.75)
                .add(Attributes.FOLLOW_RANGE, 32.0)
                .add(Attributes.ATTACK_KNOCKBACK, 1.2);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(PHASE2, false);
    }

    public boolean isPhase2() {
        return Boolean.TRUE.equals(this.entityData.get(PHASE2));
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(1, new FloatGoal(this));
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0, true));
        this.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.7));
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 10.0F));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);

        float cap = this.getMaxHealth();
        // Guards against division by zero. Progress is health over max health, in the range 0 to
        // 1.
        this.bar.setProgress(cap <= 0.0F ? 0.0F : this.getHealth() / cap);

        // With 100 max health, phase 2 starts once health is 50 or less, and it triggers only once
        // because of the flag check.
        if (!this.isPhase2() && this.getHealth() <= cap * 0.5F) {
            this.entityData.set(PHASE2, true);
            this.playSound(this.snd("phase"), 2.5F, 1.0F);
            level.sendParticles(new DustParticleOptions(0x96FF5A, 1.6F), this.getX(), this.getY(1.0), this.getZ(), 60, 1.2, 1.0, 1.2, 0.0);
        }

        LivingEntity target = this.getTarget();
        if (target == null || !target.isAlive()) return;

        double distance = this.distanceTo(target);
        // The decrement runs first on every step, so once the cooldown has run out it keeps
        // waiting and the spew fires as soon as the target is more than 4 and less than 14 blocks
        // away and in sight; it then resets to 120.
        if (--this.spewCooldown <= 0 && distance > 4.0 && distance < 14.0 && this.hasLineOfSight(target)) {
            this.sludgeSpew(level, target);
            this.spewCooldown = 120;
        }
        // The flop uses the same pattern: within 6 blocks and standing on the ground, with a
        // 180-step reset.
        if (--this.flopCooldown <= 0 && distance < 6.0 && this.onGround()) {
            this.bellyFlop(target);
            this.flopCooldown = 180;
        }
    }

    private void sludgeSpew(ServerLevel level, LivingEntity target) {
        this.playSound(this.snd("spew"), 2.0F, 1.0F);
        this.swingForAttack(InteractionHand.MAIN_HAND);

        // Phase 2 fires 5 globs instead of 3.
        int amount = this.isPhase2() ? 5 : 3;
        Vec3 toward = target.getEyePosition().subtract(this.getEyePosition());
        if (toward.lengthSqr() < 1.0E-4) toward = this.getLookAngle();
        toward = toward.normalize();

        for (int i = 0; i < amount; i++) {
            SludgeGlob glob = new SludgeGlob(level, this);
            // Each glob starts 1.6 blocks ahead horizontally and 1.1 blocks up, clear of the mob's
            // own box.
            glob.setPos(this.getX() + toward.x * 1.6, this.getY() + 1.1, this.getZ() + toward.z * 1.6);
            // The aim is lifted by 0.18 to make an arc, and inaccuracy grows by 2 per glob (8, 10,
            // 12, 14, 16 in phase 2), so the volley fans out.
            glob.shoot(toward.x, toward.y + 0.18, toward.z, 1.0F, 8.0F + i * 2.0F);
            level.addFreshEntity(glob);
        }
    }

    private void bellyFlop(LivingEntity target) {
        Vec3 toward = target.position().subtract(this.position());
        if (toward.lengthSqr() < 1.0E-4) toward = this.getLookAngle();
        toward = toward.normalize();

        // The leap moves 0.6 horizontally toward the target with an upward push of 0.75.
        // syncVelocity sends this to clients.
        this.setDeltaMovement(toward.x * 0.6, 0.75, toward.z * 0.6);
        this.syncVelocity = true;
        // Resets the landing state so landFlop starts fresh for this leap.
        this.flopPending = true;
        this.flopAirborne = false;
        this.flopWait = 0;
        this.swingForAttack(InteractionHand.MAIN_HAND);
    }

    @Override
    public void tick() {
        super.tick();
        // Smoke is drawn only on the client, and landing detection runs only on the server.
        if (this.level().isClientSide()) {
            this.pipeSmoke();
            return;
        }
        if (this.flopPending && this.level() instanceof ServerLevel level) this.landFlop(level);
    }

    private void landFlop(ServerLevel level) {
        if (!this.onGround()) this.flopAirborne = true;

        // A landing counts only after being airborne, being back on the ground and not moving
        // upward.
        if (this.flopAirborne && this.onGround() && this.getDeltaMovement().y <= 0.0) {
            this.flopPending = false;
            this.flopAirborne = false;
            // Clears the fall distance built up by the leap; causeFallDamage also returns false.
            this.resetFallDistance();
            this.playSound(this.snd("attack"), 2.0F, 0.7F);
            level.sendParticles(ParticleTypes.ITEM_SLIME, this.getX(), this.getY(), this.getZ(), 40, 2.0, 0.2, 2.0, 0.1);

            AABB area = this.getBoundingBox().inflate(4.0);
            // Hits living entities within 4 blocks of the bounding box, except this mob, other
            // Bilgemaws and flies.
            List<LivingEntity> near = level.getEntitiesOfClass(LivingEntity.class, area, entity -> entity != this && !(entity instanceof Bilgemaw) && entity.getType() != ModEntities.FLY);
            for (LivingEntity entity : near) {
                // Each one takes 12 damage and is pushed up by 0.6.
                entity.hurtServer(level, this.damageSources().mobAttack(this), 12.0F);
                entity.push(0.0, 0.6, 0.0);
                entity.syncVelocity = true;
            }

            if (this.isPhase2()) {
                // Counts flies within 16 blocks. Below 4, two more spawn, so with 3 nearby the
                // brood grows to 5.
                int brood = level.getEntitiesOfClass(Mob.class, this.getBoundingBox().inflate(16.0),
                        mob -> mob.getType() == ModEntities.FLY).size();
                if (brood < 4) {
                    LivingEntity target = this.getTarget();
                    for (int i = 0; i < 2; i++) {
                        Fly fly = ModEntities.FLY.create(level, EntitySpawnReason.MOB_SUMMONED);
                        if (fly != null) {
                            // The two flies appear 1 block to either side along x and 2 blocks
                            // above the mob.
                            fly.snapTo(this.getX() + i * 2.0 - 1.0, this.getY() + 2.0, this.getZ(), 0.0F, 0.0F);
                            // The target may be null if the mob has none at landing time.
                            fly.setTarget(target);
                            level.addFreshEntity(fly);
                        }
                    }
                }
            }
            return;
        }

        // The wait counts every tick the flop is pending, airborne ticks included, so a leap not
        // landed within 40 ticks is dropped without a slam.
        if (++this.flopWait > 40) {
            this.flopPending = false;
            this.flopAirborne = false;
        }
    }

    private void pipeSmoke() {
        if (!this.isPhase2()) return;
        // Converts the body yaw from degrees to radians for Mth.cos and Mth.sin.
        float facing = this.yBodyRot * (float) (Math.PI / 180.0);
        float cos = Mth.cos(facing);
        float sin = Mth.sin(facing);
        // Two fixed offsets in body space (right, up, forward) give the two smoke points.
        this.cap(cos, sin, -0.40625F, 2.6875F, -0.40625F);
        this.cap(cos, sin, 0.40625F, 2.4375F, 0.03125F);
    }

    private void cap(float cos, float sin, float right, float up, float forward) {
        // Rotates the right/forward offset by the body yaw, so the smoke points turn with the mob.
        double x = this.getX() + right * cos - forward * sin;
        double y = this.getY() + up;
        double z = this.getZ() + right * sin + forward * cos;
        this.level().addParticle(ParticleTypes.SNEEZE, x, y, z, 0.0, 0.02, 0.0);
        this.level().addParticle(new DustParticleOptions(0x96FF5A, 1.0F), x, y, z, 0.0, 0.01, 0.0);
    }

    @Override
    public boolean causeFallDamage(double fallDistance, float damageMultiplier, DamageSource source) {
        // Immune to fall damage, so its own leaps never hurt it.
        return false;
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
        // Removes every player from the bar before removal, so the bar does not stay on screen
        // after death or unload.
        this.bar.removeAllPlayers();
        super.remove(reason);
    }

    @Override
    public void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Only the phase is saved; cooldowns and flop state start again from their defaults after
        // a load.
        output.putBoolean("Phase2", this.isPhase2());
    }

    @Override
    public void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        this.entityData.set(PHASE2, input.getBooleanOr("Phase2", false));
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        // Never despawns because of distance.
        return false;
    }

    @Override
    protected int getBaseExperienceReward(ServerLevel level) {
        return 50;
    }

    private SoundEvent snd(String key) {
        Identifier id = Mineversity.id("entity.bilgemaw." + key);
        // Returns null, without throwing, when no sound is registered under that id.
        return BuiltInRegistries.SOUND_EVENT.containsKey(id) ? BuiltInRegistries.SOUND_EVENT.getValue(id) : null;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return this.snd("ambient");
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return this.snd("hurt");
    }

    @Override
    protected SoundEvent getDeathSound() {
        return this.snd("death");
    }
}
