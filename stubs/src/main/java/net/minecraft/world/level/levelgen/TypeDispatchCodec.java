// Helper of the stand-in (not a Minecraft class): a codec that writes a "type" key naming the value's own map codec in a registry.
package net.minecraft.world.level.levelgen;

import java.util.function.Function;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.RecordBuilder;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;

public final class TypeDispatchCodec {
    private TypeDispatchCodec() {}

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <E> Codec<E> of(Registry<? extends MapCodec<? extends E>> registry, Function<E, ? extends MapCodec<? extends E>> codecOf) {
        Registry raw = registry;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encode(E input, DynamicOps<T> ops, T prefix) {
                MapCodec codec = codecOf.apply(input);
                Identifier id = raw.getKey(codec);
                if (id == null) return DataResult.error(() -> "Unregistered codec for " + input);
                RecordBuilder<T> builder = ops.mapBuilder().add("type", ops.createString(id.toString()));
                return codec.encode(input, ops, builder).build(prefix);
            }

            @Override
            public <T> DataResult<Pair<E, T>> decode(DynamicOps<T> ops, T input) {
                // Decoding reads "type" as an identifier and gives that map codec the whole map,
                // "type" key included; the pair's second value is the whole input, not what is
                // left after decoding.
                return ops.getMap(input).flatMap(map -> ops.getStringValue(map.get("type")).flatMap(type -> {
                    Object codec = raw.getValue(Identifier.parse(type));
                    if (!(codec instanceof MapCodec mapCodec)) return DataResult.error(() -> "Unknown type " + type);
                    return ((DataResult<E>) mapCodec.decode(ops, map)).map(e -> Pair.of(e, input));
                }));
            }
        };
    }
}
