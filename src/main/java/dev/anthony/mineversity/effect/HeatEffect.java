/*
 * Drives the Heat effect on the server. Each carrier is handled at most once per 20 game ticks,
 * with wisps at its arms. Every living entity within 5 blocks gains exposure time, and that time
 * sets the level of Melting applied to it. LAST holds each carrier's last handled game time; NEAR
 * holds, per carrier, the exposure ticks of each nearby entity. Both maps are static and keyed by
 * UUID, so all carriers share them.
 */
package dev.anthony.mineversity.effect;

import dev.anthony.mineversity.particle.HeatParticles;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

public final class HeatEffect extends MarkedEffect {
	private static final Map<UUID, Long> LAST = new ConcurrentHashMap<>();
	private static final Map<UUID, Map<UUID, Integer>> NEAR = new ConcurrentHashMap<>();

	public HeatEffect() {
		super(Role.ASPECT, MobEffectCategory.HARMFUL, 0xFFB15A, Anchor.ARMS);
	}

	@Override
	public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
		return true;
	}

	@Override
	public boolean applyEffectTick(ServerLevel level, LivingEntity entity, int amplifier) {
		long now = level.getGameTime();
		// Carriers not handled within the last 20 ticks no longer have Heat, so their state is dropped.
		LAST.entrySet().removeIf(e -> now - e.getValue() > 20L);
		// Exposure maps are dropped along with their carrier once its LAST entry has expired.
		NEAR.keySet().removeIf(id -> !LAST.containsKey(id));
		Long last = LAST.get(entity.getUUID());
		// Returning true keeps the effect active while throttled; the pruning above still runs on
		// every tick.
		if (last != null && now - last < 20L) return true;
		LAST.put(entity.getUUID(), now);

		if (HeatParticles.HEAT != null) {
			// Two arm wisps plus one faint wisp at the centre.
			double yaw = Math.toRadians(entity.getYRot());
			double side = 0.45;
			// (cos yaw, sin yaw) lies at right angles to the facing direction, so the ±0.45
			// offsets put the wisps on either side of the body.
			double sx = Math.cos(yaw), sz = Math.sin(yaw);
			double y = entity.getY() + entity.getBbHeight() * 0.62;
			level.sendParticles(HeatParticles.HEAT, entity.getX() + sx * side, y, entity.getZ() + sz * side, 2,
				0.05, 0.08, 0.05, 0);
			level.sendParticles(HeatParticles.HEAT, entity.getX() - sx * side, y, entity.getZ() - sz * side, 2,
				0.05, 0.08, 0.05, 0);
			level.sendParticles(HeatParticles.HEAT, entity.getX(), y, entity.getZ(), 1,
				0.08, 0.05, 0.08, 0.01);
		}

		Map<UUID, Integer> near = NEAR.computeIfAbsent(entity.getUUID(), id -> new ConcurrentHashMap<>());
		// The box query is a cube, so the squared-distance test trims it to a sphere of radius 5.
		for (LivingEntity other : level.getEntitiesOfClass(LivingEntity.class, entity.getBoundingBox().inflate(5.0),
			e -> e != entity && e.isAlive() && e.distanceToSqr(entity) <= 25.0)) {
			// Each pass stands for one second, hence +20 ticks; after three passes t is 60, which
			// gives amplifier 1.
			int t = near.getOrDefault(other.getUUID(), 0) + 20;
			near.put(other.getUUID(), t);
			// Every three seconds in range raises Melting by 1 (capped at 9); an existing higher level is kept.
			int melting = Math.min(9, t / 60);
			MobEffectInstance current = other.getEffect(HeatEffects.MELTING);
			if (current != null) melting = Math.max(melting, Math.min(9, current.getAmplifier()));
			add(other, HeatEffects.MELTING, 200, melting);
		}
		// Entities that are gone or farther than 5 blocks lose their count, so their exposure
		// starts again from 0 if they come back.
		near.keySet().removeIf(id -> {
			var candidate = level.getEntity(id);
			return candidate == null || candidate.distanceToSqr(entity) > 25.0;
		});
		return true;
	}
}
