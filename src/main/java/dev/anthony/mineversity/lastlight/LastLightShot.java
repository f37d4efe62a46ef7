/*
 * Runs one server-side projectile entity in three forms, chosen by a replicated integer that the
 * factory methods set before spawning at the owner's eye position with a given velocity. Each
 * server tick, the form picks a routine. The orb and the charge move by hand until they are
 * blocked, out of range or (for the charge) out of flight time. They then arm, stop, restart the
 * life counter as a fuse, and pull, then burst. The bolt strikes the first new living target and
 * disappears. The owner UUID, launch origin, life counter and armed flag are shared by the
 * routines, and the first three are saved with the entity.
 */
package dev.anthony.mineversity.lastlight;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.item.WeaponHits;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.PowerParticleOption;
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
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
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
 * Projectiles for the Last Light. Three forms share one class — an Antimatter Orb, a
 * Hierarch's Bolt and a Collapse Charge — each rendered through its item model.
 *
 * The orb is also a PULL tether: while it travels and while it hovers it drags living
 * things within reach toward it, and a segment passed to {@link #detonateAlong} that
 * crosses it DETONATES the orb on the spot.
 */
public final class LastLightShot extends Entity implements ItemSupplier {
	/**
	 * Values stored in KIND. tick sends any value other than ORB or CHARGE to the bolt routine,
	 * while getItem renders anything unknown as an empty stack.
	 */
	public static final int ORB = 0;
	public static final int BOLT = 1;
	public static final int CHARGE = 2;
	/** Form id by {@link EntityDataAccessor} (replicated, so the client knows which item to render). */
	private static final EntityDataAccessor<Integer> KIND = SynchedEntityData.defineId(LastLightShot.class, EntityDataSerializers.INT);
	/**
	 * Excluded from pull, blast and bolt hits. When null, the filters compare each UUID with null,
	 * which never matches, so nobody is excluded.
	 */
	private UUID owner;
	/**
	 * Range checks measure from here. After a reload it is reset to the current position, so range
	 * counts again from where the shot was loaded.
	 */
	private Vec3 origin = Vec3.ZERO;
	/**
	 * Counts ticks in flight. Arming sets it back to 0, so afterwards it counts the fuse.
	 */
	private int life;
	/**
	 * Once true, the orb and charge no longer move and only pull until their fuse runs out.
	 */
	private boolean armed;
	/**
	 * UUIDs already struck by a bolt. It is not saved, and a bolt is discarded after its first new
	 * hit.
	 */
	private final Set<UUID> hit = new HashSet<>();

	public LastLightShot(EntityType<? extends LastLightShot> type, Level level) {
		super(type, level);
		// With physics off, the routines move the shot with setPos and test block collision shapes
		// at the next position themselves.
		this.noPhysics = true;
	}

	public static void orb(ServerLevel level, ServerPlayer owner, Vec3 velocity) {
		launch(level, LastLightMobs.ORB, ORB, owner, owner.getEyePosition(), velocity);
	}

	public static void bolt(ServerLevel level, ServerPlayer owner, Vec3 velocity) {
		launch(level, LastLightMobs.BOLT, BOLT, owner, owner.getEyePosition(), velocity);
	}

	public static void charge(ServerLevel level, ServerPlayer owner, Vec3 velocity) {
		launch(level, LastLightMobs.CHARGE, CHARGE, owner, owner.getEyePosition(), velocity);
	}

	/** Detonates any live Antimatter Orb along the given segment. */
	public static void detonateAlong(ServerLevel level, Vec3 from, Vec3 to) {
		// Broad query box around the segment. The clip test below then keeps only orbs whose box,
		// grown by 1.2, the segment actually crosses.
		AABB sweep = new AABB(from, to).inflate(1.5);
		for (LastLightShot shot : level.getEntitiesOfClass(LastLightShot.class, sweep,
				s -> s.form() == ORB)) {
			if (shot.getBoundingBox().inflate(1.2).clip(from, to).isPresent()) {
				// boom returns early for a removed orb, so overlapping sweeps in one tick detonate
				// it once.
				shot.boom(level, true);
			}
		}
	}

	public int form() {
		return entityData.get(KIND);
	}

	private static void launch(ServerLevel level, EntityType<LastLightShot> type, int kind,
							   LivingEntity owner, Vec3 at, Vec3 velocity) {
		if (type == null) {
			return; // entity type not registered — nothing is launched
		}
		LastLightShot shot = new LastLightShot(type, level);
		// The form is set before addFreshEntity so that clients receive it with the spawn.
		shot.entityData.set(KIND, kind);
		shot.owner = owner == null ? null : owner.getUUID();
		shot.origin = at;
		shot.setPos(at);
		shot.setDeltaMovement(velocity);
		level.addFreshEntity(shot);
	}

	@Override
	public ItemStack getItem() {
		// Orb and charge share one item and are told apart only by animation frames below.
		Item item = switch (form()) {
			case ORB, CHARGE -> BuiltInRegistries.ITEM.getValue(Mineversity.id("collapse_charge"));
			case BOLT -> BuiltInRegistries.ITEM.getValue(Mineversity.id("hierarchs_null_scepter"));
			default -> Items.AIR;
		};
		if (item == null || item == Items.AIR) return ItemStack.EMPTY;
		ItemStack stack = new ItemStack(item);
		if (form() == CHARGE || form() == ORB) {
			// alternate custom model data frames 1 and 2 every two ticks
			float frame = tickCount / 2 % 2 == 0 ? 1.0F : 2.0F;
			stack.set(DataComponents.CUSTOM_MODEL_DATA,
					new CustomModelData(List.of(frame), List.of(), List.of(), List.of()));
		}
		return stack;
	}

	@Override
	public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
		// a struck orb detonates early; anything else is ignored
		if (form() == ORB) {
			boom(level, true);
		}
		// Returning false means the shot never takes damage itself. Hits only matter as an early
		// trigger for orbs.
		return false;
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		builder.define(KIND, ORB);
	}

	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		// Origin and the hit set are not written, and the owner is stored as its string form.
		output.putInt("Kind", form());
		output.putInt("Life", life);
		output.putBoolean("Armed", armed);
		if (owner != null) {
			output.putString("Owner", owner.toString());
		}
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		entityData.set(KIND, input.getIntOr("Kind", ORB));
		life = input.getIntOr("Life", 0);
		armed = input.getBooleanOr("Armed", false);
		origin = position();
		// An empty string leaves owner untouched. A malformed UUID clears it instead of failing
		// the load.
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
		// Clients stop after super.tick, so movement, pull and damage happen only on the server.
		if (!(level() instanceof ServerLevel level)) return;
		// Incremented before dispatch, so the first routine call sees life 1.
		life++;
		int kind = form();
		if (kind == ORB) {
			orb(level);
		} else if (kind == CHARGE) {
			grenade(level);
		} else {
			bolt(level);
		}
	}

	/** Antimatter Orb: flies until blocked or out of range, then hovers armed and detonates. */
	private void orb(ServerLevel level) {
		if (!armed) {
			// The orb has no gravity and advances by its full velocity each tick.
			Vec3 next = position().add(getDeltaMovement());
			// Blocks are ignored while life is 2 or less, so the first two steps always move.
			boolean blocked = life > 2 && !level.getBlockState(BlockPos.containing(next))
					.getCollisionShape(level, BlockPos.containing(next)).isEmpty();
			// 40 * 40 = 1600 squared distance, which is 40 blocks from origin, tested on the
			// current position rather than the next.
			if (blocked || position().distanceToSqr(origin) > 40 * 40) {
				armed = true;
				life = 0;
				setDeltaMovement(Vec3.ZERO);
			} else {
				setPos(next);
			}
		}
		// Runs both in flight and while hovering, with a 6-block reach and 0.08 drag per tick.
		// Knockback resistance does not stop it.
		pull(level, 6.0, 0.08, false);
		level.sendParticles(ParticleTypes.REVERSE_PORTAL, getX(), getY(), getZ(), 2, 0.2, 0.2, 0.2, 0.01);
		level.sendParticles(ParticleTypes.PORTAL, getX(), getY(), getZ(), 1, 0.15, 0.15, 0.15, 0.0);
		// Arming resets life to 0 in the same tick, so the following ticks count 1..30 and the orb
		// bursts on the 30th tick after arming.
		if (armed && life >= 30) {
			boom(level, false);
		}
		// Fires once, on the first flight tick. Arming cannot happen then, because the block test
		// is skipped and the distance from origin is still about 0.
		if (life == 1 && !armed) {
			level.playSound(null, blockPosition(), SoundEvents.RESPAWN_ANCHOR_CHARGE, SoundSource.PLAYERS, 0.7F, 0.6F);
		}
	}

	/**
	 * Collapse charge: a lobbed grenade that falls under weak gravity and pulls nearby beings
	 * toward it. It arms where it stops (blocked, out of range or after its flight time) and
	 * then implodes. Fully knockback-resistant targets are slowed instead of pulled.
	 */
	private void grenade(ServerLevel level) {
		if (!armed) {
			// Gravity builds up in the stored velocity: after 10 ticks the shot falls 0.3 faster
			// than it started.
			Vec3 fall = getDeltaMovement().add(0, -0.03, 0); // weak gravity
			setDeltaMovement(fall);
			Vec3 next = position().add(fall);
			boolean blocked = life > 2 && !level.getBlockState(BlockPos.containing(next))
					.getCollisionShape(level, BlockPos.containing(next)).isEmpty();
			// The charge arms at 24 blocks from origin or after 40 flight ticks, whichever comes
			// first.
			if (blocked || position().distanceToSqr(origin) > 24 * 24 || life > 40) {
				armed = true;
				life = 0;
				setDeltaMovement(Vec3.ZERO);
			} else {
				setPos(next);
			}
		}
		// Tethered mode: targets with knockback resistance of at least 1.0 are slowed rather than
		// dragged.
		pull(level, 4.5, 0.06, true);
		level.sendParticles(ParticleTypes.PORTAL, getX(), getY(), getZ(), 1, 0.1, 0.1, 0.1, 0.0);
		if (armed && life >= 40) {
			implode(level);
		}
	}

	/** Hierarch's Bolt: a fast line march. The first living thing it drives through takes the hit and the lift-off; it vanishes after that one target, or on terrain / range / timeout. */
	private void bolt(ServerLevel level) {
		// The bolt moves first, then checks for targets around its new box, then checks terrain at
		// that same position.
		Vec3 next = position().add(getDeltaMovement());
		setPos(next);
		level.sendParticles(ParticleTypes.END_ROD, getX(), getY(), getZ(), 2, 0.05, 0.05, 0.05, 0.0);
		level.sendParticles(ParticleTypes.REVERSE_PORTAL, getX(), getY(), getZ(), 1, 0.05, 0.05, 0.05, 0.0);
		AABB sweep = getBoundingBox().inflate(0.4);
		for (LivingEntity living : level.getEntitiesOfClass(LivingEntity.class, sweep,
				e -> e.isAlive() && !e.getUUID().equals(owner))) {
			// add returns false for a UUID already present, so a repeat target is skipped.
			if (!hit.add(living.getUUID())) continue;
			living.hurtServer(level, source(level), 50.0F);
			living.addEffect(new MobEffectInstance(MobEffects.LEVITATION, 10, 2));
			living.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 40, 1));
			LastLightPlay.slam(level, living.getUUID(), 10);
			// Returning right after discard skips the terrain and range check for this tick.
			discard();
			return;
		}
		boolean blocked = life > 2 && !level.getBlockState(BlockPos.containing(next))
				.getCollisionShape(level, BlockPos.containing(next)).isEmpty();
		// The bolt ends at 32 blocks from origin or after 30 ticks, without exploding.
		if (blocked || position().distanceToSqr(origin) > 32 * 32 || life > 30) {
			discard();
		}
	}

	/** Pulls living beings other than the owner within reach toward the shot, once per tick. */
	private void pull(ServerLevel level, double reach, double strength, boolean tethered) {
		AABB near = getBoundingBox().inflate(reach);
		for (LivingEntity living : level.getEntitiesOfClass(LivingEntity.class, near,
				e -> e.isAlive() && !e.getUUID().equals(owner))) {
			// The box query is a cube, so this also drops targets outside the spherical reach.
			// Entity types tagged GRAVITY_IMMUNE are never pulled.
			if (living.getType().builtInRegistryHolder().is(LastLightMobs.GRAVITY_IMMUNE)
					|| living.distanceToSqr(this) > reach * reach) continue;
			AttributeInstance kb = living.getAttribute(Attributes.KNOCKBACK_RESISTANCE);
			if (tethered && kb != null && kb.getValue() >= 1.0) {
				living.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 10, 1)); // resists the pull
				continue;
			}
			Vec3 toward = position().subtract(living.position());
			// 0.04 is 0.2 blocks squared. Targets that close are left alone instead of normalizing
			// a near-zero vector.
			if (toward.lengthSqr() < 0.04) continue;
			Vec3 drag = toward.normalize().scale(strength);
			// Vertical drag is scaled by 0.2. An orb directly above a target at strength 0.08
			// lifts it by only 0.016 per tick.
			living.setDeltaMovement(living.getDeltaMovement().add(drag.x, drag.y * 0.2, drag.z));
			// Marks the changed velocity to be sent to the client.
			living.syncVelocity = true;
		}
	}

	private void boom(ServerLevel level, boolean struck) {
		// Several triggers in one tick, such as a sweep and a hit, can reach here, and this guard
		// stops repeat damage.
		if (isRemoved()) return;
		// Orb burst: 4-block radius, 64 damage, slowness amplifier 1.
		blast(level, 4.0, 64.0F, 1);
		level.playSound(null, blockPosition(), SoundEvents.END_PORTAL_SPAWN, SoundSource.PLAYERS, 0.8F, 0.7F);
		level.playSound(null, blockPosition(), SoundEvents.DRAGON_FIREBALL_EXPLODE, SoundSource.PLAYERS, 0.8F, 0.8F);
		level.sendParticles(PowerParticleOption.create(ParticleTypes.DRAGON_BREATH, 1.0F),
				getX(), getY(), getZ(), 24, 1.2, 0.4, 1.2, 0.02);
		level.sendParticles(struck ? ParticleTypes.REVERSE_PORTAL : ParticleTypes.PORTAL,
				getX(), getY(), getZ(), 16, 0.8, 0.4, 0.8, 0.04);
		discard();
	}

	private void implode(ServerLevel level) {
		if (isRemoved()) return;
		// Charge burst: a wider 4.5-block radius but less damage, 56, and stronger slowness,
		// amplifier 2.
		blast(level, 4.5, 56.0F, 2);
		level.playSound(null, blockPosition(), SoundEvents.RESPAWN_ANCHOR_DEPLETE.value(), SoundSource.PLAYERS, 0.8F, 0.5F);
		level.playSound(null, blockPosition(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 0.7F, 0.6F);
		level.sendParticles(ParticleTypes.EXPLOSION, getX(), getY(), getZ(), 1, 0.0, 0.0, 0.0, 0.0);
		level.sendParticles(ParticleTypes.REVERSE_PORTAL, getX(), getY(), getZ(), 20, 1.0, 0.3, 1.0, 0.02);
		discard();
	}

	/** Burst damage and slowness around the detonation point. */
	private void blast(ServerLevel level, double reach, float damage, int slowAmp) {
		AABB near = getBoundingBox().inflate(reach);
		for (LivingEntity living : level.getEntitiesOfClass(LivingEntity.class, near,
				e -> e.isAlive() && !e.getUUID().equals(owner))) {
			// Turns the cubic query into a sphere of radius reach around the shot.
			if (living.distanceToSqr(this) > reach * reach) continue;
			living.hurtServer(level, source(level), damage);
			living.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 40, slowAmp));
		}
	}

	private DamageSource source(ServerLevel level) {
		// When the owner is a loaded ServerPlayer, damage goes through WeaponHits.beam. Otherwise,
		// including an owner who is offline or unloaded, it is plain magic damage.
		LivingEntity owner = owner();
		return owner instanceof ServerPlayer player
				? WeaponHits.beam(level, player, this)
				: level.damageSources().magic();
	}

	private LivingEntity owner() {
		if (owner == null || !(level() instanceof ServerLevel level)) return null;
		// The UUID is looked up again on each call. The result is null if the entity is not in
		// this level or is not living.
		Entity entity = level.getEntity(owner);
		return entity instanceof LivingEntity living ? living : null;
	}
}
