/*
 * One entity class carries four projectile behaviours, selected by a synced integer form that a
 * static factory sets through launch(). On each server tick, tick() first honours a freeze from
 * TickfallPlay.frozen by storing and zeroing the velocity. Otherwise it moves the shot by hand
 * along its velocity, damages nearby living entities through touch(), and discards the shot on
 * block contact, range or age. A ring releases an echo shot during its flight. A boomerang records
 * each outbound position and replays them in reverse to come home. The hit set makes each target
 * take damage at most once per leg, and the owner is never struck.
 */
package dev.anthony.mineversity.tickfall;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.item.WeaponHits;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ItemSupplier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Tick Fall's item-drawn projectiles: the Second Hand bolt, the Mainspring ring and its echo, and the
 * clockhand boomerang. One entity serves all of them; the synced form picks behaviour and look.
 */
public final class TickfallShot extends Entity implements ItemSupplier {
    /**
     * Flies straight and moves only on even life ticks; this is also the default form.
     */
    public static final int BOLT = 0;
    /** Flies straight and releases an echo shot twenty ticks after launch. */
    public static final int RING = 1;
    /** The weaker follow-up shot a ring releases. */
    public static final int ECHO = 2;
    /** Flies out, then comes back along its own recorded path. */
    public static final int BOOM = 3;

    /**
     * Synced so that getItem() picks the same rendered item on clients.
     */
    private static final EntityDataAccessor<Integer> KIND = SynchedEntityData.defineId(TickfallShot.class, EntityDataSerializers.INT);

    private UUID owner;
    /**
     * Range is measured from this point.
     */
    private Vec3 origin = Vec3.ZERO;
    /**
     * Counts unfrozen server ticks since launch and is saved with the entity.
     */
    private int life;
    /** The boomerang has turned and is flying back along {@link #path}. */
    private boolean back;
    /**
     * Stays -1 until the ring's first move sets it.
     */
    private int echoAt = -1;
    /**
     * Holds the boomerang's position before each outbound step. The return leg consumes it from
     * the end.
     */
    private final List<Vec3> path = new ArrayList<>();
    /** Entities already struck; cleared when the boomerang turns back. */
    private final Set<UUID> hit = new HashSet<>();
    /** Velocity held while frozen; null when not frozen. */
    private Vec3 held;

    public TickfallShot(EntityType<? extends TickfallShot> type, Level level) {
        super(type, level);
    }

    /**
     * Uses the caller's velocity as given. Ring and boomerang instead take the look direction
     * scaled by 1.15 and 0.9.
     */
    public static void bolt(ServerLevel level, ServerPlayer owner, Vec3 velocity) {
        launch(level, TickfallMobs.BOLT, BOLT, owner, owner.getEyePosition(), velocity);
    }

    public static void ring(ServerLevel level, ServerPlayer owner) {
        launch(level, TickfallMobs.RING, RING, owner, owner.getEyePosition(), owner.getLookAngle().scale(1.15));
    }

    /**
     * The owner may be any living entity, or null, in which case the shot damages with magic and
     * can hit anyone.
     */
    public static void echo(ServerLevel level, LivingEntity owner, Vec3 pos, Vec3 velocity) {
        launch(level, TickfallMobs.ECHO, ECHO, owner, pos, velocity);
    }

    public static void boomerang(ServerLevel level, ServerPlayer owner) {
        launch(level, TickfallMobs.BOOMERANG, BOOM, owner, owner.getEyePosition(), owner.getLookAngle().scale(0.9));
    }

    public int form() {
        return entityData.get(KIND);
    }

    /**
     * Returns without spawning when the type is null, which happens before TickfallMobs.register()
     * has run.
     */
    private static void launch(ServerLevel level, EntityType<TickfallShot> type, int form, LivingEntity owner, Vec3 pos, Vec3 velocity) {
        if (type == null) return;
        TickfallShot shot = new TickfallShot(type, level);
        shot.entityData.set(KIND, form);
        shot.owner = owner == null ? null : owner.getUUID();
        shot.origin = pos;
        shot.setPos(pos);
        shot.setDeltaMovement(velocity);
        if (form == BOOM) shot.noPhysics = true;
        level.addFreshEntity(shot);
    }

    @Override
    public ItemStack getItem() {
        // Looks up the mod item for the form by id. An unknown form or a missing item yields an
        // empty stack.
        Item item = switch (form()) {
            case BOLT -> BuiltInRegistries.ITEM.getValue(Mineversity.id("second_hand_blaster"));
            case RING, ECHO -> BuiltInRegistries.ITEM.getValue(Mineversity.id("mainspring_scepter"));
            case BOOM -> BuiltInRegistries.ITEM.getValue(Mineversity.id("clockhand_boomerang"));
            default -> Items.AIR;
        };
        if (item == null || item == Items.AIR) return ItemStack.EMPTY;
        ItemStack stack = new ItemStack(item);
        if (form() == BOOM) {
            // The flying boomerang uses the item's alternate model.
            stack.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(List.of(1f), List.of(), List.of(), List.of()));
        }
        return stack;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Returning false makes shots ignore all damage.
        return false;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(KIND, BOLT);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        // Origin, path, echoAt and the hit set are not written. After a reload, a ring that has
        // not yet released its echo restarts its twenty-tick count, and earlier targets can be hit
        // again.
        output.putInt("Kind", form());
        output.putInt("Life", life);
        output.putBoolean("Back", back);
        if (owner != null) output.putString("Owner", owner.toString());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        entityData.set(KIND, input.getIntOr("Kind", BOLT));
        life = input.getIntOr("Life", 0);
        back = input.getBooleanOr("Back", false);
        // Origin and path are not saved: range counts from where the shot was loaded.
        origin = position();
        // A missing or unparsable owner leaves owner null.
        String id = input.getStringOr("Owner", "");
        if (!id.isEmpty()) {
            try {
                owner = UUID.fromString(id);
            } catch (IllegalArgumentException ignored) {
                owner = null;
            }
        }
    }

    @Override
    public void tick() {
        super.tick();
        // Movement, damage and removal run only on the server.
        if (!(level() instanceof ServerLevel level)) return;
        // Read before frozen(), which zeroes the velocity it pins.
        Vec3 moving = getDeltaMovement();
        if (TickfallPlay.frozen(this)) {
            // Only the first frozen tick stores velocity, so the zero set below never overwrites
            // what is held.
            if (held == null) held = moving;
            setDeltaMovement(Vec3.ZERO);
            return;
        }
        if (held != null) {
            setDeltaMovement(held);
            held = null;
        }
        // Frozen ticks return before this point, so freezing does not age the shot.
        life++;
        int form = form();
        // life 1 returns here and life 2 moves, so a bolt moves about 40 times before the life >
        // 80 cutoff.
        if (form == BOLT && life % 2 == 1) {
            // Bolts only advance every other tick.
            return;
        }
        Vec3 velocity = getDeltaMovement();
        if (form == BOOM) {
            arc(level, velocity);
            return;
        }
        Vec3 next = position().add(velocity);
        setPos(next);
        spark(level, form);
        // ECHO does 21, RING 42 and BOLT 36 damage. The boomerang never reaches this line. Bolts
        // may travel 44 blocks, the others 36.
        float damage = form == ECHO ? 21f : form == RING ? 42f : 36f;
        double travel = form == BOLT ? 44.0 : 36.0;
        touch(level, damage);
        if (form == RING && echoAt < 0) {
            // The ring releases its echo twenty ticks after its first move.
            echoAt = life + 20;
        }
        // For example, a ring's first move happens at life 1, so echoAt is 21 and the echo starts
        // from the ring's position at that tick, in its direction, at speed 1.05. If the owner is
        // not loaded, the echo has no owner.
        if (form == RING && life == echoAt) {
            LivingEntity who = owner();
            echo(level, who, position(), velocity.normalize().scale(1.05));
        }
        BlockPos block = BlockPos.containing(next);
        // Collision is only checked after life 2, so a shot that starts touching a block is not
        // removed straight away. Only the block containing the new position is tested.
        boolean blocked = life > 2 && !level.getBlockState(block).getCollisionShape(level, block).isEmpty();
        // Compares squared distances; a bolt, for example, goes once distanceToSqr exceeds 44 × 44
        // = 1936.
        if (blocked || position().distanceToSqr(origin) > travel * travel || life > 80) {
            discard();
        }
    }

    /**
     * The boomerang's flight: straight out until it is blocked, too far away or has flown 40 steps,
     * then back along its own recorded path rather than homing on the thrower.
     */
    private void arc(ServerLevel level, Vec3 velocity) {
        if (!back) {
            // The position is recorded before the step, so the last entry is the point one step
            // short of the turning point.
            path.add(position());
            Vec3 next = position().add(velocity);
            setPos(next);
            level.sendParticles(ParticleTypes.END_ROD, getX(), getY(), getZ(), 1, 0.05, 0.05, 0.05, 0.0);
            touch(level, 40f);
            BlockPos block = BlockPos.containing(next);
            boolean blocked = life > 2 && !level.getBlockState(block).getCollisionShape(level, block).isEmpty();
            // Since the size is checked after adding, the turn comes when the 41st position is
            // recorded.
            if (blocked || position().distanceToSqr(origin) > 26.0 * 26.0 || path.size() > 40) {
                back = true;
                // Clearing the hit set lets the return leg strike the same targets again.
                hit.clear();
            }
            return;
        }
        // Flying home: step back along the path it made going out, and vanish when the path runs out.
        if (path.isEmpty()) {
            discard();
            return;
        }
        // Each return tick jumps to one recorded point, ignoring velocity and blocks. The trip
        // back therefore takes as many ticks as the trip out, and the boomerang vanishes one tick
        // after reaching its launch point.
        Vec3 step = path.remove(path.size() - 1);
        setPos(step);
        level.sendParticles(ParticleTypes.WAX_OFF, getX(), getY(), getZ(), 1, 0.05, 0.05, 0.05, 0.0);
        touch(level, 40f);
    }

    /**
     * Damages each living entity still alive within the shot's box grown by 0.4, except the owner.
     * When hit.add returns false, the entity was already struck and is skipped.
     */
    private void touch(ServerLevel level, float damage) {
        AABB box = getBoundingBox().inflate(0.4);
        for (LivingEntity living : level.getEntitiesOfClass(LivingEntity.class, box, e -> e.isAlive() && !e.getUUID().equals(owner))) {
            if (!hit.add(living.getUUID())) continue;
            living.hurtServer(level, source(level), damage);
            if (form() == BOOM) {
                // The boomerang also slows what it hits.
                living.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 40, 1));
            }
        }
    }

    /**
     * A player owner's hits go through WeaponHits.beam. Any other living owner counts as a mob
     * attack, and no owner means magic damage.
     */
    private DamageSource source(ServerLevel level) {
        LivingEntity who = owner();
        if (who instanceof ServerPlayer player) {
            return WeaponHits.beam(level, player, this);
        }
        return who == null ? level.damageSources().magic() : level.damageSources().mobAttack(who);
    }

    /**
     * Resolves the UUID only in the shot's current level. It gives null when the entity is not
     * loaded there or is not living.
     */
    private LivingEntity owner() {
        return owner == null || !(level() instanceof ServerLevel level) ? null
                : level.getEntity(owner) instanceof LivingEntity living ? living : null;
    }

    /**
     * Bolts leave crit and electric spark particles. Rings and echoes leave reverse portal and end
     * rod particles.
     */
    private void spark(ServerLevel level, int form) {
        if (form == BOLT) {
            level.sendParticles(ParticleTypes.CRIT, getX(), getY(), getZ(), 1, 0.05, 0.05, 0.05, 0.0);
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, getX(), getY(), getZ(), 1, 0.02, 0.02, 0.02, 0.0);
        } else {
            level.sendParticles(ParticleTypes.REVERSE_PORTAL, getX(), getY(), getZ(), 1, 0.05, 0.05, 0.05, 0.0);
            level.sendParticles(ParticleTypes.END_ROD, getX(), getY(), getZ(), 1, 0.02, 0.02, 0.02, 0.0);
        }
    }
}
