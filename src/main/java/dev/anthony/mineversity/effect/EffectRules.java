package dev.anthony.mineversity.effect;

import dev.anthony.mineversity.world.Purgatory;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

/**
 * Cross-effect immunities / rejections in one place.
 */
public final class EffectRules {
	private EffectRules() {}

	/**
	 * Entities with the {@code holy} effect are immune to curses (see {@link #isCurse}).
	 */
	public static boolean isCurseImmune(LivingEntity entity) {
		return entity.hasEffect(ModEffects.HOLY);
	}

	/**
	 * True when applying {@code instance} to a living entity should be rejected
	 * outright (not added at all).
	 */
	public static boolean rejects(LivingEntity entity, MobEffectInstance instance) {
		// Vanilla effects are compared by their MobEffect value, mod effects by holder.
		final MobEffect type = instance.getEffect().value();
		if (entity.hasEffect(ModEffects.GOONED)
			&& (instance.getEffect().equals(ModEffects.LUST)
			|| instance.getEffect().equals(ModEffects.TRUE_LOVE))) {
			return true;
		}
		// Drunk cannot be applied inside Purgatory levels.
		if (Purgatory.isPurgatory(entity.level()) && instance.getEffect().equals(ModEffects.DRUNK)) {
			return true;
		}
		// Only Holy grants this immunity, and it covers only the three effects isCurse lists.
		if (isCurseImmune(entity) && isCurse(instance)) {
			return true;
		}
		// Each rule stands alone and any match rejects, so their order does not change the result.
		// Saturation is blocked by either Black Plague or Irradiated, Regeneration only by Black
		// Plague.
		if (entity.hasEffect(ModEffects.BLACK_PLAGUE)
			&& (type == MobEffects.REGENERATION.value() || type == MobEffects.SATURATION.value())) {
			return true;
		}
		if ((entity.hasEffect(ModEffects.IRRADIATED) || entity.hasEffect(ModEffects.BLACK_PLAGUE))
			&& type == MobEffects.SATURATION.value()) {
			return true;
		}
		return false;
	}

	/** True for the afflictions {@link #isCurseImmune} blocks — the Black Plague
	 *  ({@link ModEffects#BLACK_PLAGUE}), Bad Luck and Bad Omen. */
	public static boolean isCurse(MobEffectInstance instance) {
		return instance.getEffect().equals(ModEffects.BLACK_PLAGUE)
			|| instance.getEffect().equals(MobEffects.UNLUCK)
			|| instance.getEffect().equals(MobEffects.BAD_OMEN);
	}

	/** The Black Plague blocks healing; Regeneration / Saturation are also
	 *  rejected at application (see {@link #rejects}). */
	public static boolean blocksHealing(LivingEntity entity) {
		return entity.hasEffect(ModEffects.BLACK_PLAGUE);
	}

	/** The Black Plague or Irradiated block saturation. */
	public static boolean blocksSaturation(LivingEntity entity) {
		return entity.hasEffect(ModEffects.BLACK_PLAGUE) || entity.hasEffect(ModEffects.IRRADIATED);
	}
}
