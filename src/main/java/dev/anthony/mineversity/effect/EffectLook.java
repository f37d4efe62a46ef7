package dev.anthony.mineversity.effect;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Head-turning, line-of-sight, target selection and fleeing helpers. Rotations are
 * also written to the {@code yRotO} / {@code xRotO} fields so no interpolation
 * from the previous rotation happens.
 */
public final class EffectLook {
	private EffectLook() {}

	/**
	 * Closest living entity other than self within range, or null when there is none. The
	 * comparison is strict, so one exactly at range is never picked.
	 */
	public static LivingEntity nearest(LivingEntity self, double range) {
		Level level = self.level();
		AABB box = self.getBoundingBox().inflate(range);
		LivingEntity best = null;
		double bestDist = range * range;
		for (Entity e : level.getEntities(self, box, o -> o instanceof LivingEntity l && l != self && l.isAlive())) {
			double d = e.distanceToSqr(self);
			if (d < bestDist) {
				bestDist = d;
				best = (LivingEntity) e;
			}
		}
		return best;
	}

	/**
	 * Same search as nearest, limited to entities EffectCombat.isUndead accepts.
	 */
	public static LivingEntity nearestUndead(LivingEntity self, double range) {
		Level level = self.level();
		AABB box = self.getBoundingBox().inflate(range);
		LivingEntity best = null;
		double bestDist = range * range;
		for (Entity e : level.getEntities(self, box, o ->
			o instanceof LivingEntity l && l != self && l.isAlive() && EffectCombat.isUndead(l))) {
			double d = e.distanceToSqr(self);
			if (d < bestDist) {
				bestDist = d;
				best = (LivingEntity) e;
			}
		}
		return best;
	}

	/**
	 * Compares current health, so an entity with equal health does not count as stronger.
	 */
	public static LivingEntity nearestStronger(LivingEntity self, double range) {
		Level level = self.level();
		AABB box = self.getBoundingBox().inflate(range);
		LivingEntity best = null;
		double bestDist = range * range;
		for (Entity e : level.getEntities(self, box, o ->
			o instanceof LivingEntity l && l != self && l.isAlive() && l.getHealth() > self.getHealth())) {
			double d = e.distanceToSqr(self);
			if (d < bestDist) {
				bestDist = d;
				best = (LivingEntity) e;
			}
		}
		return best;
	}

	/**
	 * Snap the entity's look direction to face {@code target} (eye to eye).
	 */
	public static void face(LivingEntity entity, Entity target) {
		Vec3 delta = target.getEyePosition().subtract(entity.getEyePosition());
		aim(entity, delta);
	}

	/**
	 * Snap the entity's look direction to face directly away from {@code threat}.
	 * Falls back to the threat's reverse look-vector when they're on top of us.
	 */
	public static void faceAway(LivingEntity mob, Entity threat) {
		Vec3 away = mob.getEyePosition().subtract(threat.getEyePosition());
		// Eyes closer than 0.01 blocks give no usable direction, so turn opposite the threat's
		// horizontal look. If the threat looks straight up or down, face +x instead.
		if (away.lengthSqr() < 1.0E-4) {
			Vec3 t = threat.getLookAngle();
			away = new Vec3(-t.x, 0.0, -t.z);
			if (away.lengthSqr() < 1.0E-4) away = new Vec3(1.0, 0.0, 0.0);
		}
		aim(mob, away);
	}

	private static void aim(LivingEntity entity, Vec3 delta) {
		double horiz = Math.sqrt(delta.x * delta.x + delta.z * delta.z);
		// atan2 measures from +x, while yaw 0 faces +z. Example: delta (0,0,1) gives 90 - 90 = 0,
		// and delta (-1,0,0) gives 180 - 90 = 90.
		float yaw = (float) (Math.toDegrees(Math.atan2(delta.z, delta.x)) - 90.0);
		// The floor on horiz keeps a purely vertical delta at about -90 or +90 degrees of pitch
		// instead of dividing by zero.
		float pitch = (float) -Math.toDegrees(Math.atan2(delta.y, Math.max(horiz, 1.0E-4)));
		entity.setYRot(yaw);
		entity.setXRot(pitch);
		entity.yRotO = yaw;
		entity.xRotO = pitch;
		// Head and body take the same yaw so the whole model turns together.
		entity.setYHeadRot(yaw);
		entity.yHeadRotO = yaw;
		entity.setYBodyRot(yaw);
		entity.yBodyRotO = yaw;
	}

	/**
	 * True when {@code looker} is within {@code range} and roughly facing {@code target}.
	 * {@code minDot} is the cosine threshold between the look vector and the direction to the target.
	 */
	public static boolean isLookingAt(LivingEntity looker, Entity target, double range, double minDot) {
		// Range uses entity positions, while the facing test uses eye positions. Overlapping eyes
		// count as looking.
		if (looker.distanceTo(target) > range) return false;
		Vec3 look = looker.getLookAngle();
		Vec3 to = target.getEyePosition().subtract(looker.getEyePosition());
		if (to.lengthSqr() < 1.0E-4) return true;
		return look.dot(to.normalize()) >= minDot;
	}

	/** Push a Mob's navigator away from a threat and drop its target. */
	public static void flee(Mob mob, Entity threat, double stepDistance) {
		Vec3 away = mob.position().subtract(threat.position());
		// Only x and z are used after normalising. A threat almost straight above or below gives a
		// short horizontal step. Example: threat 3 blocks west, step 8, target 8 blocks east.
		if (away.lengthSqr() < 1.0E-4) away = new Vec3(1.0, 0.0, 0.0);
		away = away.normalize();
		double tx = mob.getX() + away.x * stepDistance;
		double tz = mob.getZ() + away.z * stepDistance;
		mob.getNavigation().moveTo(tx, mob.getY(), tz, 1.35);
		mob.setTarget(null);
	}

	/**
	 * Attempt to teleport {@code entity} to a random safe spot within {@code radius}.
	 * @return true if a teleport actually happened.
	 */
	public static boolean teleportNear(ServerLevel level, LivingEntity entity, double radius) {
		for (int a = 0; a < 16; a++) {
			double ang = entity.getRandom().nextDouble() * Math.PI * 2.0;
			// Horizontal distance lies in [2, radius). Vertical offset is a whole number from -4
			// to 4. Gives up after 16 misses.
			double dist = 2.0 + entity.getRandom().nextDouble() * (radius - 2.0);
			double tx = entity.getX() + Math.cos(ang) * dist;
			double ty = entity.getY() + entity.getRandom().nextInt(9) - 4.0;
			double tz = entity.getZ() + Math.sin(ang) * dist;
			BlockPos pos = BlockPos.containing(tx, Math.floor(ty), tz);
			if (isSafe(level, pos)) {
				// Centre of the block column, standing on its floor.
				entity.teleportTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
				return true;
			}
		}
		return false;
	}

	/**
	 * Air at feet and head height over any non-air block below.
	 */
	private static boolean isSafe(ServerLevel level, BlockPos pos) {
		return level.getBlockState(pos).isAir()
			&& level.getBlockState(pos.above()).isAir()
			&& !level.getBlockState(pos.below()).isAir();
	}
}
