package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.world.Space;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// swimming through space: water-style movement without gravity for players in space,
// with a speed cap on every mode.
@Mixin(Player.class)
public abstract class SpaceSwimMixin {
	/**
	 * Applied to any incoming velocity before a mode runs, so an outside speed above 4 blocks per
	 * tick is cut first.
	 */
	private static final double SAFETY_CAP = 4.0D;
	private static final double CREATIVE_CAP = 1.4D;
	private static final double GLIDE_CAP = 1.35D;
	/**
	 * With the 0.98 carry, steady glide speed along the look settles at 0.018 / 0.02 = 0.9, below
	 * GLIDE_CAP.
	 */
	private static final double GLIDE_PUSH = 0.018D;
	// speed cap while swimming
	private static final double SWIM_CAP = 0.6D;

	// replaces player movement in space
	@Inject(method = "travel", at = @At("HEAD"), cancellable = true)
	private void mineversity$spaceSwim(Vec3 input, CallbackInfo cancelled) {
		Player player = (Player) (Object) this;

		if (!Space.isSpace(player.level())) return;

		// riding keeps the vanilla travel
		if (player.isPassenger()) return;

		player.setDeltaMovement(limit(player.getDeltaMovement(), SAFETY_CAP));

		// Flying is checked before fall-flying, so creative flight wins when both are set.
		if (player.getAbilities().flying) {
			creativeFly(player, input);
			cancelled.cancel();

			return;
		}

		if (player.isFallFlying()) {
			glide(player);
			cancelled.cancel();

			return;
		}

		// on the ground, vanilla walking applies
		if (player.onGround()) return;

		// sprinting swims
		boolean sprinting = player.isSprinting();

		player.setSwimming(sprinting);

		Vec3 motion = player.getDeltaMovement();
		double verticalSpeed = motion.y;

		// Jump adds 0.04 and sneak takes 0.04, so holding both cancels out.
		if (player.isJumping()) {
			verticalSpeed += 0.04D;
		}

		if (player.isShiftKeyDown()) {
			verticalSpeed -= 0.04D;
		}

		if (sprinting) {
			// The look vector's y runs from -1 to 1. Looking down past -0.2 pulls harder: pitch
			// -0.5 from rest gives -0.5 * 0.085 = -0.0425.
			float pitch = (float) player.getLookAngle().y;
			float pull = pitch < -0.2F ? 0.085F : 0.06F;

			verticalSpeed += ((double) pitch - verticalSpeed) * (double) pull;
		}

		player.setDeltaMovement(motion.x, verticalSpeed, motion.z);

		// drag and thrust as in water movement
		float horizontalInertia = sprinting ? 0.9F : 0.8F;
		double verticalInertia = 0.8D;
		float inputSpeed = 0.02F;
		float mobilityAttribute = (float) player.getAttributeValue(Attributes.WATER_MOVEMENT_EFFICIENCY);

		if (!player.onGround()) {
			mobilityAttribute *= 0.5F;
		}

		if (mobilityAttribute > 0.0F) {
			// Blends inertia toward 0.546 by the efficiency. At 0.5, a sprint inertia of 0.9
			// becomes 0.9 + (0.546 - 0.9) * 0.5 = 0.723.
			horizontalInertia += (0.54600006F - horizontalInertia) * mobilityAttribute;
			inputSpeed += (player.getSpeed() - inputSpeed) * mobilityAttribute;
		}

		if (player.hasEffect(MobEffects.DOLPHINS_GRACE)) {
			horizontalInertia = 0.96F;
		}

		player.moveRelative(inputSpeed, input);
		// Motion into a wall hit on the last move is dropped and the rest capped before the move,
		// so thrust never exceeds SWIM_CAP.
		Vec3 thrust = limit(blocked(player, player.getDeltaMovement()), SWIM_CAP);

		player.setDeltaMovement(thrust);
		player.move(MoverType.SELF, thrust);

		// The collision flags now come from this move, so the drag only keeps motion along free
		// axes.
		Vec3 drifted = blocked(player, player.getDeltaMovement());

		player.setDeltaMovement(limit(new Vec3(
			drifted.x * (double) horizontalInertia,
			drifted.y * verticalInertia,
			drifted.z * (double) horizontalInertia
		), SWIM_CAP));

		// Cancelling skips vanilla travel, so no gravity is applied.
		cancelled.cancel();
	}

	// creative flight: accelerate along the input, cap the speed, then apply drag;
	// the vertical speed carries over from before the input
	private static void creativeFly(Player player, Vec3 input) {
		// The speed on entry is capped first, so carriedVertical is never above CREATIVE_CAP.
		Vec3 entry = limit(player.getDeltaMovement(), CREATIVE_CAP);
		double carriedVertical = entry.y;

		player.setDeltaMovement(entry);

		// sprinting doubles the flying speed
		float flySpeed = player.getAbilities().getFlyingSpeed();

		if (player.isSprinting()) {
			flySpeed *= 2.0F;
		}

		player.moveRelative(flySpeed, input);

		Vec3 unclamped = new Vec3(player.getDeltaMovement().x, carriedVertical, player.getDeltaMovement().z);
		Vec3 accelerated = limit(blocked(player, unclamped), CREATIVE_CAP);

		player.setDeltaMovement(accelerated);
		player.move(MoverType.SELF, accelerated);

		Vec3 drifted = blocked(player, player.getDeltaMovement());

		// inertia 0.91, vertical 0.6
		player.setDeltaMovement(limit(new Vec3(
			drifted.x * 0.91D,
			carriedVertical * 0.6D,
			drifted.z * 0.91D
		), CREATIVE_CAP));
	}

	// gliding without gravity: keep most of the current motion and push toward where the player looks
	private static void glide(Player player) {
		// The look is blocked too, so a glide never pushes into the axis it just hit.
		Vec3 look = blocked(player, player.getLookAngle());
		Vec3 carried = blocked(player, player.getDeltaMovement()).scale(0.98D);
		Vec3 pushed = limit(carried.add(look.scale(GLIDE_PUSH)), GLIDE_CAP);

		player.setDeltaMovement(pushed);
		player.move(MoverType.SELF, pushed);

		Vec3 after = blocked(player, player.getDeltaMovement());

		player.setDeltaMovement(limit(after, GLIDE_CAP));
	}

	// zeroes the motion along the axes that collided on the last move
	private static Vec3 blocked(Player player, Vec3 delta) {
		// A horizontal collision does not say which axis, so x and z are both zeroed.
		double dx = player.horizontalCollision ? 0.0D : delta.x;
		double dy = player.verticalCollision ? 0.0D : delta.y;
		double dz = player.horizontalCollision ? 0.0D : delta.z;

		return new Vec3(dx, dy, dz);
	}

	// scales the velocity down to the cap, leaving near-zero vectors alone
	private static Vec3 limit(Vec3 velocity, double maximum) {
		double magnitudeSquared = velocity.lengthSqr();
		double limitSquared = maximum * maximum;

		// Only scales down. A vector within the cap comes back unchanged. Example: (3, 4, 0) with
		// cap 1 has length 5 and becomes (0.6, 0.8, 0).
		if (magnitudeSquared > limitSquared && magnitudeSquared > 1.0E-8D) {
			return velocity.scale(maximum / Math.sqrt(magnitudeSquared));
		}

		return velocity;
	}

	// in space, the swim pose follows sprinting, never while flying or riding
	@Inject(method = "updateSwimming", at = @At("HEAD"), cancellable = true)
	private void mineversity$spaceSwimPose(CallbackInfo cancelled) {
		Player player = (Player) (Object) this;

		if (!Space.isSpace(player.level())) return;

		if (player.getAbilities().flying) {
			// fly mode must not wear the swim tuck
			player.setSwimming(false);
		} else {
			// the tuck follows the sprint input
			player.setSwimming(player.isSprinting() && !player.isPassenger());
		}

		// Cancelling keeps vanilla updateSwimming from overriding the pose set here.
		cancelled.cancel();
	}
}
