// Stand-in for Minecraft's OitRenderPassProvider (named by a mixin only).
package net.minecraft.client.renderer.oit;

public class OitRenderPassProvider {
    public record Parameters() {
    }
}
