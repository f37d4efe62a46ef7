/*
 * Registers the three crimson obsidian particle types and publishes them in static fields, which
 * are null until register() has been called. Each id is resolved through the local helper, which
 * reuses any type already registered under it.
 */
package dev.anthony.mineversity.particle;

import dev.anthony.mineversity.Mineversity;

import net.fabricmc.fabric.api.particle.v1.FabricParticleTypes;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/** Crimson obsidian particles: dripping / falling / landing. */
public final class CrimsonParticles {

    public static SimpleParticleType DRIPPING;
    public static SimpleParticleType FALLING;
    public static SimpleParticleType LANDING;

    private CrimsonParticles() {}

    /**
     * Each field is written only here, so anything that spawns these particles must run after this
     * method.
     */
    public static void register() {
        DRIPPING = register("dripping_crimson_obsidian");
        FALLING = register("falling_crimson_obsidian");
        LANDING = register("landing_crimson_obsidian");
    }

    private static SimpleParticleType register(String name) {
        Identifier id = Mineversity.id(name);
        // Returns the registered instance for a known id, so repeated registration calls still
        // leave every field pointing at the registry's object.
        if (BuiltInRegistries.PARTICLE_TYPE.containsKey(id)) {
            return (SimpleParticleType) BuiltInRegistries.PARTICLE_TYPE.getValue(id);
        }
        return Registry.register(
                BuiltInRegistries.PARTICLE_TYPE, id, FabricParticleTypes.simple());
    }
}
