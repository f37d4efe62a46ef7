// Stand-in for Minecraft's numeric NBT tags (byte, short, int, long, float, double): keeps the number as given; equal by value.
package net.minecraft.nbt;

public record NumericTag(Number value) implements Tag {
    @Override public NumericTag copy() { return this; }

    @Override public boolean equals(Object o) {
        return o instanceof NumericTag n && value.longValue() == n.value.longValue()
            && Double.compare(value.doubleValue(), n.value.doubleValue()) == 0;
    }

    @Override public int hashCode() { return Double.hashCode(value.doubleValue()); }

    @Override public String toString() { return String.valueOf(value); }
}
