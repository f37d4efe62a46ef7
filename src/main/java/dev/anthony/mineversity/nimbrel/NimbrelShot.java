/*
 * One entity class carries three projectile behaviours, chosen by a synced integer form. The
 * harpoon and gust factories set form, owner UUID, origin and velocity before adding the entity,
 * while bolt spawns a motionless entity and draws its arc at once. On the server, tick counts
 * life, moves the shot by its velocity, looks for a living foe in the swept box and a solid block
 * ahead, drops shots that fly out of range, and hands hits to impact. A harpoon impact starts the
 * stick countdown, after which stick() flies it back to the owner, and stuck() finds a player's
 * lodged harpoon by that counter.
 */
package dev.anthony.mineversity.nimbrel;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.item.WeaponHits;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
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
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Scripted projectile used by Nimbrel attacks, one class for all three forms:
 * a harpoon that sticks and then returns to its owner, a wind gust, and a
 * short-lived lightning bolt.
 */
public final class NimbrelShot extends Entity implements ItemSupplier {

    /**
     * Form codes stored in KIND and saved under "Kind"; tick, impact and getItem branch on them.
     */
    public static final int HARPOON = 0;
    public static final int GUST = 1;
    public static final int BOLT = 2;

    /**
     * Synced so the client side sees the form too, which getItem needs to pick the item it
     * returns.
     */
    private static final EntityDataAccessor<Integer> KIND =
            SynchedEntityData.defineId(NimbrelShot.class, EntityDataSerializers.INT);

    /**
     * Owner is kept as a UUID and resolved through owner(level) on each use; when null, foe
     * accepts every living entity and source falls back to magic damage.
     */
    private UUID owner;
    /**
     * Range is measured from here; for a bolt it holds the arc's end point, which its tick never
     * reads. It is not saved, and loading resets it to the current position, so range restarts
     * after a reload.
     */
    private Vec3 origin = Vec3.ZERO;
    /**
     * Server ticks counted since spawn: a bolt is discarded on its 7th tick, and a flying shot
     * impacts once life passes 40.
     */
    private int life;
    /**
     * Above zero, a harpoon is lodged and counting down; it is also held at 1 while the harpoon
     * flies back.
     */
    private int stick;

    public NimbrelShot(EntityType<? extends NimbrelShot> type, Level level) {
        super(type, level);
        // Movement is done by setPos in tick, and block contact by tick's own collision-shape
        // check.
        this.noPhysics = true;
    }

    public static NimbrelShot harpoon(ServerLevel level, LivingEntity owner, Vec3 from, Vec3 velocity) {
        return launch(level, NimbrelMobs.HARPOON, HARPOON, owner, from, velocity);
    }

    public static NimbrelShot gust(ServerLevel level, LivingEntity owner, Vec3 from, Vec3 velocity) {
        return launch(level, NimbrelMobs.GUST, GUST, owner, from, velocity);
    }

    public static void bolt(ServerLevel level, Vec3 from, Vec3 to) {
        // With a null entity type nothing happens, not even the particle arc.
        if (NimbrelMobs.BOLT == null) {
            return;
        }
        NimbrelShot shot = new NimbrelShot(NimbrelMobs.BOLT, level);
        shot.entityData.set(KIND, BOLT);
        shot.setPos(from);
        shot.origin = to;
        shot.setDeltaMovement(Vec3.ZERO);
        level.addFreshEntity(shot);
        spark(level, from, to);
    }

    /** The player's own harpoon that is currently stuck, searched within 40 blocks. */
    public static NimbrelShot stuck(ServerPlayer player) {
        // Returns null on the client side or when the harpoon type is null.
        if (!(player.level() instanceof ServerLevel level) || NimbrelMobs.HARPOON == null) {
            return null;
        }
        // The predicate accepts all shots; the loop filters by stick and owner and returns the
        // first match in the order the level gives.
        for (NimbrelShot shot : level.getEntities(NimbrelMobs.HARPOON,
                player.getBoundingBox().inflate(40.0), s -> true)) {
            // Because stick is set back to 1 during the return flight, a returning harpoon is also
            // reported here.
            if (shot.stick > 0 && player.getUUID().equals(shot.owner)) {
                return shot;
            }
        }
        return null;
    }

    public int form() {
        return this.entityData.get(KIND);
    }

    private static NimbrelShot launch(ServerLevel level, EntityType<NimbrelShot> type,
                                      int form, LivingEntity owner, Vec3 from, Vec3 velocity) {
        // Returns null here, so callers of harpoon and gust must allow a null result.
        if (type == null) {
            return null;
        }
        NimbrelShot shot = new NimbrelShot(type, level);
        shot.entityData.set(KIND, form);
        shot.owner = owner == null ? null : owner.getUUID();
        shot.origin = from;
        shot.setPos(from);
        shot.setDeltaMovement(velocity);
        level.addFreshEntity(shot);
        return shot;
    }

    @Override
    public ItemStack getItem() {
        if (form() == GUST) {
            return new ItemStack(Items.WIND_CHARGE);
        }
        if (form() == BOLT) {
            return ItemStack.EMPTY;
        }
        // A harpoon takes its item from the registry entry "tether_harpoon", or EMPTY when that
        // lookup gives null.
        Item harpoon = BuiltInRegistries.ITEM.getValue(Mineversity.id("tether_harpoon"));
        return harpoon == null ? ItemStack.EMPTY : new ItemStack(harpoon);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Always refuses damage.
        return false;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(KIND, HARPOON);
    }

    @Override
    public void tick() {
        super.tick();
        // Client copies only extrapolate the position from the velocity; life, hits and removal
        // are decided on the server.
        if (!(this.level() instanceof ServerLevel level)) {
            this.setPos(this.position().add(this.getDeltaMovement()));
            return;
        }
        life++;
        if (form() == BOLT) {
            if (life > 6) {
                this.discard();
            }
            return;
        }
        // A lodged harpoon skips flight entirely and only runs its countdown.
        if (form() == HARPOON && stick > 0) {
            stick(level);
            return;
        }

        Vec3 move = this.getDeltaMovement();
        Vec3 next = this.position().add(move);
        // The box is stretched along this tick's move and padded by 0.3, so a target anywhere
        // between the old and new position counts; it is read before the move.
        LivingEntity hit = first(level, this.getBoundingBox().expandTowards(move).inflate(0.3));
        // Only the block containing the next position is tested, and not on the first tick (life
        // 1), so a shot that starts beside a solid block still leaves it.
        boolean blocked = life > 1
                && !level.getBlockState(BlockPos.containing(next))
                        .getCollisionShape(level, BlockPos.containing(next)).isEmpty();
        this.setPos(next);

        // 1296 is 36 squared and 1024 is 32 squared, giving ranges of 36 blocks for a gust and 32
        // for a harpoon. This runs before the impact check, so a shot that crosses the limit on
        // the tick it finds a target is removed without impact.
        if (this.position().distanceToSqr(origin) > (form() == GUST ? 1296.0 : 1024.0)) {
            this.discard();
            return;
        }
        if (hit != null || blocked || life > 40) {
            impact(level, hit);
        }
    }

    private void stick(ServerLevel level) {
        // After impact sets stick to 18, this reaches 0 on the 18th call, and only then does the
        // return start.
        stick--;
        if (stick > 0) {
            return;
        }
        Entity owner = owner(level);
        if (owner == null) {
            this.discard();
            return;
        }
        Vec3 pull = owner.getEyePosition().subtract(this.position());
        // While the owner's eyes are more than about 1.41 blocks away (squared 2), the harpoon
        // moves 1.1 blocks per tick toward them. Resetting stick to 1 makes the next tick
        // decrement to 0 and aim again from the new position.
        if (pull.lengthSqr() > 2.0) {
            this.setDeltaMovement(pull.normalize().scale(1.1));
            this.setPos(this.position().add(this.getDeltaMovement()));
            stick = 1;
            return;
        }
        level.playSound(null, owner.blockPosition(), SoundEvents.TRIDENT_RETURN, SoundSource.PLAYERS,
                0.8f, 1.0f);
        this.discard();
    }

    private void impact(ServerLevel level, LivingEntity hit) {
        // A gust deals 22 damage, sets the target's vertical speed to 0.75 while keeping its
        // horizontal speed, and adds 10 ticks of levitation and 200 of wind charge. It is then
        // discarded whether or not it hit.
        if (form() == GUST) {
            if (hit != null) {
                hit.hurtServer(level, source(level), 22.0f);
                Vec3 up = hit.getDeltaMovement();
                hit.setDeltaMovement(up.x, 0.75, up.z);
                hit.addEffect(new MobEffectInstance(MobEffects.LEVITATION, 10, 0));
                hit.addEffect(new MobEffectInstance(MobEffects.WIND_CHARGED, 200, 0));
            }
            level.playSound(null, this.blockPosition(), SoundEvents.WIND_CHARGE_BURST.value(),
                    SoundSource.PLAYERS, 0.8f, 1.0f);
            level.sendParticles(ParticleTypes.CLOUD, this.getX(), this.getY(), this.getZ(),
                    12, 0.4, 0.2, 0.4, 0.02);
            this.discard();
            return;
        }

        // A harpoon deals 28 and chains only on an entity hit, but it lodges after any impact,
        // including a block or the 40-tick timeout.
        if (hit != null) {
            hit.hurtServer(level, source(level), 28.0f);
            chain(level, hit);
        }
        stick = 18;
        this.setDeltaMovement(Vec3.ZERO);
        level.playSound(null, this.blockPosition(), SoundEvents.TRIDENT_HIT, SoundSource.PLAYERS,
                1.0f, 1.0f);
        level.playSound(null, this.blockPosition(), SoundEvents.TRIDENT_THUNDER.value(),
                SoundSource.PLAYERS, 0.5f, 1.4f);
    }

    /**
     * Jumps at most 4 times, each to the nearest not-yet-hit foe within 6 blocks of the last
     * target (best starts at 36, which is 6 squared, trimming the cubic search box to a sphere).
     * Each jump deals 14 damage and 40 ticks of slowness, and the chain stops early when no
     * candidate is found.
     */
    private void chain(ServerLevel level, LivingEntity first) {
        List<LivingEntity> hit = new ArrayList<>();
        hit.add(first);
        LivingEntity from = first;
        for (int arc = 0; arc < 4; arc++) {
            LivingEntity next = null;
            double best = 36.0;
            for (LivingEntity candidate : level.getEntitiesOfClass(LivingEntity.class,
                    from.getBoundingBox().inflate(6.0), this::foe)) {
                if (hit.contains(candidate)) {
                    continue;
                }
                double dist = candidate.distanceToSqr(from);
                if (dist < best) {
                    best = dist;
                    next = candidate;
                }
            }
            if (next == null) {
                return;
            }
            spark(level, from.getEyePosition(), next.getEyePosition());
            next.hurtServer(level, source(level), 14.0f);
            next.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 40, 0));
            hit.add(next);
            from = next;
        }
    }

    private static void spark(ServerLevel level, Vec3 from, Vec3 to) {
        Vec3 step = to.subtract(from);
        int bits = 6;
        // Draws 7 points, i from 0 to 6, evenly spaced from start to end, both ends included.
        for (int i = 0; i <= bits; i++) {
            Vec3 at = from.add(step.scale(i / (double) bits));
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, at.x, at.y, at.z, 2, 0.05, 0.05, 0.05, 0.0);
            level.sendParticles(ParticleTypes.END_ROD, at.x, at.y, at.z, 1, 0.02, 0.02, 0.02, 0.0);
        }
    }

    private LivingEntity first(ServerLevel level, AABB box) {
        // Returns the first foe in the order the level lists them, not the nearest.
        for (LivingEntity candidate : level.getEntitiesOfClass(LivingEntity.class, box, this::foe)) {
            return candidate;
        }
        return null;
    }

    private boolean foe(LivingEntity candidate) {
        return candidate.isAlive() && (owner == null || !candidate.getUUID().equals(owner));
    }

    /**
     * Looks up the UUID in the level first, then scans the level's players.
     */
    private Entity owner(ServerLevel level) {
        if (owner == null) {
            return null;
        }
        Entity byId = level.getEntity(owner);
        if (byId != null) {
            return byId;
        }
        for (ServerPlayer player : level.players()) {
            if (player.getUUID().equals(owner)) {
                return player;
            }
        }
        return null;
    }

    private DamageSource source(ServerLevel level) {
        Entity owner = owner(level);
        // Player owners get WeaponHits.beam, other living owners a thrown source with this shot as
        // the projectile, and anything else, including a missing owner, gets magic.
        if (owner instanceof ServerPlayer player) {
            return WeaponHits.beam(level, player, this);
        }
        if (owner instanceof LivingEntity living) {
            return level.damageSources().thrown(this, living);
        }
        return level.damageSources().magic();
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        // Origin is not written; loading uses the position instead.
        output.putInt("Kind", form());
        output.putInt("Life", life);
        output.putInt("Stick", stick);
        if (owner != null) {
            output.putString("Owner", owner.toString());
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        this.entityData.set(KIND, input.getIntOr("Kind", HARPOON));
        life = input.getIntOr("Life", 0);
        stick = input.getIntOr("Stick", 0);
        origin = this.position();
        // An absent or empty "Owner" leaves the field unchanged, and an unparsable one sets it to
        // null.
        String owner = input.getStringOr("Owner", "");
        if (!owner.isEmpty()) {
            try {
                this.owner = UUID.fromString(owner);
            } catch (IllegalArgumentException ignored) {
                this.owner = null;
            }
        }
    }
}
