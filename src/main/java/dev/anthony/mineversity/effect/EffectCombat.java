package dev.anthony.mineversity.effect;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

/** Combat-side effect rules, called from the combat hooks. */
public final class EffectCombat {
	/** Each striker's Bloodthirsty streak: current target and consecutive hits on it. */
	private static final java.util.Map<java.util.UUID, java.util.UUID> BLOOD_TARGET = new java.util.concurrent.ConcurrentHashMap<>();
	private static final java.util.Map<java.util.UUID, Integer> BLOOD_STREAK = new java.util.concurrent.ConcurrentHashMap<>();

	/**
	 * Stops the reflected thorns hit from reflecting again, for example when the attacker also has
	 * Pride.
	 */
	private static final ThreadLocal<Boolean> REFLECTING = ThreadLocal.withInitial(() -> false);
	/** Set while damage is being rewritten. */
	private static final ThreadLocal<Boolean> REWRITING = ThreadLocal.withInitial(() -> false);
	/**
	 * Set in adjustIncoming and consumed in afterDamage on the same thread.
	 */
	private static final ThreadLocal<Float> REFLECT_AMOUNT = new ThreadLocal<>();

	private EffectCombat() {
	}

	public static boolean isReflecting() {
		return REFLECTING.get();
	}

	public static boolean isRewriting() {
		return REWRITING.get();
	}

	public static void setRewriting(boolean value) {
		REWRITING.set(value);
	}

	public static boolean isUndead(LivingEntity entity) {
		return entity.getType().builtInRegistryHolder().is(EntityTypeTags.UNDEAD);
	}

	/** Adjust incoming damage for the victim's defensive effects. Records any reflect amount.
	 *  Also runs the SENDER's outgoing scaling (Pride/Lust/Bloodthirsty/Holy) if the source is an entity. */
	public static float adjustIncoming(LivingEntity victim, DamageSource source, float amount) {
		// The reflect is based on the amount before halving. Example: a hit of 10 is taken as 5
		// and reflects 7.5.
		float preReduction = amount;
		net.minecraft.world.entity.Entity attackerEntity = source.getEntity();

		// Pride halves incoming damage and reflects 75% of the original onto a living attacker.
		if (victim.hasEffect(ModEffects.PRIDE)) {
			amount *= 0.5F;
			if (attackerEntity instanceof LivingEntity) {
				REFLECT_AMOUNT.set(preReduction * 0.75F);
			}
		}

		// The attacker's scaling applies after Pride's halving. Example: a Pride attacker hitting
		// a Pride victim for 10 deals 10 × 0.5 × 0.2 = 1.
		if (attackerEntity instanceof LivingEntity attacker) {
			amount = adjustOutgoing(attacker, victim, source, amount);
		}
		// Race passives.
		amount = dev.anthony.mineversity.skill.RaceCombat.incoming(victim, source, amount);
		// Gear adjustments.
		return dev.anthony.mineversity.item.SpaceGear.adjustDamage(victim, source, amount);
	}

	public static float adjustOutgoing(LivingEntity attacker, LivingEntity victim, DamageSource source, float amount) {
		if (attacker.hasEffect(ModEffects.PRIDE)) amount *= 0.2F;
		if (attacker.hasEffect(ModEffects.LUST) && !attacker.hasEffect(ModEffects.GOONED)) amount *= 0.8F;
		if (attacker.hasEffect(ModEffects.HOLY) && isUndead(victim)) amount *= 1.5F;
		if (attacker.hasEffect(ModEffects.BLOODTHIRSTY)) {
			// Every call advances the streak, whether or not the hit lands.
			amount *= 1.0F + bloodBonus(attacker, victim);
		}
		// Race passives.
		amount = dev.anthony.mineversity.skill.RaceCombat.outgoing(attacker, victim, source, amount);
		// Skill-point passives.
		amount = dev.anthony.mineversity.skill.ModSkills.adjustHit(attacker, amount);
		// Gear adjustments.
		amount = dev.anthony.mineversity.item.GearCombat.outgoing(attacker, victim, source, amount);
		// The +10% comes after gear and before faith.
		if (dev.anthony.mineversity.lore.FaithCombat.divineTarget(attacker, victim)) amount *= 1.10F;
		// Faith adjustment.
		return dev.anthony.mineversity.faith.FaithPlay.adjustDamage(attacker, victim, amount);
	}

	public static void afterDamage(LivingEntity victim, DamageSource source, float preDmg, float actualDamage, boolean isHandled) {
		if (!isHandled && actualDamage > 0f) {
			dev.anthony.mineversity.skill.RaceCombat.onHit(victim, source);
			dev.anthony.mineversity.lore.FaithCombat.onHit(victim, source);
		}
		Float reflect = REFLECT_AMOUNT.get();
		// Cleared before any check, so a leftover amount never spills into the next hit on this
		// thread.
		REFLECT_AMOUNT.remove();
		// Handled hits never reflect.
		if (reflect != null && reflect > 0f && !isHandled
				&& source.getEntity() instanceof LivingEntity attacker
				&& victim.level() instanceof ServerLevel sl
				&& !REFLECTING.get()) {
			REFLECTING.set(true);
			try {
				attacker.hurtServer(sl, sl.damageSources().thorns(victim), reflect);
			} finally {
				REFLECTING.set(false);
			}
		}
		// Post-hit gear effects.
		dev.anthony.mineversity.item.GearCombat.afterHit(victim, source, preDmg, actualDamage, isHandled);
	}

	/**
	 * Returns the current Bloodthirsty bonus (0.0 - 1.2) for this attacker hitting this target.
	 * +5% per consecutive hit on the same target, capped at +120%. Switching target resets streak.
	 */
	private static float bloodBonus(LivingEntity attacker, LivingEntity victim) {
		java.util.UUID aId = attacker.getUUID();
		java.util.UUID vId = victim.getUUID();
		java.util.UUID prev = BLOOD_TARGET.put(aId, vId);
		int streak;
		// The first hit, or a new target, gives streak 1 and a bonus of 0. The 5th straight hit
		// gives +20%; the 25th reaches the +120% cap.
		if (vId.equals(prev)) {
			streak = BLOOD_STREAK.getOrDefault(aId, 1) + 1;
		} else {
			streak = 1;
		}
		BLOOD_STREAK.put(aId, streak);
		return Math.min(1.2F, (streak - 1) * 0.05F);
	}

}
