// Stand-in for Minecraft's CloudStatus: how clouds are shown.
package net.minecraft.client;

public enum CloudStatus {
    OFF, FAST, FANCY
}
