/*
 * Registers six simple particle types under the mod's namespace and exposes each through a static
 * field, which stays null until register() runs. Every type goes through the private helper. The
 * helper returns the entry already in the registry for that id, so a later call to register()
 * assigns the same objects again rather than adding new entries.
 */
package dev.anthony.mineversity.particle;

import dev.anthony.mineversity.Mineversity;

import net.fabricmc.fabric.api.particle.v1.FabricParticleTypes;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/** Shared custom particles. */
public final class ContentParticles {

    public static SimpleParticleType LOVE_HEART;
    public static SimpleParticleType WEB_SNARE;

    public static SimpleParticleType GROWTH_BUBBLE;

    public static SimpleParticleType WATER_SLIME_DROP;

    public static SimpleParticleType LOVE_SLIME_HEART;

    public static SimpleParticleType DIRTY_SLIME_GLOB;

    private ContentParticles() {}

    public static void register() {
        LOVE_HEART = register("love_heart");
        WEB_SNARE = register("web_snare");
        GROWTH_BUBBLE = register("growth_bubble");
        WATER_SLIME_DROP = register("water_slime_drop");
        LOVE_SLIME_HEART = register("love_slime_heart");
        DIRTY_SLIME_GLOB = register("dirty_slime_glob");
    }

    /** Reuses an already registered type with the same id instead of registering twice. */
    private static SimpleParticleType register(String name) {
        Identifier id = Mineversity.id(name);
        // If the id is already registered, that entry is reused as it is. The cast assumes the
        // existing entry is a SimpleParticleType.
        if (BuiltInRegistries.PARTICLE_TYPE.containsKey(id)) {
            return (SimpleParticleType) BuiltInRegistries.PARTICLE_TYPE.getValue(id);
        }
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, id, FabricParticleTypes.simple());
    }
}
