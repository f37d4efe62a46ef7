/*
 * One projectile entity serves four forms, chosen by a synced integer: a sinking depth charge, a
 * rising lure lantern, a sweeping tide wave and an ink glob. The static launchers compute a start
 * point and velocity and hand them to launch(), which records the owner UUID and origin before
 * adding the entity. On the server, tick() applies the form's motion and moves the entity itself.
 * It ends the shot when it leaves its range from the origin, outlives its tick limit or hits a
 * block. A charge blasts whenever it ends, ink clouds only on hitting a block or creature, and a
 * wave calls wash() on each tick in flight.
 */
package dev.anthony.mineversity.pelagia;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.item.WeaponHits;
import dev.anthony.mineversity.loam.LoamPlay;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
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

public final class PelagiaShot extends Entity implements ItemSupplier {
	public static final int CHARGE = 0;
	public static final int LANTERN = 1;
	public static final int WAVE = 2;
	public static final int INK = 3;
	/**
	 * Form id synced to clients, which read it through form() and getItem(); it defaults to
	 * CHARGE.
	 */
	private static final EntityDataAccessor<Integer> KIND = SynchedEntityData.defineId(PelagiaShot.class, EntityDataSerializers.INT);
	/**
	 * Owner kept as a UUID and looked up in the level each time it is needed, so it resolves to
	 * null once that entity can't be found.
	 */
	private UUID owner;
	/**
	 * Start point for the range check; it is reset to the load position when read from save data.
	 */
	private Vec3 origin = Vec3.ZERO;
	/**
	 * Server ticks lived, compared with the per-form limit in tick().
	 */
	private int life;
	/**
	 * UUIDs a wave has already touched, so each creature is washed at most once per wave.
	 */
	private final Set<UUID> waved = new HashSet<>();

	public PelagiaShot(EntityType<? extends PelagiaShot> type, Level level) {
		super(type, level);
		// Block collision stays on by default; launch() turns it off for waves only.
		noPhysics = false;
	}

	public static void charge(ServerLevel level, ServerPlayer owner) {
		// Thrown from the eye at 1.05 times the look direction with a .12 upward lift, which the
		// charge gravity in tick() then wears down.
		launch(level, PelagiaMobs.DEPTH_CHARGE, CHARGE, owner, owner.getEyePosition(), owner.getLookAngle().scale(1.05).add(0, .12, 0));
		level.playSound(null, owner.blockPosition(), SoundEvents.SNOWBALL_THROW, SoundSource.PLAYERS, .7f, .8f);
	}

	public static void lantern(ServerLevel level, ServerPlayer owner) {
		// Slower lob than the charge, .7 along the look with .15 lift; tick() then levels it off
		// half a block above the start.
		launch(level, PelagiaMobs.LURE_LANTERN, LANTERN, owner, owner.getEyePosition(), owner.getLookAngle().scale(.7).add(0, .15, 0));
	}

	public static void wave(ServerLevel level, ServerPlayer owner) {
		// Starts at body height rather than at the eye and flies flat at .7 along the look, with
		// no lift added.
		launch(level, PelagiaMobs.TIDE_WAVE, WAVE, owner, owner.position().add(0, .4, 0), owner.getLookAngle().scale(.7));
		level.playSound(null, owner.blockPosition(), SoundEvents.EVOKER_CAST_SPELL, SoundSource.PLAYERS, .8f, .9f);
		level.playSound(null, owner.blockPosition(), SoundEvents.PLAYER_SPLASH_HIGH_SPEED, SoundSource.PLAYERS, .7f, 1f);
		level.playSound(null, owner.blockPosition(), SoundEvents.CONDUIT_ACTIVATE, SoundSource.PLAYERS, .6f, 1.1f);
	}

	public static void ink(ServerLevel level, LivingEntity owner, Vec3 from, Vec3 to) {
		Vec3 step = to.subtract(from);
		// Gives up when the target is within about .1 block (squared length under .01), which also
		// keeps normalize() away from a near-zero vector.
		if (step.lengthSqr() < .01) return;
		// Ink always travels at .9 per tick toward the target, whatever the distance.
		launch(level, PelagiaMobs.INK, INK, owner, from, step.normalize().scale(.9));
	}

	public int form() {
		return entityData.get(KIND);
	}

	/**
	 * Does nothing if the type was never registered. A null owner leaves the shot unowned, so
	 * source() falls back to generic damage.
	 */
	private static void launch(ServerLevel level, EntityType<PelagiaShot> type, int form, LivingEntity owner, Vec3 pos, Vec3 velocity) {
		if (type == null) return;
		PelagiaShot shot = new PelagiaShot(type, level);
		shot.entityData.set(KIND, form);
		shot.owner = owner == null ? null : owner.getUUID();
		shot.origin = pos;
		shot.setPos(pos);
		shot.setDeltaMovement(velocity);
		if (form == WAVE) shot.noPhysics = true;
		level.addFreshEntity(shot);
	}

	@Override
	public ItemStack getItem() {
		// WAVE has no item and falls to AIR, and a custom item id that resolves to AIR is treated
		// the same way, giving an empty stack.
		Item value = switch (form()) {
			case CHARGE -> BuiltInRegistries.ITEM.getValue(Mineversity.id("depth_charge"));
			case LANTERN -> BuiltInRegistries.ITEM.getValue(Mineversity.id("lure_lantern"));
			case INK -> Items.INK_SAC;
			default -> Items.AIR;
		};
		return value == null || value == Items.AIR ? ItemStack.EMPTY : new ItemStack(value);
	}

	@Override
	public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
		// Shots cannot be damaged or destroyed by attacks.
		return false;
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		builder.define(KIND, CHARGE);
	}

	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		output.putInt("Kind", form());
		output.putInt("Life", life);
		if (owner != null) output.putString("Owner", owner.toString());
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		// Missing fields fall back to CHARGE and life 0. The origin is not saved, so the range
		// check restarts from wherever the shot is loaded.
		entityData.set(KIND, input.getIntOr("Kind", CHARGE));
		life = input.getIntOr("Life", 0);
		origin = position();
		String ownerId = input.getStringOr("Owner", "");
		// An empty or malformed owner string leaves the shot unowned.
		if (!ownerId.isEmpty()) try {
			owner = UUID.fromString(ownerId);
		} catch (IllegalArgumentException ignored) {
			owner = null;
		}
	}

	@Override
	public void tick() {
		super.tick();
		// Clients only extrapolate along the synced velocity; all motion rules, hits and removal
		// run on the server.
		if (!(level() instanceof ServerLevel level)) {
			setPos(position().add(getDeltaMovement()));
			return;
		}
		life++;
		int form = form();
		if (form == CHARGE) {
			Vec3 motion = getDeltaMovement();
			// Charges fall twice as fast in water, and horizontal speed decays by 1% per tick.
			// Example: launched with .12 upward, the vertical speed is .08 after one tick in air.
			double drop = isInWater() ? .08 : .04;
			setDeltaMovement(motion.x * .99, motion.y - drop, motion.z * .99);
		} else if (form == LANTERN) {
			// Lanterns settle toward a steady .1 upward drift (v = .8v + .02), and their vertical
			// speed is zeroed once they are more than half a block above the start.
			setDeltaMovement(getDeltaMovement().scale(.8).add(0, .02, 0));
			if (getY() > origin.y + .5) setDeltaMovement(getDeltaMovement().x, 0, getDeltaMovement().z);
			level.sendParticles(ParticleTypes.GLOW, getX(), getY(), getZ(), 2, .1, .1, .1, 0);
		} else if (form == WAVE) {
			level.sendParticles(ParticleTypes.SPLASH, getX(), getY(), getZ(), 6, 1.2, .2, 1.2, .02);
			level.sendParticles(ParticleTypes.BUBBLE, getX(), getY(), getZ(), 4, 1.0, .2, 1.0, .01);
			wash(level);
		} else if (form == INK) {
			level.sendParticles(ParticleTypes.SQUID_INK, getX(), getY(), getZ(), 2, .1, .1, .1, 0);
		}
		// Position is advanced by hand from the velocity rather than through vanilla movement.
		Vec3 move = getDeltaMovement();
		Vec3 next = position().add(move);
		setPos(next);
		if (form == INK) {
			Entity ownerEntity = owner == null ? null : level.getEntity(owner);
			// The search box is swept back along this tick's move and padded by .3, so a glob
			// still hits creatures it passed between ticks. The first live non-owner found takes
			// the cloud and ends the glob.
			for (LivingEntity living : level.getEntitiesOfClass(LivingEntity.class, getBoundingBox().expandTowards(move.scale(-1)).inflate(.3),
					entity -> entity.isAlive() && entity != ownerEntity)) {
				cloud(level, living);
				discard();
				return;
			}
		}
		// Range from the origin in blocks and lifetime in ticks, per form: wave 16 and 40, lantern
		// 24 and 240, charge and ink 22 and 80.
		double range = form == WAVE ? 16 : form == LANTERN ? 24 : 22;
		int limit = form == LANTERN ? 240 : form == WAVE ? 40 : 80;
		// Only charges and ink collide with blocks, and not during their first two ticks.
		boolean blocked = form != WAVE && form != LANTERN && life > 2
				&& !level.getBlockState(BlockPos.containing(next)).getCollisionShape(level, BlockPos.containing(next)).isEmpty();
		// Running out of range or time ends every form, but only a charge still explodes; ink
		// fades without a cloud.
		if (position().distanceToSqr(origin) > range * range || life > limit) {
			if (form == CHARGE) blast(level);
			discard();
			return;
		}
		// Otherwise a charge explodes on hitting a block or landing, and ink that hits a block
		// clouds with no direct target; the shot is removed in both cases.
		if (blocked || (form == CHARGE && onGround())) {
			if (form == CHARGE) blast(level);
			else if (form == INK) cloud(level, null);
			discard();
		}
	}

	/**
	 * Affects each living thing in a box reaching 2.5 blocks out sideways and 1.2 up and down
	 * around the wave, once per wave thanks to waved.
	 */
	private void wash(ServerLevel level) {
		AABB box = getBoundingBox().inflate(2.5, 1.2, 2.5);
		Entity ownerEntity = owner == null ? null : level.getEntity(owner);
		for (LivingEntity living : level.getEntitiesOfClass(LivingEntity.class, box, Entity::isAlive)) {
			if (!waved.add(living.getUUID())) continue;
			// The owner, and every player when the owner is a player, counts as an ally and only
			// has fire cleared.
			boolean ally = living == ownerEntity || (ownerEntity instanceof ServerPlayer && living instanceof ServerPlayer);
			if (ally) {
				living.clearFire();
				continue;
			}
			// Base 39 damage goes through PelagiaPlay.boost with the owning player, or with null
			// for a non-player owner. The target then gets Slowness II for 40 ticks and a .8 shove
			// along the wave's travel direction.
			float amount = PelagiaPlay.boost(ownerEntity instanceof ServerPlayer player ? player : null, 39);
			living.hurtServer(level, source(level), amount);
			living.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 40, 1));
			Vec3 push = getDeltaMovement();
			if (push.lengthSqr() > .001) living.push(push.normalize().scale(.8));
		}
	}

	/**
	 * Damage is 42, or 52.5 when the charge is in water, passed through boost for a player owner.
	 * Every live creature except the owner within 4 blocks of the bounding box is pulled toward
	 * the centre, hurt and given Slowness II for 60 ticks.
	 */
	private void blast(ServerLevel level) {
		boolean wet = isInWater();
		float amount = 42 * (wet ? 1.25f : 1);
		Entity ownerEntity = owner == null ? null : level.getEntity(owner);
		AABB box = getBoundingBox().inflate(4);
		for (LivingEntity living : level.getEntitiesOfClass(LivingEntity.class, box, entity -> entity.isAlive() && entity != ownerEntity)) {
			Vec3 toward = position().subtract(living.position());
			if (toward.lengthSqr() > .04) {
				// The pull is capped at a length of 2 and then scaled by .4 sideways and .2
				// vertically. For example, a creature 3 blocks away horizontally gets a .8 push
				// toward the blast; creatures within .2 blocks get no push.
				Vec3 pull = toward.normalize().scale(Math.min(2, toward.length()));
				living.push(pull.x * .4, pull.y * .2, pull.z * .4);
			}
			living.hurtServer(level, source(level), PelagiaPlay.boost(ownerEntity instanceof ServerPlayer player ? player : null, amount));
			living.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 60, 1));
		}
		level.sendParticles(ParticleTypes.EXPLOSION, getX(), getY(), getZ(), 1, 0, 0, 0, 0);
		level.sendParticles(ParticleTypes.BUBBLE, getX(), getY(), getZ(), 24, 1.2, .4, 1.2, .04);
		level.playSound(null, blockPosition(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, .8f, .9f);
		PelagiaBlocks.play(level, blockPosition(), "event.pelagia_nox.depth_charge_blast");
		PelagiaPlay.downColumn(level, getX(), getY(), getZ());
	}

	private void cloud(ServerLevel level, LivingEntity hit) {
		// The direct target is blinded unless it is a boss PelagiaMob. The area pass then blinds
		// every non-boss within 3 blocks, the owner included.
		if (hit != null && !(hit instanceof PelagiaMob mob && mob.kind() != null && mob.kind().boss))
			hit.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 60, 0));
		for (LivingEntity living : level.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(3), Entity::isAlive)) {
			if (living instanceof PelagiaMob mob && mob.kind() != null && mob.kind().boss) continue;
			living.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 60, 0));
		}
		// Put out lamps at the impact and on every side of it
		BlockPos pos = blockPosition();
		PelagiaPlay.snuffLamp(level, pos);
		for (Direction direction : Direction.values()) PelagiaPlay.snuffLamp(level, pos.relative(direction));
		level.sendParticles(ParticleTypes.SQUID_INK, getX(), getY(), getZ(), 20, 1.2, .6, 1.2, .02);
		PelagiaBlocks.play(level, blockPosition(), "event.pelagia_nox.nhal_ink");
		// Every player within 24 blocks of the impact gets the ink message.
		for (ServerPlayer player : level.players())
			if (player.distanceToSqr(this) < 24 * 24)
				LoamPlay.tell(player, "mineversity.pelagia_nox.nhal.ink");
	}

	/**
	 * A player owner gets WeaponHits.beam, another living owner gets a mob attack, and an unowned
	 * shot, or one whose owner can't be found, gets a generic source.
	 */
	private DamageSource source(ServerLevel level) {
		Entity ownerEntity = owner == null ? null : level.getEntity(owner);
		if (ownerEntity instanceof ServerPlayer player) return WeaponHits.beam(level, player, this);
		if (ownerEntity instanceof LivingEntity living) return level.damageSources().mobAttack(living);
		return level.damageSources().generic();
	}
}
