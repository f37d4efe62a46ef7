/*
 * Builds and registers four mob entity types and defines their classes. register() must run once
 * during start-up; it fills the static type fields through a helper that reuses any type already
 * registered under the same id and attaches default attributes built from one shared base. The
 * Western Kingpin turns changes in its health phase and its target into voice cues on the server,
 * and refreshes a boss bar for nearby players. The Vulture flies without gravity. The Tumbleweed
 * rolls a size once on the server and syncs it, and that size drives both its hitbox and its
 * render scale.
 */
package dev.anthony.mineversity.frontier;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.sound.EntityVoices;

import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomFlyingGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * Registers the frontier mobs: the western kingpin, the vulture, the dustrunner and the tumbleweed,
 * each with its default attributes.
 */
public final class RemodelMobs {
    /**
     * These fields stay null until register() runs, so anything reading them must run after it.
     */
    public static EntityType<WesternKingpin> WESTERN_KINGPIN;
    public static EntityType<Vulture> VULTURE;
    public static EntityType<Dustrunner> DUSTRUNNER;
    public static EntityType<Tumbleweed> TUMBLEWEED;

    private RemodelMobs() {
    }

    public static void register() {
        WESTERN_KINGPIN = register("western_kingpin",
                EntityType.Builder.of(WesternKingpin::new, MobCategory.CREATURE).sized(1.8F, 3.1F)
                        .eyeHeight(2.7F).clientTrackingRange(10).updateInterval(3),
                kingpinAttributes());
        // FLYING_SPEED is added on top of the base set because the Vulture's flying move control
        // uses it while airborne.
        VULTURE = register("vulture",
                EntityType.Builder.of(Vulture::new, MobCategory.CREATURE).sized(1.1F, 0.6F).eyeHeight(0.5F)
                        .clientTrackingRange(10).updateInterval(3),
                basic(12.0, 0.28, 3.0).add(Attributes.FLYING_SPEED, 0.28));
        DUSTRUNNER = register("dustrunner",
                EntityType.Builder.of(Dustrunner::new, MobCategory.CREATURE).sized(0.5F, 0.8F).eyeHeight(0.6F)
                        .clientTrackingRange(8).updateInterval(3),
                basic(6.0, 0.3, 1.0));
        // Speed and damage of 0 suit a mob that adds no goals of its own, so its movement comes
        // only from its velocity.
        TUMBLEWEED = register("tumbleweed",
                EntityType.Builder.of(Tumbleweed::new, MobCategory.MISC).sized(0.65F, 0.65F).eyeHeight(0.3F)
                        .clientTrackingRange(8).updateInterval(3),
                basic(2.0, 0.0, 0.0));
    }

    /**
     * Shared base for all four mobs: health, walk speed and melee damage vary, while follow range
     * is fixed at 24 blocks.
     */
    private static AttributeSupplier.Builder basic(double health, double speed, double damage) {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, health)
                .add(Attributes.MOVEMENT_SPEED, speed)
                .add(Attributes.ATTACK_DAMAGE, damage)
                .add(Attributes.FOLLOW_RANGE, 24.0);
    }

    /**
     * The later FOLLOW_RANGE entry of 40 replaces the 24 set by basic, because the builder keeps
     * one value per attribute.
     */
    private static AttributeSupplier.Builder kingpinAttributes() {
        return basic(350.0, 0.25, 8.0)
                .add(Attributes.ARMOR, 10.0)
                .add(Attributes.ARMOR_TOUGHNESS, 2.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.5)
                .add(Attributes.FOLLOW_RANGE, 40.0);
    }

    /**
     * Registers the type and its default attributes under the mod namespace; the cast is unchecked
     * because the registry holds EntityType<?>.
     */
    private static <T extends Mob> EntityType<T> register(String name, EntityType.Builder<T> builder,
            AttributeSupplier.Builder attributes) {
        Identifier id = Mineversity.id(name);
        // If the id is already taken, the existing type is returned and no attributes are
        // registered, so a second call to register() returns the same types without registering
        // anything twice.
        if (BuiltInRegistries.ENTITY_TYPE.containsKey(id)) {
            return (EntityType<T>) BuiltInRegistries.ENTITY_TYPE.getValue(id);
        }
        ResourceKey<EntityType<?>> key = ResourceKey.create(Registries.ENTITY_TYPE, id);
        // The builder needs the resource key to build, so the key is created before the type.
        EntityType<T> type = Registry.register(BuiltInRegistries.ENTITY_TYPE, key, builder.build(key));
        FabricDefaultAttributeRegistry.register(type, attributes);
        return type;
    }

    /**
     * The Western Kingpin. A boss with a boss bar shown to players within 64 blocks; it laughs when it
     * drops into a new health phase and plays a spin-up sound when it picks up a target.
     */
    public static final class WesternKingpin extends PathfinderMob {
        /**
         * Null on the client; every use checks for null first.
         */
        private final ServerBossEvent bar;
        /**
         * -1 means no phase has been seen yet, so the first server tick records a phase without
         * laughing.
         */
        private int shownPhase = -1;
        /**
         * The previous tick's target state, kept so the spin-up sound plays only when a target is
         * first acquired.
         */
        private boolean hadTarget;

        public WesternKingpin(EntityType<? extends WesternKingpin> type, Level level) {
            super(type, level);
            this.bar = level.isClientSide() ? null : new ServerBossEvent(getUUID(),
                    Component.translatable("entity.mineversity.western_kingpin"), BossEvent.BossBarColor.YELLOW,
                    BossEvent.BossBarOverlay.PROGRESS);
        }

        /** Health-fraction phase: 0 above 75% health, 1 above 50%, 2 otherwise. */
        public int phase() {
            // With max health 350, a health of 262.5 gives exactly 0.75, which is not above 0.75,
            // so it is phase 1; 175 gives 0.5 and phase 2. A max of 0 or less counts as phase 2.
            float max = getMaxHealth();
            float fraction = max <= 0.0F ? 0.0F : getHealth() / max;
            if (fraction > 0.75F) return 0;
            return fraction > 0.5F ? 1 : 2;
        }

        @Override
        protected void registerGoals() {
            goalSelector.addGoal(0, new FloatGoal(this));
            goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0, false));
            goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, 0.6));
            goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 12.0F));
            goalSelector.addGoal(8, new RandomLookAroundGoal(this));
            // The only target goal is retaliation, so the melee goal above has a target only after
            // something hurts the kingpin.
            targetSelector.addGoal(1, new HurtByTargetGoal(this));
        }

        @Override
        public void tick() {
            super.tick();
            // Phases, sounds and the boss bar are handled on the server only.
            if (!(level() instanceof ServerLevel server)) return;

            int phase = phase();
            // Laughs only when the phase number rises, which means health has dropped. For
            // example, going from 270 to 260 of 350 health moves the fraction from 0.771 to 0.743,
            // so phase 0 becomes 1. Healing lowers shownPhase, so a later drop laughs again.
            if (shownPhase >= 0 && phase > shownPhase) EntityVoices.playSlot(this, "laugh");
            shownPhase = phase;

            boolean aimed = getTarget() != null;
            // Plays only on the tick a target appears after a tick without one.
            if (aimed && !hadTarget) EntityVoices.playSlot(this, "spin_up");
            hadTarget = aimed;

            // Every 10 ticks, progress is set to the health fraction, clamped to 0 to 1. Players
            // in this level within 64 blocks (squared distance under 4096) are added to the bar,
            // and the others are removed.
            if (bar != null && tickCount % 10 == 0) {
                float max = getMaxHealth();
                bar.setProgress(max <= 0.0F ? 0.0F : Mth.clamp(getHealth() / max, 0.0F, 1.0F));
                // Only players in this level are checked here; players in other levels are dropped
                // by stopSeenByPlayer.
                for (ServerPlayer player : server.players()) {
                    if (player.distanceToSqr(this) < 64.0 * 64.0) bar.addPlayer(player);
                    else bar.removePlayer(player);
                }
            }
        }

        @Override
        public void remove(Entity.RemovalReason reason) {
            // Clears every viewer before the entity goes away, because tick will no longer run to
            // remove them.
            if (bar != null) bar.removeAllPlayers();
            super.remove(reason);
        }

        @Override
        public void stopSeenByPlayer(ServerPlayer player) {
            super.stopSeenByPlayer(player);
            // Covers unloads and players leaving this level, which bypass remove and tick.
            if (bar != null) bar.removePlayer(player);
        }
    }

    /** The Vulture. Flies, and plays flap and swoop sounds while airborne. */
    public static final class Vulture extends PathfinderMob {
        public Vulture(EntityType<? extends Vulture> type, Level level) {
            super(type, level);
            // Turns at most 20 degrees per tick and hovers in place; without gravity it holds its
            // height when idle.
            moveControl = new FlyingMoveControl(this, 20, true);
            setNoGravity(true);
        }

        @Override
        protected PathNavigation createNavigation(Level level) {
            // Flying navigation lets paths go through the air instead of only over walkable
            // ground.
            return new FlyingPathNavigation(this, level);
        }

        @Override
        protected void registerGoals() {
            goalSelector.addGoal(0, new FloatGoal(this));
            goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.15, false));
            goalSelector.addGoal(6, new WaterAvoidingRandomFlyingGoal(this, 1.0));
            goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 12.0F));
            targetSelector.addGoal(1, new HurtByTargetGoal(this));
        }

        @Override
        public void tick() {
            super.tick();
            // Sounds play only on the server and only while airborne.
            if (level().isClientSide() || onGround()) return;
            // With a target, a swoop plays on ticks that are multiples of 30. Other ticks fall
            // through to the flap check, so at tick 60 it swoops, while at tick 36 it still flaps.
            if (getTarget() != null && tickCount % 30 == 0) {
                EntityVoices.playSlot(this, "swoop", 0.8F);
            } else if (tickCount % 12 == 0) {
                EntityVoices.playSlot(this, "flap", 0.6F);
            }
        }
    }

    /** The Dustrunner. Small ground mob that panics when hurt. */
    public static final class Dustrunner extends PathfinderMob {
        public Dustrunner(EntityType<? extends Dustrunner> type, Level level) {
            super(type, level);
        }

        @Override
        protected void registerGoals() {
            goalSelector.addGoal(0, new FloatGoal(this));
            // Panic at priority 1 outranks the stroll at 6, so when hurt it runs at 1.4 times
            // speed.
            goalSelector.addGoal(1, new PanicGoal(this, 1.4));
            goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 1.0));
            goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 6.0F));
            goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        }
    }

    /**
     * The Tumbleweed. Two sizes, rolled 50/50 on the first server tick and synced to clients via
     * {@link EntityDataAccessor}. The renderer reads {@link #modelScale()}; size 0 = 0.6, otherwise 1.0.
     */
    public static final class Tumbleweed extends PathfinderMob {
        /**
         * Size byte: -1 means not yet rolled, 0 means small, 1 means large.
         */
        private static final EntityDataAccessor<Byte> SIZE =
                SynchedEntityData.defineId(Tumbleweed.class, EntityDataSerializers.BYTE);

        public Tumbleweed(EntityType<? extends Tumbleweed> type, Level level) {
            super(type, level);
        }

        /** Renderer-side helper — 0 -&gt; small, anything else (including not yet rolled) -&gt; full size. */
        public float modelScale() {
            return ((byte) entityData.get(SIZE)) == 0 ? 0.6F : 1.0F;
        }

        @Override
        protected void defineSynchedData(SynchedEntityData.Builder builder) {
            super.defineSynchedData(builder);
            // Starts unrolled, so modelScale gives 1.0 and the hitbox is 0.65 until the server
            // rolls a size.
            builder.define(SIZE, (byte) -1);
        }

        @Override
        public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
            super.onSyncedDataUpdated(key);
            // Clients receive the size through data sync, and the hitbox must be recomputed there
            // to match the new size.
            if (SIZE.equals(key)) {
                refreshDimensions();
            }
        }

        @Override
        protected EntityDimensions getDefaultDimensions(Pose pose) {
            // Size 0 gives a 0.4 box; any other value, including -1, gives the 0.65 box used when
            // the type was registered.
            float box = ((byte) entityData.get(SIZE)) == 0 ? 0.4F : 0.65F;
            return EntityDimensions.scalable(box, box);
        }

        @Override
        public void addAdditionalSaveData(ValueOutput output) {
            super.addAdditionalSaveData(output);
            // Saves -1 if the size was never rolled, so that entity rolls on its first tick after
            // loading.
            output.putByte("Size", entityData.get(SIZE));
        }

        @Override
        public void readAdditionalSaveData(ValueInput input) {
            super.readAdditionalSaveData(input);
            // A missing tag reads as -1, which makes the next server tick roll a fresh size.
            entityData.set(SIZE, input.getByteOr("Size", (byte) -1));
        }

        @Override
        public void tick() {
            super.tick();
            // Rolls once on the server, giving a 50/50 chance of small or large; the negative
            // check keeps a saved size from being rerolled.
            if (!level().isClientSide() && ((byte) entityData.get(SIZE)) < 0) {
                entityData.set(SIZE, (byte) (random.nextBoolean() ? 1 : 0));
                refreshDimensions();
            }
            Vec3 motion = getDeltaMovement();
            // Plays when the horizontal speed squared exceeds 0.0004, which is a speed of more
            // than 0.02 blocks per tick; checked every 8 ticks. For example, x = z = 0.015 gives
            // 0.00045, so the sound plays.
            if (!level().isClientSide() && motion.x * motion.x + motion.z * motion.z > 0.0004 && tickCount % 8 == 0) {
                EntityVoices.playSlot(this, "roll", 0.5F);
            }
        }
    }
}
