// Stand-in for Minecraft's RenderSectionRegion.
package net.minecraft.client.renderer.chunk;

public class RenderSectionRegion {
}
