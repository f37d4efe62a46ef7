// Stand-in for Minecraft's WeightedList: values with weights.
package net.minecraft.util.random;

import java.util.ArrayList;
import java.util.List;

/**
 * Only stores values and weights; Minecraft's class can also draw an entry at random by weight.
 */
public final class WeightedList<E> {
    private final List<E> values;
    private final List<Integer> weights;

    private WeightedList(List<E> values, List<Integer> weights) {
        this.values = values;
        this.weights = weights;
    }

    public static <E> WeightedList<E> of() {
        return new WeightedList<>(new ArrayList<>(), new ArrayList<>());
    }

    public static <E> WeightedList<E> of(E value) {
        return new WeightedList<>(List.of(value), List.of(1));
    }

    public List<E> values() { return values; }
    public List<Integer> weights() { return weights; }
}
