// Stand-in for Minecraft's MinMaxBounds: optional lower and upper bounds a number must lie within.
package net.minecraft.advancements.predicates;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Optional;

public final class MinMaxBounds {
    private MinMaxBounds() {
    }

    /** Written as a plain number (exactly that) or as {"min": a, "max": b}, either end optional. */
    public record Ints(Optional<Integer> min, Optional<Integer> max) {
        public static final Ints ANY = new Ints(Optional.empty(), Optional.empty());
        private static final Codec<Ints> RANGE = RecordCodecBuilder.create(instance -> instance.group(
                Codec.INT.optionalFieldOf("min").forGetter(Ints::min),
                Codec.INT.optionalFieldOf("max").forGetter(Ints::max)
        ).apply(instance, Ints::new));
        public static final Codec<Ints> CODEC = Codec.either(Codec.INT, RANGE)
                .xmap(either -> either.map(Ints::exactly, range -> range), Either::right);

        public static Ints exactly(int value) {
            return new Ints(Optional.of(value), Optional.of(value));
        }

        public boolean matches(int value) {
            return min.map(m -> value >= m).orElse(true) && max.map(m -> value <= m).orElse(true);
        }
    }
}
