// Stand-in for Minecraft's ModelFeatureRenderer: only its crumbling-overlay type is named by the mod.
package net.minecraft.client.renderer.feature;

public class ModelFeatureRenderer {
    public static class CrumblingOverlay {
    }
}
