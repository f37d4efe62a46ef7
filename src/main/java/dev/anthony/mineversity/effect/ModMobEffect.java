/*
 * Implements every Kind-driven effect as one MobEffect subclass, with the Kind fixed at
 * construction steering all of its behavior. The constructor attaches fixed attribute modifier
 * templates for some kinds, and the inherited methods apply those templates. GIANT and TINY
 * instead compute their modifiers per amplifier in the overrides and write them under fixed ids.
 * Each tick, applyEffectTick runs the kind's inline action or hands the kind to Purgatory or
 * EffectBehavior. onMobHurt deals extra lightning damage to WET entities.
 */
package dev.anthony.mineversity.effect;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.world.Purgatory;

import java.util.function.BiConsumer;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Every custom effect in one class. {@link Kind} selects the identity + behavior.
 */
public final class ModMobEffect extends MobEffect {

	public enum Kind {
		TINY, GIANT, ICY, FROZEN, BURNING, WET, HEAVY, ROOTED, IRRADIATED, BLOODTHIRSTY, TRUE_LOVE,
		GLITCHED, DIZZY, BLIND, HOLY, DIVINE, BLESSED, FEAR, DROWN, WEIGHT, STONED, DRUNK,
		ICARUS, BLACK_PLAGUE, GOONED,
		// Sin essences.
		PRIDE, WRATH, SLOTH, ENVY, LUST, GLUTTONY, GREED,
		IMPOSTER,
		PURGATORY_SICKNESS, DEMON_FIRE,
		HOTFLASH, BLIZZARD, BLEED, GALACTIC_OMEN,
		STATIC,
	}

	private final Kind kind;

	public ModMobEffect(Kind kind, MobEffectCategory category, int color) {
		super(category, color);
		this.kind = kind;
		// Templates added here are what the inherited createModifiers, addAttributeModifiers and
		// removeAttributeModifiers use. Kinds without a case get none, so those calls do nothing
		// for them.
		switch (kind) {
			case TINY -> {
				// TINY's templates hold the level-0 amounts, but the overrides apply their own
				// values. The templates let the inherited removeAttributeModifiers clear the
				// tiny_scale, tiny_health and tiny_speed ids that put writes.
				attr(Attributes.SCALE, "tiny_scale", TinyLevels.scaleAmount(0), AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
				attr(Attributes.MAX_HEALTH, "tiny_health", TinyLevels.healthAmount(0), AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
				attr(Attributes.MOVEMENT_SPEED, "tiny_speed", TinyLevels.speedAmount(0), AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
			}
			case FROZEN -> {
				// −100% jump strength disables jumping outright.
				attr(Attributes.MOVEMENT_SPEED, "frozen_speed", -0.9, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
				attr(Attributes.JUMP_STRENGTH, "frozen_jump", -1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
			}
			// The ids come from the kind name, such as heavy_jump and weight_jump, so both effects
			// can sit on one entity without sharing a modifier id.
			case HEAVY, WEIGHT -> {
				attr(Attributes.JUMP_STRENGTH, kind.name().toLowerCase(java.util.Locale.ROOT) + "_jump", -1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
				attr(Attributes.MOVEMENT_SPEED, kind.name().toLowerCase(java.util.Locale.ROOT) + "_speed", -0.35, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
			}
			case ROOTED -> {
				// Fully rooted: no walking and no jumping.
				attr(Attributes.MOVEMENT_SPEED, "rooted_speed", -1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
				attr(Attributes.JUMP_STRENGTH, "rooted_jump", -1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
			}
			case STONED -> {
				// Stiff and frozen in place.
				attr(Attributes.MOVEMENT_SPEED, "stoned_speed", -1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
				attr(Attributes.JUMP_STRENGTH, "stoned_jump", -1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
			}
			// A multiply-total amount of 1.0 doubles gravity.
			case ICARUS -> attr(Attributes.GRAVITY, "icarus_gravity", 1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
			default -> {
				// no fixed attribute modifiers
			}
		}
	}

	public Kind kind() {
		return kind;
	}

	private void attr(Holder<Attribute> attribute, String name,
			double amount, AttributeModifier.Operation operation) {
		this.addAttributeModifier(attribute, Mineversity.id(name), amount, operation);
	}

	// --- Scaling potions ---------------------------------------------------------
	//
	//  - TINY: name-based modifiers, overwritten as the amplifier changes.
	//  - GIANT: scale and health added as a share of the base value per level.

	@Override
	public void createModifiers(int amplifier, BiConsumer<Holder<Attribute>, AttributeModifier> consumer) {
		// GIANT has no templates, so its amounts are computed here. At amplifier 3, p = 4 gives
		// +200% base scale (300% size) and +50% base health.
		if (kind == Kind.GIANT) {
			int p = giantLevel(amplifier);
			// Level 1 = 150% size and +20% health, each further level adds +50% size
			// and +10% health, up to level 4.
			consumer.accept(Attributes.SCALE, modifier("effect_giant_scale", 0.5 * p, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
			consumer.accept(Attributes.MAX_HEALTH, modifier("effect_giant_health", 0.1 + 0.1 * p, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
			return;
		}
		// The TINY amounts here must stay in step with addAttributeModifiers, which writes the
		// values actually applied. At amplifier 1, scale is −0.85, leaving 15% of the total size.
		if (kind != Kind.TINY) { super.createModifiers(amplifier, consumer); return; }
		// TINY: amounts follow the amplifier (see TinyLevels).
		consumer.accept(Attributes.SCALE, modifier("tiny_scale", TinyLevels.scaleAmount(amplifier), AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
		consumer.accept(Attributes.MAX_HEALTH, modifier("tiny_health", TinyLevels.healthAmount(amplifier), AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
		consumer.accept(Attributes.MOVEMENT_SPEED, modifier("tiny_speed", TinyLevels.speedAmount(amplifier),  AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
	}

	@Override
	public void addAttributeModifiers(AttributeMap attributes, int amplifier) {
		if (kind == Kind.GIANT) {
			int p = giantLevel(amplifier);
			put(attributes, Attributes.SCALE, "effect_giant_scale", 0.5 * p, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
			put(attributes, Attributes.MAX_HEALTH, "effect_giant_health", 0.1 + 0.1 * p, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
			return;
		}
		// For TINY, going from amplifier 0 to 1 replaces tiny_scale −0.70 with −0.85 and
		// tiny_speed 0.0 with −0.15.
		if (kind != Kind.TINY) { super.addAttributeModifiers(attributes, amplifier); return; }
		put(attributes, Attributes.SCALE, "tiny_scale", TinyLevels.scaleAmount(amplifier),
				AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
		put(attributes, Attributes.MAX_HEALTH, "tiny_health", TinyLevels.healthAmount(amplifier),
				AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
		put(attributes, Attributes.MOVEMENT_SPEED, "tiny_speed", TinyLevels.speedAmount(amplifier),
				AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
	}

	@Override
	public void removeAttributeModifiers(AttributeMap attributes) {
		// The inherited removal finds no GIANT templates, so the two GIANT ids are dropped by
		// name.
		if (kind == Kind.GIANT) {
			drop(attributes, Attributes.SCALE, "effect_giant_scale");
			drop(attributes, Attributes.MAX_HEALTH, "effect_giant_health");
			return;
		}
		// TINY also lands here: its constructor templates carry the same ids that put used, so the
		// inherited removal clears them.
		super.removeAttributeModifiers(attributes);
	}

	/** Level 1..4 for a Growth amplifier (0..3; higher amplifiers keep level 4). */
	private static int giantLevel(int amplifier) {
		// Negative amplifiers clamp to level 1, and amplifier 7 gives level 4.
		return Math.max(0, Math.min(amplifier, 3)) + 1;
	}

	private static AttributeModifier modifier(
			String name, double amount, AttributeModifier.Operation operation) {
		return new AttributeModifier(Mineversity.id(name), amount, operation);
	}

	private static void put(AttributeMap attributes,
			Holder<Attribute> attribute,
			String name, double amount, AttributeModifier.Operation operation) {
		AttributeInstance inst = attributes.getInstance(attribute);
		// Entities without this attribute are skipped.
		if (inst == null) return;
		Identifier id = Mineversity.id(name);
		inst.removeModifier(id); // overwrite by name — amplifier changes replace, not stack
		inst.addPermanentModifier(new AttributeModifier(id, amount, operation));
	}

	private static void drop(AttributeMap attributes,
			Holder<Attribute> attribute, String name) {
		AttributeInstance inst = attributes.getInstance(attribute);
		if (inst != null) inst.removeModifier(Mineversity.id(name));
	}

	public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
		// Every kind ticks every tick.
		return true;
	}

	public boolean applyEffectTick(ServerLevel level, LivingEntity entity, int amplifier) {
		switch (kind) {
			// These kinds act only through attribute modifiers, so nothing runs per tick.
			case TINY, GIANT, HEAVY, WEIGHT -> {
				// attribute-only kinds
			}
			// Adds 2 frozen ticks per tick up to a cap of 140, so from zero the cap is reached
			// after 70 ticks.
			case ICY -> entity.setTicksFrozen(Math.min(entity.getTicksFrozen() + 2, 140));
			case FROZEN -> { entity.setTicksFrozen(Math.max(entity.getTicksFrozen(), 200)); entity.setJumping(false); }
			// Resetting fire to 80 every tick keeps the entity burning and leaves up to 80 ticks
			// of fire once the effect ends.
			case BURNING -> entity.setRemainingFireTicks(80);
			case WET -> entity.clearFire();
			// Horizontal motion is zeroed and only downward vertical motion is kept, so an upward
			// velocity of 0.42 becomes 0 while a fall at −0.3 continues.
			case ROOTED -> entity.setDeltaMovement(0.0, Math.min(0.0, entity.getDeltaMovement().y), 0.0);
			case PURGATORY_SICKNESS -> Purgatory.onSickness(level, entity);
			case DEMON_FIRE -> Purgatory.onDemonFire(level, entity);
			// All other kinds are handled by EffectBehavior.
			default -> EffectBehavior.tick(kind, level, entity);
		}
		// Returning true keeps the effect; the game removes an effect whose tick returns false.
		return true;
	}

	public void onMobHurt(ServerLevel level, LivingEntity entity, int amplifier, DamageSource source, float amount) {
		// Wet draws electricity: lightning damage is dealt a second time.
		if (kind == Kind.WET && source.is(DamageTypeTags.IS_LIGHTNING)) {
			// Health is set directly, so the repeat skips armor and other damage reductions. For
			// example, 5 lightning damage takes a further 5 health, floored at zero.
			entity.setHealth(Math.max(0.0F, entity.getHealth() - amount));
		}
	}
}
