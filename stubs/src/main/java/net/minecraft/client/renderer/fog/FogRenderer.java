// Stand-in for Minecraft's FogRenderer.
package net.minecraft.client.renderer.fog;

public class FogRenderer {
}
