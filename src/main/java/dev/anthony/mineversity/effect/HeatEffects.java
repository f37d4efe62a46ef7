/*
 * Registers Melting and then Heat in the built-in mob effect registry and keeps their holders in
 * static fields, which stay null until register() runs; the null check on MELTING makes repeat
 * calls do nothing.
 */
package dev.anthony.mineversity.effect;

import dev.anthony.mineversity.Mineversity;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.effect.MobEffect;

/**
 * Registers the melting and heat effects; {@link #register()} only runs once.
 */
public final class HeatEffects {
	public static Holder<MobEffect> MELTING;
	public static Holder<MobEffect> HEAT;

	private HeatEffects() {}

	public static void register() {
		if (MELTING != null) return;
		MELTING = register("melting", new MeltingEffect());
		HEAT = register("heat", new HeatEffect());
	}

	/**
	 * Keys use this mod's id with the given path.
	 */
	private static Holder<MobEffect> register(String path, MobEffect effect) {
		ResourceKey<MobEffect> key = ResourceKey.create(Registries.MOB_EFFECT, Mineversity.id(path));
		return Registry.registerForHolder(BuiltInRegistries.MOB_EFFECT, key, effect);
	}
}
