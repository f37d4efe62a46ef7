// Stand-in for Minecraft's Registry: entries by identifier, key, value and number, plus tags.
package net.minecraft.core;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public interface Registry<T> extends HolderLookup.RegistryLookup<T>, IdMap<T> {
    @Override ResourceKey<? extends Registry<T>> key();

    Optional<Holder.Reference<T>> get(Identifier id);

    T getValue(Identifier id);

    T getValue(ResourceKey<T> key);

    Identifier getKey(T value);

    Optional<ResourceKey<T>> getResourceKey(T value);

    boolean containsKey(Identifier id);

    boolean containsKey(ResourceKey<T> key);

    Set<Identifier> keySet();

    Set<Map.Entry<ResourceKey<T>, T>> entrySet();

    Holder<T> wrapAsHolder(T value);

    default Optional<T> getOptional(Identifier id) {
        return get(id).map(Holder.Reference::value);
    }

    default Optional<T> getOptional(ResourceKey<T> key) {
        return get(key).map(Holder.Reference::value);
    }

    default Stream<T> stream() {
        return listElements().map(Holder.Reference::value);
    }

    default IdMap<Holder<T>> asHolderIdMap() {
        Registry<T> self = this;
        return new IdMap<>() {
            @Override public int getId(Holder<T> holder) { return self.getId(holder.value()); }
            @Override public Holder<T> byId(int id) { T value = self.byId(id); return value == null ? null : self.wrapAsHolder(value); }
            @Override public int size() { return self.size(); }
            @Override public java.util.Iterator<Holder<T>> iterator() { return self.listElements().<Holder<T>>map(h -> h).iterator(); }
        };
    }

    @SuppressWarnings("unchecked")
    static <T> T register(Registry<? super T> registry, Identifier id, T value) {
        // Unlike Minecraft, which casts to WritableRegistry and passes built-in registration info,
        // this stub casts to MappedRegistry, so any other Registry implementation fails here with
        // a ClassCastException.
        MappedRegistry<Object> target = (MappedRegistry<Object>) registry;
        target.register(ResourceKey.create((ResourceKey<Registry<Object>>) (Object) target.key(), id), value);
        return value;
    }

    @SuppressWarnings("unchecked")
    static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        ((MappedRegistry<V>) registry).register(key, value);
        return value;
    }

    @SuppressWarnings("unchecked")
    static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceKey<T> key, T value) {
        return ((MappedRegistry<T>) registry).register(key, value);
    }

    @SuppressWarnings("unchecked")
    static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, Identifier id, T value) {
        return registerForHolder(registry, ResourceKey.create((ResourceKey<Registry<T>>) registry.key(), id), value);
    }
}
