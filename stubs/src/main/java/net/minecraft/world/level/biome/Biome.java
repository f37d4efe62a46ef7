// Stand-in for Minecraft's Biome: a biome; its data comes from data packs, so here it is only a registry entry.
package net.minecraft.world.level.biome;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public class Biome {
    /** A biome holder written as its id and read back from the biome registry of the data packs. */
    public static final Codec<Holder<Biome>> CODEC = Identifier.CODEC.xmap(
            id -> BiomeLookup.resolve(id),
            holder -> holder.unwrapKey().map(ResourceKey::identifier).orElseThrow());

    /** Biomes written as "#tag", one id, or a list of ids; read from the biome registry of the data packs. */
    public static final Codec<HolderSet<Biome>> LIST_CODEC = Codec.either(Codec.STRING, Identifier.CODEC.listOf()).xmap(
            either -> either.map(BiomeLookup::resolveSet, ids -> HolderSet.direct(ids.stream().map(BiomeLookup::resolve).toArray(Holder[]::new))),
            set -> Either.right(set.stream().map(holder -> holder.unwrapKey().orElseThrow().identifier()).toList()));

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

        static HolderSet<Biome> resolveSet(String name) {
            if (!name.startsWith("#")) return HolderSet.direct(resolve(Identifier.parse(name)));
            TagKey<Biome> tag = TagKey.create(registry.key(), Identifier.parse(name.substring(1)));
            return registry.get(tag).map(set -> (HolderSet<Biome>) set).orElseGet(HolderSet::direct);
        }
    }
}
