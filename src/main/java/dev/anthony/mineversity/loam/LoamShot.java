/*
 * Spawns and runs a projectile entity in three kinds: a drifting spore pod, a falling puff bomb
 * and a stationary root spike. The kind is held in synced entity data so clients can show the
 * matching item. The static factories build each shot through launch, which sets kind, owner UUID,
 * damage and gravity before adding it to the level, and spikes then strike at once. Each server
 * tick ages the shot; pods and puffs also apply gravity where it is on, sweep ahead for a living
 * target, check the block they move into and open through bloom on a hit, on ground or with age.
 * Damage sources are built from the owner, looked up by UUID each time one is needed.
 */
package dev.anthony.mineversity.loam;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.item.WeaponHits;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ItemSupplier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The projectile behind the living loam. A spore pod drifts, then opens
 * into a poisoning bloom; a puff bomb bursts when it meets anything; a
 * root spike strikes once at a point.
 */
public final class LoamShot extends Entity implements ItemSupplier {
    /**
     * Kind codes stored in KIND; getItem shows any value other than PUFF or SPIKE as a spore pod.
     */
    public static final int POD = 0;
    public static final int PUFF = 1;
    public static final int SPIKE = 2;

    /**
     * Synced to clients so getItem, read through ItemSupplier, shows the right item on both sides;
     * defineSynchedData gives it POD as default.
     */
    private static final EntityDataAccessor<Integer> KIND =
            SynchedEntityData.defineId(LoamShot.class, EntityDataSerializers.INT);

    /**
     * Kept as a UUID rather than an entity reference so it can be saved; canHit excludes this
     * entity and findOwner resolves it when a damage source is needed.
     */
    private UUID owner;
    private float damage = 6.0F;
    /**
     * Server ticks since spawn: it ends spikes after 16 ticks, holds back ground bursts until tick
     * 3 and detonates pods after 50 and other kinds after 80.
     */
    private int life;
    /**
     * Set by strike so any repeat call does nothing.
     */
    private boolean struck; // spike landed already

    public LoamShot(EntityType<? extends LoamShot> type, Level level) {
        super(type, level);
        this.noPhysics = false;
    }

    /** A spore pod that drifts ahead and blooms on impact or age. */
    public static void pod(ServerLevel level, LivingEntity owner, Vec3 pos, Vec3 vel, float damage) {
        // drift=true turns gravity off, so a pod flies straight at vel until it hits something or
        // passes age 50.
        launch(level, LoamMobs.SPORE_POD, POD, owner, pos, vel, damage, true);
    }

    /** A puff bomb that bursts on contact, on landing or with age. */
    public static void puff(ServerLevel level, LivingEntity owner, Vec3 pos, Vec3 vel) {
        // Damage is fixed at 16 and gravity stays on, so the bomb arcs down until it bursts in a
        // radius-3 blast.
        launch(level, LoamMobs.PUFF_BOMB, PUFF, owner, pos, vel, 16.0F, false);
    }

    /** A root spike erupting at a point, once. */
    public static void spike(ServerLevel level, LivingEntity owner, Vec3 pos, float damage) {
        // Zero velocity and no gravity keep the spike in place; strike runs right after it joins
        // the level, so its damage lands on the spawn tick.
        LoamShot spike = launch(level, LoamMobs.ROOT_SPIKE, SPIKE, owner, pos, Vec3.ZERO, damage, false);
        if (spike != null) {
            spike.strike(level);
        }
    }

    private static LoamShot launch(ServerLevel level, EntityType<LoamShot> type, int kind,
            LivingEntity owner, Vec3 pos, Vec3 vel, float damage, boolean drift) {
        // With a null type nothing spawns and the caller gets null, which spike checks before
        // striking.
        if (type == null) {
            return null;
        }
        LoamShot shot = new LoamShot(type, level);
        shot.entityData.set(KIND, kind);
        shot.owner = owner == null ? null : owner.getUUID();
        shot.damage = damage;
        // Pods and spikes ignore gravity; only the puff bomb falls.
        shot.setNoGravity(drift || kind == SPIKE);
        shot.setPos(pos);
        shot.setDeltaMovement(vel);
        level.addFreshEntity(shot);
        return shot;
    }

    public int kind() {
        return entityData.get(KIND);
    }

    @Override
    public ItemStack getItem() {
        // Maps the synced kind to an item id in the mod namespace; the default arm covers POD and
        // any unknown value.
        String id = switch (kind()) {
            case PUFF -> "puffball_bomb";
            case SPIKE -> "root_spike";
            default -> "spore_pod";
        };
        Item item =
                BuiltInRegistries.ITEM.getValue(Mineversity.id(id));
        // Falls back to an empty stack when the lookup gives null.
        return item == null ? ItemStack.EMPTY : new ItemStack(item);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder data) {
        data.define(KIND, POD);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putInt("Kind", kind());
        output.putFloat("Damage", damage);
        output.putInt("Life", life);
        output.putBoolean("Struck", struck);
        if (owner != null) {
            output.putString("Owner", owner.toString());
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        // Every key has a default, so partial data loads as a pod dealing 6 damage with its age at
        // zero.
        entityData.set(KIND, input.getIntOr("Kind", POD));
        damage = input.getFloatOr("Damage", 6.0F);
        life = input.getIntOr("Life", 0);
        struck = input.getBooleanOr("Struck", false);
        String id = input.getStringOr("Owner", "");
        // An empty string leaves owner as it was; a malformed one clears it, and the shot then
        // hits every living entity and deals magic damage.
        if (!id.isEmpty()) {
            try {
                owner = UUID.fromString(id);
            } catch (IllegalArgumentException ignored) {
                owner = null;
            }
        }
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false; // shots cannot be damaged
    }

    @Override
    public void tick() {
        super.tick();
        Vec3 from = position();
        Vec3 to = from.add(getDeltaMovement());
        // Clients only carry the position forward by the synced velocity; aging, hits and
        // detonation all happen on the server.
        if (level().isClientSide()) {
            setPos(to);
            return;
        }
        if (!(level() instanceof ServerLevel level)) {
            return;
        }
        life++;
        // Spikes never move or detonate: they already struck in spike, and are removed once life
        // reaches 17.
        if (kind() == SPIKE) {
            // Spikes strike once on spawn, then linger briefly.
            if (life > 16) {
                discard();
            }
            return;
        }
        // Only puff bombs reach this: gravity adds -0.04 to vertical speed each tick and the
        // target point is recomputed from the new velocity, so a bomb launched level is falling
        // 0.4 blocks per tick after 10 ticks.
        if (!isNoGravity()) {
            setDeltaMovement(getDeltaMovement().add(0.0, -0.04, 0.0));
            to = position().add(getDeltaMovement());
        }
        // The box covers the whole step plus 0.2 on every side, so a fast shot cannot pass a
        // target between ticks; only the first living match is taken.
        AABB sweep = getBoundingBox().expandTowards(getDeltaMovement()).inflate(0.2);
        LivingEntity hit = null;
        for (LivingEntity living : level.getEntitiesOfClass(LivingEntity.class, sweep, this::canHit)) {
            hit = living;
            break;
        }
        // Tests the block at the destination; the life > 2 gate keeps a shot spawned inside a
        // non-air block from bursting in its first two ticks.
        boolean struckGround = !level.getBlockState(BlockPos.containing(to)).isAir() && life > 2;
        // The shot moves before detonating, so bloom centres its blast and clouds on the new
        // position.
        setPos(to);
        // Age limit: with nothing hit, a pod opens at life 51 and a puff bomb at life 81.
        boolean detonate = hit != null || struckGround || life > (kind() == POD ? 50 : 80);
        if (detonate) {
            bloom(level, hit);
            discard();
        }
    }

    /**
     * Shared filter for the sweep, blasts and the spike's slowness: living, non-spectator entities
     * other than the owner; with no owner every such entity qualifies.
     */
    private boolean canHit(LivingEntity living) {
        if (!living.isAlive() || living.isSpectator()) {
            return false;
        }
        return owner == null || !living.getUUID().equals(owner);
    }

    /** The shot opens: a puff bomb blasts its surroundings, a pod hits directly and leaves spores. */
    private void bloom(ServerLevel level, LivingEntity direct) {
        // A puff bomb's direct hit is already inside the radius-3 blast, so it skips the
        // direct-hit branch below.
        if (kind() == PUFF) {
            blast(level, 3.0, damage);
            LoamPlay.puffCloud(level, position(), 3.0F, 80, false);
            level.sendParticles(ParticleTypes.POOF, getX(), getY(), getZ(), 16, 0.4, 0.3, 0.4, 0.02);
            tone(level, "entity.puffer_fish.blow_up");
            return;
        }
        if (direct != null) {
            // Only the entity found by the sweep takes a pod's damage and 60 ticks of Poison I; a
            // pod that opens on ground or with age hurts no one directly.
            direct.hurtServer(level, source(level), damage);
            direct.addEffect(new MobEffectInstance(MobEffects.POISON, 60, 0));
        }
        LoamPlay.sporeCloud(level, position(), 2.0F, 60);
        level.sendParticles(ParticleTypes.SPORE_BLOSSOM_AIR, getX(), getY(), getZ(), 8, 0.3, 0.2, 0.3, 0.01);
        level.sendParticles(ParticleTypes.FALLING_SPORE_BLOSSOM, getX(), getY(), getZ(), 6, 0.2, 0.2, 0.2, 0.01);
        tone(level, "entity.puffer_fish.blow_up");
    }

    /**
     * Called only from spike, on the server, right after spawning.
     */
    private void strike(ServerLevel level) {
        if (struck) {
            return;
        }
        struck = true;
        // The damage radius of 0.8 is measured from the spike's position, while slowness reaches
        // everything in the box grown by 0.6, corners included, for 40 ticks at level II.
        blast(level, 0.8, damage);
        for (LivingEntity living : level.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(0.6), this::canHit)) {
            living.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 40, 1));
        }
        tone(level, "entity.evoker_fangs.attack");
    }

    /**
     * A box query first, then a squared-distance check against this entity, so the hit area is a
     * sphere: with radius 3 a target 2.5 blocks away is hit (6.25 <= 9) but one 3.5 away in a box
     * corner is not.
     */
    private void blast(ServerLevel level, double radius, float amount) {
        AABB area = getBoundingBox().inflate(radius);
        for (LivingEntity living : level.getEntitiesOfClass(LivingEntity.class, area, this::canHit)) {
            if (living.distanceToSqr(this) <= radius * radius) {
                living.hurtServer(level, source(level), amount);
            }
        }
    }

    /**
     * Player owners get the mod's beam source, other living owners a mob attack credited to them,
     * and a missing or unresolved owner plain magic damage.
     */
    private DamageSource source(ServerLevel level) {
        LivingEntity owning = findOwner(level);
        if (owning instanceof Player player) {
            return WeaponHits.beam(level, player, this);
        }
        return owning == null ? level.damageSources().magic() : level.damageSources().mobAttack(owning);
    }

    /**
     * Looked up fresh each time: first players anywhere in this level, then any living entity
     * within 48 blocks of the shot; an owner that is farther away or in another dimension resolves
     * to null.
     */
    private LivingEntity findOwner(ServerLevel level) {
        if (owner == null) {
            return null;
        }
        for (ServerPlayer player : level.players()) {
            if (player.getUUID().equals(owner)) {
                return player;
            }
        }
        for (LivingEntity living : level.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(48.0))) {
            if (living.getUUID().equals(owner)) {
                return living;
            }
        }
        return null;
    }

    /**
     * Plays only if a vanilla sound with that path is registered, for all nearby players in the
     * hostile category at volume 0.8.
     */
    private void tone(ServerLevel level, String path) {
        Identifier id = Identifier.withDefaultNamespace(path);
        if (BuiltInRegistries.SOUND_EVENT.containsKey(id)) {
            level.playSound(null, blockPosition(),
                    BuiltInRegistries.SOUND_EVENT.getValue(id), SoundSource.HOSTILE, 0.8F, 1.0F);
        }
    }
}
