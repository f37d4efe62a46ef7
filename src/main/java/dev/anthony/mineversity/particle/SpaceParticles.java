/*
 * Registers the star and prism twinkle particle types and stores them in two static fields. Each
 * id is checked against the registry first, so an existing entry is reused rather than registered
 * a second time.
 */
package dev.anthony.mineversity.particle;

import dev.anthony.mineversity.Mineversity;

import net.fabricmc.fabric.api.particle.v1.FabricParticleTypes;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/** Star twinkle and prism twinkle particles. */
public final class SpaceParticles {

    public static SimpleParticleType STAR_TWINKLE;
    public static SimpleParticleType PRISM_TWINKLE;

    private SpaceParticles() {}

    public static void register() {
        // Star twinkle is resolved first. It is reused if present and otherwise registered as a
        // new simple type.
        Identifier id = Mineversity.id("star_twinkle");
        if (BuiltInRegistries.PARTICLE_TYPE.containsKey(id)) {
            STAR_TWINKLE =
                    (SimpleParticleType) BuiltInRegistries.PARTICLE_TYPE.getValue(id);
        } else {
            STAR_TWINKLE = Registry.register(
                    BuiltInRegistries.PARTICLE_TYPE, id, FabricParticleTypes.simple());
        }

        // Prism twinkle follows the same check-then-register steps under its own id, and each
        // field is set independently of the other.
        Identifier prism = Mineversity.id("prism_twinkle");
        if (BuiltInRegistries.PARTICLE_TYPE.containsKey(prism)) {
            PRISM_TWINKLE = (SimpleParticleType) BuiltInRegistries.PARTICLE_TYPE.getValue(prism);
        } else {
            PRISM_TWINKLE = Registry.register(
                    BuiltInRegistries.PARTICLE_TYPE, prism, FabricParticleTypes.simple());
        }
    }
}
