/*
 * Registers the melting-drop and heat-glow particle types and stores them in two static fields,
 * which are null until register() runs.
 */
package dev.anthony.mineversity.particle;

import dev.anthony.mineversity.Mineversity;

import net.fabricmc.fabric.api.particle.v1.FabricParticleTypes;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;

/**
 * Melting-drop and heat-glow particles, registered as simple particle types.
 */
public final class HeatParticles {

    public static SimpleParticleType MELTING;

    public static SimpleParticleType HEAT;

    private HeatParticles() {}

    public static void register() {
        // These calls go straight to Registry.register without first checking whether the id is
        // already present, unlike the existence check the other particle classes make.
        MELTING = Registry.register(BuiltInRegistries.PARTICLE_TYPE,
                Mineversity.id("melting_drop"), FabricParticleTypes.simple());
        HEAT = Registry.register(BuiltInRegistries.PARTICLE_TYPE,
                Mineversity.id("heat_glow"), FabricParticleTypes.simple());
    }
}
