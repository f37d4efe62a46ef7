/*
 * Defines a hostile boss mob that fights in melee, adds its element's effect to each landed hit,
 * and shows its health on a boss bar to players tracking it. A flier flag chosen at construction
 * picks flying or lava-walking movement, and navigation, goals and tick all branch on it. The
 * server AI step feeds the bar and switches once into a second phase at half health or below. That
 * phase boosts speed and damage and, while the boss has a target, fires an area special every 100
 * ticks. The phase flag is saved and its boosts are reapplied on load, while static spawn checks
 * allow natural spawns only on a 1-in-25 roll with no tagged boss nearby.
 */
package dev.anthony.mineversity.entity.boss;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.lore.FaithPoints;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomFlyingGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;

/** An elemental Nether boss: 2 phases, element-infused melee, a boss bar, and
 *  rare-and-unique natural spawning. Navigation is either flying or lava-walking;
 *  sounds are looked up as {@code entity.<id>.<event>}. */
public class NetherBoss extends Monster {
    /**
     * Entity types in this tag count as existing bosses in the spawn uniqueness check;
     * phaseTwoSpecial spares other bosses by class instead.
     */
    public static final TagKey<EntityType<?>> NETHER_BOSSES =
        TagKey.create(Registries.ENTITY_TYPE, Mineversity.id("nether_bosses"));
    public static final TagKey<EntityType<?>> DEMONS = FaithPoints.DEMONS;

    /**
     * Fixed modifier ids mean a second boost replaces the earlier modifier rather than stacking
     * another one.
     */
    private static final Identifier PHASE_SPEED = Mineversity.id("boss_p2_speed");
    private static final Identifier PHASE_DAMAGE = Mineversity.id("boss_p2_dmg");

    public final Element element;
    private final boolean flier;
    /**
     * Read only by snd to build sound ids of the form entity.<id>.<event> in the mod namespace.
     */
    private final String id;
    /**
     * Each boss gets its own bar with a random UUID; it has no viewers until startSeenByPlayer
     * adds them.
     */
    private final ServerBossEvent bar;
    /**
     * Set by enterPhaseTwo or save data and never cleared; it raises on-hit power and enables the
     * periodic special.
     */
    private boolean phase2;

    public NetherBoss(EntityType<? extends Monster> type, Level level, Element element, boolean flier,
                      String id, BossEvent.BossBarColor color) {
        super(type, level);
        this.element = element;
        this.flier = flier;
        this.id = id;
        this.bar = new ServerBossEvent(UUID.randomUUID(), getDisplayName(), color, BossEvent.BossBarOverlay.NOTCHED_10);

        // A zero malus makes the pathfinder cost lava, fire and damaging blocks like open ground,
        // so routes may pass through them.
        setPathfindingMalus(PathType.LAVA, 0);
        setPathfindingMalus(PathType.FIRE, 0);
        setPathfindingMalus(PathType.FIRE_IN_NEIGHBOR, 0);
        setPathfindingMalus(PathType.DAMAGING, 0);
        setPathfindingMalus(PathType.DAMAGING_IN_NEIGHBOR, 0);
        if (flier) {
            this.moveControl = new FlyingMoveControl(this, 20, true);
            setNoGravity(true);
            // Navigation and goals were set up by the parent constructor before flier was known,
            // so the flying versions replace the ground ones here.
            this.navigation = createNavigation(level);
            // Goal changes happen only on the logical server.
            if (!level.isClientSide()) {
                goalSelector.removeAllGoals(goal -> goal instanceof RandomStrollGoal);
                goalSelector.addGoal(5, new WaterAvoidingRandomFlyingGoal(this, 0.8));
            }
        }
    }

    /**
     * Shared attribute builder for every boss variant; FLYING_SPEED is added only when flier is
     * true, matching the flying move control.
     */
    public static AttributeSupplier.Builder attrs(double hp, double dmg, double speed, boolean flier) {
        AttributeSupplier.Builder builder = Monster.createMonsterAttributes()
            .add(Attributes.MAX_HEALTH, hp).add(Attributes.ATTACK_DAMAGE, dmg)
            .add(Attributes.MOVEMENT_SPEED, speed).add(Attributes.FOLLOW_RANGE, 48.0)
            .add(Attributes.ARMOR, 10.0).add(Attributes.ARMOR_TOUGHNESS, 4.0)
            .add(Attributes.KNOCKBACK_RESISTANCE, 0.9).add(Attributes.STEP_HEIGHT, 1.5);
        if (flier) builder.add(Attributes.FLYING_SPEED, 0.45);
        return builder;
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        // Ground bosses get lava-walking navigation, which also accepts lava blocks as path
        // destinations.
        return flier ? new FlyingPathNavigation(this, level) : new LavaWalkerNavigation(this, level);
    }

    @Override
    protected void registerGoals() {
        // The true flag keeps the boss chasing its target even when it loses sight of it.
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.15, true));
        goalSelector.addGoal(5, flier ? new WaterAvoidingRandomFlyingGoal(this, 0.8) : new RandomStrollGoal(this, 0.8));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 16));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public boolean canStandOnFluid(FluidState fluid) {
        // Lets the boss stand on a lava surface; floatInLava lifts it back up once it has sunk in.
        return fluid.is(FluidTags.LAVA);
    }

    @Override
    public boolean isOnFire() {
        return false;
    }

    @Override
    public boolean causeFallDamage(double fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    @Override
    public void tick() {
        super.tick();
        // Fliers have no gravity, so only ground bosses need the lava float step.
        if (flier) return;
        floatInLava();
    }

    /**
     * Runs after the normal tick, so it adjusts the movement that tick has already produced.
     */
    private void floatInLava() {
        if (!isInLava()) return;
        CollisionContext ctx = CollisionContext.of(this);
        // The boss counts as standing when its collision context is above the lower half-block
        // column at its position and the block overhead is not lava.
        if (ctx.isAbove(Block.column(16, 0, 8), blockPosition(), true)
            && !level().getFluidState(blockPosition().above()).is(FluidTags.LAVA)) {
            setOnGround(true);
        } else {
            // Otherwise it sinks more slowly and is pushed up: a vertical speed of -0.4 becomes
            // -0.15, and from this step alone repeated ticks settle at +0.1.
            setDeltaMovement(getDeltaMovement().scale(0.5).add(0, 0.05, 0));
        }
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        boolean hit = super.doHurtTarget(level, target);
        // Element power is 4 normally and 6 in phase two, applied only to living targets and only
        // when the base attack landed.
        if (hit && target instanceof LivingEntity living) element.onHit(level, this, living, phase2 ? 6 : 4);
        return hit;
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        // The bar shows the health fraction, e.g. 150 of 300 health gives 0.5.
        bar.setProgress(getHealth() / getMaxHealth());
        // The phase2 check makes the switch happen once, and at exactly half health it already
        // triggers.
        if (!phase2 && getHealth() <= getMaxHealth() * 0.5f) enterPhaseTwo(level);
        // With tickCount counting ticks, the special fires on each multiple of 100, but only while
        // a target exists.
        if (phase2 && tickCount % 100 == 0 && getTarget() != null) {
            phaseTwoSpecial(level, getTarget());
        }
    }

    private void enterPhaseTwo(ServerLevel level) {
        phase2 = true;
        playSound(snd("roar"), 4f, 1f);
        boost(getAttribute(Attributes.MOVEMENT_SPEED), PHASE_SPEED);
        boost(getAttribute(Attributes.ATTACK_DAMAGE), PHASE_DAMAGE);
        // Spreads 80 particles over 1.5 blocks on each axis around the body's middle height.
        level.sendParticles(element.particle(), getX(), getY(0.5), getZ(), 80, 1.5, 1.5, 1.5, 0);
    }

    private void boost(net.minecraft.world.entity.ai.attributes.AttributeInstance instance, Identifier id) {
        if (instance == null) return;
        // ADD_MULTIPLIED_BASE adds 25% of the base value, e.g. a base speed of 0.3 becomes 0.375;
        // a missing attribute is skipped.
        instance.addOrReplacePermanentModifier(new AttributeModifier(id, 0.25, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
    }

    /** Phase-2 special: hits every nearby living entity except other bosses with the element. */
    protected void phaseTwoSpecial(ServerLevel level, LivingEntity target) {
        // The box is the hitbox grown 5 blocks each way; every living entity inside except this
        // and other NetherBoss instances takes element power 5, target included if in range.
        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(5), other -> other != this && !(other instanceof NetherBoss))) {
            element.onHit(level, this, entity, 5);
        }
        level.sendParticles(element.particle(), getX(), getY(0.3), getZ(), 120, 3, 0.5, 3, 0);
    }

    public boolean isPhase2() {
        return phase2;
    }

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        // Bar viewers follow entity tracking, so players see the bar exactly while they are
        // tracking the boss.
        bar.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        bar.removePlayer(player);
    }

    @Override
    public void remove(RemovalReason reason) {
        // Viewers are cleared before removal so no player keeps a bar for a boss that is gone.
        bar.removeAllPlayers();
        super.remove(reason);
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        // Bosses never despawn for distance.
        return false;
    }

    @Override
    protected boolean canRide(Entity entity) {
        return false;
    }

    @Override
    protected int getBaseExperienceReward(ServerLevel level) {
        return 120;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Only the phase flag is stored; the health, attributes and bar state come from the parent
        // data or are rebuilt.
        output.putBoolean("Phase2", phase2);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // Older or absent data defaults to phase one.
        phase2 = input.getBooleanOr("Phase2", false);
        if (phase2) {
            // Reapplied on load; the fixed ids make this replace any saved modifier instead of
            // doubling it.
            boost(getAttribute(Attributes.MOVEMENT_SPEED), PHASE_SPEED);
            boost(getAttribute(Attributes.ATTACK_DAMAGE), PHASE_DAMAGE);
        }
    }

    private net.minecraft.sounds.SoundEvent snd(String name) {
        Identifier id = Mineversity.id("entity." + this.id + "." + name);
        // Returns null when the sound id is not registered, so a variant without that event gets
        // no sound.
        return BuiltInRegistries.SOUND_EVENT.containsKey(id)
            ? BuiltInRegistries.SOUND_EVENT.getValue(id)
            : null;
    }

    @Override
    protected net.minecraft.sounds.SoundEvent getAmbientSound() { return snd("ambient"); }

    @Override
    protected net.minecraft.sounds.SoundEvent getHurtSound(DamageSource source) { return snd("hurt"); }

    @Override
    protected net.minecraft.sounds.SoundEvent getDeathSound() { return snd("death"); }

    private static boolean rareAndUnique(ServerLevelAccessor level, EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        // Spawn eggs, commands and spawners skip both the chance roll and the uniqueness check.
        if (reason == EntitySpawnReason.SPAWN_ITEM_USE || reason == EntitySpawnReason.COMMAND || reason == EntitySpawnReason.SPAWNER) {
            return true;
        }
        // Natural spawns pass the roll 1 time in 25.
        if (random.nextInt(25) != 0) return false;
        ServerLevel server = level.getLevel();
        // Without a server level the uniqueness check cannot run, so the spawn is allowed.
        if (server == null) return true;
        // Blocks the spawn if any mob whose type is in NETHER_BOSSES is within 128 blocks of the
        // spawn position on any axis.
        return server.getEntitiesOfClass(Mob.class, new AABB(pos).inflate(128),
            mob -> mob.getType().builtInRegistryHolder().is(NETHER_BOSSES)).isEmpty();
    }

    public static boolean checkGround(EntityType<? extends Monster> type, ServerLevelAccessor level,
                                      EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        // Ground spawns also need the usual monster spawn rule that ignores light level.
        return rareAndUnique(level, reason, pos, random) && Monster.checkAnyLightMonsterSpawnRules(type, level, reason, pos, random);
    }

    public static boolean checkLava(EntityType<? extends Monster> type, ServerLevelAccessor level,
                                    EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        // Lava spawns need lava with open air directly above it: the cursor climbs from the block
        // above pos through lava.
        BlockPos.MutableBlockPos cursor = pos.mutable();
        do {
            cursor.move(Direction.UP);
        } while (level.getFluidState(cursor).is(FluidTags.LAVA));
        // For example, with lava at pos+1 and pos+2 and air at pos+3 this passes to the chance
        // check; any solid block on top rejects the spot.
        return level.getBlockState(cursor).isAir() && rareAndUnique(level, reason, pos, random);
    }
}
