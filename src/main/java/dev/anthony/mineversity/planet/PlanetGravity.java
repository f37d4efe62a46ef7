/*
 * Bends vanilla physics per planet by adding one shared modifier to four player attributes:
 * gravity, safe fall distance, jump strength and fall damage multiplier. apply finds the profile
 * for the player's dimension, removes the old modifier and adds target minus base for each key the
 * profile lists. Off-planet, it only removes the modifiers and resets the planet meter to EMPTY.
 * tick throttles apply to once per second after the first ticks.
 */
package dev.anthony.mineversity.planet;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.lore.ModAttachments;

import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public final class PlanetGravity {
	public static final Identifier MODIFIER = Mineversity.id("planet_gravity");

	private static final String[] KEYS = {
			"minecraft:gravity",
			"minecraft:safe_fall_distance",
			"minecraft:jump_strength",
			"minecraft:fall_damage_multiplier",
	};
	/**
	 * Matched by index with KEYS; each delta is measured against these.
	 */
	private static final double[] BASES = { 0.08, 3.0, 0.42D, 1.0 };

	private PlanetGravity() {
	}

	public static void tick(ServerPlayer player) {
		// tickCount 0 and 1 always apply; after that only multiples of 20 do, for example 20 and
		// 40, but not 2 through 19.
		if (player.tickCount % 20 != 0 && player.tickCount > 1) return;
		apply(player);
	}

	public static void apply(ServerPlayer player) {
		PlanetProfiles.Profile profile = PlanetProfiles.byDimension(player.level().dimension());
		for (int i = 0; i < KEYS.length; i++) {
			String key = KEYS[i];
			double base = BASES[i];
			// Attributes not found in the registry are skipped.
			BuiltInRegistries.ATTRIBUTE.get(Identifier.parse(key))
					.ifPresent(holder -> write(player, holder, key, base, profile));
		}
		if (profile == null) player.setAttached(ModAttachments.PLANET_METER, PlanetMeter.EMPTY);
	}

	private static void write(ServerPlayer player, Holder<Attribute> holder, String key, double base, PlanetProfiles.Profile profile) {
		AttributeInstance instance = player.getAttribute(holder);
		if (instance == null) return;

		// Removing first keeps repeated calls from stacking and clears the effect when the profile
		// is null.
		instance.removeModifier(MODIFIER);
		if (profile == null) return;

		Double target = profile.gravity.get(key);
		if (target == null) return;

		// A profile gravity of 0.04 gives a delta of −0.04 added to the attribute; a target equal
		// to its base adds nothing.
		double delta = target - base;
		if (delta != 0.0D) {
			instance.addOrUpdateTransientModifier(new AttributeModifier(MODIFIER, delta, AttributeModifier.Operation.ADD_VALUE));
		}
	}

	/**
	 * The same key and base pairs as an immutable map.
	 */
	public static Map<String, Double> bases() {
		return Map.of(
				KEYS[0], BASES[0],
				KEYS[1], BASES[1],
				KEYS[2], BASES[2],
				KEYS[3], BASES[3]
		);
	}
}
