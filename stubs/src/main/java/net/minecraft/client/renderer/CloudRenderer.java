// Stand-in for Minecraft's CloudRenderer.
package net.minecraft.client.renderer;

public class CloudRenderer {
}
