package dev.anthony.mineversity.effect;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Runtime behaviour for the custom effects - the parts the vanilla amplifier can't express,
 * driven by a per-tick loop.
 */
public final class EffectBehavior {
	/** Fear's faces-away threat reach, blocks. */
	private static final double FEAR_REACH = 24.0;

	/** True Love's and Lust's look reach, blocks. */
	private static final double LOVE_REACH = 16.0;

	/** Each entity's fixated wrath target (presence = wrathing). */
	private static final java.util.Map<java.util.UUID, java.util.UUID> WRATH_TARGET =
			new java.util.concurrent.ConcurrentHashMap<>();

	/** Scoreboard team that colours the Irradiated outline. */
	private static final String GLOW_TEAM = "mineversity_irradiated";


	private EffectBehavior() {
	}

	/** Per-tick (20/sec) behaviour for one entity carrying one behaviour effect. */
	public static void tick(ModMobEffect.Kind kind, ServerLevel level, LivingEntity entity) {
		// Kinds not listed here do nothing.
		switch (kind) {
			case DROWN -> drown(level, entity);
			case ICARUS -> {
				// Kept burning for as long as the effect lasts.
				entity.setRemainingFireTicks(40);
			}
			case FEAR -> fear(level, entity);
			case HOLY -> holy(level, entity);
			case DIVINE -> divine(level, entity);
			case BLACK_PLAGUE -> {
				// Stripped every tick, so these effects can never be kept while the plague lasts.
				entity.removeEffect(MobEffects.REGENERATION);
				entity.removeEffect(MobEffects.SATURATION);
			}
			case BLEED -> bleed(level, entity);
			case STONED -> {
				// Turns to stone: rooted, no jumping; only downward motion is kept.
				entity.setJumping(false);
				Vec3 mv = entity.getDeltaMovement();
				// A negative y is kept, so the entity can still fall but never rises.
				entity.setDeltaMovement(0, Math.min(0, mv.y), 0);
				// Sends the changed velocity to clients.
				entity.syncVelocity = true;
			}
			case GLITCHED -> glitched(level, entity);
			case TRUE_LOVE -> lockLook(entity, LOVE_REACH);
			case GOONED -> {
				// Removed every tick. Lust and True Love also check GOONED themselves.
				entity.removeEffect(ModEffects.LUST);
				entity.removeEffect(ModEffects.TRUE_LOVE);
			}
			case IRRADIATED -> glow(level, entity);
			case WRATH -> wrath(level, entity);
			case SLOTH -> sloth(entity);
			case ENVY -> envy(entity);
			case LUST -> lust(entity);
			case GLUTTONY -> gluttony(entity);
			case BLESSED -> blessed(level, entity);
			case IMPOSTER -> imposter(level, entity);
			case STATIC -> staticJitter(entity);
			default -> {
			}
		}
	}

	/** STATIC in action (mobs; players are shielded): once a second, a one-in-five chance
	 *  to snap 0.85 blocks to a random side. */
	private static void staticJitter(LivingEntity entity) {
		if (entity instanceof net.minecraft.world.entity.player.Player) return;
		// Once per second with a 20% chance, so about one snap every 5 seconds on average.
		if (entity.tickCount % 20 != 0 || entity.getRandom().nextFloat() >= 0.20F) return;
		double dx = 0.0;
		double dz = 0.0;
		switch (entity.getRandom().nextInt(4)) {
			case 0 -> dx = 0.85;
			case 1 -> dx = -0.85;
			case 2 -> dz = 0.85;
			default -> dz = -0.85;
		}
		// Moved as self-movement, so walls can cut the snap short.
		entity.move(net.minecraft.world.entity.MoverType.SELF, new Vec3(dx, 0.0, dz));
	}

	/** Every server tick for players - faith upkeep. */
	public static void tickFaith(net.minecraft.server.level.ServerPlayer player) {
		dev.anthony.mineversity.lore.FaithPoints.tick(player);
	}

	public static java.util.UUID wrathTarget(java.util.UUID self) {
		return WRATH_TARGET.get(self);
	}

	/** Sets the entity's wrath target, or clears it when {@code target} is null. */
	public static void setWrathTarget(java.util.UUID self, java.util.UUID target) {
		if (target == null) WRATH_TARGET.remove(self);
		else WRATH_TARGET.put(self, target);
	}

	/** Bleed deals amplifier+1 magic damage per beat; higher amplifiers quicken the beat. */
	private static void bleed(ServerLevel level, LivingEntity entity) {
		MobEffectInstance instance = entity.getEffect(ModEffects.BLEED);
		if (instance == null) return;
		// A negative amplifier is treated as 0 for the shift.
		int amp = Math.max(0, instance.getAmplifier());
		// Each amplifier halves the beat: 16, 8, 4, 2, then every tick.
		int interval = Math.max(1, 16 >> amp);
		// At amplifier 5 and up, 16 >> amp reaches 0 and the floor of 1 makes it every tick.
		if (instance.getDuration() % interval != 0) return;
		// Deals amplifier+1 half-hearts per beat.
		entity.hurtServer(level, level.damageSources().magic(), instance.getAmplifier() + 1.0F);
	}

	/** Drown - bubbles around the victim and a half-heart of magic damage per beat;
	 *  higher amplifiers quicken the beat. */
	private static void drown(ServerLevel level, LivingEntity entity) {
		// Bubbles every 4 ticks.
		if (entity.tickCount % 4 == 0) {
			level.sendParticles(net.minecraft.core.particles.ParticleTypes.BUBBLE,
					entity.getX(), entity.getY() + entity.getBbHeight() * 0.6, entity.getZ(),
					6, 0.25, 0.30, 0.25, 0.02);
			level.sendParticles(net.minecraft.core.particles.ParticleTypes.BUBBLE_POP,
					entity.getX(), entity.getY() + entity.getBbHeight() * 0.45, entity.getZ(),
					2, 0.20, 0.15, 0.20, 0.0);
		}

		// Every 25 ticks at amplifier 0, halving per amplifier; once the interval reaches zero it hurts every tick.
		MobEffectInstance instance = entity.getEffect(ModEffects.DROWN);
		if (instance == null) return;
		// Worked numbers: 25, 12, 6, 3, 1, then 0 from amplifier 5 on.
		int interval = 25 >> Math.max(0, instance.getAmplifier());
		// An interval of 0 skips the modulo, which would throw on division by zero.
		if (interval > 0 && instance.getDuration() % interval != 0) return;
		entity.hurtServer(level, level.damageSources().magic(), 1.0F);
	}

	/** Fear - the afflicted turns its face away from the nearest stronger entity in reach. */
	private static void fear(ServerLevel level, LivingEntity afflicted) {
		LivingEntity threat = EffectLook.nearestStronger(afflicted, FEAR_REACH);
		if (threat != null) EffectLook.faceAway(afflicted, threat);
	}

	/** Holy - pushes nearby undead away and deals them magic damage once a second. */
	private static void holy(ServerLevel level, LivingEntity holder) {
		// The box reaches 5 blocks past the holder's own box on every side.
		net.minecraft.world.phys.AABB box = holder.getBoundingBox().inflate(5.0);
		for (net.minecraft.world.entity.Entity entity : level.getEntities(holder, box,
				candidate -> candidate instanceof LivingEntity living && living.isAlive() && EffectCombat.isUndead(living))) {
			LivingEntity undead = (LivingEntity) entity;
			pushAway(level, holder, undead);
			// The push happens every tick; the damage only once per second.
			if (holder.tickCount % 20 == 0) undead.hurtServer(level, level.damageSources().magic(), 2.0F);
		}
	}

	private static void pushAway(ServerLevel level, LivingEntity holder, LivingEntity undead) {
		Vec3 away = undead.position().subtract(holder.position());
		// When the two stand in the same spot the direction is undefined, so it falls back to +x.
		if (away.lengthSqr() < 1e-4) away = new Vec3(1, 0, 0);
		// Normalised, the step back is one block horizontally, at the same height.
		away = away.normalize();
		double tx = undead.getX() + away.x;
		double tz = undead.getZ() + away.z;
		net.minecraft.core.BlockPos p = BlockPos.containing(tx, undead.getY(), tz);
		// Both the feet block and the head block must be air before teleporting.
		if (level.getBlockState(p).isAir() && level.getBlockState(p.above()).isAir()) {
			undead.teleportTo(tx, undead.getY(), tz);
		} else {
			// No room to step back: push it instead.
			undead.push(away.x, 0.15, away.z);
			undead.syncVelocity = true;
		}
	}

	/** Imposter - each tick, every monster within 48 blocks targeting the imposter drops its target. */
	private static void imposter(ServerLevel level, LivingEntity holder) {
		// This runs every tick, so a monster that picks the imposter again loses it on the next
		// tick.
		net.minecraft.world.phys.AABB box = holder.getBoundingBox().inflate(48.0);
		for (net.minecraft.world.entity.Entity entity : level.getEntities(holder, box,
				candidate -> candidate instanceof net.minecraft.world.entity.monster.Monster monster
						&& monster.getTarget() == holder)) {
			((net.minecraft.world.entity.monster.Monster) entity).setTarget(null);
		}
	}

	/** Blessed - once a second: an evil holder is scorched; within 8 blocks, evil players receive
	 *  Blessed, demon-race players are scorched, and so are undead and demons. */
	private static void blessed(ServerLevel level, LivingEntity holder) {
		// Runs once a second, on the holder's own tick count.
		if (holder.tickCount % 20 != 0) return;
		if (holder instanceof net.minecraft.server.level.ServerPlayer anointed
				&& dev.anthony.mineversity.lore.FaithPoints.evilEnough(anointed)) {
			scorch(level, anointed);
		}
		net.minecraft.world.phys.AABB box = holder.getBoundingBox().inflate(8.0);
		for (net.minecraft.world.entity.Entity entity : level.getEntities(holder, box,
				candidate -> candidate instanceof LivingEntity living && living.isAlive())) {
			// The box is a cube; this trims it to an 8-block radius (64 = 8²).
			if (holder.distanceToSqr(entity) > 64.0) continue;
			LivingEntity other = (LivingEntity) entity;
			if (other instanceof net.minecraft.server.level.ServerPlayer chosen) {
				// Evil players are given Blessed; otherwise demon-race players are scorched.
				if (dev.anthony.mineversity.lore.FaithPoints.evilEnough(chosen)) {
					// The effect lasts 200 ticks (10 s) and is renewed each second while in range.
					chosen.addEffect(new MobEffectInstance(ModEffects.BLESSED, 200, 0));
				} else if (dev.anthony.mineversity.lore.FaithPoints.demonRace(chosen)) {
					scorch(level, chosen);
				}
			} else if (EffectCombat.isUndead(other) || dev.anthony.mineversity.lore.FaithPoints.demon(other)) {
				scorch(level, other);
			}
		}
	}

	/** Sets the target alight for 3 seconds and deals 2 magic damage. */
	private static void scorch(ServerLevel level, LivingEntity target) {
		// 60 ticks is 3 seconds of fire.
		target.setRemainingFireTicks(60);
		target.hurt(level.damageSources().magic(), 2.0F);
	}


	/** Divine - blinds every living entity looking at the holder, and makes nearby undead mobs flee. */
	private static void divine(ServerLevel level, LivingEntity holder) {
		net.minecraft.world.phys.AABB box = holder.getBoundingBox().inflate(16.0);
		for (net.minecraft.world.entity.Entity entity : level.getEntities(holder, box,
				candidate -> candidate instanceof LivingEntity living && living.isAlive())) {
			LivingEntity other = (LivingEntity) entity;
			if (EffectLook.isLookingAt(other, holder, 16.0, 0.82)) {
				// The blindness lasts 40 ticks and is renewed each tick while looking, so it wears
				// off about 2 seconds after the gaze breaks.
				other.addEffect(new MobEffectInstance(ModEffects.BLIND, 40, 0, false, true, true));
			}
			// Only Mob instances can be made to flee.
			if (EffectCombat.isUndead(other) && other instanceof net.minecraft.world.entity.Mob mob) {
				EffectLook.flee(mob, holder, 12.0);
			}
		}
	}

	/** Glitched - every 5 seconds, a one-in-three chance to teleport to a spot within 10 blocks. */
	private static void glitched(ServerLevel level, LivingEntity entity) {
		// Every 100 ticks (5 s) with a one-in-three chance.
		if (entity.tickCount % 100 != 0 || entity.getRandom().nextFloat() >= 0.33333334F) return;
		if (EffectLook.teleportNear(level, entity, 10.0)) {
			// The sound only plays when a spot was found. The null player means every nearby
			// listener hears it, the teleporter included.
			level.playSound(null, entity.blockPosition(),
					net.minecraft.sounds.SoundEvents.CHORUS_FRUIT_TELEPORT, net.minecraft.sounds.SoundSource.PLAYERS, 1.0F, 1.0F);
		}
	}


	/** Irradiated - sets the glowing tag; the green outline colour rides a scoreboard team. */
	private static void glow(ServerLevel level, LivingEntity entity) {
		entity.setGlowingTag(true);
		net.minecraft.world.scores.Scoreboard board = level.getScoreboard();
		net.minecraft.world.scores.PlayerTeam team = board.getPlayerTeam(GLOW_TEAM);
		// The team is made once per scoreboard, and its colour is set only at creation.
		if (team == null) {
			team = board.addPlayerTeam(GLOW_TEAM);
			team.setColor(java.util.Optional.of(net.minecraft.world.scores.TeamColor.GREEN));
		}
		String name = entity.getScoreboardName();
		// Skips re-adding when the entity is already on the team, so it is not rejoined every
		// tick.
		if (board.getPlayersTeam(name) != team) board.addPlayerToTeam(name, team);
	}

	/** Drop the glow (unless vanilla Glowing is active) and leave the team. */
	public static void clearGlow(ServerLevel level, LivingEntity entity) {
		// Vanilla Glowing keeps the outline on.
		if (!entity.hasEffect(MobEffects.GLOWING)) entity.setGlowingTag(false);
		net.minecraft.world.scores.Scoreboard board = level.getScoreboard();
		String name = entity.getScoreboardName();
		net.minecraft.world.scores.PlayerTeam team = board.getPlayersTeam(name);
		// The entity only leaves our own team; membership in any other team is left alone.
		if (team != null && GLOW_TEAM.equals(team.getName())) {
			board.removePlayerFromTeam(name, team);
		}
	}

	/** Wrath - fixates one target: faces it, sets it as a mob's target, and attacks it every 8 ticks when within 3.2 blocks. */
	private static void wrath(ServerLevel level, LivingEntity entity) {
		// The target is picked within 24 blocks and kept out to 32.
		LivingEntity target = locked(level, entity, WRATH_TARGET, 24.0);
		if (target == null) return;
		EffectLook.face(entity, target);
		if (entity instanceof net.minecraft.world.entity.Mob mob) mob.setTarget(target);
		double reach = entity.distanceTo(target);
		if (reach > 3.2) return;
		// Every 8 ticks is 2.5 attacks a second.
		if (entity.tickCount % 8 == 0) {
			// Players swing a normal player attack; other entities use their mob attack.
			if (entity instanceof net.minecraft.world.entity.player.Player player) player.attack(target);
			else entity.doHurtTarget(level, target);
		}
	}

	/** Envy - mobs and players looking at something healthier than themselves are briefly weakened. */
	private static void envy(LivingEntity entity) {
		// Only mobs and players can feel envy.
		if (!(entity instanceof net.minecraft.world.entity.Mob) && !(entity instanceof net.minecraft.world.entity.player.Player)) return;
		LivingEntity target = lookedAt(entity, 12.0);
		if (target != null && target.getHealth() > entity.getHealth()) {
			// Weakness III (amplifier 2) for 10 ticks, hidden, renewed each tick while the gaze
			// holds.
			entity.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 10, 2, false, false, false));
		}
	}

	/** Sloth - every 30 seconds, a one-in-five chance of 3 seconds of Heavy. */
	private static void sloth(LivingEntity entity) {
		// 600 ticks is 30 seconds; Heavy lasts 60 ticks.
		if (entity.tickCount % 600 != 0 || entity.getRandom().nextFloat() >= 0.20F) return;
		entity.addEffect(new net.minecraft.world.effect.MobEffectInstance(ModEffects.HEAVY, 60, 0));
	}

	/** Lust - the bearer faces the nearest living entity in reach and is pulled toward it. */
	private static void lust(LivingEntity entity) {
		// GOONED suppresses Lust entirely.
		if (entity.hasEffect(ModEffects.GOONED)) return;
		LivingEntity target = EffectLook.nearest(entity, LOVE_REACH);
		if (target == null) return;
		EffectLook.face(entity, target);
		// The pull: horizontal velocity toward the target, stopping once it is close.
		Vec3 pull = target.position().subtract(entity.position());
		if (pull.lengthSqr() > 0.36) {  // 0.6 blocks
			// The pull adds 0.06 horizontal speed per tick and stacks with the current motion.
			pull = pull.normalize().scale(0.06);
			entity.setDeltaMovement(entity.getDeltaMovement().add(pull.x, 0.0, pull.z));
			entity.syncVelocity = true;
		}
	}

	/** Gluttony - drains one experience point per tick from players that have any. */
	private static void gluttony(LivingEntity entity) {
		if (!(entity instanceof net.minecraft.server.level.ServerPlayer player)) return;
		// Drains nothing once total, level and progress are all zero.
		if (player.totalExperience <= 0 && player.experienceLevel <= 0 && player.experienceProgress <= 0) return;
		player.giveExperiencePoints(-1);
	}

	/** True Love - the bearer's gaze is locked on the nearest living entity in reach, re-set every tick. */
	private static void lockLook(LivingEntity entity, double reach) {
		// GOONED frees the gaze.
		if (entity.hasEffect(ModEffects.GOONED)) return;
		LivingEntity target = EffectLook.nearest(entity, reach);
		if (target != null) EffectLook.face(entity, target);
	}

	/** Keeps the remembered target while it lives and stays within reach + 8; otherwise picks the nearest anew. */
	private static LivingEntity locked(ServerLevel level, LivingEntity entity,
			java.util.Map<java.util.UUID, java.util.UUID> store, double reach) {
		java.util.UUID lockedId = store.get(entity.getUUID());
		if (lockedId != null) {
			net.minecraft.world.entity.Entity held = find(level, lockedId);
			// The 8-block slack stops a target at the edge of reach from flipping in and out every
			// tick.
			if (held instanceof LivingEntity living && living.isAlive() && living.distanceTo(entity) <= reach + 8.0) {
				return living;
			}
		}
		LivingEntity chosen = EffectLook.nearest(entity, reach);
		// Clears the lock when nothing is in reach, so a later pick starts fresh.
		if (chosen == null) { store.remove(entity.getUUID()); return null; }
		store.put(entity.getUUID(), chosen.getUUID());
		return chosen;
	}

	private static net.minecraft.world.entity.Entity find(ServerLevel level, java.util.UUID id) {
		return level.getEntity(id);
	}
	private static LivingEntity lookedAt(LivingEntity entity, double reach) {
		// The floor of 0.9 is also the running best. Each match raises the bar, so the result is
		// the candidate nearest the centre of view.
		LivingEntity best = null; double bestDot = 0.9;
		net.minecraft.world.phys.AABB box = entity.getBoundingBox().inflate(reach);
		for (net.minecraft.world.entity.Entity candidate : entity.level().getEntities(entity, box,
				other -> other instanceof LivingEntity living && living != entity && living.isAlive())) {
			if (!EffectLook.isLookingAt(entity, candidate, reach, bestDot)) continue;
			Vec3 to = candidate.getEyePosition().subtract(entity.getEyePosition()).normalize();
			double dot = entity.getLookAngle().dot(to);
			if (dot > bestDot) { bestDot = dot; best = (LivingEntity) candidate; }
		}
		return best;
	}
}
