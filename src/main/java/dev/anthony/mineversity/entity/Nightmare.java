/*
 * A horse variant that acts as a hostile mount until it is tamed with a nightmare heart, which
 * works only after its leader is marked dead. A synced leader-dead flag drives that check: it is
 * cleared by bind, set by markLeaderDead or by most spawn reasons, and saved together with the
 * leader's UUID. While untamed, its targets are filtered through Eclipse.hunt. Every ten ticks it
 * shares a target with any horseman riding it and withers creatures nearby, and while moving it
 * leaves flames and may set fire behind it. Once tamed it drops every target, and riderWither lets
 * its player rider wither whatever they damage.
 */
package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.item.ModItems;
import dev.anthony.mineversity.world.Eclipse;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.equine.AbstractHorse;
import net.minecraft.world.entity.animal.equine.Horse;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public class Nightmare extends Horse {
    /**
     * Synced to clients; the default is false, and it is restored from "LeaderDead" on load.
     */
    private static final EntityDataAccessor<Boolean> DATA_LEADER_DEAD = SynchedEntityData.defineId(
            Nightmare.class, EntityDataSerializers.BOOLEAN);

    /**
     * Set only by bind or by loading, and written out under "Leader" when not null.
     */
    private UUID leaderId;

    public Nightmare(EntityType<? extends Nightmare> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return AbstractHorse.createBaseHorseAttributes()
                .add(Attributes.MAX_HEALTH, 100.0)
                .add(Attributes.MOVEMENT_SPEED, 0.34)
                .add(Attributes.ATTACK_DAMAGE, 6.0)
                .add(Attributes.FOLLOW_RANGE, 40.0);
    }

    public static boolean checkSpawn(EntityType<Nightmare> type, ServerLevelAccessor level,
            EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        // Passes every spawn reason except NATURAL, so this check never allows a natural spawn.
        return reason != net.minecraft.world.entity.EntitySpawnReason.NATURAL;
    }

    // A player riding a tamed nightmare withers whatever they damage.
    public static void riderWither(LivingEntity victim, DamageSource source, float taken, boolean blocked) {
        // Skips hits that were blocked, dealt no damage, or did not come from a non-spectator
        // player.
        if (blocked || taken <= 0.0F || !(source.getEntity() instanceof Player player) || player.isSpectator()) {
            return;
        }
        // The attacker must be riding a tamed nightmare, and hitting their own mount does not
        // wither it.
        if (!(player.getVehicle() instanceof Nightmare mount) || !mount.isTamed() || victim == mount) {
            return;
        }
        // Nightmares and horsemen are spared.
        if (victim instanceof Nightmare || victim instanceof HeadlessHorseman) {
            return;
        }
        if (victim instanceof Player other && (other.isCreative() || other.isSpectator())) {
            return;
        }
        // 100 ticks (5 seconds) of Wither at amplifier 0, credited to the rider.
        victim.addEffect(new MobEffectInstance(MobEffects.WITHER, 100, 0), player);
    }

    public boolean leaderDead() {
        return entityData.get(DATA_LEADER_DEAD);
    }

    public void markLeaderDead() {
        entityData.set(DATA_LEADER_DEAD, true);
    }

    /**
     * Stores the leader's UUID and calls back into the leader, then clears the dead flag so that
     * the heart cannot tame it yet.
     */
    public void bind(HeadlessHorseman leader) {
        this.leaderId = leader.getUUID();
        leader.remember(this);
        this.entityData.set(DATA_LEADER_DEAD, false);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // The accessor must be defined here before entityData can get or set it.
        builder.define(DATA_LEADER_DEAD, false);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        // The true flag keeps the chase going even when the target is out of sight.
        goalSelector.addGoal(1, new MeleeAttackGoal(this, 1.45, true));
        goalSelector.addGoal(2, new WaterAvoidingRandomStrollGoal(this, 1.05));
        goalSelector.addGoal(3, new LookAtPlayerGoal(this, Player.class, 8.0F));
        goalSelector.addGoal(4, new RandomLookAroundGoal(this));

        // A nightmare that is hit strikes back and alerts HeadlessHorseman mobs nearby.
        targetSelector.addGoal(1, new HurtByTargetGoal(this).setAlertOthers(HeadlessHorseman.class));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true, this::hunt));
        targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, AbstractVillager.class, true, this::hunt));
        targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(this, TamableAnimal.class, true, this::hunt));
        targetSelector.addGoal(5, new NearestAttackableTargetGoal<>(this, AbstractHorse.class, true, this::hunt));
    }

    private boolean hunt(LivingEntity entity, ServerLevel level) {
        // Once tamed, every candidate is refused, so none of the four target goals can pick
        // anyone.
        return !isTamed() && Eclipse.hunt(entity, level);
    }

    @Override
    public void setTarget(LivingEntity target) {
        // A tamed nightmare turns any non-null target into null, including one from
        // HurtByTargetGoal.
        if (isTamed() && target != null) {
            super.setTarget(null);
            return;
        }
        super.setTarget(target);
    }

    @Override
    public boolean canMate(Animal other) {
        // Breeding and horse food are both disabled, so the heart is the only item this class
        // accepts for taming.
        return false;
    }

    @Override
    public boolean isFood(ItemStack stack) {
        return false;
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (stack.is(ModItems.NIGHTMARE_HEART)) {
            // The heart tames only an untamed nightmare whose leader is dead; it is used up on the
            // server unless the player has instabuild. The client also returns CONSUME so both
            // sides agree.
            if (leaderDead() && !isTamed()) {
                if (!level().isClientSide()) {
                    tameWithName(player);
                    if (!player.getAbilities().instabuild) {
                        stack.shrink(1);
                    }
                }
                return InteractionResult.CONSUME;
            }
            // A heart held at any other time fails, rather than falling through to the horse's own
            // interactions.
            return InteractionResult.FAIL;
        }
        if (!isTamed()) {
            // Without a heart, an untamed nightmare passes, so the player cannot mount it or tame
            // it by riding through super.
            return InteractionResult.PASS;
        }
        return super.mobInteract(player, hand);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Sources that Eclipse.ignores are turned away before any damage is handled.
        if (Eclipse.ignores(source)) {
            return false;
        }
        return super.hurtServer(level, source, amount);
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
            EntitySpawnReason reason, SpawnGroupData data) {
        // Stats are fixed after super, so they override whatever the horse spawn logic set.
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, reason, data);
        fixStats();
        // Only EVENT spawns wait for markLeaderDead; eggs, commands and every other reason can be
        // tamed straight away.
        if (reason != net.minecraft.world.entity.EntitySpawnReason.EVENT) {
            markLeaderDead();
        }
        return result;
    }

    private void fixStats() {
        if (getAttribute(Attributes.MAX_HEALTH) != null) {
            getAttribute(Attributes.MAX_HEALTH).setBaseValue(100.0);
            // Fills health to the new maximum so the nightmare spawns at 100 health.
            setHealth(getMaxHealth());
        }
        if (getAttribute(Attributes.MOVEMENT_SPEED) != null) {
            getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.34);
        }
    }

    @Override
    public void tick() {
        super.tick();
        // All the behaviour below runs on the server only, and only while the nightmare is alive.
        if (level().isClientSide() || !isAlive()) {
            return;
        }
        Eclipse.clearWither(this);

        if (isTamed()) {
            setTarget(null);
        } else if (tickCount % 10 == 0) {
            share();
            witherAura();
        }
        trail();
    }

    /**
     * Fills only an empty side; an existing target on either the nightmare or the rider is never
     * overwritten.
     */
    private void share() {
        for (Entity passenger : getPassengers()) {
            if (passenger instanceof HeadlessHorseman rider) {
                if (getTarget() == null && rider.getTarget() != null) {
                    setTarget(rider.getTarget());
                } else if (rider.getTarget() == null && getTarget() != null) {
                    rider.setTarget(getTarget());
                }
            }
        }
    }

    private void witherAura() {
        if (!(level() instanceof ServerLevel level)) {
            return;
        }
        // Checks living things within 2 blocks of the bounding box, skipping itself, nightmares,
        // horsemen, its own passengers, and creative or spectator players.
        for (LivingEntity living : level.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(2.0), Entity::isAlive)) {
            if (living == this || living instanceof Nightmare || living instanceof HeadlessHorseman || living.getVehicle() == this) {
                continue;
            }
            if (living instanceof Player player && (player.isCreative() || player.isSpectator())) {
                continue;
            }
            // A 60-tick effect refreshed every 10 ticks keeps Wither running for as long as a
            // victim stays in range.
            living.addEffect(new MobEffectInstance(MobEffects.WITHER, 60, 0), this);
        }
    }

    private void trail() {
        Vec3 motion = getDeltaMovement();
        // Below a horizontal speed of about 0.141 blocks per tick (squared 0.02), no trail is
        // made.
        if (motion.x * motion.x + motion.z * motion.z < 0.02) {
            return;
        }
        if (!(level() instanceof ServerLevel level)) {
            return;
        }
        Vec3 look = getLookAngle();
        // Point 1.1 blocks behind the nightmare along its look direction.
        double x = getX() - look.x * 1.1;
        double z = getZ() - look.z * 1.1;
        if (tickCount % 2 == 0) {
            // Every other tick, 3 flame particles spread 0.15 wide and 0.05 high.
            level.sendParticles(ParticleTypes.FLAME, x, getY() + 0.2, z, 3, 0.15, 0.05, 0.15, 0.01);
        }
        // Fire is placed only by an untamed nightmare and only every 5th tick, and only when
        // mobGriefing is true.
        if (isTamed() || tickCount % 5 != 0) {
            return;
        }
        if (!Boolean.TRUE.equals(level.getGameRules().get(GameRules.MOB_GRIEFING))) {
            return;
        }
        BlockPos pos = BlockPos.containing(x, getY(), z);
        // Fire goes only into a loaded, fluid-free air block that sits on a block with a sturdy
        // top face.
        if (level.isLoaded(pos) && level.getBlockState(pos).isAir() && level.getFluidState(pos).isEmpty()) {
            if (level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP)) {
                level.setBlockAndUpdate(pos, Blocks.FIRE.defaultBlockState());
            }
        }
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("LeaderDead", leaderDead());
        if (leaderId != null) {
            output.putString("Leader", leaderId.toString());
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // A missing key reads as false.
        entityData.set(DATA_LEADER_DEAD, input.getBooleanOr("LeaderDead", false));
        String leader = input.getStringOr("Leader", "");
        // An empty string leaves leaderId as it was, and a malformed one resets it to null.
        if (!leader.isEmpty()) {
            try {
                leaderId = UUID.fromString(leader);
            } catch (IllegalArgumentException ignored) {
                leaderId = null;
            }
        }
    }
}
