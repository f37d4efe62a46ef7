// Stand-in for Minecraft's PalettedContainer: a fixed cube of values (4x4x4 biomes or 16x16x16 states), kept in a plain array.
package net.minecraft.world.level.chunk;

import java.util.function.Predicate;

public class PalettedContainer<T> {
    private final int size;
    private final Object[] values;

    public PalettedContainer(int size, T initial) {
        this.size = size;
        this.values = new Object[size * size * size];
        java.util.Arrays.fill(values, initial);
    }

    private int index(int x, int y, int z) {
        return (y * size + z) * size + x;
    }

    @SuppressWarnings("unchecked")
    public T get(int x, int y, int z) {
        return (T) values[index(x, y, z)];
    }

    public void set(int x, int y, int z, T value) {
        values[index(x, y, z)] = value;
    }

    public T getAndSet(int x, int y, int z, T value) {
        T old = get(x, y, z);
        set(x, y, z, value);
        return old;
    }

    @SuppressWarnings("unchecked")
    public boolean maybeHas(Predicate<T> predicate) {
        // This checks every cell, so unlike Minecraft's palette check it never reports a value
        // that is no longer stored.
        for (Object v : values) if (predicate.test((T) v)) return true;
        return false;
    }
}
