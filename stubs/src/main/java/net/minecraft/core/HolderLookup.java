// Stand-in for Minecraft's HolderLookup: finds holders and tags by key.
package net.minecraft.core;

import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface HolderLookup<T> {
    Optional<Holder.Reference<T>> get(ResourceKey<T> key);

    Optional<HolderSet.Named<T>> get(TagKey<T> tag);

    Stream<Holder.Reference<T>> listElements();

    default Holder.Reference<T> getOrThrow(ResourceKey<T> key) {
        // Throws NoSuchElementException, while Minecraft throws IllegalStateException here.
        return get(key).orElseThrow(() -> new NoSuchElementException("Missing element " + key));
    }

    default HolderSet.Named<T> getOrThrow(TagKey<T> tag) {
        return get(tag).orElseThrow(() -> new NoSuchElementException("Missing tag " + tag));
    }

    interface RegistryLookup<T> extends HolderLookup<T> {
        ResourceKey<? extends Registry<? extends T>> key();
    }

    interface Provider {
        <T> Optional<? extends RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> key);

        default <T> RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
            // A missing registry also gives NoSuchElementException, where Minecraft throws
            // IllegalStateException.
            return lookup(key).orElseThrow(() -> new NoSuchElementException("Missing registry " + key));
        }
    }
}
