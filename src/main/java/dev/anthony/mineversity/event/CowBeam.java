/*
 * Runs a per-UFO tractor beam that lifts a cow toward the ship. tick is called for each UFO and
 * drives a small state machine held in two static maps: COW_OF links a UFO's UUID to its captured
 * cow, and AGE counts the ticks of the lift. start fills both maps, tick advances or ends the
 * lift, and onAttack lets a player interrupt it from outside; release and the completion branch
 * clear both entries together. The maps are plain HashMaps shared by all levels and are not saved.
 */
package dev.anthony.mineversity.event;

import dev.anthony.mineversity.effect.ModEffects;
import dev.anthony.mineversity.entity.Ufo;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.cow.Cow;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * UFO cow abduction: at night an idle UFO may lock onto a cow beneath it and lift it in a slow tractor
 * beam toward the ship. A player hurting the cow (or the UFO) earns GALACTIC_OMEN for 24000 ticks and
 * frees it; completing the climb removes the cow and drops experience. State is server-side and transient.
 */
public final class CowBeam {

	private CowBeam() {}

	/**
	 * UFO UUID to cow UUID, so there is at most one cow per UFO; an entry means a lift is under
	 * way.
	 */
	private static final Map<UUID, UUID> COW_OF = new HashMap<>();
	private static final Map<UUID, Integer> AGE = new HashMap<>();

	public static void tick(Ufo ufo, ServerLevel level) {
		UUID id = ufo.getUUID();
		// A UFO that has acquired a target abandons the cow without a reward, and the cow's
		// gravity is restored.
		if (ufo.getTarget() != null) {
			release(level, id, false, null);
			return;
		}
		UUID cowId = COW_OF.get(id);
		if (cowId == null) {
			// At night each idle UFO tick has a 1 in 5000 chance of looking for a cow.
			if (level.isDarkOutside() && ufo.getRandom().nextInt(5000) == 0) start(ufo, level);
			return;
		}
		Entity entity = level.getEntity(cowId);
		// If the cow is gone (unloaded, dead or no longer a cow), the state is dropped; gravity
		// isn't touched because there is no cow to restore.
		if (!(entity instanceof Cow cow) || !cow.isAlive()) {
			COW_OF.remove(id);
			AGE.remove(id);
			return;
		}
		// Any damage shown by hurtTime, whatever its source, counts as interference: nearby
		// players get the omen and the cow is let go.
		if (cow.hurtTime > 0) {
			omen(level, ufo, cow);
			release(level, id, true, cow);
			return;
		}
		int age = AGE.getOrDefault(id, 0) + 1;
		AGE.put(id, age);
		// Lift the cow slowly with gravity off and no fall damage, drawing the beam between ship and cow.
		cow.setNoGravity(true);
		// The cow rises 0.035 blocks per tick; syncVelocity pushes the motion to clients, and
		// resetting fall distance keeps the cow from taking fall damage once it is released.
		cow.setDeltaMovement(0, 0.035, 0);
		cow.syncVelocity = true;
		cow.resetFallDistance();
		Vec3 ufoPos = ufo.position();
		Vec3 cowPos = cow.position();
		// Eight particle points at fractions 0 to 7/8 of the way from ship to cow, so the beam
		// stops just short of the cow.
		for (int i = 0; i < 8; i++) {
			double frac = i / 8.0;
			level.sendParticles(ParticleTypes.HAPPY_VILLAGER,
					ufoPos.x + (cowPos.x - ufoPos.x) * frac, ufoPos.y + (cowPos.y - ufoPos.y) * frac,
					ufoPos.z + (cowPos.z - ufoPos.z) * frac, 2, 0.15, 0.15, 0.15, 0);
		}
		// The lift ends after its 91st tick or once the cow is less than a block below the ship's
		// Y, whichever comes first; the orbs award 8 to 16 experience.
		if (age > 90 || cow.getY() > ufo.getY() - 1.0) {
			Vec3 at = cow.position();
			cow.discard();
			ExperienceOrb.award(level, at, 8 + ufo.getRandom().nextInt(9));
			COW_OF.remove(id);
			AGE.remove(id);
		}
	}

	public static void onAttack(Player player, Entity target) {
		if (!(player.level() instanceof ServerLevel level) || target == null) return;
		UUID hit = target.getUUID();
		UUID ufoId = null;
		// Matches a hit on either the cow or the UFO, and records the owning UFO's UUID.
		for (Map.Entry<UUID, UUID> entry : COW_OF.entrySet())
			if (entry.getValue().equals(hit) || entry.getKey().equals(hit)) {
				ufoId = entry.getKey();
				break;
			}
		if (ufoId == null) return;
		// The attacker always gets the omen here, even outside the ranges that omen() checks.
		player.addEffect(new MobEffectInstance(ModEffects.GALACTIC_OMEN, 24000, 0));
		Entity cowEntity = level.getEntity(COW_OF.get(ufoId));
		release(level, ufoId, true, cowEntity instanceof Cow cow ? cow : null);
	}

	private static void start(Ufo ufo, ServerLevel level) {
		// Only cows close beneath the ship.
		AABB column = new AABB(ufo.getX() - 2.5, ufo.getY() - 24, ufo.getZ() - 2.5,
				ufo.getX() + 2.5, ufo.getY(), ufo.getZ() + 2.5);
		Cow nearest = null;
		double nearestDist = Double.MAX_VALUE;
		for (Cow cow : level.getEntitiesOfClass(Cow.class, column, LivingEntity::isAlive)) {
			double dist = cow.distanceToSqr(ufo);
			if (dist < nearestDist) {
				nearestDist = dist;
				nearest = cow;
			}
		}
		if (nearest == null) return;
		COW_OF.put(ufo.getUUID(), nearest.getUUID());
		AGE.put(ufo.getUUID(), 0);
	}

	private static void omen(ServerLevel level, Ufo ufo, Cow cow) {
		for (Player player : level.players())
			if (player.distanceTo(cow) < 8 || player.distanceTo(ufo) < 16)
				player.addEffect(new MobEffectInstance(ModEffects.GALACTIC_OMEN, 24000, 0));
	}

	private static void release(ServerLevel level, UUID ufoId, boolean drop, Cow cow) {
		if (!COW_OF.containsKey(ufoId)) return;
		if (cow == null) {
			Entity e = level.getEntity(COW_OF.get(ufoId));
			if (e instanceof Cow c) cow = c;
		}
		if (cow != null) cow.setNoGravity(false);
		COW_OF.remove(ufoId);
		AGE.remove(ufoId);
		if (!drop) return;
	}
}
