package dev.anthony.mineversity.effect;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

/**
 * The Tiny effect's potency table — one place drives the shrink amount, health
 * drain, speed drain and animation rate for amplifiers 0..{@link #MAX_AMPLIFIER}.
 * Each level halves the remaining size: −70/−85/−92.5/−96.25% (amp 0..3).
 * Health: −20/−30/−40/−50%; speed: −15% from level II on; animation rate 0.5/0.3.
 */
public final class TinyLevels {
	/** Default Tiny duration in ticks. */
	public static final int DURATION = 400;
	/** Highest Tiny amplifier. */
	public static final int MAX_AMPLIFIER = 3;

	private TinyLevels() {}

	/** SCALE multiply-total at {@code amplifier}; each level halves the remaining size. */
	public static double scaleAmount(int amplifier) {
		// Negative amplifiers use the level-I value, and 3 or higher all give −0.9625.
		// Multiply-total scales size by 1 + amount, e.g. −0.85 -> 15% size.
		return switch (Math.max(0, amplifier)) {
			case 0 -> -0.70;
			case 1 -> -0.85;
			case 2 -> -0.925;
			default -> -0.9625;
		};
	}

	/** MAX_HEALTH multiply-total at {@code amplifier}. */
	public static double healthAmount(int amplifier) {
		return switch (Math.max(0, amplifier)) {
			case 0 -> -0.20;
			case 1 -> -0.30;
			case 2 -> -0.40;
			default -> -0.50;
		};
	}

	/** MOVEMENT_SPEED multiply-total: −15% from level II on, none at level I. */
	public static double speedAmount(int amplifier) {
		// Negative amplifiers get no slowdown.
		return amplifier >= 1 ? -0.15 : 0.0;
	}

	/** Animation rate per tick: 0.5, or 0.3 from amplifier 3 on. */
	public static float animRate(int amplifier) {
		return amplifier >= 3 ? 0.30f : 0.50f;
	}

	/** A fresh Tiny effect instance at one level's dose. */
	public static MobEffectInstance instance(int ticks, int amplifier, boolean showParticles) {
		// The instance is not ambient, shows particles as requested and always shows its icon.
		return new MobEffectInstance(ModEffects.TINY, ticks, amplifier, false, showParticles, true);
	}

	/** Applies one level-dose: an active effect advances one level (capped at
	 * {@link #MAX_AMPLIFIER}) and never loses remaining time. */
	public static void stack(LivingEntity entity) {
		// Example: amp 1 with 150 ticks left -> amp 2 at 400 ticks. Amp 3 with 600 ticks left ->
		// stays 3 at 600.
		MobEffectInstance current = entity.getEffect(ModEffects.TINY);
		int amp = 0;
		int dur = DURATION; // default length as the floor
		boolean particles = false;
		if (current != null) {
			amp = Math.min(MAX_AMPLIFIER, current.getAmplifier() + 1);
			dur = Math.max(DURATION, current.getDuration());
			// The new instance keeps the current particle visibility. A first dose shows none.
			particles = current.isVisible();
		}
		entity.addEffect(instance(dur, amp, particles));
	}
}
