package dev.anthony.mineversity.effect;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

/**
 * Slowed animation clock for the Tiny effect. Each client tick advances a tiny
 * entity's animation age by its level's rate (see {@link TinyLevels#animRate})
 * instead of by one tick, so age-driven animations play at that rate.
 */
public final class TinyAnim {
	// Weak keys: the map doesn't keep despawned entities alive.
	private static final Map<LivingEntity, Float> AGE = new WeakHashMap<>();

	private TinyAnim() {}

	/** Advance this tiny entity's accumulated animation clock once per client tick. */
	public static void clientTick(LivingEntity e) {
		// Server-side calls return without touching the map.
		if (!e.level().isClientSide()) return;
		MobEffectInstance tiny = e.getEffect(ModEffects.TINY);
		// Dropping the entry when the effect ends or the entity dies lets the next dose restart
		// from tickCount.
		if (tiny == null || !e.isAlive()) {
			AGE.remove(e);
			return;
		}
		float rate = TinyLevels.animRate(tiny.getAmplifier());
		Float last = AGE.get(e);
		if (last == null) {
			// The first tick seeds the clock with tickCount, so the animation continues from its
			// current age instead of jumping to 0.
			AGE.put(e, (float) e.tickCount);
			return;
		}
		// At rate 0.5, 10 ticks advance the clock by 5.
		AGE.put(e, last + rate);
	}

	/**
	 * The animation age for a renderer call; {@code partialTick} is the sub-tick
	 * fraction, scaled by the Tiny rate while the effect is active.
	 */
	public static float age(LivingEntity e, float partialTick) {
		MobEffectInstance tiny = e.getEffect(ModEffects.TINY);
		if (tiny == null) return e.tickCount + partialTick;
		float rate = TinyLevels.animRate(tiny.getAmplifier());
		Float base = AGE.get(e);
		if (base == null) return e.tickCount + partialTick * rate; // before the first tick
		return base + partialTick * rate;
	}
}
