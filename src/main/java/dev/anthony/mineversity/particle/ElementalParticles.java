/*
 * Registers three simple particle types and stores them in static fields for other code to spawn.
 * The fields stay null until register() is called.
 */
package dev.anthony.mineversity.particle;

import dev.anthony.mineversity.Mineversity;

import net.fabricmc.fabric.api.particle.v1.FabricParticleTypes;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/** Ice shard, ember ash and petal pollen particles. */
public final class ElementalParticles {
    public static SimpleParticleType ICE_SHARD;
    public static SimpleParticleType EMBER_ASH;
    public static SimpleParticleType PETAL_POLLEN;

    private ElementalParticles() {}

    public static void register() {
        ICE_SHARD = register("ice_shard");
        EMBER_ASH = register("ember_ash");
        PETAL_POLLEN = register("petal_pollen");
    }

    private static SimpleParticleType register(String path) {
        Identifier id = Mineversity.id(path);
        // Looks up the id first and registers a new simple type only when the id is absent. Either
        // way, the result is the single instance the registry holds under that id.
        return BuiltInRegistries.PARTICLE_TYPE.containsKey(id)
                ? (SimpleParticleType) BuiltInRegistries.PARTICLE_TYPE.getValue(id)
                : Registry.register(BuiltInRegistries.PARTICLE_TYPE, id, FabricParticleTypes.simple());
    }
}
