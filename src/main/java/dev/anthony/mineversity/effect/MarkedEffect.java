package dev.anthony.mineversity.effect;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

/**
 * Effect carrying client-render metadata: a presentation {@link #role} and an
 * attachment {@link #anchor}.
 */
public abstract class MarkedEffect extends MobEffect {
	/** Client presentation role. */
	public enum Role { STATE, ASPECT }

	/** Where an aspect's motes are attached. */
	public enum Anchor { HEAD, ARMS, FEET, BODY }

	/**
	 * Role and anchor are fixed at construction.
	 */
	private final Role role;
	private final Anchor anchor;

	protected MarkedEffect(Role role, MobEffectCategory category, int color, Anchor anchor) {
		super(category, color);
		this.role = role;
		this.anchor = anchor;
	}

	public final Role role() { return role; }

	public final Anchor anchor() { return anchor; }

	/** Non-ambient instance without particles but with an icon; negative amplifiers are clamped to 0. */
	public static MobEffectInstance apply(Holder<MobEffect> effect, int ticks, int amplifier) {
		// Arguments are ambient false, particles false, icon true. The amplifier is kept at 0 or
		// above, so 3 shows as level IV and -2 becomes 0 (level I).
		return new MobEffectInstance(effect, ticks, Math.max(0, amplifier), false, false, true);
	}

	public static void add(LivingEntity entity, Holder<MobEffect> effect, int ticks, int amplifier) {
		// Null entity or holder is ignored, so callers may pass a holder that is not yet
		// registered.
		if (entity != null && effect != null) entity.addEffect(apply(effect, ticks, amplifier));
	}
}
