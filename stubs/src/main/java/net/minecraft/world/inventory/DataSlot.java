// Stand-in for Minecraft's DataSlot: one int value a menu keeps in step with its screen.
package net.minecraft.world.inventory;

/**
 * Keeps no previous value; Minecraft's DataSlot tracks one so checkAndClearUpdateFlag can detect
 * changes.
 */
public abstract class DataSlot {
    public abstract int get();

    public abstract void set(int value);

    public static DataSlot standalone() {
        return new DataSlot() {
            private int value;
            @Override public int get() { return value; }
            @Override public void set(int value) { this.value = value; }
        };
    }

    public static DataSlot shared(int[] values, int index) {
        return new DataSlot() {
            @Override public int get() { return values[index]; }
            @Override public void set(int value) { values[index] = value; }
        };
    }

    public static DataSlot forContainer(ContainerData data, int index) {
        return new DataSlot() {
            @Override public int get() { return data.get(index); }
            @Override public void set(int value) { data.set(index, value); }
        };
    }
}
