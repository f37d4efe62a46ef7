/*
 * Creates, moves, hits with, saves and restores the Cantara shots. note() and disc() go through
 * launch(), which packs form and color into the one synced int, records owner UUID and damage, and
 * adds the shot to the level before the caller sets flags and turns off gravity. Each server tick
 * increments life and hands off to flyNote or flyDisc by form. The client only moves the shot by
 * its velocity. Targets come from first() filtered by foe(), and the owner is looked up again by
 * UUID each time it is needed for a damage source, reflection or homing.
 */
package dev.anthony.mineversity.cantara;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.item.WeaponHits;

import java.awt.Color;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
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

// A gravity-free shot in one of two forms.
// Pitch Note: flies straight and hurts the first foe it touches; a note from
// the Maestra that meets a blocking player is turned back on her.
// Prism Disc: flies out, refracts once off a block toward a nearby foe, then
// returns to its owner.
// The synced data packs form * 10 + color.
public final class CantaraShot extends Entity implements ItemSupplier {

	/**
	 * Colors fill the units digit of DATA.
	 */
	public static final int GOLD = 0;
	public static final int VIOLET = 1;
	public static final int WHITE = 2;

	/**
	 * Forms fill the tens digit of DATA; a violet note is 0 * 10 + 1 = 1, and a disc is 10.
	 */
	public static final int NOTE = 0;
	public static final int DISC = 1;

	/**
	 * Synced so the client can choose the rendered item in getItem().
	 */
	private static final EntityDataAccessor<Integer> DATA = SynchedEntityData.defineId(CantaraShot.class,
			EntityDataSerializers.INT);

	/**
	 * Kept as a UUID and resolved to an entity on each use through ownerEntity().
	 */
	private UUID owner;
	/**
	 * 7 applies only to shots made without launch, and it is also the fallback when reading saves.
	 */
	private float damage = 7.0f;
	/**
	 * Server ticks since spawn; notes expire after 40 and discs after 80.
	 */
	private int life;
	/**
	 * back means the disc is homing to its owner, and bent means it has already refracted.
	 * traveled counts ticks on the current outward leg.
	 */
	private boolean back;
	private boolean bent;
	private boolean weakness;
	private boolean slowness;
	/**
	 * Only notes with this flag are turned back by a blocking player.
	 */
	private boolean fromIlune;
	private int traveled;

	public CantaraShot(EntityType<? extends CantaraShot> type, Level level) {
		super(type, level);
	}

	/**
	 * The flags are set on the shot after launch() has already added it to the level. Nothing is
	 * spawned if PITCH_NOTE is not registered.
	 */
	public static void note(ServerLevel level, LivingEntity owner, Vec3 pos, Vec3 velocity, int color,
			float damage, boolean slowness, boolean weakness, boolean ilune) {
		var shot = launch(level, CantaraMobs.PITCH_NOTE, NOTE, color, owner, pos, velocity, damage);
		if (shot != null) {
			shot.slowness = slowness;
			shot.weakness = weakness;
			shot.fromIlune = ilune;
			shot.setNoGravity(true);
		}
	}

	public static void disc(ServerLevel level, LivingEntity owner, Vec3 pos, Vec3 velocity, float damage) {
		var shot = launch(level, CantaraMobs.PRISM_DISC, DISC, GOLD, owner, pos, velocity, damage);
		if (shot != null)
			shot.setNoGravity(true);
	}

	private static CantaraShot launch(ServerLevel level, EntityType<CantaraShot> type, int form, int color,
			LivingEntity owner, Vec3 pos, Vec3 velocity, float damage) {
		if (type == null)
			return null;
		var shot = new CantaraShot(type, level);
		shot.entityData.set(DATA, form * 10 + color);
		shot.owner = owner == null ? null : owner.getUUID();
		shot.damage = damage;
		shot.setPos(pos);
		shot.setDeltaMovement(velocity);
		level.addFreshEntity(shot);
		return shot;
	}

	/**
	 * Example: DATA 12 gives color 2 (WHITE) and form 1, so disc() is true.
	 */
	public int color() {
		return entityData.get(DATA) % 10;
	}

	public boolean disc() {
		return entityData.get(DATA) / 10 == DISC;
	}

	/**
	 * A disc ignores color, and an unrecognised note color falls back to the gold item.
	 */
	@Override
	public ItemStack getItem() {
		String id;
		if (disc())
			id = "prism_disc";
		else
			id = switch (color()) {
				case VIOLET -> "pitch_note_violet";
				case WHITE -> "pitch_note_white";
				default -> "pitch_note_gold";
			};
		var item = BuiltInRegistries.ITEM.getValue(Mineversity.id(id));
		return item == null ? ItemStack.EMPTY : new ItemStack(item);
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		builder.define(DATA, 0);
	}

	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		output.putInt("Data", entityData.get(DATA));
		output.putFloat("Damage", damage);
		output.putInt("Life", life);
		output.putBoolean("Back", back);
		output.putBoolean("Bent", bent);
		output.putBoolean("Weak", weakness);
		output.putBoolean("Slow", slowness);
		output.putBoolean("Ilune", fromIlune);
		if (owner != null)
			output.putString("Owner", owner.toString());
	}

	/**
	 * A missing or malformed Owner string leaves the owner null. Every other field falls back to
	 * the same default it has on a new shot.
	 */
	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		entityData.set(DATA, input.getIntOr("Data", 0));
		damage = input.getFloatOr("Damage", 7.0f);
		life = input.getIntOr("Life", 0);
		back = input.getBooleanOr("Back", false);
		bent = input.getBooleanOr("Bent", false);
		weakness = input.getBooleanOr("Weak", false);
		slowness = input.getBooleanOr("Slow", false);
		fromIlune = input.getBooleanOr("Ilune", false);
		var ownerId = input.getStringOr("Owner", "");
		if (!ownerId.isEmpty())
			try {
				owner = UUID.fromString(ownerId);
			} catch (IllegalArgumentException ignored) {
				owner = null;
			}
	}

	/**
	 * Always false, so nothing can damage or destroy the shot.
	 */
	@Override
	public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
		return false;
	}

	/**
	 * The client moves the shot itself without collision, while all hit, block and lifetime logic
	 * runs on the server.
	 */
	@Override
	public void tick() {
		super.tick();
		if (level().isClientSide()) {
			setPos(position().add(getDeltaMovement()));
			return;
		}
		if (!(level() instanceof ServerLevel))
			return;
		var level = (ServerLevel) level();
		life++;

		if (disc())
			flyDisc(level);
		else
			flyNote(level);
	}

	private void flyNote(ServerLevel level) {
		var next = position().add(getDeltaMovement());
		// The search box is swept along this tick's velocity and grown by 0.2, so fast notes
		// cannot skip past a target.
		var hit = first(level, getBoundingBox().expandTowards(getDeltaMovement()).inflate(0.2), false);
		// Blocks are ignored on the first tick, because life is already 1 there, so a note fired
		// from inside a block still gets out.
		boolean blocked = life > 1 && !level.getBlockState(BlockPos.containing(next)).isAir();
		setPos(next);
		// Reflection is checked before damage, so a blocking player takes nothing from a note
		// marked as Ilune's.
		if (hit instanceof Player player && player.isBlocking() && fromIlune) {
			reflect(level);
			return;
		}
		if (hit != null) {
			// CantaraPlay.pitched receives the resolved owner, which may be null.
			float amount = CantaraPlay.pitched(ownerEntity(level), damage);
			hit.hurtServer(level, ownerSource(level), amount);
			// Slowness lasts 40 ticks and weakness 60, both at the lowest level.
			if (slowness)
				hit.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 40, 0));
			if (weakness)
				hit.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 60, 0));
			discard();
			return;
		}
		// An entity hit takes priority over a block. Otherwise the note dies in the first non-air
		// cell or after tick 40.
		if (blocked || life > 40)
			discard();
	}

	/**
	 * The sound plays and the note is discarded even when the owner cannot be found.
	 */
	private void reflect(ServerLevel level) {
		// A blocked note from the Maestra hits her back for triple damage.
		var owner = ownerEntity(level);
		if (owner instanceof LivingEntity living)
			living.hurtServer(level, level.damageSources().magic(), damage * 3.0f);
		level.playSound(null, blockPosition(),
				BuiltInRegistries.SOUND_EVENT.getValue(Mineversity.id("entity.maestra_ilune.reflect")),
				SoundSource.HOSTILE, 1.0f, 1.0f);
		discard();
	}

	private void flyDisc(ServerLevel level) {
		var owner = ownerEntity(level);
		// While returning, velocity is set every tick toward the owner's eyes at speed 1.1. The
		// disc vanishes once it is within about 1.1 blocks (squared distance 1.2). With no owner
		// found, it keeps its velocity until the life cap.
		if (back && owner != null) {
			var pull = owner.getEyePosition().subtract(position());
			if (pull.lengthSqr() < 1.2) {
				discard();
				return;
			}
			setDeltaMovement(pull.normalize().scale(1.1));
		}
		var move = getDeltaMovement();
		var next = position().add(move);
		var hit = first(level, getBoundingBox().expandTowards(move).inflate(0.3), false);
		boolean blocked = life > 1 && !level.getBlockState(BlockPos.containing(next)).isAir();
		setPos(next);
		traveled++;

		// Hue cycles every 20 ticks, so life 5 gives hue 0.25. The OR forces an opaque alpha.
		int hue = 0xFF000000 | Color.HSBtoRGB((life % 20) / 20.0f, 0.8f, 1.0f);
		level.sendParticles(new DustParticleOptions(hue, 1.0f), getX(), getY(), getZ(), 2, 0.05, 0.05, 0.05,
				0.0);

		// A hit does not end the disc, which keeps flying and can hit again on later ticks. It
		// also applies 60 ticks of glowing.
		if (hit != null) {
			hit.hurtServer(level, ownerSource(level), damage);
			hit.addEffect(new MobEffectInstance(MobEffects.GLOWING, 60, 0));
			level.playSound(null, blockPosition(), SoundEvents.AMETHYST_BLOCK_HIT, SoundSource.PLAYERS, 0.8f,
					1.2f);
		}
		// The outward leg ends on a block or after 24 ticks of travel. Only the first block
		// triggers a refraction, and anything after that sends the disc home.
		if (!back && (blocked || traveled >= 24)) {
			if (blocked && !bent)
				refract(level);
			// One refraction at most, then it turns home.
			else
				back = true;
		}
		// The disc is removed after 80 ticks wherever it is, whether or not it is returning.
		if (life > 80)
			discard();
	}

	// Bent once, on hitting a block: aim at the nearest foe within 6 blocks.
	private void refract(ServerLevel level) {
		bent = true;
		back = true;
		LivingEntity nearest = null;
		// 36 is 6 squared, matching the 6-block search box. With no foe inside it, back stays true
		// and the disc homes. A found foe gets a fresh 24-tick leg aimed at its eyes at speed 1.0.
		double best = 36.0;
		for (var living : level.getEntitiesOfClass(LivingEntity.class,
				getBoundingBox().inflate(6.0), this::foe)) {
			double distance = living.distanceToSqr(this);
			if (distance < best) {
				best = distance;
				nearest = living;
			}
		}
		if (nearest != null) {
			setDeltaMovement(nearest.getEyePosition().subtract(position()).normalize().scale(1.0));
			back = false;
			traveled = 0;
		}
	}

	/**
	 * allowOwner lets the owner qualify too; both calls here pass false, so only foes come back.
	 * The first entity the level query yields is returned, which need not be the nearest.
	 */
	private LivingEntity first(ServerLevel level, AABB box, boolean allowOwner) {
		for (var living : level.getEntitiesOfClass(LivingEntity.class, box,
				entity -> foe(entity)
						|| allowOwner && owner != null && entity.getUUID().equals(owner)))
			if (allowOwner || owner == null || !living.getUUID().equals(owner))
				return living;
		return null;
	}

	/**
	 * With no owner recorded, every living, non-spectator entity counts as a foe.
	 */
	private boolean foe(LivingEntity living) {
		return living.isAlive() && !living.isSpectator()
				&& (owner == null || !living.getUUID().equals(owner));
	}

	/**
	 * Players are found anywhere in the level, but other owners only within 48 blocks of the shot.
	 * Beyond that it gives null, so damage falls back to magic and a reflected note hurts no one.
	 */
	private Entity ownerEntity(ServerLevel level) {
		if (owner == null)
			return null;
		var player = level.getPlayerByUUID(owner);
		if (player != null)
			return player;
		// Otherwise look for a living owner by uuid within 48 blocks.
		var box = getBoundingBox().inflate(48.0);
		for (var living : level.<LivingEntity>getEntitiesOfClass(LivingEntity.class, box))
			if (living.getUUID().equals(owner))
				return living;
		return null;
	}

	/**
	 * The type of the resolved owner chooses the source: a player beam, a mob attack, or plain
	 * magic when no owner is found.
	 */
	private DamageSource ownerSource(ServerLevel level) {
		var owner = ownerEntity(level);
		if (owner instanceof Player player)
			return WeaponHits.beam(level, player, this);
		if (owner instanceof LivingEntity living)
			return level.damageSources().mobAttack(living);
		return level.damageSources().magic();
	}

}
