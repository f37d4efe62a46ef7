/*
 * Runs a boss spider whose server AI step counts down three cooldowns, for web volleys, brood
 * summons and pounces, and switches to a faster, harder-hitting phase 2 once health falls to half.
 * Phase, climbing and leap state live in synced entity data so clients see them. Cobwebs placed by
 * webHit and enterFury go into a map with an expiry tick; the AI step removes them when they
 * expire, and remove clears any left. The brood list keeps summoned cave spiders at six or fewer,
 * and a boss bar follows health and the set of players who see the queen.
 */
package dev.anthony.mineversity.entity.boss;

import dev.anthony.mineversity.entity.elemental.ElementalSounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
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
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.navigation.WallClimberNavigation;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.spider.CaveSpider;
import net.minecraft.world.entity.monster.spider.Spider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * The Spider Queen boss. Wall-climbs, webs you (slow + dropped cobwebs) and poisons, leaps at you,
 * and at half health rings itself with webs and summons a brood of cave spiders. Boss bar, and
 * web cleanup on removal.
 */
public class SpiderQueen extends Monster {

    private static final EntityDataAccessor<Integer> PHASE =
            SynchedEntityData.defineId(SpiderQueen.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> CLIMBING =
            SynchedEntityData.defineId(SpiderQueen.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> LEAPING =
            SynchedEntityData.defineId(SpiderQueen.class, EntityDataSerializers.BOOLEAN);

    /**
     * The bar title is taken from the display name at construction; setCustomName and
     * readAdditionalSaveData keep it current after a rename or load.
     */
    private final ServerBossEvent bar = new ServerBossEvent(UUID.randomUUID(), getDisplayName(),
            BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.NOTCHED_10);
    /**
     * Maps each placed cobweb position to the tickCount at which it should be cleared.
     */
    private final Map<BlockPos, Integer> webs = new HashMap<>();
    /**
     * UUIDs of living spiderlings, pruned in summonBrood before the cap of six is applied.
     */
    private final List<UUID> brood = new ArrayList<>();
    /**
     * Starting cooldowns in AI steps, so the first web volley, brood and leap come at staggered
     * times after a target is found.
     */
    private int webCd = 60;
    private int broodCd = 140;
    private int leapCd = 100;
    /**
     * Remaining AI steps of an active leap, or 0 when none is in progress.
     */
    private int leapTicks;
    private int idleTicks;
    /**
     * Set lazily on the first AI step and never saved, so after a reload it becomes wherever the
     * queen is then.
     */
    private BlockPos home;

    public SpiderQueen(EntityType<? extends SpiderQueen> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 320.0).add(Attributes.ATTACK_DAMAGE, 11.0)
                .add(Attributes.ARMOR, 8.0).add(Attributes.KNOCKBACK_RESISTANCE, 0.8)
                .add(Attributes.MOVEMENT_SPEED, 0.3).add(Attributes.FOLLOW_RANGE, 40.0)
                .add(Attributes.STEP_HEIGHT, 1.5);
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        // Wall-climber navigation lets paths run up walls, which works with the CLIMBING flag read
        // by onClimbable.
        return new WallClimberNavigation(this, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(PHASE, 1);
        builder.define(CLIMBING, false);
        builder.define(LEAPING, false);
    }

    public int phase() { return entityData.get(PHASE); }

    public boolean isLeaping() { return entityData.get(LEAPING); }

    /** Synced flag, set on the server from {@code horizontalCollision}. */
    @Override
    public boolean onClimbable() {
        // The flag is synced so the client also treats the queen as climbing while she is pressed
        // against a wall.
        return entityData.get(CLIMBING);
    }

    @Override
    public void makeStuckInBlock(BlockState state, Vec3 motion) {
        // Cobwebs do not slow the queen, so her own webs never trap her; other blocks keep the
        // normal behaviour.
        if (!state.is(Blocks.COBWEB)) super.makeStuckInBlock(state, motion);
    }

    @Override
    public boolean canBeAffected(MobEffectInstance effect) { return !effect.is(MobEffects.POISON) && super.canBeAffected(effect); }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(1, new FloatGoal(this));
        goalSelector.addGoal(3, new MeleeAttackGoal(this, 1.15, true));
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.8));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 16.0F));
        // Damage from cave spiders and spiders does not turn her against them, so stray hits from
        // the brood are ignored.
        targetSelector.addGoal(1, new HurtByTargetGoal(this, CaveSpider.class, Spider.class));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide()) {
            entityData.set(CLIMBING, horizontalCollision);
        }
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        if (home == null) home = blockPosition();
        // Progress is the health fraction; at 160 of 320 health the bar shows 0.5, the point where
        // fury begins.
        bar.setProgress(getHealth() / getMaxHealth());

        // Decaying arena webs.
        webs.entrySet().removeIf(e -> {
            // An entry stays until tickCount reaches its expiry; a web placed at tick 500 with
            // +100 is removed on the first step at or after tick 600.
            if (tickCount < e.getValue()) return false;
            // The block is removed only if it is still a cobweb, so a block that has replaced the
            // web is left alone; the entry is dropped either way.
            if (level.getBlockState(e.getKey()).is(Blocks.COBWEB)) level.removeBlock(e.getKey(), false);
            return true;
        });

        // The phase check makes enterFury run a single time, on the first step at or below half
        // health.
        if (phase() == 1 && getHealth() <= getMaxHealth() * 0.5F) enterFury(level);
        boolean fury = phase() >= 2;
        // In fury, cooldowns are scaled by 0.65: 90 becomes 58, 260 becomes 169, and 140 becomes
        // 91.
        double pace = fury ? 0.65 : 1.0;

        // A leap ends when the queen touches the ground or after 30 steps, whichever comes first,
        // and the slam fires in both cases.
        if (leapTicks > 0 && (--leapTicks == 0 || onGround())) {
            entityData.set(LEAPING, false);
            leapTicks = 0;
            landingSlam(level);
        }

        LivingEntity target = getTarget();
        if (target == null || !target.isAlive()) {
            // After more than 600 steps with no live target, the queen fully heals and teleports
            // to the centre of her home block. The cooldowns below do not tick while she is idle.
            if (++idleTicks > 600 && home != null) {
                setHealth(getMaxHealth());
                teleportTo(home.getX() + 0.5, home.getY(), home.getZ() + 0.5);
                idleTicks = 0;
            }
            return;
        }
        idleTicks = 0;
        double dist = distanceTo(target);

        // The decrement always runs, so a cooldown at or below zero fires as soon as range and
        // line of sight allow.
        if (--webCd <= 0 && dist > 4 && dist < 24 && hasLineOfSight(target)) {
            webShot(level, target, fury ? 3 : 1);
            webCd = (int) (90 * pace);
        }
        if (--broodCd <= 0) {
            summonBrood(level, fury ? 4 : 2);
            broodCd = (int) (260 * pace);
        }
        // Pounces start only from the ground and between 5 and 14 blocks, which keeps the speed
        // formula in pounce under its 1.6 cap at short range.
        if (--leapCd <= 0 && onGround() && dist > 5 && dist < 14) {
            pounce(target);
            leapCd = (int) (140 * pace);
        }
    }

    private void webShot(ServerLevel level, LivingEntity target, int count) {
        voice("web_shot", 2.0F);
        Vec3 eye = target.getEyePosition().subtract(getEyePosition());
        double horizontal = Math.sqrt(eye.x * eye.x + eye.z * eye.z);
        for (int i = 0; i < count; i++) {
            SpiderQueenWeb web = new SpiderQueenWeb(level, this);
            // Offsets are centred on zero: with count 3 they are -0.18, 0 and 0.18, and with count
            // 1 the single shot gets 0.
            double spread = (i - (count - 1) / 2.0) * 0.18;
            web.setPos(getX(), getEyeY() - 0.2, getZ());
            // The sideways term (eye.z, -eye.x) is perpendicular to the horizontal aim and grows
            // with distance, so the fan spreads by a constant angle. The upward term, horizontal
            // times 0.12, lifts the aim to make up for drop.
            web.shoot(eye.x + eye.z * spread, eye.y + horizontal * 0.12, eye.z - eye.x * spread, 1.4F, 2.0F);
            level.addFreshEntity(web);
        }
    }

    /**
     * Package-visible and not called within this class. It applies Slowness III for 80 ticks and,
     * if the hit entity stands in air, places a cobweb there that expires after 100 ticks.
     */
    void webHit(ServerLevel level, LivingEntity hit) {
        hit.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 80, 2), this);
        BlockPos pos = hit.blockPosition();
        if (level.getBlockState(pos).isAir()) {
            level.setBlockAndUpdate(pos, Blocks.COBWEB.defaultBlockState());
            // immutable() stores a fixed copy as the map key, so a mutable position cannot change
            // the key later.
            webs.put(pos.immutable(), tickCount + 100);
        }
    }

    private void summonBrood(ServerLevel level, int want) {
        // Unloaded or dead spiderlings are forgotten first, so they no longer count toward the
        // cap.
        brood.removeIf(id -> {
            Entity e = level.getEntity(id);
            return e == null || !e.isAlive();
        });
        // Caps the brood at six: with four alive, a request for 4 becomes 2, and with six alive
        // nothing is summoned and no sound plays.
        want = Math.min(want, 6 - brood.size());
        if (want <= 0) return;
        voice("summon", 2.5F);
        for (int i = 0; i < want; i++) {
            CaveSpider spider = EntityTypes.CAVE_SPIDER.create(level, EntitySpawnReason.MOB_SUMMONED);
            if (spider == null) return;
            double a = random.nextDouble() * Math.PI * 2;
            // Each spiderling spawns at a random angle on a circle of radius 2 around the queen,
            // half a block up, facing a random way.
            spider.snapTo(getX() + Math.cos(a) * 2, getY() + 0.5, getZ() + Math.sin(a) * 2,
                    random.nextFloat() * 360F, 0.0F);
            AttributeInstance scale = spider.getAttribute(Attributes.SCALE);
            if (scale != null) scale.setBaseValue(0.6);
            AttributeInstance maxHealth = spider.getAttribute(Attributes.MAX_HEALTH);
            if (maxHealth != null) maxHealth.setBaseValue(6.0);
            // The max health base is lowered to 6 before current health is set, so setHealth is
            // not clamped to the old maximum.
            spider.setHealth(6.0F);
            spider.setCustomName(Component.translatable("entity.mineversity.spider_queen.spiderling"));
            spider.setTarget(getTarget());
            // Persistence keeps spiderlings from despawning, so the UUIDs in brood stay valid
            // while they are loaded.
            spider.setPersistenceRequired();
            level.addFreshEntity(spider);
            brood.add(spider.getUUID());
            level.sendParticles(ParticleTypes.POOF, spider.getX(), spider.getY(), spider.getZ(),
                    6, 0.2, 0.2, 0.2, 0.02);
        }
    }

    private void pounce(LivingEntity target) {
        Vec3 to = target.position().subtract(position());
        double horizontal = Math.sqrt(to.x * to.x + to.z * to.z);
        // Returns when the target is almost directly above or below, which prevents dividing by a
        // horizontal distance near zero.
        if (horizontal < 0.01) return;
        // At 6 blocks the speed is 0.96 with an upward push of 0.67; at 10 blocks it reaches the
        // 1.6 cap with an upward push of 0.75.
        double speed = Math.min(1.6, horizontal * 0.16);
        setDeltaMovement(to.x / horizontal * speed, 0.55 + horizontal * 0.02, to.z / horizontal * speed);
        // This marks the new velocity to be sent to clients so the jump shows right away.
        syncVelocity = true;
        entityData.set(LEAPING, true);
        leapTicks = 30;
        voice("leap", 2.0F);
    }

    private void landingSlam(ServerLevel level) {
        level.sendParticles(ParticleTypes.CLOUD, getX(), getY(), getZ(), 20, 1.5, 0.1, 1.5, 0.02);
        for (LivingEntity hit : level.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(3.0),
                e -> e != this && !(e instanceof CaveSpider))) {
            hit.hurtServer(level, damageSources().mobAttack(this), 6.0F);
            Vec3 push = hit.position().subtract(position());
            double len = push.length();
            // Targets get pushed straight out from the queen's centre. The length check avoids
            // dividing by zero for a target at the same spot.
            if (len > 0.01) hit.push(push.x / len * 0.8, 0.35, push.z / len * 0.8);
        }
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        boolean hit = super.doHurtTarget(level, target);
        if (hit && target instanceof LivingEntity living) {
            boolean fury = phase() >= 2;
            // Amplifier 1 is Poison II for 6 seconds; in fury it is Poison III for 8 seconds, plus
            // Weakness for 5 seconds.
            living.addEffect(new MobEffectInstance(MobEffects.POISON, fury ? 160 : 120, fury ? 2 : 1), this);
            if (fury) living.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 100), this);
            voice("attack", 1.5F);
        }
        return hit;
    }

    private void enterFury(ServerLevel level) {
        entityData.set(PHASE, 2);
        voice("phase", 4.0F);
        AttributeInstance speed = getAttribute(Attributes.MOVEMENT_SPEED);
        // These base values must match readAdditionalSaveData, which reapplies them when a phase-2
        // queen is loaded.
        if (speed != null) speed.setBaseValue(0.36);
        AttributeInstance damage = getAttribute(Attributes.ATTACK_DAMAGE);
        if (damage != null) damage.setBaseValue(14.0);
        level.sendParticles(new DustParticleOptions(0xFF2A30, 2.0F), getX(), getY(0.6), getZ(),
                80, 1.5, 0.8, 1.5, 0.1);
        summonBrood(level, 4);
        // Scatter webs on a ring around the queen.
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                // Only cells on the edge of the 7×7 square are considered, each with a 50% chance,
                // and only air is replaced. These webs last 200 ticks.
                if ((Math.abs(dx) == 3 || Math.abs(dz) == 3) && random.nextFloat() <= 0.5F) {
                    BlockPos pos = blockPosition().offset(dx, 0, dz);
                    if (level.getBlockState(pos).isAir()) {
                        level.setBlockAndUpdate(pos, Blocks.COBWEB.defaultBlockState());
                        webs.put(pos, tickCount + 200);
                    }
                }
            }
        }
    }

    @Override
    public void remove(Entity.RemovalReason reason) {
        // Leftover webs are cleared before the entity is removed, on the server only; any web that
        // is no longer a cobweb is left alone.
        if (level() instanceof ServerLevel level) {
            for (BlockPos pos : webs.keySet()) {
                if (level.getBlockState(pos).is(Blocks.COBWEB)) level.removeBlock(pos, false);
            }
        }
        super.remove(reason);
    }

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        // Players tracking the entity see the boss bar, and it is removed when they stop tracking.
        bar.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        bar.removePlayer(player);
    }

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) { return false; }

    @Override
    protected int getBaseExperienceReward(ServerLevel level) { return 150; }

    @Override
    public void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt("Phase", phase());
    }

    @Override
    public void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // A save without a phase loads as phase 1.
        entityData.set(PHASE, input.getIntOr("Phase", 1));
        if (phase() >= 2) {
            AttributeInstance speed = getAttribute(Attributes.MOVEMENT_SPEED);
            if (speed != null) speed.setBaseValue(0.36);
            AttributeInstance damage = getAttribute(Attributes.ATTACK_DAMAGE);
            if (damage != null) damage.setBaseValue(14.0);
        }
        if (hasCustomName()) bar.setName(getDisplayName());
    }

    @Override
    public void setCustomName(Component name) {
        super.setCustomName(name);
        bar.setName(getDisplayName());
    }

    private void voice(String event, float volume) {
        SoundEvent sound = ElementalSounds.get("entity.spider_queen." + event);
        // Events with no registered sound are skipped rather than played.
        if (sound != null) playSound(sound, volume, 1.0F);
    }

    @Override
    protected SoundEvent getAmbientSound() { return ElementalSounds.get("entity.spider_queen.ambient"); }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) { return ElementalSounds.get("entity.spider_queen.hurt"); }

    @Override
    protected SoundEvent getDeathSound() { return ElementalSounds.get("entity.spider_queen.death"); }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        // Uses the vanilla spider step at low volume and pitch, not an event from ElementalSounds.
        playSound(SoundEvents.SPIDER_STEP, 0.3f, 0.7f);
    }

}
