// Stand-in for Minecraft's StringRepresentable: a value with a name used in data and block states.
package net.minecraft.util;

public interface StringRepresentable {
    String getSerializedName();
}
