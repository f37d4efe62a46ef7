/*
 * Wears down a Melting carrier's gear on the server once per second, throttled per entity by LAST.
 * SECONDS counts how many passes have come one after another without a long gap. On each pass,
 * every damageable item in the hands and the four armour slots loses durability that grows with
 * both the amplifier and that count. Particles are sent only when the Melting particle type
 * exists.
 */
package dev.anthony.mineversity.effect;

import dev.anthony.mineversity.particle.HeatParticles;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class MeltingEffect extends MarkedEffect {
	private static final Map<UUID, Integer> SECONDS = new ConcurrentHashMap<>();
	private static final Map<UUID, Long> LAST = new ConcurrentHashMap<>();

	public MeltingEffect() {
		super(Role.STATE, MobEffectCategory.HARMFUL, 0xFF7A24, Anchor.BODY);
	}

	@Override
	public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
		return true;
	}

	@Override
	public boolean applyEffectTick(ServerLevel level, LivingEntity entity, int amplifier) {
		long now = level.getGameTime();
		Long prev = LAST.get(entity.getUUID());
		// Skipped ticks still return true, so the effect stays active between the once-per-second
		// runs.
		if (prev != null && now - prev < 20L) return true;
		LAST.put(entity.getUUID(), now);
		// Consecutive seconds grow the durability drain; a gap of two seconds or more resets it.
		int secondsInHeat = 1;
		if (prev != null && now - prev < 40L) secondsInHeat = SECONDS.merge(entity.getUUID(), 1, Integer::sum);
		else SECONDS.put(entity.getUUID(), 1);
		// Example: amplifier 2 (level III) on the fourth consecutive second gives 3 × 4 = 12
		// durability per item; the floor keeps the loss at 1 or more.
		int durability = Math.max(1, (amplifier + 1) * secondsInHeat);
		damage(entity, entity.getMainHandItem(), EquipmentSlot.MAINHAND, durability);
		damage(entity, entity.getOffhandItem(), EquipmentSlot.OFFHAND, durability);
		damage(entity, entity.getItemBySlot(EquipmentSlot.HEAD), EquipmentSlot.HEAD, durability);
		damage(entity, entity.getItemBySlot(EquipmentSlot.CHEST), EquipmentSlot.CHEST, durability);
		damage(entity, entity.getItemBySlot(EquipmentSlot.LEGS), EquipmentSlot.LEGS, durability);
		damage(entity, entity.getItemBySlot(EquipmentSlot.FEET), EquipmentSlot.FEET, durability);
		if (HeatParticles.MELTING != null) {
			// Six wisps around the torso and three near the feet.
			level.sendParticles(HeatParticles.MELTING, entity.getX(), entity.getY() + entity.getBbHeight() * 0.55,
				entity.getZ(), 6, 0.28, 0.35, 0.28, 0.01);
			level.sendParticles(HeatParticles.MELTING, entity.getX(), entity.getY() + 0.15, entity.getZ(),
				3, 0.18, 0.05, 0.18, 0);
		}
		return true;
	}

	private static void damage(LivingEntity owner, ItemStack stack, EquipmentSlot slot, int amount) {
		// Empty stacks and items without durability are left alone; hurtAndBreak breaks the stack
		// when its durability runs out.
		if (stack.isEmpty() || !stack.isDamageableItem()) return;
		stack.hurtAndBreak(amount, owner, slot);
	}
}
