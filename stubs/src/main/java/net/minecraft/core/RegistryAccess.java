// Stand-in for Minecraft's RegistryAccess: the built-in registries plus data registries, created empty on first use.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    @Override
    <E> Optional<Registry<E>> lookup(ResourceKey<? extends Registry<? extends E>> key);

    @Override
    default <E> Registry<E> lookupOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>lookup(key).orElseThrow(() -> new NoSuchElementException("Missing registry " + key));
    }

    class ImmutableRegistryAccess implements RegistryAccess {
        private final Map<ResourceKey<?>, Registry<?>> data = new HashMap<>();

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public <E> Optional<Registry<E>> lookup(ResourceKey<? extends Registry<? extends E>> key) {
            Optional<Registry<E>> builtIn = BuiltInRegistries.lookup(key);
            if (builtIn.isPresent()) return builtIn;
            // Unlike Minecraft, which returns empty for an unknown key, this stub creates and
            // keeps an empty registry, so lookup is never empty.
            return Optional.of((Registry<E>) data.computeIfAbsent(key, k -> new MappedRegistry((ResourceKey) k)));
        }
    }
}
