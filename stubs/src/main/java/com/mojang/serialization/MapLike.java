// Stand-in for DataFixerUpper's MapLike: read access to a decoded map by key.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.Map;
import java.util.stream.Stream;

public interface MapLike<T> {
    T get(String key);

    T get(T key);

    Stream<Pair<T, T>> entries();

    static <T> MapLike<T> forMap(Map<String, T> map, DynamicOps<T> ops) {
        return new MapLike<>() {
            @Override
            public T get(String key) {
                return map.get(key);
            }

            @Override
            public T get(T key) {
                // Non-string keys give null here; DataFixerUpper's forMap is keyed by T and looks
                // keys up directly.
                return ops.getStringValue(key).result().map(map::get).orElse(null);
            }

            @Override
            public Stream<Pair<T, T>> entries() {
                return map.entrySet().stream().map(e -> Pair.of(ops.createString(e.getKey()), e.getValue()));
            }

            @Override
            public String toString() {
                return "MapLike" + map;
            }
        };
    }
}
