package dev.anthony.mineversity.effect;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.particle.GearParticles;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;

/**
 * Disease - harmful: a periodic point of magic damage (never below one health) and a
 * sickly cloud of motes (see {@link GearParticles#DISEASE_MOTE}). Stacking the
 * amplifier tightens the damage tick.
 */
public final class DiseaseEffect extends MobEffect {

	public static Holder<MobEffect> DISEASE;

	private DiseaseEffect() {
		super(MobEffectCategory.HARMFUL, 0x2EC8A0);
	}

	public static void init() {
		// Registers only once; later calls leave the existing holder in place.
		if (DISEASE != null) return;
		ResourceKey<MobEffect> id = ResourceKey.create(Registries.MOB_EFFECT, Mineversity.id("disease"));
		DISEASE = Registry.registerForHolder(BuiltInRegistries.MOB_EFFECT, id, new DiseaseEffect());
	}

	@Override public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
		// Tick damage faster at higher amplifiers: amplifier 0 -> every 25, then shrinking to a floor of 10.
		int interval = Math.max(10, 25 >> amplifier);
		// The timing follows the effect's remaining duration, not the entity's age.
		return duration % interval == 0;
	}

	@Override public boolean applyEffectTick(ServerLevel level, LivingEntity entity, int amplifier) {
		// Only hurts while health is above one point.
		if (entity.getHealth() > 1.0F) {
			entity.hurtServer(level, level.damageSources().magic(), 1.0F);
		}
		// The particle may be unregistered, so the motes are skipped while it is null.
		if (GearParticles.DISEASE_MOTE != null) {
			level.sendParticles(GearParticles.DISEASE_MOTE,
					entity.getX(), entity.getY() + entity.getBbHeight() * 0.55, entity.getZ(),
					3, 0.18, 0.20, 0.18, 0.01);
		}
		// Returning true keeps the effect running.
		return true;
	}
}
