// Stand-in for Minecraft's DataFixTypes: names the kind of saved data being upgraded.
package net.minecraft.util.datafix;

public enum DataFixTypes {
    LEVEL
}
