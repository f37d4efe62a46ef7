/*
 * Registers three potions in the built-in potion registry and keeps the holders returned in static
 * fields, which stay null until init runs.
 */
package dev.anthony.mineversity.item;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.effect.ModEffects;
import dev.anthony.mineversity.effect.TinyLevels;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.alchemy.Potion;

public final class ModPotions {
    public static Holder<Potion> TINY;
    public static Holder<Potion> GIANT;
    public static Holder<Potion> HASTE;

    private ModPotions() {
    }

    public static void init() {
        TINY = register("tiny", new Potion("tiny", TinyLevels.instance(400, 0, false)));
        // Durations are in ticks: giant lasts 400 (20 seconds) and haste 3600 (three minutes),
        // both at amplifier 0, which is level I.
        GIANT = register("giant", new Potion("giant", new MobEffectInstance(ModEffects.GIANT, 400, 0)));
        HASTE = register("haste", new Potion("haste", new MobEffectInstance(MobEffects.HASTE, 3600, 0)));
    }

    /**
     * Keys the potion with Mineversity.id(name) and returns the registry's holder, so the fields
     * point at the registered entry.
     */
    private static Holder<Potion> register(final String name, final Potion potion) {
        final var key = ResourceKey.create(Registries.POTION, Mineversity.id(name));
        return Registry.registerForHolder(BuiltInRegistries.POTION, key, potion);
    }
}
