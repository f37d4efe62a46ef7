package dev.anthony.mineversity.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/** A marker effect: it does nothing by itself and never ticks; code reads its presence and level. */
public final class QuietEffect extends MobEffect {
	public QuietEffect(MobEffectCategory category, int color) {
		super(category, color);
	}

	@Override
	public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
		return false;
	}
}
