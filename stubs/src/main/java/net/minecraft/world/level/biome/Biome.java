// Stand-in for Minecraft's Biome: a biome; its data comes from data packs, so here it is only a registry entry.
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class Biome {
    /** A biome holder written as its id and read back from the biome registry of the data packs. */
    public static final Codec<Holder<Biome>> CODEC = Identifier.CODEC.xmap(
            id -> BiomeLookup.resolve(id),
            holder -> holder.unwrapKey().map(ResourceKey::identifier).orElseThrow());

    /** Where biome ids are looked up while data is read; the server sets it from its registries. */
    public static final class BiomeLookup {
        private static Registry<Biome> registry;

        private BiomeLookup() {}

        public static void set(Registry<Biome> biomes) {
            registry = biomes;
        }

        static Holder<Biome> resolve(Identifier id) {
            return registry.get(id).orElseThrow(() -> new IllegalArgumentException("Unknown biome " + id));
        }
    }
}
