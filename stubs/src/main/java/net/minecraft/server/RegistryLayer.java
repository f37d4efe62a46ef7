// Stand-in for Minecraft's RegistryLayer.
package net.minecraft.server;

public class RegistryLayer {
}
