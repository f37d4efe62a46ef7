package dev.anthony.mineversity.item;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

/**
 * Chronobauble effects:
 * <ul>
 *   <li>While worn, {@link #scale} shortens a duration by 10%.</li>
 *   <li>While held in the offhand, each hit stacks Speed on the attacker and Slowness on the
 *       target. Each stack adds 5 seconds, up to amplifier 5.</li>
 * </ul>
 */
public final class Chrono {
	private Chrono() {
	}

	/**
	 * Shortens {@code ticks} by 10% while the player wears the Chronobauble.
	 */
	public static int scale(ServerPlayer owner, int ticks) {
		// Durations of 1 tick or less are returned unchanged.
		if (ticks <= 1 || owner == null || ModItems.CHRONOBAUBLE == null) {
			return ticks;
		}
		if (!EquipSlots.wearing(owner, ModItems.CHRONOBAUBLE)) {
			return ticks;
		}
		// Example: 100 ticks become 90, and 5 become 4 after rounding down. The result is never
		// below 1.
		return Math.max(1, (int) Math.floor(ticks * 0.90));
	}

	/**
	 * Called when a player lands a hit.
	 */
	public static void onHit(ServerPlayer attacker, LivingEntity target) {
		if (attacker == null || target == null || ModItems.CHRONOBAUBLE == null) {
			return;
		}
		// Hits count only with the bauble in the offhand, unlike scale(), which checks the worn
		// slot.
		if (!attacker.getOffhandItem().is(ModItems.CHRONOBAUBLE)) {
			return;
		}
		stack(attacker, MobEffects.SPEED);
		stack(target, MobEffects.SLOWNESS);
	}

	private static void stack(LivingEntity entity, Holder<MobEffect> effect) {
		MobEffectInstance current = entity.getEffect(effect);
		int amplifier = 0;
		// A new effect lasts 500 ticks at amplifier 0. Each later hit adds 100 ticks to the
		// remaining time and raises the amplifier by one, up to 5. The duration has no cap.
		int duration = 500;
		if (current != null) {
			amplifier = Math.min(5, current.getAmplifier() + 1);
			duration = current.getDuration() + 100;
		}
		entity.addEffect(new MobEffectInstance(effect, duration, amplifier));
	}
}
