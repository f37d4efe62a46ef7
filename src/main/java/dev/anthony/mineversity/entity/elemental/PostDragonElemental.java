/*
 * Implements a melee monster whose per-instance element picks the extra effects its successful
 * hits apply, which harm it ignores, and which sound ids it plays. The flier flag switches
 * navigation, move control, the wander goal, gravity and fall damage between walking and flying.
 * Spawn checks call dragonKilled, which reads the End level's dragon fight.
 */
package dev.anthony.mineversity.entity.elemental;

import dev.anthony.mineversity.Mineversity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomFlyingGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * Post-dragon elemental mob - shared base for ICE, DARK, CURSE, WATER, FIRE
 * and ELECTRIC elementals. A melee Monster with elemental on-hit effects,
 * element immunities and element sounds.
 * Progression gate: natural spawns only happen once the Ender Dragon has been
 * slain ({@link #dragonKilled}).
 */
public class PostDragonElemental extends Monster {

    public enum Element { ICE, DARK, CURSE, ELECTRIC, WATER, FIRE }

    private final Element element;
    private final boolean flier;
    /**
     * This is the middle segment of the sound ids built in snd; if nothing is registered under it,
     * the mob makes no sound.
     */
    private final String soundId;

    public PostDragonElemental(EntityType<? extends Monster> type, Level level, Element el, boolean flier, String soundId) {
        super(type, level);
        this.element = el;
        this.flier = flier;
        this.soundId = soundId;
        // The Mob constructor already ran createNavigation and, on the server, registerGoals while
        // flier was still false, so both were set up for walking and are rebuilt here.
        if (flier) {
            this.navigation = this.createNavigation(level);
            if (level instanceof ServerLevel) {
                // Clearing both selectors first keeps the walking goals from the earlier
                // registerGoals call from running beside the flying ones.
                this.goalSelector.removeAllGoals(g -> true);
                this.targetSelector.removeAllGoals(g -> true);
                this.registerGoals();
            }
            // Turns at most 20 degrees per tick and hovers in place when it has nowhere to move.
            this.moveControl = new FlyingMoveControl(this, 20, true);
            this.setNoGravity(true);
        }
    }

    /**
     * Health 35, follow range 32 and armor 2 are the same for every element; damage and speed come
     * from the caller, and FLYING_SPEED is added only for fliers.
     */
    public static AttributeSupplier.Builder createAttributes(double dmg, double spd, boolean flier) {
        AttributeSupplier.Builder b = Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 35.0)
                .add(Attributes.ATTACK_DAMAGE, dmg)
                .add(Attributes.MOVEMENT_SPEED, spd)
                .add(Attributes.FOLLOW_RANGE, 32.0)
                .add(Attributes.ARMOR, 2.0);
        if (flier) b.add(Attributes.FLYING_SPEED, 0.5);
        return b;
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        if (!flier) return super.createNavigation(level);
        return new FlyingPathNavigation(this, level);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(1, new FloatGoal(this));
        // Chases at 1.1 times base speed; the false flag stops it from pursuing a target it can no
        // longer see.
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.1, false));
        if (flier) {
            this.goalSelector.addGoal(5, new WaterAvoidingRandomFlyingGoal(this, 0.8));
        } else {
            this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.8));
        }
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0f));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        // Retaliation outranks hunting, so whoever hurt it is targeted before the nearest visible
        // player.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public boolean causeFallDamage(double fallDistance, float multiplier, DamageSource source) {
        return flier ? false : super.causeFallDamage(fallDistance, multiplier, source);
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        // Element effects run only when the vanilla melee hit succeeds on a living target.
        boolean hit = super.doHurtTarget(level, target);
        if (hit && target instanceof LivingEntity living) {
            switch (element) {
                // ICE: chill the target and freeze their body.
                case ICE -> {
                    living.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 100, 1), this);
                    // Adds 140 frozen ticks, capped at 280, e.g. 200 becomes 280 and 0 becomes
                    // 140.
                    living.setTicksFrozen(Math.min(280, living.getTicksFrozen() + 140));
                }
                // DARK: blinding, withering darkness.
                case DARK -> {
                    living.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 60, 0), this);
                    living.addEffect(new MobEffectInstance(MobEffects.WITHER, 80, 0), this);
                }
                // CURSE: a lingering hex - weakness and fatigue.
                case CURSE -> {
                    living.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 120, 0), this);
                    living.addEffect(new MobEffectInstance(MobEffects.MINING_FATIGUE, 120, 1), this);
                }
                // ELECTRIC: a crackling shock - extra lightning jolt plus sparks.
                case ELECTRIC -> {
                    // Clearing the invulnerability window left by the melee hit lets the 2-point
                    // lightning damage land in the same tick, instead of being cut down or
                    // ignored.
                    living.setInvulnerableTime(0);
                    living.hurtServer(level, level.damageSources().lightningBolt(), 2.0F);
                    // Slowness at amplifier 3 (level IV) for 20 ticks gives a one-second near-stop
                    // after the jolt.
                    living.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 20, 3), this);
                    level.sendParticles(ParticleTypes.ELECTRIC_SPARK, living.getX(), living.getY(0.6), living.getZ(), 12, 0.3, 0.4, 0.3, 0.1);
                }
                // WATER: a hard knockback and a drowning pang.
                case WATER -> {
                    // The x and z arguments point from the target to the attacker, so strength 0.8
                    // pushes the target straight away from the elemental.
                    living.knockback(0.8, this.getX() - living.getX(), this.getZ() - living.getZ(), level.damageSources().mobAttack(this), 0.0F);
                    living.hurtServer(level, level.damageSources().drown(), 2.0F);
                    // Takes 60 ticks of air, floored at -20, e.g. 300 becomes 240 and 10 becomes
                    // -20.
                    living.setAirSupply(Math.max(-20, living.getAirSupply() - 60));
                }
                // FIRE: set the target ablaze.
                case FIRE -> living.setRemainingFireTicks(100);
            }
            return true;
        }
        return hit;
    }

    // --- element immunities -----------------------------------------------

    @Override
    public boolean fireImmune() {
        // Only FIRE adds immunity; other elements keep whatever the entity type declares.
        return element == Element.FIRE || super.fireImmune();
    }

    @Override
    public boolean canFreeze() {
        // ICE never freezes; other elements keep the inherited rule.
        return element != Element.ICE && super.canFreeze();
    }

    @Override
    public boolean canBreatheUnderwater() {
        // Returns true for WATER alone and never consults the superclass, so every other element
        // can drown.
        return element == Element.WATER;
    }

    @Override
    protected int getBaseExperienceReward(ServerLevel level) {
        // Every element gives the same fixed 10 experience.
        return 10;
    }

    // --- sounds ------------------------------------------------------------

    private SoundEvent snd(String suffix) {
        // Builds the mod-namespaced id entity.<soundId>.<suffix> and returns null when nothing is
        // registered under it, so a missing sound is skipped rather than failing.
        Identifier id = Mineversity.id("entity." + soundId + "." + suffix);
        return BuiltInRegistries.SOUND_EVENT.containsKey(id)
                ? BuiltInRegistries.SOUND_EVENT.getValue(id) : null;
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

    // --- progression gate ---------------------------------------------------

    /** Has the Ender Dragon been slain in this world? */
    public static boolean dragonKilled(MinecraftServer server) {
        // A missing server, End level or dragon fight counts as not killed, which keeps the gate
        // closed.
        if (server == null) return false;
        ServerLevel end = server.getLevel(net.minecraft.world.level.Level.END);
        if (end == null) return false;
        var fight = end.getDragonFight();
        return fight != null && fight.hasPreviouslyKilledDragon();
    }

    /** Natural and chunk-generation spawns require a world that has beaten the Dragon. */
    public static boolean checkSpawnRules(EntityType<? extends Monster> type, ServerLevelAccessor level,
                                          EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        // Only these two reasons are gated; spawn eggs, spawners, commands and other reasons skip
        // the dragon check but still go through the standard monster rules.
        if (reason == EntitySpawnReason.NATURAL || reason == EntitySpawnReason.CHUNK_GENERATION) {
            ServerLevel sl = level.getLevel();
            // A null level blocks the spawn just like an unbeaten dragon.
            if (sl == null || !dragonKilled(sl.getServer())) return false;
        }
        return Monster.checkMonsterSpawnRules(type, level, reason, pos, random);
    }
}
