// Stand-in for DataFixerUpper's RecordBuilder: collects the fields of a map being encoded.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Stream;

public final class RecordBuilder<T> {
    private final DynamicOps<T> ops;
    private final List<Pair<T, T>> entries = new ArrayList<>();
    private Supplier<String> error;

    public RecordBuilder(DynamicOps<T> ops) {
        this.ops = ops;
    }

    public DynamicOps<T> ops() {
        return ops;
    }

    public RecordBuilder<T> add(T key, T value) {
        entries.add(Pair.of(key, value));
        return this;
    }

    public RecordBuilder<T> add(String key, T value) {
        return add(ops.createString(key), value);
    }

    public RecordBuilder<T> add(String key, DataResult<T> value) {
        if (value.isError()) {
            // Only the first failed field's message is kept, while DataFixerUpper's builder joins
            // the messages of every failed field.
            if (error == null) error = () -> value.error().get().message();
            return this;
        }
        return add(key, value.getOrThrow());
    }

    /** Builds the map: the prefix's own entries (if it is a map) come first. */
    public DataResult<T> build(T prefix) {
        if (error != null) return DataResult.error(error);
        // A prefix that is not a map is silently ignored here, while DataFixerUpper's builder
        // fails when the prefix is neither empty nor a map.
        Stream<Pair<T, T>> head = prefix == null ? Stream.empty() : ops.getMapValues(prefix).result().orElse(Stream.empty());
        return DataResult.success(ops.createMap(Stream.concat(head, entries.stream())));
    }
}
